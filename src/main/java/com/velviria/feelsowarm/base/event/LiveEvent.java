package com.velviria.feelsowarm.base.event;

/**
 * An update for a live-room panel: the screen it is meant for (target), what changed (type) and
 * the new text (data).
 */
public class LiveEvent {
    private Object target;
    private int type;
    private String data;

    public LiveEvent() {
    }

    public LiveEvent(Object target, int type, String data) {
        this.target = target;
        this.type = type;
        this.data = data;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

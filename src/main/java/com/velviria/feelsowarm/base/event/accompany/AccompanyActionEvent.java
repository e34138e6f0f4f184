package com.velviria.feelsowarm.base.event.accompany;

/**
 * A companion-order action for the live room: code says which (45014 an invitation, 45015 ...),
 * data carries the action's model.
 */
public class AccompanyActionEvent {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

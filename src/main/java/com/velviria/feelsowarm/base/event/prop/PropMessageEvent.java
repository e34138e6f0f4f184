package com.velviria.feelsowarm.base.event.prop;

/**
 * A prop (gift item) shown in the live room: the code is the action (10045 show the prop
 * animation), data the prop message.
 */
public class PropMessageEvent {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAction() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

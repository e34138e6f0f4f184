package com.velviria.feelsowarm.base.eventbus;

/**
 * The profile screen's form of the app-wide EventMessage: the hash is the event code when set and
 * the event key when read, obj is the data.
 */
public class EventMessage extends com.velviria.feelsowarm.base.event.EventMessage {

    public void setHash(int hash) {
        setCode(hash);
    }

    public String getHash() {
        return getKey();
    }

    public void setObj(Object obj) {
        setData(obj);
    }
}

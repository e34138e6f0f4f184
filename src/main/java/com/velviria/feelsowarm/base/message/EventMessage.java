package com.velviria.feelsowarm.base.message;

/**
 * The IM receiver's form of the app-wide EventMessage: a text type is carried as the message.
 */
public class EventMessage extends com.velviria.feelsowarm.base.event.EventMessage {

    public void setType(String type) {
        setMessage(type);
    }
}

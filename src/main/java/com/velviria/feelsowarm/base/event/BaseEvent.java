package com.velviria.feelsowarm.base.event;

/**
 * An EventMessage posted by the reward and search screens; subscribers of EventMessage get it
 * too. The flag marks a gift sent as part of a combo.
 */
public class BaseEvent extends EventMessage {

    public void setFlag(boolean flag) {
        setValue(flag);
    }
}

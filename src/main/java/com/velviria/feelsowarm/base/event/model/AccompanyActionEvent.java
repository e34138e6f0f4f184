package com.velviria.feelsowarm.base.event.model;

import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel;

/**
 * The companion service's form of the companion action event: the event id is the code and the
 * model is the data, so live-room subscribers of the base event get it.
 */
public class AccompanyActionEvent extends com.velviria.feelsowarm.base.event.accompany.AccompanyActionEvent {

    public void setEventId(int eventId) {
        setCode(eventId);
    }

    public void setModel(AccompanyActionModel model) {
        setData(model);
    }
}

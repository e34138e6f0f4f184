/*
 * Thin wrappers around the default EventBus instance that make registering and unregistering
 * idempotent and wrap integer codes in EventMessage objects for posting.
 */
package com.velviria.feelsowarm.base.util;

import com.velviria.feelsowarm.base.event.EventMessage;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void register(Object subscriber) {
        // Checking first means a second register call for the same subscriber is skipped, since
        // EventBus rejects a subscriber that is already registered.
        boolean isRegistered = EventBus.getDefault().isRegistered(subscriber);
        if (!isRegistered) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        boolean isRegistered = EventBus.getDefault().isRegistered(subscriber);
        if (isRegistered) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object object) {
        EventBus.getDefault().post(object);
    }

    // event消息传递 code类型
    public static void postCodeEvent(int eventCode) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(eventCode);
        EventBusUtils.post(eventMessage);
    }
}

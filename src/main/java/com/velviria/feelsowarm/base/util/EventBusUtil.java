package com.velviria.feelsowarm.base.util;

/**
 * EventBusUtils under the name some screens use; postType posts a bare event code.
 */
public class EventBusUtil extends EventBusUtils {

    public static void postType(int type) {
        postCodeEvent(type);
    }
}

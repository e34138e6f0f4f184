package com.velviria.feelsowarm.base.util;

/**
 * EventBusUtils under the name the older screens use.
 */
public class EventBusHelper extends EventBusUtils {
}

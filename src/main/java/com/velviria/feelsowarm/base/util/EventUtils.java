package com.velviria.feelsowarm.base.util;

/**
 * EventBusUtils under the name some screens use.
 */
public class EventUtils extends EventBusUtils {
}

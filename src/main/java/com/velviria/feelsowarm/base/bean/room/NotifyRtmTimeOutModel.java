package com.velviria.feelsowarm.base.bean.room;

/**
 * Posted when joining the room's signalling channel timed out.
 */
public class NotifyRtmTimeOutModel {
}

package com.velviria.feelsowarm.base.event.bean;

/**
 * The app-wide EventMessage as a list screen subscribes to it.
 */
public class EventMessage extends com.velviria.feelsowarm.base.event.EventMessage {
}

package com.velviria.feelsowarm.base.event;

/**
 * An EventMessage of the companion skill screens; subscribers of EventMessage get it too.
 */
public class EventModel extends EventMessage {
}

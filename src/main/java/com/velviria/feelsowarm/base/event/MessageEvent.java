package com.velviria.feelsowarm.base.event;

/**
 * An EventMessage of the live-start screen; subscribers of EventMessage get it too.
 */
public class MessageEvent extends EventMessage {
}

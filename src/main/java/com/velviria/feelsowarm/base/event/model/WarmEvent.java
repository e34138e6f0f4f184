package com.velviria.feelsowarm.base.event.model;

import com.velviria.feelsowarm.base.event.EventMessage;

/**
 * An EventMessage of the warm module; subscribers of EventMessage get it too.
 */
public class WarmEvent extends EventMessage {
}

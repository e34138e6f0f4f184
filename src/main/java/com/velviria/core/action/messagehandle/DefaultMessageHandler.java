package com.velviria.core.action.messagehandle;

/**
 * The handler MessageDispatcher uses when the app has set none: the default actions.
 */
public class DefaultMessageHandler extends BaseMessageHandler {
}

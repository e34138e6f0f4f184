package com.velviria.core.action.messagehandle;

/**
 * The message handler an app gives the push module: it handles the actions of its push messages.
 */
public interface PushMessageHandler extends IMessageHandlerBiz {
}

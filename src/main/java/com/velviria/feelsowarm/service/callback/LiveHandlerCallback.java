/*
 * Callback reporting a successful channel join with the channel, uid and elapsed value.
 */
package com.velviria.feelsowarm.service.callback;

public interface LiveHandlerCallback {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
}

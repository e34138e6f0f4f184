/*
 * Callback that receives the channel, user id and elapsed value after a channel join succeeds.
 */
package com.velviria.feelsowarm.live.media;

public interface SubEventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
}

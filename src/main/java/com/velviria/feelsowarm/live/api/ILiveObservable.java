package com.velviria.feelsowarm.live.api;

import android.content.Context;

import io.reactivex.e;

/**
 * RTM calls and sdkRelease return an e<Boolean> result to the caller, while the void methods give
 * nothing back.
 */
public interface ILiveObservable {

    e<Boolean> initRTM(Context context, String appId);

    /**
     * appId should be the same one passed to initRTM; LiveServiceImpl uses getLiveAppId for both.
     */
    e<Boolean> login(String appId, String token, String account);

    e<Boolean> rtmlogout(String userId);

    e<Boolean> rtmJoinChannel(String channelId);

    e<Boolean> rtmLeaveChannel(String channelId);

    e<Boolean> rtmLeavePublicChannel();

    void messageInstantSend(String userId, String message);

    void sendChannelMessage(String channelId, String message);

    void adjustPlaybackSignalVolume(int volume);

    void setAudioQuality(int audioQuality, int scenario);

    void changeRole(boolean isSpeaker);

    void setEffectsVolume(double value);

    void sdkJoinChannel(Context context, String channelId, String token, int uid, boolean isMuted, int clientRole);


    e<Boolean> sdkRelease();

    void destroy();

}

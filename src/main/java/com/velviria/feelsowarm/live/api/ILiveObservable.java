/*
 * Declares what a live-audio backend offers: a messaging session that is initialised, logged into
 * and used to join or leave channels and send to a channel or one user, and a voice channel that
 * is joined, tuned for volume, quality, role and effects, and then released.
 */
package com.velviria.feelsowarm.live.api;

import android.content.Context;

import io.reactivex.Observable;

/**
 * RTM calls and sdkRelease return an Observable<Boolean> result to the caller, while the void methods give
 * nothing back.
 */
public interface ILiveObservable {

    Observable<Boolean> initRTM(Context context, String appId);

    Observable<Boolean> login(String appId, String token, String account);

    Observable<Boolean> rtmlogout(String userId);

    Observable<Boolean> rtmJoinChannel(String channelId);

    Observable<Boolean> rtmLeaveChannel(String channelId);

    Observable<Boolean> rtmLeavePublicChannel();

    void messageInstantSend(String userId, String message);

    void sendChannelMessage(String channelId, String message);

    void adjustPlaybackSignalVolume(int volume);

    void setAudioQuality(int audioQuality, int scenario);

    void changeRole(boolean isSpeaker);

    void setEffectsVolume(double value);

    /**
     * isMuted and clientRole are fixed at join time; changeRole switches the role later.
     */
    void sdkJoinChannel(Context context, String channelId, String token, int uid, boolean isMuted, int clientRole);


    Observable<Boolean> sdkRelease();

    void destroy();

}

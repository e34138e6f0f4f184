/*
 * Declares the voice-live service in four parts: shared lifecycle, RTC channel control, RTM
 * messaging and multi-channel media relay. Leave, RTM and relay steps return Observable<Boolean>
 * or Observable<Integer>, so callers can chain them with RxJava; the remaining calls return void
 * or a plain value. Each of the three save methods has a get method with the same suffix and value
 * type.
 */
package com.velviria.feelsowarm.service.live;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.velviria.feelsowarm.base.bean.room.OnlineStateCallback;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public interface LiveService {

    //--------------------------------公共方法-----------------------------
    void destroy();

    void initLiveEnvironment(Context context);

    //--------------------------------声网模块相关-----------------------------

    void initAgoraSDK(Context context);

    /**
     * The two begin overloads order the same kinds of argument differently; this one also takes
     * channelName, so the String, boolean and int positions must match the chosen overload
     * exactly.
     */
    void begin(String channelType, String channelId, boolean over_uid, String channelName, int over);

    void begin(String channelType, boolean over_uid, String channelId, int over);

    void setEnableAudioVolumeIndication(boolean enableAudioVolumeIndication);

    String getLiveAppId();

    void beginAudioCall(String inparkUid, String channelName, int userId);

    void adjustPlaybackSignalVolume(int volume);

    boolean isInit();

    void initWorkThread();

    void logout();

    String getLinkMicWord();

    String getLinkMicIcon();

    void changeRole(boolean assistantRole);

    void registerUserOffLine(@NotNull OnlineStateCallback onlineStateCallback, boolean autoUnRegister);

    void leaveChannel(String channelName);

    void sendChannelNewMessage(String sendThisAccount, String content);

    void sendPoint2PointNewMessage(String destAccount, String content);

    int getOpenGuardDarenMinLevel();

    void saveLinkMicIcon(String userLeavePark);

    void saveOpenGuardDarenMinLevel(int level);

    void saveLinkMicWord(String greenChatString);

    void muteMic(boolean b);

    void joinAgoraChannel(Context context, String inparkUid, String rtcToken, int compereUserId, boolean over, int over1);

    boolean inFriendRoom(int friend);

    /**
     * Completion is emitted through the Observable rather than returned, so a caller must
     * subscribe to observe the release.
     */
    Observable<Boolean> leaveAndReleaseAgoraChannel();

    @Deprecated
    void sendMessage(String userId, String account);


    //---------------------------------rtm模块相关----------------------------------


    void login(int userId);

    void printSdkVersion();

    /**
     * Each RTM step emits a Boolean, so init, login, join and leave can be chained in order with
     * RxJava operators.
     */
    Observable<Boolean> initRtm(Context activity);


    Observable<Boolean> rtmLogin(String userId, String rtmToken);

    Observable<Boolean> rtmLeaveChannel(String oldChannel);

    Observable<Boolean> rtmJoinChannel(String newChannel);

    Observable<Boolean> rtmLeavePublicChannel();

    void setEnableEarMonitoring(boolean b);

    /**
     * setUserRole and setChannelProfile each take an int and return a boolean, unlike the void
     * setters around them.
     */
    boolean setUserRole(int clientRoleAudience);

    void setEnableSpeakerphone(boolean isMiniCloseSpeakerPhone);

    /**
     * Takes no argument, unlike setEnableSpeakerphone, which sets an explicit state;
     * isSpeakerphoneEnabled below reports the state.
     */
    void changeEnableSpeakerphone();

    String getV2DummyToken(int speaker);

    void openRewardDialog(FragmentActivity activity, String mCompereUserId, String mCompereUserIcon, String mCompereUserName, boolean fromLive);

    boolean isSpeakerphoneEnabled();

    void openVoice();

    void closeVoice();

    boolean setChannelProfile(int clientRoleAudience);

    /**
     * Takes sixteen positional int parameters of the same type, so the compiler cannot catch
     * swapped arguments at a call site.
     */
    void setEffectValues(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j,
                         int k, int l, int m, int n, int s, int p);

    void setAudioQuality(int quality, int scenarioType);

    /**
     * 多频道相关
     */
    Observable<Integer> startChannelMediaRelay(String sourceChannelId, String sourceToken, int userId, String channelId, String destToken, int destUid);

    /**
     * This overload drops the destination token and destination uid of the six-argument form.
     */
    Observable<Integer> startChannelMediaRelay(String sourceChannelId, String sourceToken, int userId, String destChannelId);


    /**
     * Takes the same six parameter types, in the same order, as the full startChannelMediaRelay
     * overload.
     */
    Observable<Integer> updateChannelMediaRelay(String sourceChannelId, String token, int userId, String destChannelId, String destToken, int destUid);

    Observable<Integer> stopChannelMediaRelay();

    void setEffectsVolume(double v);

}

/*
 * Implements the LiveService contract that LiveAppLike registers. Most calls are forwarded to the
 * shared LiveChannelManager.INSTANCE for the voice engine and messaging, or to RtcManager.INSTANCE
 * for cross-channel media relay and online-state callbacks. Every engine or messaging
 * initialisation and login takes its app id from getLiveAppId(), so all of them follow the same
 * BaseApplication.TEST_URL switch. Link-mic text, icon and a minimum level are kept in SpUtils
 * preferences under fixed keys that each save and get pair must share.
 */
package com.velviria.feelsowarm.live.impl;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.velviria.feelsowarm.base.bean.room.OnlineStateCallback;
import com.velviria.feelsowarm.base.constants.ThirdPartyKeys;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.live.agora.LiveChannelManager;
import com.velviria.feelsowarm.live.rtc.RtcManager;
import com.velviria.feelsowarm.live.rtc.RtmManager;
import com.velviria.feelsowarm.service.live.LiveService;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public class LiveServiceImpl implements LiveService {

    @Override
    public String getLiveAppId() {
        // Picks one of two ThirdPartyKeys values depending on BaseApplication.TEST_URL.
        return BaseApplication.TEST_URL ? ThirdPartyKeys.adAppKey : ThirdPartyKeys.adAppSecret;
    }

    /**
     * Live组件环境初始化
     */
    @Override
    public void initLiveEnvironment(Context context) {
        // Any exception from messaging init is printed and swallowed, so callers never see a
        // failure here.
        try {
            RtmManager.INSTANCE.init(getLiveAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whatever the manager call did, so the result says nothing about success.
     */
    @Override
    public boolean setChannelProfile(int mode) {
        LiveChannelManager.INSTANCE.setChannelProfile(mode);
        return true;
    }


    @Override
    public boolean setUserRole(int role) {
        LiveChannelManager.INSTANCE.setClientRole(role);
        return true;
    }

    @Override
    public void setAudioQuality(int profile, int scenario) {
        LiveChannelManager.INSTANCE.setAudioQuality(profile,scenario);
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        LiveChannelManager.INSTANCE.destroy();

    }


    /**
     * Forwards username as the channel name to sendChannelNewMessage.
     */
    @Override
    @Deprecated
    public void sendMessage(String username, String message) {
        sendChannelNewMessage(username, message);
    }

    @Override
    public void sendChannelNewMessage(String cname, String message) {
        LiveChannelManager.INSTANCE.sendChannelMessage(cname, message);
    }

    @Override
    public void sendPoint2PointNewMessage(String username, String message) {
        LiveChannelManager.INSTANCE.messageInstantSend(username, message);
    }


    @Override
    public void printSdkVersion() {
    }


    @Override
    public void login(int uid) {
    }

    @Override
    public void logout() {
    }


    /**
     * openVoice, closeVoice and muteMic all use setSpeakerphone. closeVoice() makes the same call
     * as muteMic(true), and openVoice() the same as muteMic(false).
     */
    @Override
    public void openVoice() {
        //恢复声音
        LiveChannelManager.INSTANCE.setSpeakerphone(false);
    }

    @Override
    public void closeVoice() {
        //关闭声音
        LiveChannelManager.INSTANCE.setSpeakerphone(true);
    }


    @Override
    public void begin(String channelID, boolean vb, String sign, int userID) {
    }

    @Override
    public void begin(String roomName, String userName, boolean isPublish, String date, int id) {
    }

    @Override
    public void beginAudioCall(String channelName, String token, int uid) {
    }

    @Override
    public void initAgoraSDK(Context context) {
        LiveChannelManager.INSTANCE.init(context,getLiveAppId());
    }

    @Override
    public void joinAgoraChannel(Context context, String channelId, String token, int uid, boolean isMuted, int clientRole) {
        LiveChannelManager.INSTANCE.sdkJoinChannel(context,channelId,token,uid,isMuted,clientRole);
    }


    /**
     * Leaves and releases the voice channel; the Observable comes straight from the manager.
     */
    @Override
    public Observable<Boolean> leaveAndReleaseAgoraChannel() {
        return LiveChannelManager.INSTANCE.sdkRelease();
    }

    @Override
    public Observable<Boolean> initRtm(Context context) {
        return LiveChannelManager.INSTANCE.initRTM(context, getLiveAppId());
    }

    /**
     * Logs in with the same app id used by initRtm, so run initRtm first with the same TEST_URL
     * setting.
     */
    @Override
    public Observable<Boolean> rtmLogin(String token, String account) {
        return LiveChannelManager.INSTANCE.login(getLiveAppId(), token, account);
    }

    @Override
    public Observable<Boolean> rtmJoinChannel(String channelId) {
        return LiveChannelManager.INSTANCE.rtmJoinChannel(channelId);
    }

    @Override
    public Observable<Boolean> rtmLeaveChannel(String channelId) {
        return LiveChannelManager.INSTANCE.rtmLeaveChannel(channelId);
    }

    @Override
    public Observable<Boolean> rtmLeavePublicChannel() {
        return LiveChannelManager.INSTANCE.rtmLeavePublicChannel();
    }

    @Override
    public String getV2DummyToken(int uid) {
        String userAccount = String.valueOf(0xFFFFFFFFL & uid);
        return "";
    }

    @Override
    public void changeRole(boolean isSpeaker) {
        LiveChannelManager.INSTANCE.changeRole(isSpeaker);
    }

    @Override
    public void setEffectsVolume(double value) {
        LiveChannelManager.INSTANCE.setEffectsVolume(value);
    }

    @Override
    public void adjustPlaybackSignalVolume(int value) {
        LiveChannelManager.INSTANCE.adjustPlaybackSignalVolume(value);
    }

    /**
     * Forwards all sixteen effect values in the same order. They are all ints, so a swapped
     * argument still compiles.
     */
    @Override
    public void setEffectValues(int germPitch, int eleSex, int dulcetSex, int gongs, int voice3D, int highCut, int lowCut, int modifyMod,
                                int bodyTickling, int singRoarReverb, int eleminate, int kTV, int callReverb, int anErFeng, int rock, int gramophone) {
        LiveChannelManager.INSTANCE.applyVoiceEffects(germPitch, eleSex, dulcetSex, gongs, voice3D, highCut, lowCut, modifyMod,
                bodyTickling, singRoarReverb, eleminate, kTV, callReverb, anErFeng, rock, gramophone);
    }

    /**
     * applySpeakerphone sets the state directly, changeEnableSpeakerphone flips it, and
     * isSpeakerphoneEnabled reads it back.
     */
    @Override
    public void setEnableSpeakerphone(boolean isSpeaker) {
        LiveChannelManager.INSTANCE.applySpeakerphone(isSpeaker);
    }

    @Override
    public void changeEnableSpeakerphone() {
        LiveChannelManager.INSTANCE.toggleSpeakerphone();
    }

    @Override
    public void setEnableEarMonitoring(boolean isEnable) {
        LiveChannelManager.INSTANCE.setInEarMonitoring(isEnable);
    }

    @Override
    public void setEnableAudioVolumeIndication(boolean isEnable) {
        LiveChannelManager.INSTANCE.setEnableAudioVolumeIndication(isEnable);
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return LiveChannelManager.INSTANCE.isSpeakerphoneOn();
    }

    @Override
    public boolean isInit() {
        return LiveChannelManager.INSTANCE.isEngineReady();
    }

    /**
     * Stored under "linkMicWord"; getLinkMicWord reads the same key and returns an empty string if
     * nothing was saved.
     */
    @Override
    public void saveLinkMicWord(String word) {
        SpUtils.putString("linkMicWord", word);
    }

    @Override
    public void saveLinkMicIcon(String iconUrl) {
        SpUtils.putString("linkMicIcon", iconUrl);
    }

    @Override
    public String getLinkMicWord() {
        return SpUtils.getStringOrDefault("linkMicWord", "");
    }

    /**
     * Falls back to a fixed default icon address when no icon has been saved.
     */
    @Override
    public String getLinkMicIcon() {
        return SpUtils.getStringOrDefault("linkMicIcon", "https://static.example/image/link_mic_icon.png");
    }

    @Override
    public void saveOpenGuardDarenMinLevel(int level) {
        SpUtils.putInt("OpenGuardDarenMinLevel", level);
    }

    /**
     * Returns 10 until saveOpenGuardDarenMinLevel has stored a value.
     */
    @Override
    public int getOpenGuardDarenMinLevel() {
        return SpUtils.getIntOrDefault("OpenGuardDarenMinLevel", 10);
    }

    @Override
    public void initWorkThread() {
    }

    @Override
    public void leaveChannel(String channelName){
    }

    @Override
    public Observable<Integer> startChannelMediaRelay(String srcChannelName, String srcToken, int srcUid, String destChannelNames, String destToken,
                                             int destUid) {
        return RtcManager.INSTANCE.startChannelRelay(srcChannelName, srcToken, srcUid, destChannelNames, destToken, destUid);
    }

    /**
     * The short overload reuses srcUid as the destination uid when calling the full relay start.
     */
    @Override
    public Observable<Integer> startChannelMediaRelay(String srcChannelName, String srcToken, int srcUid, String destChannelName) {
        return RtcManager.INSTANCE.startChannelRelay(srcChannelName, srcToken, srcUid, destChannelName, destChannelName, srcUid);
    }

    @Override
    public Observable<Integer> updateChannelMediaRelay(String srcChannelName, String srcToken, int srcUid, String destChannelName, String destToken,
                                              int destUid) {
        return RtcManager.INSTANCE.updateChannelRelay(srcChannelName, srcToken, srcUid, destChannelName, destToken, destUid);
    }

    /**
     * Stops the relay started above and passes back RtcManager's Integer result.
     */
    @Override
    public Observable<Integer> stopChannelMediaRelay() {
        return RtcManager.INSTANCE.stopChannelRelay();
    }

    @Override
    public void openRewardDialog(FragmentActivity activity,String channelID, String notifyRule, String uid, boolean isMultChannel) {
    }

    @Override
    public void muteMic(boolean mute){
        LiveChannelManager.INSTANCE.setSpeakerphone(mute);
    }

    /**
     * Returns false for every roomId.
     */
    @Override
    public boolean inFriendRoom(int roomId) {
        return false;
    }

    /**
     * The enable flag goes to RtcManager together with the callback.
     */
    @Override
    public void registerUserOffLine(@NotNull OnlineStateCallback callback, boolean enable) {
        RtcManager.INSTANCE.registerOnlineCallback(callback, enable);
    }
}

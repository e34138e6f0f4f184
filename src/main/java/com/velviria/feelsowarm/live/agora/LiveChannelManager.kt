/*
 * Wraps the Agora RTC engine and RTM client behind ILiveObservable for the live room. RTC work
 * goes to RtcManager or directly to the RtcEngine it holds, which getEngine fetches fresh on each
 * call, so every engine setting here does nothing until init has created the engine. RTM calls are
 * forwarded to RtmManager, and their Observables are returned unchanged. initRTM registers this
 * object as the RtmClientListener, so connection-state and peer-message callbacks arrive in the
 * overrides here.
 */
package com.velviria.feelsowarm.live.agora

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.velviria.feelsowarm.live.api.ILiveObservable
import com.velviria.feelsowarm.live.rtc.RtcManager
import com.velviria.feelsowarm.live.rtc.RtmManager
import io.agora.rtc.RtcEngine
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.reactivex.Observable
import oms.mmc.util.LogUtil

/**
 * 直播间声网AG SDK的RTC&RTM封装类
 */
object LiveChannelManager : ILiveObservable, RtmClientListener {
    override fun onPeersOnlineStatusChanged(statusMap: MutableMap<String, Int>?) {
        // Not used
    }


    /**
     * Main-looper handler whose only job is releasing RtmManager when a message reaches it;
     * destroy clears its queue.
     */
    private val mainHandler: Handler = MainHandler()

    /**
     * Any message, whatever its what or payload, triggers RtmManager.release() on the main thread.
     */
    private class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            RtmManager.release()
        }
    }

    /**
     * Must run before the engine setters below can have any effect, since they all read the engine
     * through getEngine.
     */
    fun init(ctx: Context, appId: String) {
        RtcManager.initEngine(ctx, appId)
    }

    override fun changeRole(isBroadcaster: Boolean) {
        RtcManager.switchClientRole(isBroadcaster)
    }

    override fun setEffectsVolume(volume: Double) {
        getEngine()?.audioEffectManager?.setEffectsVolume(volume)
    }

    override fun adjustPlaybackSignalVolume(volume: Int) {
        getEngine()?.adjustPlaybackSignalVolume(volume)
    }

    override fun setAudioQuality(profile: Int, scenario: Int) {
        getEngine()?.setAudioProfile(profile, scenario)
    }

    /**
     * 收到连接状态改变的回调
     *
     * @param state  状态
     * @param reason 原因
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        // Only logs; the log texts describe states 1 to 5, and any other value is ignored without
        // a log line.
        when (state) {
            1 -> LogUtil.log("feelsowarmLog","onConnectionStateChanged 初始状态。SDK 未连接到 Agora RTM 系统。")
            2 -> LogUtil.log("feelsowarmLog","onConnectionStateChanged SDK 正在登录 Agora RTM 系统。")
            3 -> LogUtil.log("feelsowarmLog","onConnectionStateChanged SDK 已登录 Agora RTM 系统。")
            4 -> LogUtil.log("feelsowarmLog","onConnectionStateChanged SDK 与 Agora RTM 系统连接由于网络原因出现中断，SDK 正在尝试自动重连 Agora RTM 系统。")
            5 -> LogUtil.log("feelsowarmLog","onConnectionStateChanged SDK SDK 停止登录 Agora RTM 系统。 可能原因：另一实例已经以同一用户 ID 登录 Agora RTM 系统。")
        }
    }


    ///region ILiveObservable interface
    override fun sdkJoinChannel(
        ctx: Context?,
        channelID: String?,
        token: String?,
        uid: Int,
        isBroadcasting: Boolean,
        type: Int
    ) {
        RtcManager.joinChannel(ctx, channelID, token, uid, isBroadcasting, type)
    }

    override fun sdkRelease(): Observable<Boolean> {
        return RtcManager.destroyEngineAsync()
    }

    /**************************RTM*****************************/
    override fun initRTM(ctx: Context, appId: String): Observable<Boolean> {
        // Passing this object as the listener is how onConnectionStateChanged and
        // onMessageReceived get called.
        return RtmManager.initWithListener(appId, this)
    }

    override fun login(appId: String, account: String, token: String): Observable<Boolean> {
        // appId is not forwarded; only account and token reach RtmManager.
        return RtmManager.login(account, token)
    }

    override fun rtmJoinChannel(channelName: String): Observable<Boolean> {
        return RtmManager.joinChannel(channelName)
    }

    override fun rtmLeaveChannel(channelName: String): Observable<Boolean> {
        return RtmManager.leaveChannel(channelName)
    }

    override fun rtmLeavePublicChannel(): Observable<Boolean> {
        return RtmManager.leavePublicChannel()
    }

    override fun rtmlogout(account: String): Observable<Boolean>? {
        // account is not forwarded, because RtmManager.logout takes no argument.
        return RtmManager.logout()
    }

    override fun destroy() {
        // Passing null removes every pending message and callback, so a queued RTM release is
        // dropped rather than run.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun messageInstantSend(account: String, message: String) {
        RtmManager.sendPeerMessage(account, message)
    }

    //Channel Message
    override fun sendChannelMessage(channelName: String, msg: String) {
        RtmManager.sendChannelMessage(channelName, msg)
    }

    override fun onMessageReceived(rtmMessage: RtmMessage, peerId: String) {
        // peerId is ignored; only the message text is dispatched, with a constant first argument.
        MessageDispatcher.dispatchSpecialMessage("1", rtmMessage.text)
    }

    ///endregion

    fun applySpeakerphone(applyAll: Boolean) {
        val engine = getEngine()
        // With no engine this does nothing.
        engine?.setEnableSpeakerphone(applyAll)
    }

    fun setSpeakerphone(mute: Boolean) {
        RtcManager.muteLocalAudio(mute)
    }

    fun setChannelProfile(channelProfile: Int) {
        getEngine()?.setChannelProfile(channelProfile)
    }

    fun setClientRole(role: Int) {
        getEngine()?.setClientRole(role)
    }

    /**
     * 切换扬声器
     */
    fun toggleSpeakerphone() {
        val engine = getEngine()
        // Reads the current speaker state and sets the opposite; the argument is only evaluated
        // when the safe call found an engine, so the smart cast holds.
        engine?.setEnableSpeakerphone(!engine.isSpeakerphoneEnabled)
    }

    /**
     * 耳返
     */
    fun setInEarMonitoring(enable: Boolean) {
        val engine = getEngine()
        engine?.enableInEarMonitoring(enable)
    }

    /**
     * 说话音量提示：开启时每 200 ms 报一次（与 RtcManager 相同），关闭时间隔为 0（SDK 停止上报）
     */
    fun setEnableAudioVolumeIndication(enable: Boolean) {
        getEngine()?.enableAudioVolumeIndication(if (enable) 200 else 0, 3, true)
    }

    /**
     * 开启声源位置指示
     */
    fun setSoundPositionIndication(enable: Boolean) {
        val engine = getEngine()
        engine?.enableSoundPositionIndication(enable)
    }

    fun isSpeakerphoneOn(): Boolean {
        val engine = getEngine()
        // Comparing with true turns a missing engine into false instead of null.
        return engine?.isSpeakerphoneEnabled == true
    }

    fun isEngineReady(): Boolean {
        // Reflects whatever RtcManager currently holds, so callers can check whether the setters
        // here will take effect.
        return getEngine() != null
    }

    /**
     * 应用音效
     *
     * @param pitch       变声
     */
    fun applyVoiceEffects(
        pitch: Int,
        band31: Int,
        band62: Int,
        band125: Int,
        band250: Int,
        band500: Int,
        band1K: Int,
        band2K: Int,
        band4K: Int,
        band8K: Int,
        band16K: Int,

        reverb: Int,
        reverbSpaceReverb: Int,
        reverbWetGain: Int,
        reverbDryGain: Int,
        reverbWetDelay: Int
    ) {
        val engine = getEngine()
        if (engine != null) {
            // Divides by 100, so pitch 80 gives 0.8 and pitch 150 gives 1.5.
            var fPitchSetting: Float = pitch * 1.0f / 100
            // Only a lower bound applies: pitch 30 gives 0.3, which is raised to 0.5, and pitch 50
            // also ends at 0.5.
            if (fPitchSetting <= 0.5f) {
                fPitchSetting = 0.5f
            }
            engine.setLocalVoicePitch(fPitchSetting.toDouble())
            // Band indices 0 to 9 pair with the band arguments in ascending frequency order, one
            // call per band.
            engine.setLocalVoiceEqualization(0, band31)
            engine.setLocalVoiceEqualization(1, band62)
            engine.setLocalVoiceEqualization(2, band125)
            engine.setLocalVoiceEqualization(3, band250)
            engine.setLocalVoiceEqualization(4, band500)
            engine.setLocalVoiceEqualization(5, band1K)
            engine.setLocalVoiceEqualization(6, band2K)
            engine.setLocalVoiceEqualization(7, band4K)
            engine.setLocalVoiceEqualization(8, band8K)
            engine.setLocalVoiceEqualization(9, band16K)

            // The key order differs from the parameter order: reverb and reverbSpaceReverb go to
            // keys 2 and 3, reverbWetGain to 4, reverbDryGain to 0 and reverbWetDelay to 1.
            engine.setLocalVoiceReverb(2, reverb)
            engine.setLocalVoiceReverb(3, reverbSpaceReverb)
            engine.setLocalVoiceReverb(4, reverbWetGain)
            engine.setLocalVoiceReverb(0, reverbDryGain)
            engine.setLocalVoiceReverb(1, reverbWetDelay)
        }
    }

    override fun onTokenExpired() {
        // Not used
    }

    /**
     * Single access point to the engine; it returns null when RtcManager has none, and every
     * caller handles that with a safe call or a null check.
     */
    private fun getEngine(): RtcEngine? {
        return RtcManager.getRtcEngine()
    }
}

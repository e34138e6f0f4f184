/*
 * Wraps one Agora RtcEngine instance so the app can join a voice channel, relay its media to
 * another channel and tear the engine down, and turns SDK callbacks into app-level events.
 * initEngine must run first. While the nullable engine field is null, every other call does
 * nothing, and the relay sources emit -1. joinChannel stores an AgoraConfig in currentConfig, the
 * relay sources record the destination channel on it, and RtcEventHandler reads it back to restart
 * the relay when the relay state reports certain codes. Errors, joins, leaves, speaker volumes,
 * role changes and remote users' presence flow out through CommandBus, MessageDispatcher,
 * MainService and registered OnlineStateCallback listeners.
 */
package com.velviria.feelsowarm.live.rtc

import android.content.Context
import com.velviria.feelsowarm.base.bean.room.OnlineStateCallback
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.live.agora.AgoraConfig
import com.velviria.feelsowarm.live.agora.MessageDispatcher
import com.velviria.feelsowarm.service.command.CommandBus
import com.velviria.feelsowarm.service.main.MainService
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.ChannelMediaInfo
import io.agora.rtc.video.ChannelMediaRelayConfiguration
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import oms.mmc.util.LogUtil
import java.io.File

object RtcManager {


    /**
     * Null before initEngine and after destroyEngine; getRtcEngine hands out this same reference.
     */
    private var engine: RtcEngine? = null
    /**
     * Config of the channel last joined; leaveChannel clears it, so handleTokenExpired does
     * nothing after leaving.
     */
    private var currentConfig: AgoraConfig? = null
    /**
     * Millisecond timestamp written when the relay callback reports state 3 with code 0; it is
     * read only to compute the seconds value in handleTokenExpired's report.
     */
    private var expireTime: Long = 0L

    fun initEngine(ctx: Context, appId: String) {
        // A second call keeps the existing engine and ignores the new context and appId.
        if (engine != null) return
        try {
            // If creation throws, the exception is dropped, engine stays null and the apply block
            // below is skipped.
            engine = RtcEngine.create(ctx, appId, RtcEventHandler())
        } catch (e: Exception) {

        }

        engine?.apply {
            setParameters("{\"rtc.log_filter\":65535}")
            // Requests volume reports every 200 ms; onAudioVolumeIndication receives them.
            enableAudioVolumeIndication(200, 3, true)
            // Writes SDK logs to live.log in the app's external cache directory.
            setLogFile(
                "${ctx.externalCacheDir.absolutePath}${File.separator}live.log"
            )
            // Restricts SDK logging to the info, warning, error and critical levels, combined as
            // bit flags.
            setLogFilter(
                Constants.LOG_FILTER_INFO
                        or Constants.LOG_FILTER_WARNING
                        or Constants.LOG_FILTER_ERROR
                        or Constants.LOG_FILTER_CRITICAL
            )
        }
    }

    /**
     * Runs from the relay state callback. When destChannel is non-empty, it restarts the relay
     * with channelId as source, destChannel as destination, rtmChannel as both tokens and the same
     * uid on both sides. retry() resubscribes without limit on any onError. Whether or not a relay
     * is restarted, it reports the event to MainService whenever a config exists.
     */
    private fun handleTokenExpired() {
        currentConfig?.let { config ->
            if (config.destChannel.isNotEmpty()) {
                startChannelRelay(
                    config.channelId ?: "",
                    config.rtmChannel ?: "",
                    config.uid,
                    config.destChannel ?: "",
                    config.rtmChannel ?: "",
                    config.uid
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry()
                    .doOnSubscribe { LogUtil.print("[retry] startChannelMediaRelay doOnSubscribe!") }
                    .subscribe { code ->
                        LogUtil.print("[retry] startChannelMediaRelay subscribe!$code")
                    }
            }
            // The reported seconds are (expireTime - now) / 1000; for example, expireTime
            // 1,000,000 ms and now 1,090,000 ms gives -90, because expireTime was stamped when the
            // relay reported code 0 earlier.
            ServiceRouter.getService(MainService::class.java)
                .postCatchedException(
                    "跨频道连麦",
                    Throwable("有效连接时间(" + (expireTime - System.currentTimeMillis()) / 1000 + "),源频道token过期:$config")
                )
        }
    }

    /**
     * Reports every SDK error to MainService first, then decides what the user sees: 18 is only
     * logged, 119 is ignored, and every other code ends in CommandBus.sendError.
     */
    private fun onRtcError(error: Int) {

        ServiceRouter.getService(MainService::class.java)
            .postCatchedException("声网SDK报错", Throwable("code:$error"))
        LogUtil.logWithTag("feelsowarmLog", "onError $error")
        when (error) {
            18 -> LogUtil.logWithTag("feelsowarmLog", "离开频道失败")
            119 -> {
            }
            else -> {
                // Maps the listed codes to a description and logs it. Code 109 gets text but is
                // not logged, and unlisted codes fall back to a generic room-join failure text.
                val message = when (error) {
                    1 -> {
                        LogUtil.logWithTag("feelsowarmLog", "一般性的错误")
                        "一般性的错误"
                    }
                    2 -> {
                        LogUtil.logWithTag("feelsowarmLog", "API 调用了无效的参数。例如指定的频道名含有非法字符")
                        "API 调用了无效的参数。例如指定的频道名含有非法字符"
                    }
                    3 -> {
                        LogUtil.logWithTag("feelsowarmLog", "RTC 初始化失败")
                        "RTC 初始化失败"
                    }
                    4 -> {
                        LogUtil.logWithTag("feelsowarmLog", "RTC 当前状态禁止此操作，因此不能进行此操作")
                        "RTC 当前状态禁止此操作，因此不能进行此操作"
                    }
                    5 -> {
                        LogUtil.logWithTag("feelsowarmLog", "调用被拒绝")
                        "调用被拒绝"
                    }
                    6 -> {
                        LogUtil.logWithTag("feelsowarmLog", "传入的缓冲区大小不足以存放返回的数据")
                        "传入的缓冲区大小不足以存放返回的数据"
                    }
                    7 -> {
                        LogUtil.logWithTag("feelsowarmLog", "SDK 尚未初始化，就调用其 API")
                        "SDK 尚未初始化，就调用其 API"
                    }
                    9 -> {
                        LogUtil.logWithTag("feelsowarmLog", "没有操作权限")
                        "没有操作权限"
                    }
                    10 -> {
                        LogUtil.logWithTag("feelsowarmLog", "API 调用超时")
                        "API 调用超时"
                    }
                    12 -> {
                        LogUtil.logWithTag("feelsowarmLog", "调用频率太高")
                        "调用频率太高"
                    }
                    13 -> {
                        LogUtil.logWithTag("feelsowarmLog", "SDK 内部绑定到网络 Socket 失败")
                        "SDK 内部绑定到网络 Socket 失败"
                    }
                    14 -> {
                        LogUtil.logWithTag("feelsowarmLog", "网络不可用")
                        "网络不可用"
                    }
                    109 -> "当前使用的 Token 过期，不再有效"
                    110 -> {
                        LogUtil.logWithTag("feelsowarmLog", "生成的 Token 无效")
                        "生成的 Token 无效"
                    }
                    else -> {
                        "进入房间失败"
                    }
                }
                // 非测试环境只给用户看通用提示
                val tip = if (!BaseApplication.TEST_URL) "房间加载出错囖，要不重新进入试试~" else message
                // Error 17 overrides the chosen tip. It reaches the else branch above as the
                // generic text, then sends its own fixed message in both test and non-test builds.
                CommandBus.sendError(if (error == 17) "加入频道被拒绝" else tip)
            }
        }
    }

    /**
     * Applies the config's channel profile, audio profile, client role and ear monitoring before
     * joining; with no engine it does nothing.
     */
    private fun configureEngine(config: AgoraConfig) {
        engine?.apply {
            //与web互通
            enableWebSdkInteroperability(true)
            when (config.role) {
                // Role 0 uses live broadcasting. isMuted true picks broadcaster and false picks
                // audience, with the same audio profile either way.
                0 -> {

                    setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
                    if (config.isMuted) {
                        setAudioProfile(
                            Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY,
                            Constants.AUDIO_SCENARIO_DEFAULT
                        )
                        setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
                    } else {
                        setAudioProfile(
                            Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY,
                            Constants.AUDIO_SCENARIO_DEFAULT
                        )
                        setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
                    }
                }

                // Role 1 uses communication with the stereo music profile and sets speakerphone
                // only when the config holds a non-null value. Any other role value leaves the
                // channel profile and client role unchanged.
                1 -> {
                    setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)

                    setAudioProfile(
                        Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO, Constants.AUDIO_SCENARIO_DEFAULT
                    )
                    config.isEnabledSpeakerPhone?.run {
                        setEnableSpeakerphone(this)
                    }
                }
            }
            //耳返
            config.isEnableEarMonitoring?.run {
                // In-ear monitoring volume is fixed at 100 whenever the flag is non-null; the log
                // prints both return codes.
                val earMonitoring = enableInEarMonitoring(this)
                val monitoringVolume = setInEarMonitoringVolume(100)
                LogUtil.logWithTag(
                    "feelsowarmLog", "earMonitoring:${earMonitoring} " +
                            "monitoringVolume:$monitoringVolume earMonitoring:$earMonitoring"
                )
            }
            // Repeats the volume indication setting from initEngine on every join.
            enableAudioVolumeIndication(200, 3, true)


            adjustPlaybackSignalVolume(config.timeout)

        }
    }

    /**
     * With a null context nothing is configured or joined.
     */
    fun joinChannel(ctx: Context?, channelName: String?, token: String?, uid: Int, muted: Boolean,timeout:Int) {
        ctx?.run {
            val config = AgoraConfig().apply {
                configure(channelName, token, uid, muted,timeout)
            }
            innerJoinChannel(this, config)

        }
    }


    /**
     * Order matters here. The engine is configured first, then currentConfig is stored before
     * joinChannel, so SDK callbacks fired during the join can already read it.
     */
    private fun innerJoinChannel(ctx: Context, config: AgoraConfig) {
        configureEngine(config)

        engine?.run {
            val joinStart = System.currentTimeMillis()
            currentConfig = config
            engine?.joinChannel(config.rtmChannel, config.channelId, "--no-token", config.uid)
            // Measures only the time spent inside the joinChannel call, not the time until
            // onJoinChannelSuccess.
            LogUtil.logWithTag("feelsowarmLog", " _innerJoinChannel  used:${System.currentTimeMillis() - joinStart}")

            //耳返
            config.isEnableEarMonitoring?.run {
                // Ear monitoring is applied a second time after the join call, from the same flag
                // configureEngine used.
                val earMonitoring = enableInEarMonitoring(this)
                val monitoringVolume = setInEarMonitoringVolume(100)
                LogUtil.logWithTag(
                    "feelsowarmLog", "earMonitoring:${earMonitoring} " +
                            "monitoringVolume:$monitoringVolume earMonitoring:$earMonitoring"
                )
            }
        }
    }

    /**
     * Clearing currentConfig stops later relay-state callbacks from restarting the relay or
     * reporting to MainService.
     */
    fun leaveChannel() {
        engine?.leaveChannel()
        currentConfig = null
    }

    /**
     * Listeners notified by onUserJoined and onUserOffline; registerOnlineCallback keeps the list
     * free of duplicates.
     */
    private val onlineStateCallbacks = mutableListOf<OnlineStateCallback>()

    /**
     * register true adds the callback once, even when called repeatedly. false removes it, and
     * removing an absent callback has no effect.
     */
    fun registerOnlineCallback(callback: OnlineStateCallback, register: Boolean) {
        if (register) {
            if (!onlineStateCallbacks.contains(callback))
                onlineStateCallbacks.add(callback)
        } else {
            onlineStateCallbacks.remove(callback)
        }
    }

    /**
     * Each subscription runs DestroyEngineSource once on the subscribing thread, leaving the
     * channel and then destroying the engine.
     */
    fun destroyEngineAsync() = Observable.unsafeCreate(DestroyEngineSource)!!

    /**
     * RtcEngine.destroy is static. engine is nulled in finally even when destroy throws, so
     * initEngine can create a fresh engine afterwards.
     */
    fun destroyEngine() {
        try {
            LogUtil.log("RtcEngine.destroy")
            engine?.run {
                RtcEngine.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            engine = null
        }
    }

    fun getRtcEngine(): RtcEngine? = engine


    /**
     * 设置是否静音
     *
     * @param mute true 禁麦
     */
    fun muteLocalAudio(mute: Boolean) {
        engine?.run {
            muteLocalAudioStream(mute)
        }
    }

    /**
     * Unmutes before becoming broadcaster and mutes before switching to audience, so the local
     * audio stream state follows the role.
     */
    fun switchClientRole(broadcaster: Boolean) {
        engine?.run {
            if (broadcaster) {
                muteLocalAudioStream(false)
                setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
            } else {
                muteLocalAudioStream(true)
                setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            }
        }
    }


    /**
     * 开启跨频道媒体流转发
     *
     * @param selfChannelName 源频道名称
     * @param selfUid         用户id
     * @param desToken        目标频道 token
     * @param desUid          目标频道用户 id
     */
    fun startChannelRelay(
        selfChannelName: String,
        selfToken: String,
        selfUid: Int,
        desChannelName: String,
        desToken: String,
        desUid: Int
    ) = Observable.unsafeCreate(
        StartRelaySource(
            selfChannelName,
            selfToken,
            selfUid,
            desChannelName,
            desToken,
            desUid
        )
    )!!


    /**
     * Built like startChannelRelay, but its source calls updateChannelMediaRelay instead and
     * likewise records desChannelName on currentConfig.
     */
    fun updateChannelRelay(
        selfChannelName: String,
        selfToken: String,
        selfUid: Int,
        desChannelName: String,
        desToken: String,
        desUid: Int
    ) = Observable.unsafeCreate(
        UpdateRelaySource(
            selfChannelName,
            selfToken,
            selfUid,
            desChannelName,
            desToken,
            desUid
        )
    )!!

    /**
     * 停止跨频道媒体流转发
     */
    fun stopChannelRelay() = Observable.unsafeCreate(StopRelaySource)!!

    /**
     * Emits true once leaving and destroying both finish. If either throws, the engine is
     * destroyed again and the exception goes to onError.
     */
    private object DestroyEngineSource : ObservableSource<Boolean> {
        override fun subscribe(observer: Observer<in Boolean>) {
            try {
                leaveChannel()
                destroyEngine()
                observer.onNext(true)
                observer.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                // Destroys again so that a failure in leaveChannel does not leave the engine
                // alive.
                destroyEngine()
                observer.onError(e)
            }
        }
    }

    /**
     * 开始转发
     *
     * @param selfChannelName 源频道名称
     * @param selfUid         源频道用户id
     * @param desToken        目标频道的 token
     * @param desUid          目标频道用户 id
     */
    private class StartRelaySource(
        private val selfChannelName: String, private val selfToken: String,
        private val selfUid: Int, private val desChannelName: String, private val desToken: String,
        private val desUid: Int
    ) : ObservableSource<Int> {
        override fun subscribe(observer: Observer<in Int>) {
            // Emits the SDK's return code from startChannelMediaRelay, or -1 without an engine,
            // then completes after that single value.
            val result = if (engine != null) {
                val channelMediaRelayConfiguration = ChannelMediaRelayConfiguration()
                channelMediaRelayConfiguration.setSrcChannelInfo(
                    ChannelMediaInfo(
                        selfChannelName,
                        selfToken,
                        selfUid
                    )
                )

                // Recording desChannelName is what lets handleTokenExpired restart the relay
                // later. It happens before the SDK call, so it stays recorded even if starting
                // returns an error code.
                currentConfig?.run {
                    destChannel = desChannelName
                }
                LogUtil.log("srcChannel:$selfChannelName\nsrcUid:$selfUid ")
                LogUtil.log("destChannel:$desChannelName\ndestUid:$desUid ")
                // The destination channel name serves both as the map key and inside its
                // ChannelMediaInfo.
                channelMediaRelayConfiguration.setDestChannelInfo(
                    desChannelName, ChannelMediaInfo(
                        desChannelName,
                        desToken, desUid
                    )
                )
                engine!!.startChannelMediaRelay(channelMediaRelayConfiguration)
            } else -1
            observer.onNext(result)
            observer.onComplete()
        }
    }

    /**
     * 更新转发
     *
     * @param selfChannelName 源频道名称
     * @param selfUid         源频道用户id
     * @param desToken        目标频道的 token
     * @param desUid          目标频道用户id
     */
    private class UpdateRelaySource(
        private val selfChannelName: String, private val selfToken: String,
        private val selfUid: Int, private val desChannelName: String, private val desToken: String,
        private val desUid: Int
    ) : ObservableSource<Int> {
        override fun subscribe(observer: Observer<in Int>) {
            // Same result rule as StartRelaySource: the update call's return code, or -1 with no
            // engine.
            val result: Int = if (engine != null) {
                val channelMediaRelayConfiguration = ChannelMediaRelayConfiguration()
                channelMediaRelayConfiguration.setSrcChannelInfo(
                    ChannelMediaInfo(
                        selfChannelName,
                        selfToken,
                        selfUid
                    )
                )

                currentConfig?.run {
                    destChannel = desChannelName
                }
                channelMediaRelayConfiguration.setDestChannelInfo(
                    desChannelName, ChannelMediaInfo(
                        desChannelName,
                        desToken, desUid
                    )
                )
                engine!!.updateChannelMediaRelay(channelMediaRelayConfiguration)
            } else -1
            observer.onNext(result)
            observer.onComplete()
        }
    }

    /**
     * 停止转发
     *
     */
    private object StopRelaySource : ObservableSource<Int> {
        override fun subscribe(observer: Observer<in Int>) {
            // Emits -1 when there is no engine. destChannel is cleared either way, so
            // handleTokenExpired stops restarting the relay.
            val result = engine?.stopChannelMediaRelay() ?: -1
            currentConfig?.run {
                destChannel = null
            }

            observer.onNext(result)
            observer.onComplete()
        }
    }

    /**
     * Receives SDK callbacks and forwards them to CommandBus, MessageDispatcher and the enclosing
     * object's online callbacks.
     */
    class RtcEventHandler : IRtcEngineEventHandler() {

        /**
         * Signals CommandBus that the join succeeded.
         */
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            CommandBus.sendSuccess()

        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
            super.onLeaveChannel(stats)

            // CommandBus.destroy runs on every channel leave.
            CommandBus.destroy()
        }

        override fun onAudioVolumeIndication(
            speakers: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?,
            totalVolume: Int
        ) {
            speakers!!.forEach {
                // Each speaker is posted as event 10005 with its uid as a string and its volume,
                // only when the total volume is at least 10. For example, totalVolume 9 posts
                // nothing for any speaker.
                if (totalVolume >= 10) {
                    MessageDispatcher.postEvent(10005, "${it.uid}", it.volume)
                }
            }
        }

        override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
            super.onChannelMediaRelayStateChanged(state, code)
            LogUtil.logWithTag("test", "onChannelMediaRelayStateChanged: state:$state  code:$code")
            // Only state 3 is acted on. Code 0 stamps expireTime, codes 2 and 10 call
            // handleTokenExpired, and other codes are only logged.
            if (state == 3) {
                when (code) {
                    0 -> {
                        expireTime = System.currentTimeMillis()
                    }
                    2 -> {
                        handleTokenExpired()
                    }
                    10 -> {
                        handleTokenExpired()
                    }
                }
            }
        }

        override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
            super.onClientRoleChanged(oldRole, newRole)
            // Posts event 10044 only on a change into broadcaster, not when the reported role is
            // unchanged.
            if (newRole == Constants.CLIENT_ROLE_BROADCASTER && oldRole != newRole) {
                MessageDispatcher.postEvent(10044, "", "")
            }
            LogUtil.logWithTag("test", "onClientRoleChanged: oldRole:$oldRole  newRole:$newRole")

        }

        /**
         * Every registered callback gets the uid with "offline"; reason is not used.
         */
        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            LogUtil.log("onUserOffline:$uid")
            if (onlineStateCallbacks.isNotEmpty()) {
                onlineStateCallbacks.forEach {
                    it.change(uid, "offline")
                }
            }
        }


        /**
         * Every registered callback gets the uid with "online".
         */
        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            if (onlineStateCallbacks.isNotEmpty()) {
                onlineStateCallbacks.forEach {
                    it.change(uid, "online")
                }
            }
        }

        /**
         * All SDK errors go through onRtcError, which decides what reaches the user.
         */
        override fun onError(err: Int) {

            onRtcError(err)
        }

    }

}

/*
 * Keeps one process-wide RTM client and offers login, channel join and leave, logout and message
 * sending, mostly as RxJava Observables: each subscribe body starts an SDK call and emits from the
 * SDK's ResultCallback. Callers and SDK callbacks both read and write the shared state in
 * rtmClient, publicChannel, the channels map and loggedIn. The expected order is init or
 * initWithListener, then login. Named-channel joins and leaves, leaving the public channel, and
 * both send methods check loggedIn first and either error out or silently do nothing. Messages
 * arriving on the public channel and on named channels are forwarded to MessageDispatcher, while
 * client-level events pass through ClientListenerProxy to the replaceable listener field.
 */
package com.velviria.feelsowarm.live.rtc

import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ThreadPoolManager
import com.velviria.feelsowarm.live.agora.MessageDispatcher
import com.velviria.feelsowarm.service.main.MainService
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import oms.mmc.util.LogUtil

object RtmManager {

    /**
     * Created once by init and never reset to null in this object, so every ?. call on it is a
     * silent no-op until init has run.
     */
    private var rtmClient: RtmClient? = null
    /**
     * The one channel named "wc_publish"; joinPublicChannel creates it lazily, and
     * releasePublicChannel or a failed public leave sets it back to null.
     */
    var publicChannel: RtmChannel? = null

    /**
     * Named channels keyed by name; an entry is added only after a successful join and removed
     * whenever a leave finishes.
     */
    private val channels = HashMap<String, RtmChannel>()

    /**
     * ClientListenerProxy reads this field at every event, so replacing it redirects events at
     * once and only the latest listener receives them.
     */
    var listener: RtmClientListener? = null

    /**
     * Set to true by a successful login callback, and to false by a failed login or by either
     * outcome of logout.
     */
    var loggedIn: Boolean = false

    /**
     * Idempotent: once a client exists, later calls are ignored even with a different appId. An
     * SDK exception is rethrown as a RuntimeException, which InitObservable turns into onError.
     */
    fun init(appId: String) {
        try {
            if (rtmClient == null) {
                rtmClient = RtmClient.createInstance(
                    ApplicationHolder.getApplication(),
                    appId,
                    ClientListenerProxy()
                )
            }
        } catch (e: Exception) {
            throw RuntimeException("NEED TO check rtm sdk fatal error\n" + e.localizedMessage)
        }
    }

    /**
     * Nothing runs until subscription; each subscription calls init again and replaces the shared
     * listener.
     */
    fun initWithListener(appId: String, listener: RtmClientListener): Observable<Boolean> {
        return Observable.unsafeCreate(
            InitObservable(appId, listener)
        )
    }

    fun login(account: String, token: String): Observable<Boolean> {
        // LoginObservable's constructor takes token before account, so the argument order flips
        // here.
        return Observable.unsafeCreate(
            LoginObservable(token, account)
        )
    }

    /**
     * Not gated on loggedIn, and the result is only logged. Repeated calls rejoin the same channel
     * object instead of creating another, and JoinChannelObservable calls this on every
     * subscription.
     */
    fun joinPublicChannel() {
        if (publicChannel == null) {
            publicChannel = rtmClient?.createChannel("wc_publish", PublicChannelListener())
        }
        publicChannel?.join(JoinPublicChannelCallback())
    }

    fun joinChannel(channelName: String): Observable<Boolean> {
        return Observable.unsafeCreate(
            JoinChannelObservable(channelName)
        )
    }

    fun leaveChannel(channelName: String): Observable<Boolean> {
        return Observable.unsafeCreate(
            LeaveChannelObservable(channelName)
        )
    }

    fun leavePublicChannel(): Observable<Boolean> {
        return Observable.unsafeCreate(LeavePublicChannelObservable)
    }

    /**
     * Drops the message without notice when not logged in or before init; a failure is reported
     * only through SendPeerCallback.
     */
    fun sendPeerMessage(account: String, message: String) {
        if (!loggedIn) {
            return
        }
        val client = rtmClient ?: return
        val peerMessage = client.createMessage()
        peerMessage?.text = message
        client.sendMessageToPeer(account, peerMessage, SendPeerCallback(message, account))
    }

    fun sendChannelMessage(channelName: String?, message: String?) {
        if (!loggedIn) {
            return
        }
        // For example, "wc_publish" sends on publicChannel, "room1" sends only if room1 was joined
        // successfully, and unknown or null names are dropped without logging.
        val channel = if (isPublicChannel(channelName)) {
            publicChannel
        } else {
            channels[channelName]
        }

        if (channel != null) {
            val channelMessage = rtmClient?.createMessage()
            channelMessage?.text = message
            channel.sendMessage(channelMessage, SendChannelCallback(message, channelName))
        }
    }

    private fun isPublicChannel(channelName: String?): Boolean {
        // Null is treated as "", so it never matches and the caller then looks up channels[null],
        // which finds nothing.
        return (channelName ?: "") == "wc_publish"
    }

    fun logout(): Observable<Boolean> {
        return Observable.unsafeCreate(LogoutObservable)
    }

    fun release() {
    }

    private fun releasePublicChannel() {
        // Runs on a pool thread, so publicChannel becomes null asynchronously; the finally clears
        // it even if release throws.
        ThreadPoolManager.getInstance().fixedThreadExecutor.execute {
            try {
                publicChannel?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                publicChannel = null
            }
        }
    }

    private fun logError(headerMsg: String, msg: String) {
        // Logs locally and reports to MainService; the new Throwable's stack trace points here,
        // not at the SDK failure.
        LogUtil.d("$headerMsg, msg : $msg")
        ServiceRouter.getService(MainService::class.java)
            .postCatchedException(headerMsg, Throwable(msg))
    }

    private fun resetState() {
    }

    /**
     * Forwards every event except peer online status changes, which are dropped.
     */
    class ClientListenerProxy : RtmClientListener {

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            listener?.onConnectionStateChanged(state, reason)
        }

        override fun onMessageReceived(rtmMessage: RtmMessage?, msg: String?) {
            listener?.onMessageReceived(rtmMessage, msg)
        }

        override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {
        }

        override fun onTokenExpired() {
            listener?.onTokenExpired()
        }
    }

    class InitObservable(private val appId: String, private val listener: RtmClientListener) :
        ObservableSource<Boolean> {

        /**
         * Emits true and completes once init returns; any init exception becomes onError.
         */
        override fun subscribe(observer: Observer<in Boolean>) {
            try {
                init(appId)
                RtmManager.listener = listener
                observer.onNext(true)
                observer.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                observer.onError(e)
            }
        }

    }

    class LoginObservable(private val token: String, private val account: String) :
        ObservableSource<Boolean> {

        override fun subscribe(observer: Observer<in Boolean>) {
            // Already logged in means true is emitted without contacting the SDK, whatever account
            // is passed.
            if (loggedIn) {
                observer.onNext(true)
                observer.onComplete()
                return
            }
            var callback: ResultCallback<Void?>? = object : ResultCallback<Void?> {
                override fun onSuccess(result: Void?) {
                    loggedIn = true
                    observer.onNext(true)
                    observer.onComplete()
                }

                // Emits false but sends no terminal event.
                override fun onFailure(errorInfo: ErrorInfo?) {
                    LogUtil.d("信令登录失败: $errorInfo")
                    logError("信令登录失败失败",errorInfo.toString())
                    loggedIn = false
                    observer.onNext(false)
                }
            }
            try {
                rtmClient?.login(token, account, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                loggedIn = false
                observer.onError(e)
            }
        }

    }

    class JoinChannelObservable(private val channelName: String) : ObservableSource<Boolean> {

        /**
         * Requires login, and as a side effect joins the public channel on every subscription.
         */
        override fun subscribe(observer: Observer<in Boolean>) {
            try {
                if (!loggedIn) {
                    observer.onError(Throwable("信令加入频道失败:用户未登录"))
                    return
                }
                joinPublicChannel()
                //避免重复加入
                var rtmChannel = channels[channelName]
                if (rtmChannel == null) {
                    rtmChannel = rtmClient?.createChannel(channelName, object : RtmChannelListener {
                        override fun onMemberCountUpdated(i: Int) {}
                        override fun onAttributesUpdated(list: List<RtmChannelAttribute?>?) {}
                        // Channel and user ids are passed as they are and may be null, unlike
                        // PublicChannelListener, which substitutes "".
                        override fun onMessageReceived(message: RtmMessage?, member: RtmChannelMember?) {
                            MessageDispatcher.dispatchMessage(
                                member?.channelId,
                                member?.userId,
                                message?.text ?: ""
                            )
                        }

                        override fun onMemberJoined(member: RtmChannelMember?) {
                        }

                        override fun onMemberLeft(member: RtmChannelMember?) {
                        }
                    })
                }
                val channel: RtmChannel? = rtmChannel
                channel?.join(object : ResultCallback<Void?> {
                    override fun onSuccess(result: Void?) {
                        // The map is written only on success, so a second subscription for the
                        // same name before success creates another channel object.
                        channels[channelName] = channel
                        observer.onNext(true)
                        observer.onComplete()
                    }

                    override fun onFailure(errorInfo: ErrorInfo?) {
                        // Codes 2 and 6 are reported as success, but the channel is not stored in
                        // the map in that case.
                        if (errorInfo != null &&
                            (errorInfo.errorCode == 2 || errorInfo.errorCode == 6)
                        ) {
                            observer.onNext(true)
                            observer.onComplete()
                        } else {
                            // A channel that came from the map is still the stored one, so it is
                            // not released and stays usable; only a newly created channel is
                            // released.
                            if (channels[channelName] !== channel) {
                                channel.release()
                            }
                            resetState()
                            observer.onError(Throwable("信令加入频道失败:$errorInfo"))
                            logError("信令加入频道失败",errorInfo.toString())
                        }
                    }
                })
            } catch (e: Exception) {
                resetState()
                val msg = e.localizedMessage ?: ""
                logError("信令加入频道失败",msg)
                observer.onError(e)
            }
        }

    }

    class LeaveChannelObservable(private val channelName: String) : ObservableSource<Boolean> {

        override fun subscribe(observer: Observer<in Boolean>) {
            if (!loggedIn) {
                observer.onError(Throwable("退出信令频道失败:用户未登录"))
                return
            }
            val channel = channels[channelName]
            // Leaving a name that was never stored completes with true and makes no SDK call.
            if (channel == null) {
                observer.onNext(true)
                observer.onComplete()
            } else {
                val time = System.currentTimeMillis()
                channel.leave(object : ResultCallback<Void?> {
                    override fun onSuccess(result: Void?) {
                        // Release, removal from the map and emission happen on a pool thread, not
                        // on the SDK callback thread.
                        ThreadPoolManager.getInstance().fixedThreadExecutor.execute {
                            channel.release()
                            channels.remove(channelName)
                            observer.onNext(true)
                            observer.onComplete()
                            LogUtil.d("rtmLeaveChannel used ${System.currentTimeMillis() - time} ")
                        }
                    }

                    override fun onFailure(errorInfo: ErrorInfo?) {
                        // On failure the channel is released and its entry dropped from the map.
                        channel.release()
                        channels.remove(channelName)
                        observer.onError(Throwable("onFailure$errorInfo"))
                        logError("退出信令失败",errorInfo.toString())
                    }
                })
            }
        }

    }

    object LeavePublicChannelObservable : ObservableSource<Boolean> {

        override fun subscribe(observer: Observer<in Boolean>) {
            if (!loggedIn) {
                observer.onError(Throwable("退出信令跑马灯频道失败:用户未登录"))
                return
            }
            val time = System.currentTimeMillis()
            if (publicChannel == null) {
                observer.onNext(true)
                observer.onComplete()
                return
            }
            publicChannel?.leave(object : ResultCallback<Void?> {
                // A successful leave keeps publicChannel set, so a later joinPublicChannel rejoins
                // the same object.
                override fun onSuccess(result: Void?) {
                    observer.onNext(true)
                    observer.onComplete()
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    // After a failed leave, publicChannel is released and cleared, so the next
                    // join creates a new channel object (the client refuses a second channel of
                    // the same name while the first is not released).
                    logError("退出全频道信令失败", "$errorInfo")
                    publicChannel?.release()
                    publicChannel = null
                    observer.onError(Throwable("onFailure$errorInfo"))
                }
            })
        }

    }

    class JoinPublicChannelCallback : ResultCallback<Void?> {

        override fun onSuccess(result: Void?) {
            LogUtil.d("加入全频道成功")
        }

        /**
         * Changes no state, so after a failed join publicChannel stays set for the next attempt.
         */
        override fun onFailure(errorInfo: ErrorInfo?) {
            LogUtil.d("加入全频道失败")
            logError("加入全频道失败", "$errorInfo")
        }

    }

    class PublicChannelListener : RtmChannelListener {

        /**
         * Null ids and text become "" before dispatch.
         */
        override fun onMessageReceived(message: RtmMessage?, member: RtmChannelMember?) {
            MessageDispatcher.dispatchMessage(
                member?.channelId ?: "",
                member?.userId ?: "",
                message?.text ?: ""
            )
        }

        override fun onMemberCountUpdated(i: Int) {
        }

        override fun onAttributesUpdated(list: List<RtmChannelAttribute?>?) {
        }

        override fun onMemberJoined(member: RtmChannelMember?) {
        }

        override fun onMemberLeft(member: RtmChannelMember?) {
        }
    }

    class SendPeerCallback(private val message: String, private val account: String) : ResultCallback<Void?> {

        override fun onSuccess(result: Void?) {}

        /**
         * Success is ignored; the failure report includes the account and the message text.
         */
        override fun onFailure(errorInfo: ErrorInfo?) {
            logError("发送单对单消息失败",errorInfo.toString() + ";account=$account;msg=$message")
        }
    }

    class SendChannelCallback(
        private val message: String?,
        private val channelName: String?
    ) : ResultCallback<Void?> {

        override fun onSuccess(result: Void?) {
            // Passes the literal "1" as the first argument whatever channel was used.
            MessageDispatcher.dispatchChannelMessage("1", message)
        }

        override fun onFailure(errorInfo: ErrorInfo?) {
            // Code 2 resends through sendChannelMessage, which creates a new message and callback
            // each time; nothing here counts attempts.
            if (errorInfo != null && errorInfo.errorCode == 2) {
                sendChannelMessage(channelName, message)
            } else {
                logError(
                    "发送频道消息失败",
                    "$errorInfo;channelName=$channelName;msg=$message"
                )
            }
        }
    }

    object LogoutObservable : ObservableSource<Boolean> {

        override fun subscribe(observer: Observer<in Boolean>) {
            // The public channel release is queued asynchronously before logout starts, and logout
            // does not wait for it.
            releasePublicChannel()
            rtmClient?.logout(object : ResultCallback<Void?> {
                override fun onSuccess(result: Void?) {
                    observer.onNext(true)
                    observer.onComplete()
                    // On success loggedIn is cleared only after the observer has been notified.
                    loggedIn = false
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    observer.onError(Throwable("退出登录失败 $errorInfo"))
                    logError("RTM退出登录", "$errorInfo")
                    loggedIn = false
                }
            })
        }
    }

}

/*
 * Joins and leaves the live-room channels: an RTC channel started through LiveService, an RTM
 * channel reached after a token request, RTM init and login, and an IM chat room. joinChannel runs
 * these three paths side by side with Observable.zip and emits true only if all three report true,
 * while leaveAllChannels zips four leave calls in the same way. The single errorCallback is shared
 * state. It must be set before joining, because the failure hooks read it when a step fails. Most
 * steps hop to the IO scheduler and deliver on the Android main thread.
 */
package com.velviria.feelsowarm.listen_component

import android.content.Context
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen_component.bean.LiveTokenModel
import com.velviria.feelsowarm.listen_component.util.ImHelper
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.service.command.Command
import com.velviria.feelsowarm.service.command.CommandBus
import com.velviria.feelsowarm.service.command.FailCommand
import com.velviria.feelsowarm.service.command.SuccessCommand
import com.velviria.feelsowarm.service.live.LiveService
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import oms.mmc.util.LogUtil
import java.util.concurrent.TimeUnit

/**
 * 直播业务统一模块
 *
 * 职责：统一管理直播流程中 rtm登录、rtm频道、聊天室、声网sdk频道的加入退出流程
 *
 * 使用流程
 * 1.调用 setErrorCallback()：确保加入出错时候能得到回调
 * 2.调用 joinChannel()：加入声网频道、登录并加入rtm频道、加入聊天室
 * 3.调用 leaveAllChannels()：退出所有频道
 */
object LiveChannelManager {

    /**
     * 加入失败的错误回调
     */
    private var errorCallback: Consumer<String>? = null
    /**
     * Computed on each access rather than stored, so the object never holds a context beyond what
     * BaseApplication returns.
     */
    private val appContext: Context get() = BaseApplication.getApplication().applicationContext

    /**
     * 设置错误回调
     */
    fun setErrorCallback(context: Context, errorCallBack: Consumer<String>) {
        // Replaces any earlier callback. The context argument is not used.
        errorCallback = errorCallBack
    }

    // region 声网SDK

    /**
     * 请求rtm登录用的token
     */
    private fun reqRtcToken(uid: Int): Observable<LiveTokenModel> {
        // The token from this request is later passed to rtmLogin in loginAndJoinRtm.
        val url = HttpApi.getApiUrl("/live/agora/v2/token")
        val params = HttpParams().apply {
            put("uid", uid)
            put("role", 1000)
        }

        return RxRequest.RxRequestBuilder.create(appContext)
            .setUrl(url)
            .setParams(params)
            .build()
            .get(LiveTokenModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // doOnError only adds a side effect, so the error still reaches the subscriber
                // and, through zip, fails the whole join.
                showErrorDialog("")
            }
    }

    /**
     * 请求RTC频道token
     */
    private fun reqChannelToken(uid: Int, channelName: String): Observable<LiveTokenModel> {
        val url = HttpApi.getApiUrl("/live/agora/token")
        val params = HttpParams().apply {
            put("uid", uid)
            put("channelName", channelName)
        }

        return RxRequest.RxRequestBuilder.create(appContext)
            .setUrl(url)
            .setParams(params)
            .build()
            .get(LiveTokenModel::class.java)
            .doOnError {
                showErrorDialog("")
            }
    }

    /**
     * 加入RTC频道：先请求频道token，再加入声网频道
     */
    private fun buildRtcObservable(uid: Int, channelName: String, isBroadcaster: Boolean, companyType: Int): Observable<Boolean> {
        // The RTC join can start only after the channel token has arrived, because the token is
        // handed to rxJoinChannel.
        return reqChannelToken(uid, channelName)
            .flatMap { it2 ->
                rxJoinChannel(channelName, it2.token, uid, isBroadcaster, companyType)
            }
            .doOnNext {
                LogUtil.log("[] buildAgoraSDKObservable 初始化声网成功!" + Thread.currentThread().name)
            }
    }

    //region 1. 加入声网频道接口
    private fun rxJoinChannel(channelName: String, token: String, uid: Int, isBroadcaster: Boolean, companyType: Int): Observable<Boolean> {
        // The result comes back as a Command on the shared CommandBus subject, not from the join
        // call. Each Command is mapped to a boolean, and only a SuccessCommand counts as success.
        return CommandBus.getSubject().subscribeOn(Schedulers.trampoline()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                LogUtil.log("[] rxJoinChannel doOnSubscribe")
                //加入声网channel
                //加入声网会后一个异步的channel加入。所以此处使用了rxJava
                val liveService = ServiceRouter.getService(LiveService::class.java)
                // This runs in doOnSubscribe, so each subscription initialises the SDK and starts
                // a new join.
                liveService.initAgoraSDK(BaseApplication.getApplication())
                // Persists the channel token under the key "rtcToken" before joining.
                SpUtils.putString("rtcToken", token)
                liveService.joinAgoraChannel(BaseApplication.getApplication(), channelName, token, uid, isBroadcaster, companyType)
            }
            //出错时也确保至少发射一个结果
            .onErrorResumeNext(ObservableSource<Command> { observer ->
                observer.onNext(FailCommand(""))
            })
            .map {
                LogUtil.log("[] rxJoinChannel onNext!" + Thread.currentThread().name)
                // Anything other than SuccessCommand maps to false, including the FailCommand
                // emitted on error. A false value makes joinChannel emit false instead of failing.
                it is SuccessCommand
            }

    }

    // endregion

    // endregion

    // region Rtm

    //region 1.初始化rtm
    private fun initRtm(): Observable<Boolean> {
        // First step of the RTM chain. Login is chained after it, so login waits for init to emit.
        return ServiceRouter.getService(LiveService::class.java).initRtm(appContext)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                LogUtil.log("[] initRtm doOnSubscribe")
            }
            .doOnError {
                LogUtil.log("")
                showErrorDialog("")
            }
    }
    //endregion

    //region 2.登录rtm
    private fun rtmLogin(uid: Int, token: String): Observable<Boolean> {
        // The uid goes to the service as its decimal string, so 42 becomes "42".
        return ServiceRouter.getService(LiveService::class.java)
            .rtmLogin(uid.toString(), token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                LogUtil.log("[] rxRtmLogin doOnSubscribe")
            }
            .doOnError {
                LogUtil.log("")
                showErrorDialog("")
            }
    }
    //endregion

    //region 3.加入rtm频道
    private fun rtmJoinChannel(channelName: String): Observable<Boolean> {
        // If the service does not emit within 10 seconds, a TimeoutException is raised, the error
        // hook fires and the RTM branch of joinChannel fails.
        return ServiceRouter.getService(LiveService::class.java).rtmJoinChannel(channelName)
            .timeout(10, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                LogUtil.log("[] rtmJoinChannel doOnSubscribe")
            }.doOnError {
                LogUtil.log("[] rtmJoinChannel doOnError")
                showErrorDialog("")
            }
    }
    //endregion

    //region 4.加入聊天室
    private fun joinChatRoom(chatRoomId: String, info: UserInfo?, roomType: Int, enterFrom: String, callback: ImHelper.MessageCallback): Observable<Boolean> {
        // Passed straight through, with no scheduler, timeout or error handling added here.
        return ImMessageManager.getInstance().joinChatRoom(chatRoomId, info, roomType, enterFrom, callback)
    }
    //endregion
    // endregion

    //region 5.加入频道
    /**
     * 同时加入声网频道、rtm频道和聊天室，全部成功才返回true
     */
    fun joinChannel(
        isBroadcaster: Boolean,
        channelName: String,
        chatRoomId: String,
        roomType: Int,
        info: UserInfo?,
        enterFrom: String,
        messageCallback: ImHelper.MessageCallback
    ): Observable<Boolean> {
        // A null info gives uid 0, and that uid is used for every token and join request.
        val uid = info?.wf_id ?: 0
        // Only the exact string "company" selects 1. For example, enterFrom "company" gives
        // companyType 1, and "home" or "" gives 0.
        val companyType = if (enterFrom == "company") {
            1
        } else {
            0
        }
        // zip pairs the nth emission of each source, so one emission from each of the three
        // branches yields one boolean. If any branch errors, the zip errors instead of emitting
        // false.
        return Observable.zip(
            buildRtcObservable(uid, channelName, isBroadcaster, companyType),
            loginAndJoinRtm(uid, channelName),
            joinChatRoom(chatRoomId, info, roomType, enterFrom, messageCallback),
            Function3<Boolean, Boolean, Boolean, Boolean> { it1, it2, it3 ->
                LogUtil.log("[] 三大件初始化成功")
                // For example, RTC true, RTM true and chat room false give false.
                it1 && it2 && it3
            }
        )
    }

    //endregion

    // region 6.退出频道

    /**
     * 退出所有频道
     * 1.退出声网
     * 2.退出rtm
     * 3.退出rtm public 频道
     * 4.退出聊天室
     */
    fun leaveAllChannels(channelName: String?, chatRoomId: String?): Observable<Boolean> {
        // The three service-backed leaves turn their errors and timeouts into true, so in practice
        // only leaveChatRoom can make the result false or error.
        return Observable.zip(
            leaveAgoraChannel(),
            leaveRtmChannel(channelName),
            leaveRtmPublicChannel(),
            leaveChatRoom(chatRoomId),
            Function4<Boolean, Boolean, Boolean, Boolean, Boolean> { it1, it2, it3, it4 -> it1 && it2 && it3 && it4 }
        )
            .onTerminateDetach()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 退出声网频道
     * 1.rxLeaveAgoraSDKChannel
     */
    private fun leaveAgoraChannel(): Observable<Boolean> {
        // Shares the same LiveService lookup as the join path through liveService().
        return liveService().leaveAndReleaseAgoraChannel()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(3, TimeUnit.SECONDS)
            .doOnNext {
                LogUtil.log("[] rxLeaveAgoraSDKChannel onNext" + Thread.currentThread().name)
            }
            .onErrorResumeNext(ObservableSource<Boolean> { observer ->
                LogUtil.log("[] rxLeaveAgoraSDKChannel onErrorResumeNext")
                // A failure or a 3-second timeout is reported as a successful leave, so teardown
                // is never blocked by the RTC channel.
                observer.onNext(true)
            })
    }

    /**
     * 退出rtm
     * 1.rxLeaveRtmChannel
     */
    private fun leaveRtmChannel(channelName: String?): Observable<Boolean> {
        // A null channelName is sent to the service as an empty string.
        return liveService().rtmLeaveChannel(channelName ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(3, TimeUnit.SECONDS)
            .doOnNext {
                LogUtil.log("[] rxLeaveRtmChannel onNext" + Thread.currentThread().name)
            }
            .onErrorResumeNext(ObservableSource<Boolean> { observer ->
                LogUtil.log("[] rxLeaveRtmChannel onErrorResumeNext")
                // A leave error or a 3-second timeout also emits true here, as in
                // leaveAgoraChannel.
                observer.onNext(true)
            })
    }

    //Rtm退出公共频道
    private fun leaveRtmPublicChannel(): Observable<Boolean> {
        // Takes no channel name and uses a 2-second timeout.
        return liveService().rtmLeavePublicChannel()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(2, TimeUnit.SECONDS)
            .doOnNext {
                LogUtil.log("[] rxLeaveRtmPublicChannel onNext" + Thread.currentThread().name)
            }
            .onErrorResumeNext(ObservableSource<Boolean> { observer ->
                LogUtil.log("[] rxLeaveRtmPublicChannel onErrorResumeNext")
                // A failure or a 2-second timeout is also reported as true.
                observer.onNext(true)
            })
    }

    //退出聊天室
    private fun leaveChatRoom(chatRoomId: String?): Observable<Boolean> {
        // A null id becomes an empty string. Unlike the other three leaves, errors from this call
        // are not caught here and propagate through the zip.
        return ImMessageManager.getInstance().leaveChannel(chatRoomId ?: "")
    }
    // endregion

    /**
     * 登录rtm 加入rtm频道
     */
    private fun loginAndJoinRtm(uid: Int, channelName: String): Observable<Boolean> {
        // Holds the first token so the later login step can read it, because initRtm's emission
        // replaces the value in the chain. Each call to this method gets its own variable.
        var token: LiveTokenModel? = null
        // Strict order: token request, then RTM init, then login, then channel join. Each flatMap
        // starts only when the previous step emits.
        return reqRtcToken(uid)
            .flatMap {
                // Captured here because the next flatMap receives the init result, not the token.
                token = it
                initRtm()
            }
            .flatMap { rtmLogin(uid, token?.token ?: "") }
            .flatMap {
                // The boolean from this last step is what this method emits to joinChannel.
                rtmJoinChannel(channelName)
            }
            .doOnNext {
                LogUtil.log("")
            }
    }

    // endregion

    // region 内部需要的工具方法

    private fun liveService() = ServiceRouter.getService(LiveService::class.java)

    /**
     * 错误页面显示
     */
    private fun showErrorDialog(message: String) {
        // The log shows the message only when BaseApplication.TEST_URL is true. The callback
        // always receives the message argument.
        val msg = if (BaseApplication.TEST_URL) message else ""
        errorCallback?.accept(message)
        LogUtil.log("[] showErrorDialog$msg")
    }

    // endregion
}

/*
 * Decides which accompany chat button a live room shows, and closes a pending link when the linked
 * user goes offline. Init stores the role and room keys and reads the companion label.
 * refreshRelevantIcon either wraps a known room or asks LinkMicRepository for a pending one. On
 * the main thread it then records the link id and the peer's wfId, registers an offline callback
 * with LiveService and shows the dialing button; with no data or an error it falls back to the
 * idle state. The offline callback cancels the link on the server only if the current user created
 * it, then posts a cancel event. All subscriptions go into one CompositeDisposable, which release
 * disposes.
 */
package com.velviria.feelsowarm.listen_component.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentActivity

import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.bean.room.OnlineStateCallback
import com.velviria.feelsowarm.base.core.kt.isOne
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.SimpleChatRoomModel
import com.velviria.feelsowarm.listen_component.repository.LinkMicRepository
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.user.UserService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import oms.mmc.util.LogUtil

/**
 *  陪聊 互动Presenter [发起陪聊、拨号]
 *  通过`releaseCompanyChatPresenter()`释放资源
 */
class CompanyChatPresenter(val view: CompanyChatConnectingProtocol.View, val context: Activity) : CompanyChatConnectingProtocol.Presenter {

    /**
     * When set, the lookup is skipped and neither button ever shows.
     */
    private var isAdmin: Boolean = false
    /**
     * This only changes the idle state: in onNext, companions and ordinary users get the same
     * calls.
     */
    private var isCompanion: Boolean = false
    /**
     * True only when the logged-in user is the pending link's user_id. It decides whether
     * closeLinkIfCreated calls the server.
     */
    private var linkCreated: Boolean = false
    private var fromType = ""
    private var channelId = ""
    // 延迟创建
    private val companyRepository: LinkMicRepository by lazy { LinkMicRepository(context)}

    /**
     * Must run before any refresh, because checkHasOnGoingDialing reads channelId and fromType,
     * which start empty.
     */
    override fun initCompanyChatPresenter(isAdmin: Boolean, channelId: String, fromType: String) {
        this.isAdmin = isAdmin
        this.channelId = channelId
        this.fromType = fromType
        checkIfCompanion()
    }

    /**
     * After dispose, RxJava's CompositeDisposable disposes anything added to it at once, so a
     * subscription made after release is cancelled on arrival.
     */
    private val disposables = CompositeDisposable()
    override fun releaseCompanyChatPresenter() {
        disposables.dispose()
    }

    override fun checkIfCompanion() {
        val ac = (Router.getInstance().getService(UserService::class.java.simpleName) as? UserService)?.getUserInfo(context)
        val label = ac?.label
        // A missing service, user info or label leaves isCompanion false; otherwise it follows
        // isOne on the isAccompany label.
        isCompanion = if(ac == null || label == null) false
        else label.isAccompany.isOne()
    }

    // 查询正在等待拨打的链接
    override fun checkHasOnGoingDialing(): Observable<SimpleChatRoomModel> {
        return companyRepository.sendSponsorRequest(channelId, fromType)
    }

    override fun refreshRelevantIcon(chatRoom: SimpleChatRoomModel) {
        LogUtil.log("[showRelevantIcon] 开始刷新 simpleChatRoomModel : $chatRoom")
        // Wrapping the given room sends it down the same path as a server lookup.
        showRelevantIcon(Observable.just(chatRoom))
    }

    override fun refreshRelevantIcon() {
        showRelevantIcon(checkHasOnGoingDialing())
    }
    //region 离线
    private var chattingLinkId = -1
    /**
     * -1 means no peer is known. A null wfId also maps to -1, so no offline event can match it.
     */
    private var linkUserWfId = -1
    private val onlineStateCallback = object : OnlineStateCallback {
        override fun change(offlineUid: Int, status: String?) {
            LogUtil.d("offlineUid:${offlineUid}  linkUserWfId:$linkUserWfId" + " chattingLinkId:" + chattingLinkId)
            // For example, status "offline", uid 42, linkUserWfId 42 and chattingLinkId 7 close
            // link 7, but only calls the server if this user created it.
            if (status == "offline" && offlineUid == linkUserWfId && chattingLinkId != -1) {
                closeLinkIfCreated().doOnSubscribe {
                    disposables.add(it)
                }.subscribe(object : ResultObserver<Boolean>() {
                    override fun onNext(b: Boolean) {
                        // The callback is unregistered only after a successful close; on error it
                        // stays registered.
                        unregisterOfflineListener()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {

                    }
                })
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun showRelevantIcon(chatObservable: Observable<SimpleChatRoomModel>) {
        // Admins return before the observable is subscribed, so no lookup runs, yet the offline
        // callback is still registered.
        if (isAdmin) {
            // 管理员级别永远看不到任何icon
            LogUtil.log("[showRelevantIcon] , 管理员级别永远看不到任何icon")
            hideRelevantIcons()
            ServiceRouter.getService<LiveService>(LiveService::class.java).registerUserOffLine(onlineStateCallback, true)
            return
        }
        // Work runs on the io thread and results arrive on the main thread, because onNext touches
        // the view. onTerminateDetach drops the observer reference once the stream ends.
        chatObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .doOnSubscribe {
                    disposables.add(it)
                }
                .subscribe(object : ResultObserver<SimpleChatRoomModel>() {
                    override fun onNext(simpleChatRoom: SimpleChatRoomModel) {
                        // 赋值接通人id 监听用户是否离线
                        chattingLinkId = simpleChatRoom.id
                        linkUserWfId = simpleChatRoom.wfId ?: -1
                        ServiceRouter.getService<LiveService>(LiveService::class.java).registerUserOffLine(onlineStateCallback, true)
                        // A null service and a non-matching id both count as "not the creator".
                        if (ServiceRouter.getService(UserService::class.java)?.checkSelfByUserId(simpleChatRoom.user_id) == true) {
                            // 当前登陆的人是发出链接的，界面显示拨号
                            linkCreated = true
                        } else {
                            linkCreated = false
                        }
                        // Both branches make identical view calls; only the log text differs.
                        if (isCompanion) {
                            // 有正在等待的请求
                            LogUtil.log("[showRelevantIcon] 有正在等待的请求，用户是陪伴师")
                            // 陪伴师正常模式不显示发起陪聊按钮
                            view.setInitiateCompanyIconVisible(false)
                            view.setDialingIconVisible(true, simpleChatRoom)
                        } else {
                            // 有正在等待的请求
                            LogUtil.log("[showRelevantIcon] 有正在等待的请求，用户是普通用户")
                            view.setInitiateCompanyIconVisible(false)
                            view.setDialingIconVisible(true, simpleChatRoom)
                        }
                    }

                    override fun onDataNotFound() {
                        super.onDataNotFound()
                        LogUtil.log("[CompanyChatConnectingPresenter] onDataNotFound!")
                        refreshRelevantIconToIdle()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        refreshRelevantIconToIdle()
                    }

                })
    }

    /**
     * Link state is cleared first, so closeLinkIfCreated and showCompanionInfoDialog then see no
     * link. linkUserWfId keeps its old value.
     */
    override fun refreshRelevantIconToIdle() {
        linkCreated = false
        chattingLinkId = -1
        if (isAdmin) {
            // 管理员级别永远看不到任何icon
            unregisterOfflineListener()
            hideRelevantIcons()
            return
        }

        // Idle companions see only the start button; ordinary users see neither.
        if (isCompanion) {
            // 没有正在等待的请求(or 空闲状态)
            LogUtil.log("[showRelevantIcon] 没有正在等待的请求(or 空闲状态)，用户是陪伴师")
            view.setInitiateCompanyIconVisible(true)
            view.setDialingIconVisible(false, null)
        } else {
            // 没有正在等待的请求(or 空闲状态)
            LogUtil.log("[showRelevantIcon] 没有正在等待的请求(or 空闲状态)，用户是普通用户")
            hideRelevantIcons()
        }
    }

    /** 隐藏拨号、发起陪聊按钮 */
    private fun hideRelevantIcons() {
        view.setInitiateCompanyIconVisible(false)
        view.setDialingIconVisible(false, null)
    }

    /** 关闭当前已经创建的陪伴链接 */
    fun closeLinkIfCreated(): Observable<Boolean> {
        // If this user created the link, the cancel request runs and each emitted result triggers
        // the cancel toast and event, whatever its value. Otherwise true is emitted with no
        // network call.
        return if (linkCreated) {
            //创建了
            ListenRepository.cancelLinkMic(chattingLinkId.toString()).doOnNext { aBoolean ->
                sendCancelInvite()
            }
        } else {
            //没创建
            Observable.just(true)
        }
    }

    private fun unregisterOfflineListener() {
        ServiceRouter.getService<LiveService>(LiveService::class.java)
                .registerUserOffLine(onlineStateCallback, false)
    }

    override fun isCreateLink(): Boolean {
        return linkCreated
    }

    override fun showCompanionInfoDialog(mActivity: FragmentActivity?, linkId: Int) {
        // The dialog opens only while a link is active and linkId either matches it or is 0. For
        // example, with chattingLinkId 7, a linkId of 0 or 7 opens it, while 9 shows the ended
        // toast.
        if (chattingLinkId == -1) {
            ToastUtils.getInstance().show(R.string.accompmany_invite_end)
        } else if (chattingLinkId != linkId && linkId != 0) {
            ToastUtils.getInstance().show(R.string.accompmany_invite_end)
        } else {
            mActivity?.apply {
                // A hard cast, so a missing AccompanyService throws here instead of being skipped.
                val service = Router.getInstance().getService(AccompanyService::class.java.simpleName) as AccompanyService
                val bundle = Bundle().apply {
                    // The dialog gets the link id as text under the key "chatting_id".
                    putString("chatting_id", "$chattingLinkId")
                }
                service.openCompanionInfoDialog(this, bundle)
            }
        }
    }

    private fun sendCancelInvite() {
        //取消邀请
        val eventMessage = EventMessage()
        ToastUtils.getInstance().show(R.string.accompany_invite_cancel)
        //通知接听方取消邀请
        eventMessage.setType(50006)
        // This runs inside doOnNext, before refreshRelevantIconToIdle resets chattingLinkId, so
        // the payload is still the cancelled link id.
        eventMessage.setData(chattingLinkId.toString())
        EventBusUtils.post(eventMessage)
    }

    //endregion
}

/*
 * Declares the live room's MVP contract: the view that the room screen implements and the
 * presenter that drives it. The View also takes on the park, PK and company-chat-connecting view
 * contracts. The Presenter takes on their presenters plus the room RTM presenter, so one view and
 * presenter pair serves all of them.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.base.event.prop.PropMessageEvent
import com.velviria.feelsowarm.database.entity.user.Guard
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderMsgModel
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel
import com.velviria.feelsowarm.listen_component.presenter.CompanyChatConnectingProtocol
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkProtocol
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomPkProtocol
import com.velviria.feelsowarm.listen_component.presenter.RoomRtmProtocol
import com.velviria.feelsowarm.listen_component.util.ImHelper
import org.json.JSONException

interface LiveRoomIProtocol {
    /**
     * Because View extends three other view contracts, any implementer must also provide all of
     * their members, and the presenter can reach them through this one type.
     */
    interface View : BaseView, LiveRoomParkProtocol.View, LiveRoomPkProtocol.View,
        CompanyChatConnectingProtocol.View {
        fun loadSuccess()
        fun showNotice(noticeModel: BaseAllChannelNoticeModel?)
        fun showAdIcon(adModel: AdvertisementBannerModel?)
        fun guardUnSeal()
        fun isCloseByHostOrManager(): Boolean
        fun showCloseByHostOrManagerToast()
        fun showPropsReward(propMessageEvent: PropMessageEvent)
        fun updateHostMute(muted: Boolean)
        fun setOnlineNumber(number: String)
        fun showErrorDialog(msg: String)
        fun showDetail(liveModel: LiveModel?)
        fun updateTopGuardGrade(guard: Guard?)
        fun isMicListFull(): Boolean
        fun showLoadingWithoutListener(msg: String)

        fun showCloseLiveDialog()
        fun openRewardDialog()
        fun changeUiToLiveManager()
        fun changeUiToNormal()
        fun launchCompanyActivity(conversationId: String)
        fun toHostClosePage()
        fun showUpMicList(data: List<UpingMicModel.UpingMicListBean>)
        fun openAccompanyInvitationBusyDialog(id: String, name: String)
        /**
         * Both openAccompanyInvitationDialog overloads take nullable arguments, so a bare null
         * literal is ambiguous in Kotlin and must be cast to one of the two types.
         */
        fun openAccompanyInvitationDialog(order: AccompanyOrderModel.ConversationBean?)
        fun openAccompanyInvitationDialog(mAccompanyActionModel: AccompanyActionModel?)
        fun finishLeave()
        fun showNewUserAwardDialog(coin: Int)
        fun showSurvivalTime(duration: String?)
        fun showSpreakerEffect(topViewSpeaker: Boolean, findUid: String?, volume: Int)
        fun checkInMicList(wf_id: String?): Boolean
        fun showOrHidePaiMaiRed(isShow: Boolean)
        fun showOrHideMessageRed(isShow: Boolean)
        fun showAccompanyInitiateIcon(url: String)
        fun showAttentionStatus(isFollow: Boolean)
        fun getCompanyChatConnectingView(): CompanyChatConnectingProtocol.View?

        fun getMicList(): List<UpingMicModel.UpingMicListBean>?
        fun getMaxOnlineNumber(): Int

        /**
         * Unlike getCompanyChatConnectingView, this must return a non-null callback.
         */
        fun getImMessageCallback(): ImHelper.MessageCallback
    }

    /**
     * The Presenter mirrors the View: besides its own calls, it must implement the park, PK,
     * company-chat-connecting and room RTM presenter contracts.
     */
    interface Presenter : BasePresenter, LiveRoomParkProtocol.Presenter,
        LiveRoomPkProtocol.Presenter, CompanyChatConnectingProtocol.Presenter,
        RoomRtmProtocol.Presenter {

        fun initLiveRoom(isFromStartLive: Boolean, channelId: String?)
        fun leaveLiveRoom()
        fun superLeaveRoomAndCloseAll()
        /**
         * Only doByUser is required; the three ids default to null. Kotlin forbids overrides from
         * redeclaring these defaults, so implementations inherit them, and callers holding the
         * interface type may omit them.
         */
        fun requestDownUpingMicAndUpdateUi(doByUser: Boolean, downUserId: String? = null, userName: String? = null, wfId: String? = null)
        fun leaveLiveRoomAndLaunchCompanyActivity(conversationId: String)
        fun sendPropsReward(propMessageEvent: PropMessageEvent)
        fun sendUploadHighestOnlineNumber()
        fun requestAdvClick(type: String, id: Int)
        fun startTime()
        fun requestPaiMaiList(needNotifyRtmChannel: Boolean)
        fun forceCancelRequestMic(liveId: Int)
        fun handleVoiceToggle()
        /**
         * There are two overloads, so callers can pass isFirstTime or omit it. How the no-argument
         * form relates to the other is left to the implementation.
         */
        fun requestUpMicList()
        fun requestUpMicList(isFirstTime: Boolean)
        fun patchUpMicStatus(user_id: String?, status: String, doByUser: String)
        fun requestUpdateUpMicAndUp(liveId: String?)
        fun openAccompanyInvitationDialog(orderMsgModel: AccompanyOrderMsgModel)
        fun differentRole(micList: List<UpingMicModel.UpingMicListBean>?)
        fun dealWithLiveManager(isAdd: Boolean, userID: String?, wfId: String?)
        fun attentionHost(wantAttentionPeopleUserId: String)
        @Throws(JSONException::class)
        fun sendAgreeReceipt(conversationId: String, toAccount: String)
    }
}

/*
 * Opens, configures and dismisses the dialogs, popups and toasts of a live room, and turns each
 * user choice into a call on the LiveRoomPresenter or the LiveRoomIProtocol.View passed in. Most
 * entry points read the current LiveModel from the presenter and build a dialog with builder
 * arguments or a Bundle. Each dialog gets a listener whose integer type codes pick the presenter
 * action. Shared state is one reusable loading dialog, the current tip dialog, the mic-queue
 * dialog, the pending invitation dialog, a MicInviteManager that remembers an invitation's peer,
 * and the name used in mute toasts. Small private callback classes at the end fill in outgoing
 * message models or discard results.
 */
package com.velviria.feelsowarm.listen.live

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog
import com.velviria.feelsowarm.base.alert.ConfirmAlertDialog
import com.velviria.feelsowarm.base.alert.IOnButtonClickListener
import com.velviria.feelsowarm.base.alert.TipDialog
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.bean.rtm.SignalMsgModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.RewardUserInfo
import com.velviria.feelsowarm.base.http.Consumer
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.util.AppUtils
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.RouterUtil
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.LoadingDialog
import com.velviria.feelsowarm.listen.R
import com.velviria.feelsowarm.listen.closelive.CloseLiveDialog
import com.velviria.feelsowarm.listen.closelive.SuperCloseLiveDialog
import com.velviria.feelsowarm.listen.contributionlist.ContributionListDialog
import com.velviria.feelsowarm.listen.dialog.SuperManagerDialog
import com.velviria.feelsowarm.listen.introduction.NewRoomIntroductionDialog
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo
import com.velviria.feelsowarm.listen_component.bean.MessageModel
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel
import com.velviria.feelsowarm.listen_component.dialog.InfoDialog
import com.velviria.feelsowarm.listen_component.dialog.InvitationPkDialog
import com.velviria.feelsowarm.listen_component.dialog.MicFunctionPopup
import com.velviria.feelsowarm.listen_component.dialog.MicWaitDialog
import com.velviria.feelsowarm.listen_component.dialog.OperateGameV2Dialog
import com.velviria.feelsowarm.listen_component.dialog.OperateMoreV2Dialog
import com.velviria.feelsowarm.listen_component.dialog.RoomBlockListDialog
import com.velviria.feelsowarm.listen_component.dialog.RoomManagerDialog
import com.velviria.feelsowarm.listen_component.dialog.RoomMutedListDialog
import com.velviria.feelsowarm.listen_component.dialog.paimai_manager.AbsManagePaiMaiDialog
import com.velviria.feelsowarm.listen_component.dialog.paimai_manager.CompositeManagePaiMaiDialog
import com.velviria.feelsowarm.listen_component.dialog.paimai_manager.PaiMaiListFragment
import com.velviria.feelsowarm.listen_component.interf.IGameSaoLeiAction
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.util.MicInviteManager
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.share.ShareService
import com.velviria.feelsowarm.service.user.UserService
import java.io.Serializable
import java.util.Locale
import oms.mmc.util.LogUtil

/**
 * Holds the presenter and view for its whole life, and every dialog it opens calls back through
 * them, so it must not outlive the room screen.
 */
class LiveRoomDialogController(
    private val mLiveRoomPresenter: LiveRoomPresenter,
    private val mLiveRoomView: LiveRoomIProtocol.View
) {
    /**
     * Created lazily on first use and reused for later loading messages, so each controller has at
     * most one loading dialog.
     */
    private var loadingDialog: LoadingDialog? = null
    private var tipDialog: TipDialog? = null
    /**
     * Replaced on every showPaiMaiDialog call; updatePaiMaiDialog and handlePaiMaiHangUp touch it
     * only while it is not hidden.
     */
    private var paiMaiDialog: CompositeManagePaiMaiDialog? = null
    /**
     * Kept so handleInvitation can tell whether an invitation is already on screen and skip a
     * second one.
     */
    private var inviteDialog: MicWaitDialog? = null
    /**
     * Records the sender of an incoming invitation through setTargetId and is asked through
     * tryInvite before an invitation is sent; the wait dialog's listener reads targetId from it.
     */
    private val paiMaiReqHelper = MicInviteManager()
    /**
     * Set to true when the back key closes the loading dialog in showLoadingWithBackCallBack.
     */
    private var backPressed = false
    /**
     * Name inserted in the mute toasts of popup item 24 and showOperateFailedTip; empty until
     * setUserName is called.
     */
    private var userName = ""

    // --- User info / mute ---

    fun showUserInfo(userId: String) {
        val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
        // The cast throws when the activity found from the presenter's context is not a
        // FragmentActivity.
        val activity = AppUtils.findActivity(mLiveRoomPresenter.context) as FragmentActivity
        showInfoDialog(activity, liveModel, mLiveRoomPresenter.isHost(), userId)
    }

    /**
     * Builds the info dialog only when a live model is present; with a null model nothing is
     * built. The builder gets the room ids, the target and current user and three role flags, and
     * the manager button is routed to dealWithLiveManager.
     */
    private fun showInfoDialog(
        activity: FragmentActivity,
        liveModel: LiveModel?,
        isLiveOwner: Boolean,
        uid: String
    ) {
        if (liveModel != null) {
            val infoDialog = InfoDialog.Builder.create()
                .setActivity(activity)
                .setLiveId(liveModel.id)
                .setChatRoomId(liveModel.chatroomId)
                .setTargetUid(uid)
                .setCurrentUid(liveModel.getUserId())
                .setOwner(liveModel.isSuper)
                .setLiveOwner(isLiveOwner)
                .setManager(liveModel.getIs_manager())
                .setItemClickListener(createInfoDialogClickListener())
                .build()

            infoDialog.setManagerClickListener(object : InfoDialog.OnLiveManagerClickListener {
                override fun clickLiveManagerButton(sign: Boolean, chatroomId: String?, wfId: String?) {
                    mLiveRoomPresenter.dealWithLiveManager(sign, chatroomId, wfId)
                }
            })
        }
    }

    /**
     * Routes item taps in the info dialog: type 2 invites the user to the mic, 3 toggles the
     * blacklist, and every other type changes the mute state through the IM helper. data must be a
     * LiveUserInfo, or the cast at the top throws.
     */
    private fun createInfoDialogClickListener(): IOnItemClickListener {
        return object : IOnItemClickListener {
            override fun onItemClick(view: View?, type: Int, sourceV: Any?, data: Any?) {
                val liveInfo = data as LiveUserInfo
                when (type) {
                    2 -> {
                        inviteToMic(liveInfo)
                    }
                    3 -> {
                        mLiveRoomPresenter.toggleBlackList(liveInfo)
                    }
                    else -> {
                        val imHelper = ImMessageManager.getInstance().imHelper
                        // Without an IM helper the mute cannot run, so a failure toast is shown
                        // and the dialog's switch for this type is reset to false.
                        if (imHelper == null) {
                            showToast("操作失败")
                            (sourceV as InfoDialog).setMuteState(type, false)
                            return
                        }
                        // type 0 allows the member to speak, other types mute
                        val isAllow = type == 0
                        // InfoDialogConsumer later writes the helper's Boolean result back into
                        // the same dialog row, so the switch shows the outcome rather than the
                        // tap.
                        imHelper.muteMember(liveInfo.wf_id.toString(), isAllow, InfoDialogConsumer(sourceV, type))
                    }
                }
            }
        }
    }

    /**
     * The checks run in order, and each one stops the invitation with a toast: an active link mic,
     * the target being the room master, the target already on the mic or in the mic list, or a
     * full mic list. A type 3 peer message is sent only when every check passes and tryInvite
     * returns false.
     */
    private fun inviteToMic(liveInfo: LiveUserInfo) {
        if (mLiveRoomPresenter.isLinkMicIng()) {
            showToast("正在连麦中,不能邀请用户上麦")
            return
        }
        val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
        if (liveModel != null && liveModel.checkIsMaster(liveInfo.wf_id)) {
            showToast("不能抱主播上麦")
            return
        }
        if ("yes" == liveInfo.is_up_mic || mLiveRoomView.checkInMicList(liveInfo.wf_id)) {
            showToast("该用户已在麦上")
            return
        }
        if (mLiveRoomView.isMicListFull()) {
            showToast("该用户已在麦上")
            return
        }
        // When tryInvite returns true, nothing is sent from here.
        if (paiMaiReqHelper.tryInvite(liveInfo.wf_id)) {
            return
        }
        val wfId = liveInfo.wf_id
        // The callback fills the outgoing model with msg "false", obj "test" and the current
        // user's name. In handleInvitation, a msg other than "true" opens a wait dialog, while
        // "true" requests the mic at once.
        mLiveRoomPresenter.sendMessageToPeer(wfId, 3, object : BaseCallBack<BaseMessageModel> {
            override fun call(t: BaseMessageModel?) {
                // The non-null cast throws if the presenter passes a null model.
                onResult(t as BaseMessageModel)
            }

            fun onResult(bean: BaseMessageModel) {
                bean.msg = "false"
                bean.obj = "test"
                val userInfo = mLiveRoomPresenter.getCurrentUserInfo()
                bean.userName = userInfo?.userName
            }
        })
    }

    private fun showToast(msg: String) {
        ToastUtils.getInstance().show(msg)
    }

    // --- Loading dialogs ---

    fun showLoading(activity: Activity?, message: String) {
        // Without an activity no dialog is created or shown.
        if (activity == null) return
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.create(activity)
            val window = this.loadingDialog?.window
            if (window != null) {
                val layoutParams = window.attributes
                // A dim amount of 0 keeps the room fully visible behind the loading dialog.
                layoutParams.dimAmount = 0.0f
                window.attributes = layoutParams
            }
        }
        // A dialog that is already showing is dismissed first and then shown again with the new
        // message, so repeated calls replace the text instead of stacking dialogs.
        if (this.loadingDialog?.isShowing == true) {
            this.loadingDialog?.dismiss()
        }
        this.loadingDialog?.setLloadingContent(message)?.show()
    }

    /**
     * Works like showLoading, but lets the back key close the dialog and report true to callBack.
     * The key listener is attached only when this method creates the dialog; a dialog created
     * earlier by showLoading keeps no back handler.
     */
    fun showLoadingWithBackCallBack(
        activity: Activity?,
        message: String,
        callBack: BaseCallBack<Boolean>?
    ) {
        if (activity == null) return
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.create(activity)
            // When the new dialog has no window, the method returns here and nothing is shown on
            // this call.
            val window = this.loadingDialog!!.window ?: return
            val layoutParams = window.attributes
            layoutParams.dimAmount = 0.0f
            window.attributes = layoutParams
            this.loadingDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                    // Only the ACTION_DOWN of the back key is consumed. The matching ACTION_UP and
                    // all other keys return false and get default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            LogUtil.log("test", "LoadingDialog.按下返回键")
                            loadingDialog!!.dismiss()
                            backPressed = true
                            callBack?.call(true)
                            return true
                        }
                    }
                    return false
                }
            })
        }
        if (this.loadingDialog?.isShowing == true) {
            this.loadingDialog?.dismiss()
        }
        this.loadingDialog?.setLloadingContent(message)?.show()
    }

    fun dismissLoading() {
        // Does nothing before the first loading dialog has been created.
        if (this.loadingDialog == null) return
        if (this.loadingDialog?.isShowing == true) {
            this.loadingDialog?.dismiss()
        }
    }

    // --- Operate dialogs ---

    fun showGameOperateDialog(fragment: Fragment, action: IGameSaoLeiAction) {
        // A fragment no longer attached to an activity gets no dialog.
        val activity = fragment.activity
        if (activity != null) {
            OperateGameV2Dialog.show(
                activity,
                createOperateItemClickListener(
                    activity.supportFragmentManager,
                    mLiveRoomPresenter.getCurrentLiveModel(),
                    fragment,
                    activity,
                    action
                ),
                OperateGameV2Dialog.liveRoomType
            )
        }
    }

    /**
     * role and fromType reach OperateMoreV2Dialog through the Bundle. The same listener as the
     * game dialog handles its taps, so both menus share one set of type codes.
     */
    fun showMoreOperateDialog(fragment: Fragment, role: Int, action: IGameSaoLeiAction) {
        val activity = fragment.activity
        if (activity != null) {
            val args = Bundle().apply {
                putInt("role", role)
                putInt("fromType", OperateGameV2Dialog.liveRoomType)
            }
            OperateMoreV2Dialog.show(
                activity,
                createOperateItemClickListener(
                    activity.supportFragmentManager,
                    mLiveRoomPresenter.getCurrentLiveModel(),
                    fragment,
                    activity,
                    action
                ),
                OperateGameV2Dialog.liveRoomType,
                args
            )
        }
    }

    /**
     * Maps the type code of a tapped menu item to its action. model is captured when the menu
     * opens, so most branches see that snapshot, while 2075 reads the current model again.
     */
    private fun createOperateItemClickListener(
        fm: FragmentManager,
        model: LiveModel?,
        fragment: Fragment,
        activity: FragmentActivity,
        iGameSaoLeiAction: IGameSaoLeiAction
    ): PublicItemClickListener {
        return object : PublicItemClickListener {
            override fun onClick(item: PublicItemBaseModel?, type: Int, vararg v: Any) {
                when (type) {
                    2058 -> {
                        // An absent model gives an empty chatroom id.
                        RoomMutedListDialog.Launcher.show(fm, model?.chatroomId ?: "")
                    }
                    2059 -> {
                        // Uses a square crop and a limit of nine images; the picker is started
                        // from the fragment with request code 188.
                        val options = PictureSelector.Builder()
                            .setCropRatio(1.0f, 1.0f)
                            .setMaxCount(9)
                            .setRequestCode(188)
                        PictureSelector.from(fragment).start(options)
                    }
                    2060 -> {
                        // The save button appears only for the host of a room whose model reports
                        // isTypeLive. The margins 39 and 0 set the gesture dialog's top offsets,
                        // the same as in showNewRoomIntroduction.
                        val dialog = NewRoomIntroductionDialog().apply {
                            setShowSaveButton(model?.isTypeLive == true && mLiveRoomPresenter.isHost())
                        }
                        val args = Bundle().apply {
                            putSerializable("data", model as Serializable?)
                            putInt("gesture_root_margin_top", 39)
                            putInt("gesture_content_margin_top", 0)
                        }
                        BaseGestureFragmentDialog.showWithArguments(activity, dialog, args)
                    }
                    2062 -> {
                        // TEST_URL picks the sandbox page. Both URLs carry the live id, which
                        // becomes the text "null" when there is no model.
                        val shareUrl = if (BaseApplication.TEST_URL) {
                            "https://sandbox-h5.app.example/live?id=${model?.id}"
                        } else {
                            "https://h5.app.example/live?id=${model?.id}"
                        }
                        val shareService = Router.getInstance()
                            .getService(ShareService::class.java.simpleName) as ShareService
                        shareService.showShareDialogForCircleStyle(
                            fm,
                            model?.theme ?: "",
                            String.format(Locale.getDefault(), " %s 正在开播...", *arrayOf(model?.userName ?: "")),
                            shareUrl,
                            model?.imageUrl ?: "",
                            true,
                            PublicItemBaseModel(6, model?.id.toString(), model?.userId ?: "")
                        )
                    }
                    2063 -> {
                        // Every manager dialog opened here shares the single
                        // ChatRoomManagementCallBack instance.
                        val launcher = RoomManagerDialog.Launcher.show(fm, model?.roomId ?: "", "live")
                        launcher.setCallback(ChatRoomManagementCallBack.INSTANCE)
                    }
                    2067 -> {
                        ImMessageManager.getInstance().sendGameSZ()
                    }
                    2068 -> {
                        // Stores the first extra argument under game_text before the start message
                        // is sent. The caller must pass at least one value in v, or the indexing
                        // throws.
                        SpUtils.putString("game_text", v[0].toString())
                        ImMessageManager.getInstance().sendSaoLeiStart(iGameSaoLeiAction)
                    }
                    2069 -> {
                        ImMessageManager.getInstance().sendGameCQ()
                    }
                    2070 -> {
                        openLuckyWebView()
                    }
                    2071 -> {
                        val mineService = Router.getInstance()
                            .getService(MineService::class.java.simpleName) as MineService
                        // When no user info is available, null id and avatar are passed on to
                        // openDecorateActivity.
                        val userService = RouterUtil.getServer(UserService::class.java)
                        val userInfo = userService.userInfo
                        mineService.openDecorateActivity(
                            activity,
                            userInfo?.id,
                            userInfo?.avatar
                        )
                    }
                    2072 -> {
                        RouterUtil.getServer(LiveService::class.java).changeEnableSpeakerphone()
                    }
                    2073 -> {
                        openGuessCoinWebView()
                    }
                    2075 -> {
                        // Reads the live model afresh and opens the block list only when a model
                        // exists. The owner's user id goes under "data" and "live" under "data1".
                        val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
                        if (liveModel != null) {
                            val dialog = RoomBlockListDialog()
                            val bundle = Bundle()
                            bundle.putString("data", liveModel.getUserId() ?: "")
                            bundle.putString("data1", "live")
                            dialog.arguments = bundle
                            dialog.show(fm, dialog.javaClass.simpleName)
                        }
                    }
                    2076 -> {
                        mLiveRoomPresenter.clickPkBtn()
                    }
                }
            }
        }
    }

    /**
     * Opens the guess-coin web page, with a fixed title, in the activity found from the
     * presenter's context.
     */
    private fun openGuessCoinWebView() {
        val mineService = Router.getInstance()
            .getService(MineService::class.java.simpleName) as MineService
        mineService.goWebViewActivity(
            AppUtils.findActivity(mLiveRoomPresenter.context),
            "猜金币",
            HttpApi.getGuessCoinUrl()
        )
    }

    /**
     * Records a click event and then opens the lucky wheel page with an empty title. Without a
     * model the lobby id becomes the text "null" and the chat room id is empty.
     */
    fun openLuckyWebView() {
        val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
        PageLoadTracker.onEvent("V100_live_lucky_click")
        val lobbyId = liveModel?.id
        val chatRoomId = liveModel?.chatroomId ?: ""
        val mineService = Router.getInstance()
            .getService(MineService::class.java.simpleName) as MineService
        mineService.goWebViewActivity(
            AppUtils.findActivity(mLiveRoomPresenter.context),
            "",
            HttpApi.getLuckyWheelUrl(lobbyId.toString(), chatRoomId)
        )
    }

    /**
     * Packs the receiver into a RewardUserInfo and opens the reward dialog on the application's
     * current activity, not on the presenter's context. That activity must be a FragmentActivity
     * or the cast throws. RewardResultCallBack wraps callBack so that it receives true whatever
     * the dialog reports.
     */
    fun showRewardDialog(
        rewardReceiverName: String,
        rewardReceiverUserId: String,
        rewardReceiverAvatar: String,
        isWheat: Boolean,
        callBack: BaseCallBack<Boolean>?
    ) {
        val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
        val rewardUserInfo = RewardUserInfo(rewardReceiverName, rewardReceiverUserId, rewardReceiverAvatar, isWheat)
        val userService = RouterUtil.getServer(UserService::class.java)
        val currentActivity = BaseApplication.getApplication().currentActivity as FragmentActivity
        userService.openRewardDialog(
            currentActivity,
            rewardUserInfo,
            liveModel,
            liveModel?.objType,
            RewardResultCallBack(callBack)
        )
    }

    // --- New room introduction dialog ---

    fun showNewRoomIntroduction(activity: FragmentActivity?) {
        // Uses the same save-button rule and gesture margins as menu item 2060.
        val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
        val dialog = NewRoomIntroductionDialog().apply {
            setShowSaveButton(liveModel?.isTypeLive == true && mLiveRoomPresenter.isHost())
        }
        val args = Bundle().apply {
            putSerializable("data", liveModel as Serializable?)
            putInt("gesture_root_margin_top", 39)
            putInt("gesture_content_margin_top", 0)
        }
        BaseGestureFragmentDialog.showWithArguments(activity, dialog, args)
    }

    // --- Contribution list ---

    fun showContributionList(activity: FragmentActivity?, model: LiveModel?) {
        // The id is passed as text, so a null model gives "null" and a null user id.
        ContributionListDialog.showDialog(
            activity,
            model?.id.toString(),
            model?.userId
        )
    }

    // --- Super manager dialog ---

    fun showSuperManagerDialog(activity: FragmentActivity?) {
        val superManagerDialog = SuperManagerDialog()
        // Item taps go to handleExitChoice, which acts only on types 0 and 2.
        superManagerDialog.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, type: Int, t: Any?, data: Any?) {
                handleExitChoice(type)
            }
        })
        superManagerDialog.showIfNeeded(activity?.supportFragmentManager)
    }

    // --- PaiMai (mic queue) dialog ---

    fun showPaiMaiDialog() {
        // A new dialog replaces the field on every call, so later updates reach only the most
        // recent one.
        paiMaiDialog = CompositeManagePaiMaiDialog()
        val bundle = Bundle()
        val model = mLiveRoomPresenter.getCurrentLiveModel()
        // Roles take precedence in order: host, then manager, then everyone else. A user who is
        // both host and manager gets CURRENT_COMPERE.
        val role = if (mLiveRoomPresenter.isHost()) {
            FriendsRoleEnum.CURRENT_COMPERE
        } else if (mLiveRoomPresenter.isManager()) {
            FriendsRoleEnum.ROOM_MANAGER
        } else {
            FriendsRoleEnum.NORMAL
        }
        bundle.putSerializable("role", role)
        bundle.putString("lobby_id", model?.id.toString())
        bundle.putString("fromType", "live")
        bundle.putString("masterWfId", model?.getWf_id())
        // The mic states are read once here, so the Bundle does not carry later changes.
        bundle.putBoolean("isUpMic", mLiveRoomPresenter.micManager.isOnMic())
        bundle.putBoolean("isOpenMic", mLiveRoomPresenter.micManager.isOpenMic())
        bundle.putString("roomId", model?.chatroomId ?: "")
        bundle.putBoolean("isLiveRoom", true)

        // Types 0 and -1 both send status "10", show the red dot and then switch the mic manager,
        // to idle for 0 and to queue for -1. Type 1 hides the red dot and sends "0". Other types
        // are ignored.
        paiMaiDialog?.setCallBack(object : AbsManagePaiMaiDialog.CallBack {
            override fun call(type: Int) {
                when (type) {
                    0 -> {
                        updateLoadingPaiMai("10")
                        mLiveRoomView.showOrHidePaiMaiRed(true)
                        mLiveRoomPresenter.micManager.switchToIdle()
                    }
                    -1 -> {
                        updateLoadingPaiMai("10")
                        mLiveRoomView.showOrHidePaiMaiRed(true)
                        mLiveRoomPresenter.micManager.switchToQueue()
                    }
                    1 -> {
                        mLiveRoomView.showOrHidePaiMaiRed(false)
                        updateLoadingPaiMai("0")
                    }
                }
            }
        })

        paiMaiDialog?.setItemClickListener(object : PublicItemClickListener {
            override fun onClick(item: PublicItemBaseModel?, type: Int, vararg v: Any) {
                when (type) {
                    2056 -> {
                        val wheatModel = item as RowWheatModel.ListModel
                        val wfId = wheatModel.wf_id
                        // Sends a type 3 peer message to the chosen queue entry with msg "true"
                        // and the sender's name, which handleInvitation treats as a direct up-mic
                        // request.
                        mLiveRoomPresenter.sendMessageToPeer(
                            wfId,
                            3,
                            object : BaseCallBack<BaseMessageModel> {
                                override fun call(t: BaseMessageModel?) {
                                    onResult(t)
                                }

                                fun onResult(bean: BaseMessageModel?) {
                                    bean?.msg = "true"
                                    if (bean != null) {
                                        val userInfo = mLiveRoomPresenter.getCurrentUserInfo()
                                        bean.userName = userInfo?.userName
                                    }
                                }
                            }
                        )
                    }
                    2064 -> {
                        // Leaves the mic and then disables the online control in the dialog if the
                        // dialog is still visible.
                        mLiveRoomPresenter.requestDownUpingMicAndUpdateUi(true)
                        updatePaiMaiDialog(false)
                    }
                    2065 -> {
                        mLiveRoomPresenter.handleVoiceToggle()
                    }
                }
            }
        })

        paiMaiDialog?.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, type: Int, t: Any?, data: Any?) {
                when (type) {
                    // Handles only type 2, running it through the same checks as an invitation
                    // from the info dialog.
                    2 -> inviteToMic(data as LiveUserInfo)
                }
            }
        })

        // The nullable cast passes a missing activity on as null instead of throwing.
        val activity = AppUtils.findActivity(mLiveRoomPresenter.context) as FragmentActivity?
        paiMaiDialog?.setCheckCallBack(object : PaiMaiListFragment.OnCheckCanInviUpMicCallBack {
            // Returning true blocks the invitation. A full set of mic seats is checked first, then
            // a running link mic, and each shows its own toast.
            override fun checkCanNotInviMic(): Boolean {
                if (mLiveRoomView.isMicListFull()) {
                    mLiveRoomView.showToasts("麦位已满")
                    return true
                }
                if (mLiveRoomPresenter.isLinkMicIng()) {
                    mLiveRoomView.showToasts("正在连麦中,不能发起新的连麦")
                    return true
                }
                return false
            }
        })

        BaseGestureFragmentDialog.showWithoutContentMargin(activity, paiMaiDialog, bundle)
    }

    private fun updateLoadingPaiMai(status: String) {
        // Sends a type 14 channel message; SetMessageTextCallBack writes status into the msg of
        // the model it receives.
        mLiveRoomPresenter.sendChannelMsg(14, SetMessageTextCallBack(status))
    }

    private fun updatePaiMaiDialog(type: Boolean) {
        // Does nothing while no dialog exists or while it is hidden.
        if (paiMaiDialog != null && !paiMaiDialog!!.isHidden) {
            paiMaiDialog?.setOnlineEnabled(type)
        }
    }

    // --- Leave / Close live ---

    fun showLeaveRoomDialog(activity: FragmentActivity) {
        // Taps go to handleExitChoice, so only types 0 and 2 leave the room.
        val closeLiveDialog = CloseLiveDialog(activity)
        closeLiveDialog.setListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, type: Int, t: Any?, data: Any?) {
                handleExitChoice(type)
            }
        })
        closeLiveDialog.show()
    }

    /**
     * Type 0 leaves the room; 2 (the super manager's close) leaves it closing it for everyone. Any
     * other type keeps the user in the room.
     */
    private fun handleExitChoice(type: Int) {
        when (type) {
            0 -> mLiveRoomPresenter.leaveLiveRoom()
            2 -> mLiveRoomPresenter.superLeaveRoomAndCloseAll()
        }
    }

    // --- Upping mic menu ---

    fun showUpingMicMenu(anchorView: View?, view: View, data: Any?) {
        // data must be an UpingMicListBean. By default the popup sits 20dp below the view and 5dp
        // to its left; with crown_day above 0 it sits 16dp below with no sideways shift. At
        // density 2, a view at (100, 300) with height 40 puts the popup at x 90, y 380.
        val model = data as UpingMicModel.UpingMicListBean
        var yOffset = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20.0f)
        var xOffset = -com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(5.0f)
        if (model.getCrown_day() > 0) {
            xOffset = 0
            yOffset = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(16.0f)
        }
        val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
        val activity = AppUtils.findActivity(mLiveRoomPresenter.context) as FragmentActivity
        // A tap on one's own entry opens one's own info while on the mic, and otherwise opens the
        // reward dialog for the room owner with isWheat true.
        if (mLiveRoomPresenter.isCurrentUser(model.getWf_id())) {
            if (mLiveRoomPresenter.micManager.isOnMic()) {
                showUserInfo(model.getUser_id())
            } else {
                showRewardDialog(
                    liveModel?.userName ?: "",
                    liveModel?.userId ?: "",
                    liveModel?.avatar ?: "",
                    true,
                    EmptyBooleanCallBack.INSTANCE
                )
            }
        } else {
            // An ordinary viewer tapping someone else can only reward them; hosts, managers and
            // super users get the function popup.
            if (!mLiveRoomPresenter.isHost() && !mLiveRoomPresenter.isManager() && !mLiveRoomPresenter.isSuperUser()) {
                showRewardDialog(
                    model.getUser_name(),
                    model.getUser_id(),
                    model.getAvatar(),
                    false,
                    EmptyUpMicBooleanCallBack.INSTANCE
                )
            } else {
                // The third argument is the inverse of isMicStatusOpen.
                val popup = MicFunctionPopup(
                    activity,
                    model,
                    !model.isMicStatusOpen
                )
                val location = IntArray(2)
                // The popup is placed below the tapped view from its screen coordinates plus the
                // offsets above.
                view.getLocationOnScreen(location)
                popup.showAtLocation(
                    anchorView,
                    Gravity.START or Gravity.TOP,
                    location[0] + xOffset,
                    location[1] + yOffset + view.height
                )
                popup.setOnItemClickListener(createUpingMicClickListener())
            }
        }
    }

    /**
     * Handles popup items 21 to 25. isUpmic is true when the entry is the current user, which
     * chooses between acting on oneself and acting on another member; some of the latter branches
     * also notify the member with a peer message.
     */
    private fun createUpingMicClickListener(): IOnItemClickListener {
        return object : IOnItemClickListener {
            override fun onItemClick(view: View?, type: Int, t: Any?, data: Any?) {
                val wfIdBean = data as UpingMicModel.UpingMicListBean
                val isUpmic = mLiveRoomPresenter.isCurrentUser(wfIdBean.getWf_id())

                when (type) {
                    21 -> showUserInfo(wfIdBean.getUser_id())
                    22 -> {
                        if (isUpmic) {
                            // One's own mic is closed with flag "1"; another member's mic is
                            // closed with "0" and a type 8 peer message.
                            mLiveRoomPresenter.patchUpMicStatus(wfIdBean.getUser_id(), "close", "1")
                        } else {
                            mLiveRoomPresenter.patchUpMicStatus(wfIdBean.getUser_id(), "close", "0")
                            mLiveRoomPresenter.sendMessageToPeer(wfIdBean.getWf_id(), 8, null)
                        }
                    }
                    23 -> {
                        if (isUpmic) {
                            // Leaving the mic oneself uses the short form, while removing another
                            // member passes their user id, name and wf id.
                            mLiveRoomPresenter.requestDownUpingMicAndUpdateUi(true)
                        } else {
                            mLiveRoomPresenter.requestDownUpingMicAndUpdateUi(
                                false,
                                wfIdBean.getUser_id(),
                                wfIdBean.getUser_name(),
                                wfIdBean.getWf_id()
                            )
                        }
                    }
                    24 -> {
                        // hasClose is true when the entry's do_by_user equals 1. For oneself, a
                        // non-host with hasClose false only gets a toast naming userName;
                        // otherwise the mic reopens with "1". For another member, the mic reopens
                        // with "0" and a type 17 peer message unless hasClose is true, which shows
                        // a toast instead.
                        val hasClose = wfIdBean.getDo_by_user() == 1
                        if (isUpmic) {
                            if (!hasClose && !mLiveRoomPresenter.isHost()) {
                                val msg = String.format("你已经被%s闭麦", userName)
                                ToastUtils.getInstance().show(msg)
                            } else {
                                mLiveRoomPresenter.patchUpMicStatus(wfIdBean.getUser_id(), "open", "1")
                            }
                        } else {
                            if (!hasClose) {
                                mLiveRoomPresenter.patchUpMicStatus(wfIdBean.getUser_id(), "open", "0")
                                mLiveRoomPresenter.sendMessageToPeer(wfIdBean.getWf_id(), 17, null)
                            } else {
                                ToastUtils.getInstance().show(R.string.close_mic_by_user_self)
                            }
                        }
                    }
                    25 -> {
                        // The reward result is discarded by EmptyInviteBooleanCallBack.
                        showRewardDialog(
                            wfIdBean.getUser_name(),
                            wfIdBean.getUser_id(),
                            wfIdBean.getAvatar(),
                            false,
                            EmptyInviteBooleanCallBack.INSTANCE
                        )
                    }
                }
            }
        }
    }

    /**
     * Null input is ignored. A msg of "true" requests the mic at once with the live id unless the
     * mic list is full. Any other msg opens a wait dialog only when none is showing, so an
     * invitation that arrives meanwhile is dropped.
     */
    fun handleInvitation(bean: MessageModel?) {
        if (bean != null) {
            if ("true" == bean.msg) {
                if (mLiveRoomView.isMicListFull()) {
                    ToastUtils.getInstance().show(R.string.mic_full_tip)
                    return
                }
                val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
                if (liveModel != null) {
                    mLiveRoomPresenter.requestUpdateUpMicAndUp(liveModel.id.toString())
                }
            } else if (inviteDialog == null || !inviteDialog!!.isShowing) {
                // The sender is remembered so that the wait dialog's other choice can send its
                // type 5 reply to them.
                paiMaiReqHelper.setTargetId(bean.fromAccount)
                inviteDialog = MicWaitDialog(
                    mLiveRoomPresenter.context,
                    bean.userName
                )
                inviteDialog?.setListener(createWaitDialogListener())
                inviteDialog?.show()
            }
        }
    }

    /**
     * Before either choice runs, a pending mic request is force-cancelled when the mic manager is
     * idle, using id 0 without a model. Type 1115 then requests the mic; any other type sends a
     * type 5 message to the stored target, skipped when no target is stored.
     */
    private fun createWaitDialogListener(): IOnItemClickListener {
        return object : IOnItemClickListener {
            override fun onItemClick(view: View?, type: Int, t: Any?, data: Any?) {
                val liveModel = mLiveRoomPresenter.getCurrentLiveModel()
                if (mLiveRoomPresenter.micManager.isIdle()) {
                    mLiveRoomPresenter.forceCancelRequestMic(liveModel?.id ?: 0)
                }
                when (type) {
                    1115 -> {
                        mLiveRoomPresenter.requestUpdateUpMicAndUp(liveModel?.id.toString())
                    }
                    else -> {
                        if (paiMaiReqHelper.targetId.length == 0) return
                        mLiveRoomPresenter.sendMessageToPeer(
                            paiMaiReqHelper.targetId,
                            5,
                            null
                        )
                    }
                }
            }
        }
    }

    fun showInvitePopup(roomName: String?) {
        // Passes the room name to rejectInvite.
        paiMaiReqHelper.rejectInvite(roomName)
    }

    fun setUserName(name: String) {
        this.userName = name
    }

    /**
     * Refreshes the queue only for hang-ups from other users, and only while the dialog is
     * visible.
     */
    fun handlePaiMaiHangUp(messageModel: MessageModel) {
        if (!mLiveRoomPresenter.isCurrentUser(messageModel.fromAccount)) {
            if (paiMaiDialog != null && !paiMaiDialog!!.isHidden) {
                paiMaiDialog?.refreshPaiMaiList()
            }
        }
    }

    // --- Alert / Tip ---

    fun showAlert(tips: String, listener: IOnButtonClickListener?) {
        showAlertWithTitle(tips, null, listener)
    }

    fun showAlertWithTitle(tips: String, title: String?, listener: IOnButtonClickListener?) {
        // Closes a tip dialog that is still showing and then creates a new one on each call; the
        // presenter's context must be an Activity for the cast.
        dismissAlert()
        tipDialog = TipDialog.create(mLiveRoomPresenter.context as Activity?)
        // A non-empty title is passed to setConfirmText; a null or empty title leaves it unset.
        if (title != null && title.isNotEmpty()) {
            tipDialog?.setConfirmText(title)
        }
        tipDialog?.setContentText(tips)?.setOnButtonClickListener(listener)?.show()
    }

    fun dismissAlert() {
        // Affects only the most recently created tip dialog.
        if (tipDialog != null && tipDialog!!.isShowing) {
            tipDialog?.dismiss()
        }
    }

    // --- Super manager leave ---

    fun showSuperLeaveDialog(activity: FragmentActivity?) {
        // Shows nothing without an activity. Any item tap, whatever its type, leaves the room and
        // closes it for everyone.
        activity?.let {
            val superCloseLiveDialog = SuperCloseLiveDialog(it)
            superCloseLiveDialog.setListener(object : IOnItemClickListener {
                override fun onItemClick(view: View?, type: Int, t: Any?, data: Any?) {
                    mLiveRoomPresenter.superLeaveRoomAndCloseAll()
                }
            })
            superCloseLiveDialog.show()
        }
    }

    fun showOperateFailedTip() {
        // The text uses userName, which stays empty until setUserName is called.
        ToastUtils.getInstance().show("操作失败,您已被${userName}闭麦")
    }

    // --- Link mic / PK ---

    fun showInvitationPkDialog(messageModel: MessageModel) {
        // true agrees to the link mic, while false or null refuses it; an unknown sender becomes
        // an empty id.
        val dialog = InvitationPkDialog().setCallBack(object : BaseCallBack<Boolean> {
            override fun call(t: Boolean?) {
                onResult(t)
            }

            fun onResult(data: Boolean?) {
                if (data == true) {
                    mLiveRoomPresenter.sendAgreeLinkMicSignal(messageModel.fromAccount ?: "")
                } else {
                    mLiveRoomPresenter.sendRefuseLinkMicSignal(messageModel.fromAccount ?: "")
                }
            }
        })

        // The avatar comes from the parsed signal payload; a missing entry turns into the text
        // "null" through toString.
        val extra = SignalMsgModel.parse(messageModel.msg)
        val args = Bundle().apply {
            putString("userName", messageModel.userName)
            putString("avatar", extra["avatar"].toString())
        }
        dialog.arguments = args
        // The presenter's context must be a FragmentActivity, or the cast throws.
        val activity = mLiveRoomPresenter.context as FragmentActivity
        dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
    }

    fun showLinkMicEndConfirm() {
        // The callback ignores the Boolean it receives, so any call from the dialog ends the link
        // mic with "end".
        ConfirmAlertDialog(mLiveRoomPresenter.context)
            .setTitleAndButtons("连麦PK结束提示", "取消", "确定")
            .setContent("你确定要结束当前房间连麦吗？")
            .setCallBack(BaseCallBack<Boolean> { mLiveRoomPresenter.updateLinkMicState("end") })
            .showDialog()
    }
}

/**
 * Discards the reward result; every caller shares the single INSTANCE.
 */
private class EmptyBooleanCallBack : BaseCallBack<Boolean> {
    override fun call(t: Boolean?) {
        onResult(t)
    }

    fun onResult(data: Boolean?) {}

    companion object {
        val INSTANCE = EmptyBooleanCallBack()
    }
}

/**
 * Discards the result in the same way, for a plain viewer rewarding another member.
 */
private class EmptyUpMicBooleanCallBack : BaseCallBack<Boolean> {
    override fun call(t: Boolean?) {
        onResult(t)
    }

    fun onResult(data: Boolean?) {}

    companion object {
        val INSTANCE = EmptyUpMicBooleanCallBack()
    }
}

/**
 * Discards the result in the same way, for popup item 25.
 */
private class EmptyInviteBooleanCallBack : BaseCallBack<Boolean> {
    override fun call(t: Boolean?) {
        onResult(t)
    }

    fun onResult(data: Boolean?) {}

    companion object {
        val INSTANCE = EmptyInviteBooleanCallBack()
    }
}

/**
 * Writes the mute result into the dialog row given by index. dialogTarget must be an InfoDialog
 * and the result must not be null, or the call throws.
 */
private class InfoDialogConsumer internal constructor(private val dialogTarget: Any?, private val index: Int) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        onConsumed(t)
    }

    fun onConsumed(data: Boolean?) {
        (dialogTarget as InfoDialog).setMuteState(index, data!!)
    }
}

/**
 * Writes the status string into the msg of the model it receives; a null model is left alone.
 */
private class SetMessageTextCallBack internal constructor(private val status: String) : BaseCallBack<BaseMessageModel> {
    override fun call(t: BaseMessageModel?) {
        setMessageText(t)
    }

    fun setMessageText(bean: BaseMessageModel?) {
        bean?.msg = status
    }
}

/**
 * Reports true to the wrapped callback whatever value arrives, and does nothing when no callback
 * was given.
 */
private class RewardResultCallBack internal constructor(private val callBack: BaseCallBack<Boolean>?) : BaseCallBack<Boolean> {

    override fun call(t: Boolean?) {
        onRewardResult(t)
    }

    fun onRewardResult(data: Boolean?) {
        callBack?.call(true)
    }
}

/**
 * Shared singleton that passes each received string to changeChatRoomUserManagement, with false as
 * the first argument.
 */
private class ChatRoomManagementCallBack private constructor() : BaseCallBack<String> {

    override fun call(t: String?) {
        changeChatRoomManagement(t)
    }

    fun changeChatRoomManagement(s: String?) {
        ImMessageManager.getInstance().changeChatRoomUserManagement(false, s)
    }

    companion object {
        val INSTANCE = ChatRoomManagementCallBack()
    }
}

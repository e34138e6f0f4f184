/*
 * Runs the chat screen of a live accompany session. It implements the protocol View that its
 * presenter calls back into, and it passes user actions on to that presenter, to IM messages, to
 * dialogs or to routed services. initViews chooses the owner or guest controls from
 * accompanyData.isOwner and fills the chat list from the models held in AccompanyLiveData.
 * initData then attaches this fragment to that shared object and requests the session detail once
 * the record-audio permission request returns. Callbacks such as loadSuccess, showUI, notifyInsert
 * and refreshTalkState update widgets, and back press either minimises to a floating window or
 * asks a guest whether to end.
 */
package com.velviria.feelsowarm.accompany.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.adapter.AccompanyLiveChatAdapter
import com.velviria.feelsowarm.accompany.dialog.AccompanyMicControllDialog
import com.velviria.feelsowarm.accompany.dialog.InfoDialog
import com.velviria.feelsowarm.accompany.model.TeacherOverModel
import com.velviria.feelsowarm.accompany.presenter.AccompanyLiveChatIProtocol
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog
import com.velviria.feelsowarm.base.alert.IOnButtonClickListener
import com.velviria.feelsowarm.base.alert.TipDialog
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.RewardSendParams
import com.velviria.feelsowarm.base.core.bean.reward.RewardUserInfo
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.http.Consumer
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.KeyboardHelper
import com.velviria.feelsowarm.base.util.LoadingUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.PermissionRequester
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.view.SoundEffectView
import com.velviria.feelsowarm.base.view.ToggleView
import com.velviria.feelsowarm.base.view.UserAvatarView
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.ChatModel
import com.velviria.feelsowarm.listen_component.dialog.OperateGameV2Dialog
import com.velviria.feelsowarm.listen_component.util.FragmentHelper
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager
import com.velviria.feelsowarm.listen_component.view.RewardSvgaView
import com.velviria.feelsowarm.listen_component.view.ScrollSpeedLinearLayoutManger
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.feelsowarm.service.user.UserService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker

import kotlinx.android.synthetic.main.accompany_fragment_live_chat.*

import permison.FloatWindowManager

/**
 * 连线中页面 fragment
 * 可弹出键盘输入消息、选择图片发送
 */
class AccompanyLiveChatV2Fragment : BaseWarmFeelingMvpFragment<AccompanyLiveChatIProtocol.Presenter>(), AccompanyLiveChatIProtocol.View {
    /**
     * The presenter is made by the AccompanyLiveData singleton, which is given this fragment as
     * its view.
     */
    fun newPresenter(): AccompanyLiveChatIProtocol.Presenter {
        return AccompanyLiveData.getInstance().createPresenter(this)
    }

    /**
     * Assigned only in initViews; notifyItemChanged, notifyInsert and the item listeners all use
     * it, so a call to them before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var chatAdapter: AccompanyLiveChatAdapter
    /**
     * Built in initViews over the root, the input container and the chat list; onClick disables it
     * before the red packet dialog and binds the input field to it when the message button is
     * tapped.
     */
    private var keyboardHelper: KeyboardHelper? = null
    /**
     * Wraps the reward layout container and is created once in initViews.
     */
    private var rewardView: RewardSvgaView? = null
    /**
     * Shared session state: role, conversation, chat models and talking flags are read and written
     * here, and this fragment attaches to it in initData and detaches in onDestroyView or on
     * minimise.
     */
    private val accompanyData = AccompanyLiveData.getInstance()
    /**
     * One listener instance is reused each time onClick opens the game dialog.
     */
    private val gameClickListener = GameMenuClickListener()

    override fun getLayoutId(): Int = R.layout.accompany_fragment_live_chat
    override fun usesBaseLayout(): Boolean = false


    /**
     * Dispatches game dialog items by clickType; codes not in the when do nothing. Two codes send
     * IM game messages directly, and the rest open a MineService screen only while the fragment
     * still has an activity.
     */
    private inner class GameMenuClickListener : PublicItemClickListener {
        override fun onClick(data: PublicItemBaseModel?, clickType: Int, vararg someView: Any?) {
            when (clickType) {
                2067 -> ImMessageManager.getInstance().sendGameSZ()
                2069 -> ImMessageManager.getInstance().sendGameCQ()
                2070 -> {
                    // Needs a current conversation; the web URL is built from conversationId, or
                    // an empty string when it is null, plus the conversation's chatroom_id, and
                    // the click event is logged before the page opens.
                    val bean = accompanyData.conversation
                    if (bean != null && activity != null) {
                        PageLoadTracker.onEvent("V100_live_lucky_click")
                        val mineService = Router.getInstance().getService(MineService::class.java.simpleName) as MineService
                        mineService.goWebViewActivity(activity as Activity,
                                "", HttpApi.getLuckyWheelUrl(accompanyData.conversationId ?: "", bean.chatroom_id))

                    }
                }
                2071 -> {
                    // If the presenter has no user info nothing opens; a null avatar is passed on
                    // as an empty string.
                    val userInfo = presenter.getUserInfo()
                    if (userInfo != null && activity != null) {
                        val mineService = Router.getInstance().getService(MineService::class.java.simpleName) as MineService
                        mineService.openDecorateActivity(activity as Activity, userInfo.id, userInfo.avatar ?: "")
                    }
                }
                2073 -> {
                    // Only an attached activity is needed here, because the URL takes no session
                    // values.
                    if (activity != null) {
                        val mineService = Router.getInstance().getService(MineService::class.java.simpleName) as MineService
                        mineService.goWebViewActivity(activity as Activity, "", HttpApi.getGuessCoinUrl())
                    }
                }
            }
        }
    }

    /**
     * createPresenter only hands back the presenter from newPresenter.
     */
    override fun createPresenter(): AccompanyLiveChatIProtocol.Presenter {
        return newPresenter()
    }

    /**
     * Applies status bar padding to the root, then makes one control set visible: owners get the
     * red packet, continue-order toggle and image buttons, and everyone else gets the continue and
     * reward buttons. The rest of the setup is shared by both roles, and initListeners registers
     * clicks only for the set shown here.
     */
    override fun initViews(view: View) {
        StatusBarUtil.applyPadding(context, view)

        //本人则显示红包信息界面
        if (accompanyData.isOwner) {
            accompany_live_read_bag.visibility = View.VISIBLE
            accompany_live_chat_continued.visibility = View.VISIBLE
            accompany_live_chat_img.visibility = View.VISIBLE
            // The toggle's new state goes straight to the presenter; showUI later sets this same
            // toggle from the conversation's is_reorder value.
            accompany_live_chat_continued.setOnCheckChangeListener(object : ToggleView.OnCheckChangeListener {
                override fun change(open: Boolean) {
                    presenter.toggleContinued(open)
                }
            })
        } else {
            accompany_live_chat_user_continued.visibility = View.VISIBLE
            accompany_live_chat_reward.visibility = View.VISIBLE
        }

        chatAdapter = AccompanyLiveChatAdapter()
        // When the list view is absent from the layout, the adapter and layout manager are not
        // set.
        accompany_live_chat_rcv?.let {
            it.adapter = chatAdapter
            it.layoutManager = ScrollSpeedLinearLayoutManger(it.context)
        }
        keyboardHelper = KeyboardHelper(view,
                accompany_live_chat_input_container,
                accompany_live_chat_rcv)
        rewardView = RewardSvgaView(accompany_live_chat_reward_layout)
        // The adapter starts from whatever chat model list accompanyData holds at this moment.
        chatAdapter.setChatModels(accompanyData.getChatModels())

        initListeners()
    }

    /**
     * Click listeners follow the role chosen in initViews, so onClick only ever sees buttons that
     * are visible for the current user. It also adds row listeners on the chat adapter and the
     * keyboard send action.
     */
    private fun initListeners() {
        if (accompanyData.isOwner) {
            setClickListeners(accompany_live_chat_img,
                    accompany_live_read_bag)
        } else {
            setClickListeners(accompany_live_chat_user_continued,
                    accompany_live_chat_reward,
                    accompany_live_chat_user_over)
        }
        setClickListeners(accompany_live_chat_talk,
                accompany_live_chat_message,
                accompany_live_chat_input_send,
                accompany_live_chat_target_avatar,
                accompany_live_chat_teacher_avatar,
                accompany_live_chat_game,
                accompany_live_chat_private_message)
        // A child click on a chat row opens the speaker's info card. The userId value is turned
        // into text with toString, so a missing key becomes the text "null" and not Kotlin null.
        chatAdapter.setOnItemChildClickListener { adapter, view, position ->
            val chatModel = chatAdapter.getItem(position) as ChatModel?
            if (chatModel?.message != null && chatModel.message.remoteExtension != null) {
                val remoteExtension = chatModel.message.remoteExtension
                val userId = remoteExtension["userId"].toString()
                if ("-1" == userId) {//系统消息
                    return@setOnItemChildClickListener
                }
                if (activity != null) {
                    // 打开发言人资料卡
                    InfoDialog.show(activity, accompanyData.conversationId ?: "", userId, 1)
                }
            }
        }
        // Only rows with itemType 2 react. They go to AccompanyDialogManager together with the
        // clicked view, and the position captured at click time is the row refreshed later in the
        // callback.
        chatAdapter.setOnItemClickListener { adapter, view, position ->
            val model = chatAdapter.getItem(position) as ChatModel?
            if (model != null && model.itemType == 2) {
                AccompanyDialogManager.getInstance().onRedPacketClick(view, model, object : BaseCallBack<Int> {
                    override fun call(o: Int?) {
                        handleRedPacketResult(o)
                    }

                    fun handleRedPacketResult(integer: Int?) {
                        // A null result or any value other than 1 skips the broadcast.
                        if (integer != null && integer == 1) {
                            val remoteExtension = model.message.remoteExtension
                            val id = remoteExtension["red_packet_id"].toString()
                            //如果是领取 则推送一条通知给其他人
                            ImMessageManager.getInstance().sendReceiveRedPicket(id)
                        }
                        //是否领取成功都刷新
                        chatAdapter.notifyItemChanged(position)
                    }
                })
            }
        }


        //键盘监听
        accompany_live_chat_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Every editor action returns true and so counts as consumed, but only IME_ACTION_SEND
            // sends; the presenter is handed the EditText and reads the text itself.
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    presenter.sendMsg(accompany_live_chat_input)
                }
                return true
            }
        })
    }

    /**
     * Attaches this fragment to the shared AccompanyLiveData before anything is requested. The
     * context is cast to FragmentActivity, so the host has to be one.
     */
    override fun initData() {
        accompanyData.attachView(this)
        //先请求录音权限
        PermissionRequester.requestRecordAudioPermission(context as FragmentActivity, object : BaseCallBack<Boolean> {
            override fun call(o: Boolean?) {
                handlePermission(o)
            }

            fun handlePermission(granted: Boolean?) {
                // The detail is requested with true whether permission came back granted, denied
                // or null; a null conversationId is sent as an empty string.
                presenter.requestDetail(accompanyData.conversationId ?: "", true)
            }
        })
    }

    /**
     * Restores the mic button from the talking flag of the current role: isTeacherTalking for the
     * owner, isGuestTalking for others. It only ever sets the button to selected, so a false flag
     * leaves it as it was. updateTalkState then syncs the indicator and voice; for example, a
     * guest with isGuestTalking true gets a selected button, a visible target indicator and
     * openVoice.
     */
    override fun loadSuccess() {
        //初始化对话按钮状态
        if (accompany_live_chat_talk != null) {
            if (accompanyData.isOwner && accompanyData.isTeacherTalking) {
                accompany_live_chat_talk.isSelected = true
            } else if (!accompanyData.isOwner && accompanyData.isGuestTalking) {
                accompany_live_chat_talk.isSelected = true
            }
            updateTalkState()
        }
    }

    /**
     * Nothing happens without an activity. Owners move to AccompanyLiveOverFragment with a new
     * empty TeacherOverModel under "overResult", and others move to AccompanyLiveUserOverFragment
     * with no arguments and flag false.
     */
    override fun leaveSuccess() {
        if (activity != null) {
            if (accompanyData.isOwner) {
                val bundle = Bundle()
                bundle.putSerializable("overResult", TeacherOverModel())
                FragmentHelper.showFragment(activity, AccompanyLiveOverFragment::class.java, bundle)
            } else {
                FragmentHelper.showFragmentAndSetFlag(activity, AccompanyLiveUserOverFragment::class.java, null, false)
            }
        }
    }

    override fun showUI(result: AccompanyOrderModel.ConversationBean) {
        if (accompanyData.isOwner) {
            //本人则同步续单开关状态
            if (accompany_live_chat_continued != null) {
                // The elvis binds tighter than ==, so this compares "yes" with is_reorder or an
                // empty string: a null or any other value leaves the toggle closed. post runs
                // setOpen later from the view's message queue, not inline.
                accompany_live_chat_continued.post { accompany_live_chat_continued.setOpen("yes" == result.is_reorder ?: "") }
            }

        } else {
            //如果是用户
            showUserOverBtn()
        }
        //更新坐席头像和名称
        updateTeacherInfo(result.teacher_user_name, result.teacher_user_avatar, result.teacherHeadWearUrl)
        // Both cards are filled for either role: the teacher card from the teacher fields and the
        // target card from the user fields.
        updateUserInfo(result.user_name, result.avatar, result.userHeadWearUrl)
    }

    // 更新坐席资料卡
    private fun updateTeacherInfo(name: String?, url: String?, decoImg: String?) {
        // Null values become empty strings, which makes loadAvatar fall back to the default
        // drawable.
        accompany_live_chat_teacher_name?.text = name ?: ""
        loadAvatar(accompany_live_chat_teacher_avatar, url ?: "", decoImg ?: "")
    }

    // 更新用户的资料卡
    private fun updateUserInfo(name: String?, url: String?, decoImg: String?) {
        accompany_live_chat_target_name?.text = name ?: ""
        loadAvatar(accompany_live_chat_target_avatar, url ?: "", decoImg ?: "")
    }

    override fun showTime(time: String?) {
        // The presenter formats the time; it is shown as given, and null clears the text.
        accompany_live_chat_surplus_time?.text = time ?: ""
    }

    // 加载头像
    private fun loadAvatar(userAvatarView: UserAvatarView?, url: String, decoImg: String) {
        if (userAvatarView != null) {
            if (TextUtils.isEmpty(url)) {
                ImageLoadUtils.loadUserCircle(userAvatarView.avatarView, R.drawable.base_default_user_circle)
            } else {
                ImageLoadUtils.loadCircle(userAvatarView.avatarView, url, R.drawable.accompany_user_empty)
            }

            userAvatarView.setCrownUrl(decoImg)
        }
    }

    override fun showOrHideMsgRedDot(visible: Int) {
        // visible is used directly as a View visibility constant such as VISIBLE, INVISIBLE or
        // GONE.
        val accompanyLiveV2ChatPrivateMessageDot = accompany_live_chat_private_message_dot
        accompanyLiveV2ChatPrivateMessageDot?.visibility = visible
    }

    /**
     * isTeacher gives the local user's role, not the speaker's. So the teacher card animates when
     * a teacher speaks or when a guest hears someone else, and the target card animates in the
     * other two cases. Volume is divided by 255, so 127.5 gives progress 0.5. The animation view
     * becomes visible on the first call and is never hidden here.
     */
    override fun showSpeakerEffect(isTeacher: Boolean, isSelf: Boolean, volume: Float) {
        var speakerAnimation: SoundEffectView? = null
        if (isSelf) {
            //自己说话
            if (isTeacher) {
                speakerAnimation = accompany_live_chat_teacher_avatar.speakerAnimation
            } else {
                // 用户自己
                speakerAnimation = accompany_live_chat_target_avatar.speakerAnimation
            }
        } else {
            //别人说话
            if (isTeacher) {
                speakerAnimation = accompany_live_chat_target_avatar.speakerAnimation
            } else {
                speakerAnimation = accompany_live_chat_teacher_avatar.speakerAnimation
            }
        }
        if (speakerAnimation != null) {
            speakerAnimation.setProgress(volume / 255f)
            if (speakerAnimation.visibility == View.GONE) {
                speakerAnimation.visibility = View.VISIBLE
            }
        }
    }

    // 控制按钮变化
    override fun showUserOverBtn() {
        // Always shows the end button. The start drawable on the time text is set only for a
        // conversation that is not free, so a null or free conversation keeps its drawables.
        accompany_live_chat_user_over?.visibility = View.VISIBLE
        val conversationBean = accompanyData.conversation
        if (conversationBean != null && !conversationBean.isFree) {
            accompany_live_chat_surplus_time?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.accompany_live_chat_connect, 0, 0, 0)
        }
    }

    override fun notifyItemChanged(position: Int) {
        chatAdapter.notifyItemChanged(position)
    }

    override fun notifyInsert(count: Int) {
        // appendItems receives a count only. The list scrolls to the last row only above three
        // items: with 3 items it stays, and with 4 it scrolls to index 3.
        chatAdapter.appendItems(count)
        if (chatAdapter.itemCount > 3) {
            accompany_live_chat_rcv?.scrollToPosition(chatAdapter.itemCount - 1)
        }
    }

    override fun hideInputContainer() {
        // INVISIBLE keeps the container's layout space, unlike GONE; tapping the message button
        // sets it back to VISIBLE.
        accompany_live_chat_input_container?.visibility = View.INVISIBLE
    }

    /**
     * When wfId equals the conversation's wf_id the animation plays on the target card, otherwise
     * on the teacher card. With no conversation, only a null wfId matches, so it too goes to the
     * target card.
     */
    override fun showGameAnimator(wfId: String?, svagName: String?, loopCount: Int, gameOverIcon: Int) {
        GameAnimHelper.getInstance().playSvgaWithRes(svagName, loopCount, gameOverIcon,
                if (accompanyData.conversation?.wf_id == wfId) accompany_live_chat_target_game_svga else accompany_live_chat_teacher_game_svga)
    }

    // 刷新麦克风状态
    override fun refreshTalkState(isTeacher: Boolean, isSelected: Boolean) {
        // The flag is written back to accompanyData for the given role, which is what loadSuccess
        // reads to restore the button, and the matching indicator switches between VISIBLE and
        // GONE.
        if (isTeacher) {
            accompanyData.isTeacherTalking = isSelected
            val teacherTalkState = accompany_live_chat_teacher_talk_state
            teacherTalkState?.visibility = (if (isSelected) View.VISIBLE else View.GONE)
        } else {
            accompanyData.isGuestTalking = isSelected
            val targetTalkState = accompany_live_chat_target_talk_state

            targetTalkState?.visibility = (if (isSelected) View.VISIBLE else View.GONE)
        }
    }

    // 更新麦克风状态
    private fun updateTalkState() {
        // isOwner is passed as isTeacher, so the owner's button drives the teacher indicator and a
        // guest's drives the target one. The talk button is used without a null check; loadSuccess
        // checks it before calling here. Voice is then opened or closed through LiveService to
        // match the button.
        refreshTalkState(accompanyData.isOwner, accompany_live_chat_talk.isSelected)
        if (accompany_live_chat_talk.isSelected) {
            ServiceRouter.getService(LiveService::class.java).openVoice()
        } else {
            ServiceRouter.getService(LiveService::class.java).closeVoice()
        }
    }

    @AutoDataInstrumented
    override fun onClick(v: View?) {
        // The click is tracked first; when showNoNetworkTip returns true the action stops there.
        // Views are matched by identity against the synthetic view references.
        AutoDataTracker.trackViewOnClick(v)
        if (AccompanyNavigator.showNoNetworkTip(v)) {
            return
        }


        // Up to 9 images; request code 188 is the same code that onActivityResult checks.
        if (v === accompany_live_chat_img) {
            //图片
            PictureSelector.from(this).start(PictureSelector.Builder()
                    .setMaxCount(9)
                    .setRequestCode(188))
        } else if (v === accompany_live_read_bag) {
            // The keyboard helper is disabled before the dialog opens. A non-null map from the
            // first consumer goes to giveRedPacker, and the second consumer opens recharge
            // whatever Boolean it gets.
            keyboardHelper?.setEnabled(false)
            AccompanyDialogManager.getInstance().showAccompanyDialog(context, 0, object : Consumer<Map<String, String>> {
                override fun accept(o: Map<String, String>?) {
                    handleRedPacket(o as Map<String, String>?)
                }

                fun handleRedPacket(map: Map<String, String>?) {
                    if (map != null) {
                        presenter.giveRedPacker(map)
                    }
                }
            }, object : Consumer<Boolean> {
                override fun accept(o: Boolean?) {
                    handleRecharge(o)
                }

                fun handleRecharge(aBoolean: Boolean?) {
                    AccompanyNavigator.openRecharge(activity)
                }
            })
        } else if (v === accompany_live_chat_user_continued) {
            //用户续单
            presenter.showUserContinuedDialog()
        } else if (v === accompany_live_chat_user_over) {
            //用户结束订单
            AccompanyDialogManager.getInstance().showConfirmDialog(2, object : BaseCallBack<Any> {
                // The callback argument is ignored; confirming always ends the order with
                // userToOver(true).
                override fun call(o: Any?) {
                    presenter.userToOver(true)
                }
            })
        } else if (v === accompany_live_chat_talk) {
            showMicControl()
        } else if (v === accompany_live_chat_message) {
            // Makes the input container visible again after hideInputContainer, then binds the
            // field to the keyboard helper.
            accompany_live_chat_input_container.visibility = View.VISIBLE
            keyboardHelper?.bindEditText(accompany_live_chat_input)
        } else if (v === accompany_live_chat_input_send) {
            presenter.sendMsg(accompany_live_chat_input)
        } else if (v === accompany_live_chat_target_avatar) {
            if (activity != null) {
                // Opens the info card of the conversation's user_id, or of an empty string when
                // there is no conversation.
                InfoDialog.show(activity, accompanyData.conversationId, accompanyData.conversation?.user_id
                        ?: "", 1)
            }
        } else if (v === accompany_live_chat_teacher_avatar) {
            if (activity != null) {
                // Same as the target avatar, but for teacher_user_id.
                InfoDialog.show(activity, accompanyData.conversationId, accompanyData.conversation?.teacher_user_id
                        ?: "", 1)
            }
        } else if (v === accompany_live_chat_private_message) {
            ServiceRouter.getService(MsgCenterService::class.java).openPrivateMessageDialogFragment(activity)
        } else if (v === accompany_live_chat_game) {
            OperateGameV2Dialog.show(activity!!, gameClickListener, OperateGameV2Dialog.hiddenRoomType)
        } else if (v === accompany_live_chat_reward) {// 打赏
            showRewardDialog()
        }
    }

    /**
     * The msg argument is not shown, because the text is fixed. Loading is dismissed first, and
     * either button dismisses the dialog and finishes the activity.
     */
    override fun showErrorDialog(msg: String?) {
        val activity = activity
        if (activity != null) {
            LoadingUtils.dismissLoading(activity)
            val dialog = TipDialog.create(activity).setContentText("服务器连接异常,请尝试重启APP恢复订单")
            dialog.setOnButtonClickListener(object : IOnButtonClickListener {
                override fun onButtonClick(view: View?, isLeftButton: Boolean) {
                    dialog?.dismiss()
                    activity.finish()
                }

            }).show()
        }
    }

    // 显示打赏框
    private fun showRewardDialog() {
        // Does nothing without a conversation. The reward goes to the teacher, since userId,
        // RewardUserInfo name and avatar come from teacher fields, while userName and avatar come
        // from the user fields. conversation_id is used both as the room id text and as an Int id,
        // so it must parse as a decimal integer.
        val orderModel = accompanyData.conversation
        if (null != orderModel) {
            val rewardSendParams = RewardSendParams()
            rewardSendParams.userName = orderModel.user_name
            rewardSendParams.type = "live"
            rewardSendParams.avatar = orderModel.avatar
            rewardSendParams.roomId = orderModel.conversation_id
            rewardSendParams.userId = orderModel.teacher_user_id
            rewardSendParams.objType = "12"
            rewardSendParams.id = Integer.parseInt(orderModel.conversation_id)
            val rewardUserInfo = RewardUserInfo(orderModel.teacher_user_name,
                    orderModel.teacher_user_id, orderModel.teacher_user_avatar, accompanyData.isOwner)

            ServiceRouter.getService(UserService::class.java).openRewardDialog(activity, rewardUserInfo,
                    rewardSendParams, "12")
        }
    }


    /**
     * 显示麦克风控制
     */
    private fun showMicControl() {
        // The dialog opens with the button's current selection. Only clickType 2071 acts: it flips
        // the button, applies the new state through updateTalkState, and then broadcasts "1" or
        // "0" over IM, so the local voice changes before the others are told.
        val fragmentManager = activity?.supportFragmentManager

        AccompanyMicControllDialog.show(fragmentManager, accompany_live_chat_talk.isSelected, object : PublicItemClickListener {
            override fun onClick(data: PublicItemBaseModel?, clickType: Int, vararg someView: Any?) {
                when (clickType) {
                    2071 -> {
                        accompany_live_chat_talk.isSelected = !accompany_live_chat_talk.isSelected
                        updateTalkState()
                        ImMessageManager.getInstance().sendTalk(if (accompany_live_chat_talk.isSelected) "1" else "0")
                    }
                }
            }
        })
    }


    /**
     * When mini is true it shows a floating window with the other party's avatar: owners see the
     * conversation avatar and guests see teacher_user_avatar. Any exception from the float is
     * printed and swallowed, so the activity still finishes. mini is returned unchanged, so
     * callers detach only after minimising; false does nothing.
     */
    fun handleExit(mini: Boolean): Boolean {
        if (mini) {
            try {
                MiniFloatManager.getInstance().showAccompanyFloat(if (accompanyData.isOwner) accompanyData.conversation?.avatar
                        ?: "" else accompanyData.conversation?.teacher_user_avatar ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (activity != null) {
                activity!!.finish()
            }
        }

        return mini
    }

    /**
     * Always returns true, so the back press is consumed. An owner minimises only with float
     * permission, setting a transparent status bar and detaching; without permission nothing
     * happens.
     */
    override fun handleBackPress(): Boolean {

        if (accompanyData.isOwner) {
            //坐席不用弹出确认提示框: 坐席需要弹出最小化按钮
            val miniFloat = FloatWindowManager.getInstance().checkFloatPermission(context)
            if (handleExit(miniFloat)) {
                if (activity != null) StatusBarUtil.setTransparentStatusBar(activity as Activity, true)
                accompanyData.detachView()
            }
        } else {
            // 用户则显示结束提示
            val dialog = AccompanyCloseTipsDialog(context)
            // The end button reads "提前结束" while isCounting and "离开" otherwise.
            dialog.setTexts("是否提前结束陪伴？", "最小化", if (accompanyData.isCounting) "提前结束" else "离开")
            // While counting this ends the session early; otherwise it ends it as the timer's end
            // does, and leaves.
            dialog.setOkCallback { b ->
                presenter.userToOver(accompanyData.isCounting)
            }
            // Minimise uses the application's current activity, not this fragment's, for the
            // permission check and the status bar.
            dialog.setCancelCallback { b ->
                val miniFloat = FloatWindowManager.getInstance().checkFloatPermission(BaseApplication.getApplication().currentActivity)
                if (handleExit(miniFloat)) {
                    if (BaseApplication.getApplication().currentActivity != null) {
                        StatusBarUtil.setTransparentStatusBar(BaseApplication.getApplication().currentActivity, true)
                    }
                    accompanyData.detachView()
                }
            }
            dialog.showDialog()
        }

        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in initData, so the shared AccompanyLiveData no longer holds this
        // fragment as its view once the views are gone.
        accompanyData.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request 188 with RESULT_OK and non-null data are handled; each path
        // returned is sent as its own image message, in the order extractPaths gives.
        if (data != null) {
            if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
                for (imagePath in PictureSelector.extractPaths(data)) {
                    ImMessageManager.getInstance().sendImage(imagePath)
                }
            }
        }

    }
}

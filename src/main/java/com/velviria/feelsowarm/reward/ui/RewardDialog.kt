/*
 * Builds and runs a gift-sending dialog for one receiver or for several mic holders, with pages
 * for knapsack, room gifts and, unless hidden, props. The with* builder methods only store fields,
 * and initContent reads them when the view is created, so they must be called before the dialog is
 * shown. Each page reports the picked gift and its price back through the listener overrides
 * (selectGift, getGiftMoney), which set selectedGift, sourceType and perUnitMoney. A submit click
 * checks login, selection, recipient count and balance, then sendGift may check the chat-room mute
 * state before sendGiftWithCallback posts the reward request. A successful reply posts display
 * events, may reload the balance, and dismisses the dialog.
 */
package com.velviria.feelsowarm.reward.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.luojilab.component.componentlib.router.Router
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.velviria.feelsowarm.base.adpter.BaseViewPagerAdapter
import com.velviria.feelsowarm.base.alert.BaseCodeGestureFragmentDialog
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.bean.MicItemModel
import com.velviria.feelsowarm.base.bean.NcoinData
import com.velviria.feelsowarm.base.bean.ReawrdResultModel
import com.velviria.feelsowarm.base.bean.RewardInfoModel
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.core.bean.reward.RewardInfo
import com.velviria.feelsowarm.base.core.bean.reward.RewardReceiver
import com.velviria.feelsowarm.base.event.BaseEvent
import com.velviria.feelsowarm.base.http.BaseHttpCallback
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.http.HttpHelper
import com.velviria.feelsowarm.base.http.JsonConverter
import com.velviria.feelsowarm.base.http.JsonUtils
import com.velviria.feelsowarm.base.rx.RxCallAdapter
import com.velviria.feelsowarm.base.tablayout.TabLayout
import com.velviria.feelsowarm.base.util.EventBusUtil
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.LoadingUtils
import com.velviria.feelsowarm.base.util.PreferenceUtils
import com.velviria.feelsowarm.base.util.RewardEffectHelper
import com.velviria.feelsowarm.base.util.RouterUtil
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.util.UrlUtils
import com.velviria.feelsowarm.base.view.BuyGunDialog
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.reward.R
import com.velviria.feelsowarm.reward.dialog.BuyGunSuccessDialog
import com.velviria.feelsowarm.reward.view.KnapsackLayoutView
import com.velviria.feelsowarm.reward.view.PropBuyView
import com.velviria.feelsowarm.reward.view.PropsLayoutView
import com.velviria.feelsowarm.reward.view.RewardLayoutView
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.ncoin.NcoinService
import com.velviria.feelsowarm.service.user.UserService
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.reward_dialog_layout.*
import oms.mmc.pay.OrderAsync
import oms.mmc.util.DeviceUtils
import org.json.JSONArray
import java.util.Locale
import java.util.Objects

/**
 * 打赏界面
 */
class RewardDialog() : BaseCodeGestureFragmentDialog(), View.OnClickListener, IOnItemClickListener, KnapsackLayoutView.OnChangeSelectKnapsackGift, PropBuyView.PropBuyLayoutListener, PropsLayoutView.OnPropsClickListener,
        RewardLayoutView.OnChangeSelectGif {
    /**
     * Last gift picked with sourceType 2; the submit check reads it together with selectedGift to
     * tell an empty knapsack from no pick.
     */
    private var knapsackSelection: RewardGiftListModel.GiftBean? = null
    private var propSelection: RewardGiftListModel.GiftBean? = null
    /**
     * Set by setupTabs and read right after in initContent, which adds the props page only while
     * this is false, so the page count matches the tab count.
     */
    private var hidePropsTab = false

    //房间礼物
    private var rewardLayout: RewardLayoutView? = null
    //背包
    private var knapsackLayout: KnapsackLayoutView? = null

    //道具
    private var propsLayout: PropsLayoutView? = null

    //动画
    private var animationPivotSet = false
    //麦主
    private var masterMic: MicItemModel? = null

    /**
     * Holds the running follow-status request, so a newer request disposes the older one and
     * onDestroyView can cancel it.
     */
    private var followDisposable: Disposable? = null

    //所选择的礼物
    private var selectedGift: RewardGiftListModel.GiftBean? = null

    //余额
    private var ncoinBalance = 0

    //单价
    private var perUnitMoney = 0

    //哪个界面请求打赏
    private var rewardType: String? = null

    //用户信息
    private var userInfo: UserInfo? = null

    //接收人
    private var receiver: RewardReceiver? = null

    //打赏信息
    private var rewardTarget: RewardInfo? = null

    //用户信息点击监听
    private var userInfoListener: OnUserInfoClickListener? = null

    //关闭回调
    private var closeListener: OnDialogCloseListener? = null

    /**
     * Sent as obj_id for "friend" rewards and handed to RewardLayoutView.
     */
    private var micPosition = 0
    /**
     * Result of filterMics: copies with empty, own and locked seats removed and the master moved
     * to index 0.
     */
    private var selectedMics: List<MicItemModel>? = null
    private var rewardGift: RewardGiftListModel.GiftBean? = null
    /**
     * Only withLiveModel can set this to true; initContent then shows the guard view.
     */
    private var guardSealed: Boolean = false
    /**
     * The entry order must match the page order built in initContent and the positions 0, 1 and 2
     * handled in onTabSelected.
     */
    private var tabTitles = arrayOf("背包", "礼物", "道具")
    /**
     * For example, a value of 30 renders as "30 N币".
     */
    private val moneyFormat = "%1\$d N币"
    /**
     * Buffer that getSelectedPeople clears and refills on each call, so a list it returned earlier
     * changes on the next call.
     */
    private val pickedMics = mutableListOf<MicItemModel>()


    /**
     * Copies the live model's fields into a new RewardInfoModel and stores it as the target; a
     * null model leaves the target as it was.
     */
    fun withLiveModel(model: LiveModel?): RewardDialog {
        if (model != null) {
            if (model.guard?.isSealed() == true) guardSealed = true
            val info = RewardInfoModel()
            info.userName = model.userName
            info.userId = model.userId
            info.avatar = model.avatar
            info.setChatRoomId(model.chatroomId)
            info.id = model.id
            info.type = model.type
            info.objType = model.objType
            info.roomId = model.roomId
            withRewardInfo(info)
        }
        return this
    }

    /**
     * Sets the target directly, replacing any target set by withLiveModel.
     */
    fun withRewardInfo(info: RewardInfo?): RewardDialog {
        rewardTarget = info
        return this
    }

    fun withReceiver(receiver: RewardReceiver?): RewardDialog {
        this.receiver = receiver
        return this
    }

    fun withRewardType(type: String): RewardDialog {
        rewardType = type
        return this
    }

    fun withUserInfoListener(listener: OnUserInfoClickListener): RewardDialog {
        this.userInfoListener = listener
        return this
    }

    fun withCloseListener(listener: com.velviria.feelsowarm.reward.ui.RewardDialog.OnDialogCloseListener): RewardDialog {
        this.closeListener = listener
        return this
    }

    /**
     * filterMics runs right away and reads the signed-in user at that moment, so the stored list
     * is already filtered when initContent uses it.
     */
    fun withMics(micPosition: Int, micModels: List<MicItemModel>): RewardDialog {
        this.micPosition = micPosition
        this.selectedMics = this.filterMics(micModels)
        return this
    }

    /**
     * The order of steps matters: setupTabs sets hidePropsTab before the pages are built, and the
     * pages exist before the saved tab is selected, because selecting it calls into those pages.
     */
    override fun initContent(view: View?) {

        //守护
        vRewardGuardView.apply {
            setOnGuarUnselListener(this@RewardDialog)
            // The guard view is shown only when guardSealed is set and a target exists; with
            // guardSealed set and no target, its visibility is left as the layout has it.
            if (guardSealed) {
                rewardTarget?.let {
                    visibility = View.VISIBLE
                    setGuardId(it.userId)
                }
            } else {
                visibility = View.GONE
            }
        }


        // Makes the dialog's parent container transparent; if the parent is null the cast throws,
        // and the exception is only printed.
        try {
            (this.view?.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        applyRewardType()

        setupTabs()
        // An objType of "21" hides the follow button for the whole dialog.
        if (TextUtils.equals("21", rewardTarget?.objType)) {
            vRewardAttentionBtn.visibility = View.GONE
        }
        // 0  背包  , 1 房间礼物   ,  2道具
        val views = mutableListOf<View>()
        views.add(createKnapsackLayout())
        views.add(createRewardLayout())
        if (!hidePropsTab) views.add(createPropsLayout())
        // Page index 0 is the knapsack, 1 is room gifts and 2 is props, the same as the tab
        // positions.
        vRewardViewpager.adapter = BaseViewPagerAdapter(views)
        // Swiping between pages is turned off, so only tab selection changes the page.
        vRewardViewpager.setEnableScrollable(false)

        vRewardSubmit.setOnClickListener(this)
        // Stays disabled until the first loadNcoin callback turns it on.
        vRewardSubmit.isEnabled = false
        // Restores the last tab used, default 1. If the stored index has no tab, for example 2
        // while the props tab is hidden, the safe call skips the selection.
        vRewardTab.getTabAt(PreferenceUtils.getInt("rewardTabIndex", 1))?.select()
        vRewardCoin.setOnClickListener(this)
        vRewardNum_520.setOnClickListener(this)
        vRewardNumBg.setOnClickListener(this)
        vRewardNum_188.setOnClickListener(this)
        vRewardNum_66.setOnClickListener(this)
        vRewardNum_10.setOnClickListener(this)
        vRewardNum_1.setOnClickListener(this)

        vRewardAttentionBtn.setOnClickListener(this)
        vRewardInfoBtn.setOnClickListener(this)
        vBuyLayout.setPropBuyLayoutListener(this)
        // Starts the asynchronous balance load and reads the signed-in user synchronously.
        refreshAll()
    }


    /**
     * A null or unlisted rewardType matches no branch, so the role views keep their layout
     * defaults and no follow status is requested.
     */
    private fun applyRewardType() {
        when (rewardType) {
            "friend" -> {// 语音房间Friend(弹窗中间有联系麦主背景)，支持多个麦主(单个麦主打赏显示)
                updateRoleView(true)
                // For a single mic, updateRoleView has already requested the follow status; this
                // second request disposes that one through followDisposable.
                requestFollowStatus(true)
            }
            "chat" //私聊
            -> {
                updateRoleView(false)
            }
            "dynamic" //动态
            -> {
                updateRoleView(false)
            }
            "live" //直播
            -> {
                updateRoleView(false)
                requestFollowStatus(false)
            }
            "warm_card"  //暖卡
            -> {
                updateRoleView(false)
            }
            "accompany" //陪伴
            -> {
                updateRoleView(false)
                requestFollowStatus(true)
            }
        }

    }

    private fun refreshAll() {
        loadNcoin()
        loadUserInfo()
    }


    /**
     * With multiMic true the view depends on the filtered mic count: none shows nothing, one shows
     * an avatar card, and more shows a selectable list. With false it shows the receiver card.
     */
    private fun updateRoleView(multiMic: Boolean) {
        if (multiMic) {    //有多麦位状态显示
            vRewardRoleTv.visibility = View.GONE
            if (selectedMics.isNullOrEmpty()) {
                // 没有可打赏的麦位
            } else if (selectedMics?.size == 1) {
                //单个麦主打赏显示
                vRewardViewGroup.visibility = View.VISIBLE
                val model: MicItemModel? = selectedMics?.get(0)
                requestFollowStatus(true)
                model?.let {
                    ImageLoadUtils.loadAvatar(vRewardAvatar, it.avatar)
                    vRewardMasterName.text = it.user_name
                    if (it.isMaster)
                        vRewardSingleIdentity.visibility = View.VISIBLE
                }
            } else {
                vRewardPeopleRecycler.visibility = View.VISIBLE
                // This callback runs when the mic selection changes and recomputes the total with
                // the current comboCount, plus the props page total.
                vRewardPeopleRecycler.setData(selectedMics!!) {
                    //重新计算价格
                    updateMoneyText(comboCount)
                    propsLayout?.updateTotalMoney()
                }

            }
        } else {
            // 不支持多个
            vRewardRoleTv.visibility = View.VISIBLE
            vRewardViewGroup.visibility = View.VISIBLE
            receiver?.let { receiver ->
                val roomOwner = receiver.roomOwner
                // A null roomOwner leaves the role label as the layout has it, false hides it, and
                // true shows the owner text.
                if (roomOwner != null) {
                    if (roomOwner) {
                        vRewardRoleTv.text = if (roomOwner) "房主" else ""
                    } else {
                        vRewardRoleTv.visibility = View.GONE
                    }
                }
                // A null or empty receiver name falls back to the target's userName.
                val realName = receiver.name ?: ""
                if (realName.isEmpty()) {
                    rewardTarget?.let {
                        vRewardMasterName.text = it.userName
                    }
                } else {
                    vRewardMasterName.text = receiver.name
                }
                val avatar = receiver.avatar ?: ""
                // An empty or null avatar leaves the placeholder avatar in place.
                if (avatar.isNotEmpty()) {
                    ImageLoadUtils.loadAvatar(vRewardAvatar, receiver.avatar)
                }

            }

        }
    }


    /**
     * useSelectedMic true follows the single filtered mic and gives up when there are none or more
     * than one. useSelectedMic false uses the receiver. A blank uid sends no request.
     */
    private fun requestFollowStatus(useSelectedMic: Boolean) {
        // The request is built before the uid checks below, and an early return simply drops it
        // unsent.
        val request = OkGo.get<StateResult>(UrlUtils.getUrl("/interaction/follow/status"))
        val mics = selectedMics
        // With true, only exactly one filtered mic gives a uid; for example, three mics return
        // here and leave the follow button unchanged.
        val uid = if (useSelectedMic) {
            if (mics.isNullOrEmpty()) {
                return
            } else {
                if (mics.size > 1) {  //暂时不适配多个人关注
                    return
                }
                mics[0].user_id
            }

        } else {  //关注单人
            receiver?.userId ?: ""
        }
        // A blank uid sends nothing, so the follow button keeps its current visibility.
        if (uid.isNullOrEmpty()) return
        // Disposes any earlier follow-status request so that an older reply cannot overwrite the
        // button state.
        followDisposable?.dispose()
        followDisposable = request
                .params("follow_uid", uid)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(object : JsonConverter<StateResult>() {})
                .adapt(RxCallAdapter<StateResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it?.let {
                        // An active follow state hides the follow button; any other state shows
                        // it.
                        if (it.isStateActive) {
                            vRewardAttentionBtn.visibility = View.GONE
                        } else {
                            vRewardAttentionBtn.visibility = View.VISIBLE
                        }
                    }
                }) {
                    // On failure, the error message is shown as a toast and the button is left
                    // unchanged.
                    ToastUtils.getInstance().show(context, it.message)
                }

    }


    /**
     * A null user here makes the submit click and sendGift stop early.
     */
    private fun loadUserInfo() {
        // 获取当前登录用户信息
        val userService = Router.getInstance().getService(UserService::class.java.simpleName) as UserService
        userInfo = userService.getUserInfo(context)
    }

    /**
     *  初始化标签
     */
    private fun setupTabs() {
        // The props tab is dropped for "dynamic", "accompany" and "chat", which leaves two tabs
        // and two pages.
        hidePropsTab = (rewardType == "dynamic" || rewardType == "accompany"
                || rewardType == "chat")   // 动态，陪伴，私聊不显示道具
        if (hidePropsTab) {
            tabTitles = arrayOf("背包", "礼物")
        }
        for (s in tabTitles) {
            vRewardTab.addTab(vRewardTab.newTab().setText(s))
        }
        vRewardTab.setSelectedTabIndicatorHeight(10)
        vRewardTab.setNeedSwitchAnimation(true)
        // requireNonNull throws if the dialog is no longer attached to an activity.
        vRewardTab.setSelectedTabIndicatorWidth(DeviceUtils.dipToPx(Objects.requireNonNull(activity), 20f))
        vRewardTab.setPageTitleVisible(false)
        vRewardTab.setSelectedTabIndicatorGradientColor("#FF3284", "#FF3284")
        vRewardTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 2 makes the bottom bar INVISIBLE, which keeps its space, because the
                // props page sends through propSend instead.
                when (tab.position) {
                    0 -> {
                        knapsackLayout?.reselectGift()
                        vRewardBottomContain.visibility = View.VISIBLE
                        vRewardMoney?.visibility = View.GONE
                    }
                    1 -> {
                        rewardLayout?.refreshSelection()
                        vRewardBottomContain.visibility = View.VISIBLE
                        vRewardMoney?.visibility = View.VISIBLE
                    }
                    2 -> {
                        propsLayout?.refreshPrice()
                        vRewardBottomContain.visibility = View.INVISIBLE
                    }
                }
                // Saves the position for the next opening, then switches pages without animation.
                PreferenceUtils.putInt("rewardTabIndex", tab.position)
                vRewardViewpager.setCurrentItem(tab.position, false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.reward_dialog_layout
    }


    /**
     * 拉取余额
     */
    private fun loadNcoin() {
        // The views are reached with safe calls because this callback can arrive after the view is
        // gone. The submit button is enabled even when data is null, and the balance then keeps
        // its previous value, which starts at 0.
        HttpApi.requestNcoin(context, javaClass.simpleName, OrderAsync.OnDataCallBack<NcoinData> { data ->
            if (data != null) {
                ncoinBalance = data.rechargeCionBalance
                propsLayout?.setTotalCoin(ncoinBalance)
                vBuyLayout?.setRemainNcoin(ncoinBalance)
                vRewardCoin?.text = String.format(moneyFormat, data.rechargeCionBalance)
            }
            vRewardSubmit?.isEnabled = true
        })
    }

    /**
     * 创建房间过来的礼物
     */
    private fun createRewardLayout(): View {
        // The mic list and the opening type are set before init so that the page is built with
        // them.
        rewardLayout = RewardLayoutView(context, this).apply {
            whereRewardOpen = rewardType
            setMicList(micPosition, selectedMics)
            init()
        }
        return rewardLayout as RewardLayoutView
    }

    /**
     * 创建背包
     */
    private fun createKnapsackLayout(): View {
        knapsackLayout = KnapsackLayoutView(context, this)
        return knapsackLayout as KnapsackLayoutView
    }


    /**
     * 创建道具
     */
    private fun createPropsLayout(): View {
        // A null rewardType is passed as an empty string.
        propsLayout = PropsLayoutView(context, rewardType ?: "", this).apply { setOnPropsSendListener(this@RewardDialog) }
        return propsLayout as PropsLayoutView
    }


    /**
     * selectGift sets this to the caller's value: 1 for room gifts (rewardGift), 2 for the
     * knapsack (knapsackSelection) and 3 for props (propSelection).
     */
    private var sourceType: Int = 1//来源
    /**
     * The gift count per recipient; setComboCount sets it, and selectGift resets it to 1 except
     * for source 3.
     */
    private var comboCount: Int = 1//数量

    /**
     * An open number panel usually swallows a click: isNumberPanelShown closes the panel and
     * returns true, and the caller stops.
     */
    override fun onClick(v: View?) {
        if (v === vRewardRecharge) {
            // 跳转充值
            if (isNumberPanelShown()) return
            when (rewardType) {
                "live" -> {
                    MobclickAgent.onEvent(context, "V096_PersonalRoom_rewardwindow_rechargebutton_clicks")
                }
                "dynamic" -> {
                    MobclickAgent.onEvent(context, "V110_Dynamicsquare_Tippopup_top-upbutton_click")
                }
                "chat" -> {
                    MobclickAgent.onEvent(context, "V110_Privatemessage_Tippopup_top-upbutton_click")
                }
                else -> {
                    MobclickAgent.onEvent(context, "V096_PersonalRoom_rewardwindow_rechargebutton_clicks")
                }
            }
            goRecharge()
        } else if (v === vRewardNumBg) {
            // 显示数量选择栏
            /* 需要屏蔽0的点击监听
             */if (selectedGift?.combo == 0) {
                ToastUtils.getInstance().show(activity, R.string.no_double_click_gift)
                return
            }
            if (selectedGift == null) {
                ToastUtils.getInstance().show(activity, R.string.please_select_reward_gift)
                return
            }
            // Opening makes the panel visible before it animates from scale 0; closing lets the
            // animation end hide it.
            if (!vRewardNumberContainer.isShown) {
                vRewardNumberContainer.visibility = View.VISIBLE
                animateNumberPanel(false)
            } else {
                animateNumberPanel(true)
            }
        } else if (v === vRewardCoin) {
            goRecharge()
        } else if (v === vRewardSubmit) {
            // For "friend" the count comes from getSelectedPeople and can be 0; every other type
            // counts as one recipient.
            val peopleCount = if (rewardType == "friend") {
                getSelectedPeople().size
            } else 1
            if (isNumberPanelShown()) return
            if (userInfo == null) {  //是否登录
                ToastUtils.getInstance().show(context, R.string.please_login_first)
                return
            }
            // Reports an empty knapsack only when the knapsack list is null or empty and nothing
            // has been picked from any page.
            if (knapsackLayout?.knapsackList.isNullOrEmpty() && null == selectedGift && null == knapsackSelection) {
                //背包为空
                ToastUtils.getInstance().show(context, R.string.knapsack_gift_empty)
                return
            }
            // A "friend" reward needs at least one recipient.
            if (rewardType == "friend" && peopleCount == 0) {
                ToastUtils.getInstance().show(context, R.string.empty_people_to_reward)
                return
            }
            if (selectedGift == null) {
                ToastUtils.getInstance().show(context, R.string.please_select_reward_type)
                return
            }
            // For example, a price of 10 × 66 × 2 people = 1320 against a balance of 1000 opens
            // BuyGunDialog, whose item click leads to recharge. Knapsack gifts skip this coin
            // check.
            if (sourceType != 2 && selectedGift!!.coin * comboCount * peopleCount > ncoinBalance) {
                val activity = activity
                if (activity != null) {
                    val dialog = BuyGunDialog(activity)
                    dialog.setListener(this)
                    dialog.show()
                }
                return
            }
            // Knapsack gifts instead need enough stock; for example, num 5 against 2 people × 3 =
            // 6 is refused.
            if (sourceType == 2 && (selectedGift?.num
                            ?: 0) < peopleCount * comboCount) {
                ToastUtils.getInstance().show("背包礼物数量不足")
                return
            }
            sendGift(selectedGift)
        } else if (v === vRewardNum_520) {
            setComboCount(520)
        } else if (v === vRewardNum_188) {
            setComboCount(188)
        } else if (v === vRewardNum_66) {
            setComboCount(66)
        } else if (v === vRewardNum_10) {
            setComboCount(10)
        } else if (v === vRewardNum_1) {
            setComboCount(1)
        } else if (v === vRewardInfoBtn) {
            // "friend" uses the first filtered mic's user; other types use the receiver, and a
            // null receiver id does nothing.
            if (rewardType == "friend") { //跳转个人信息页面
                selectedMics?.let { mics ->
                    userInfoListener?.clickUserInfo(mics[0].user_id ?: "")
                }
            } else {
                receiver?.userId?.let {
                    userInfoListener?.clickUserInfo(it)
                }
            }
        } else if (v === vRewardAttentionBtn) {  //关注用户
            // Same choice of user as the info button; the listener gets the button so it can
            // update it.
            if (rewardType == "friend") {  //关注单人
                selectedMics?.let { mics ->
                    userInfoListener?.clickAttention(vRewardAttentionBtn as TextView, mics[0].user_id
                            ?: "")
                }
            } else {
                receiver?.userId?.let {
                    userInfoListener?.clickAttention(vRewardAttentionBtn as TextView, it)
                }
            }
        }
    }


    /**
     * Updates the "x N" label, closes the number panel if open, and recomputes the total.
     */
    private fun setComboCount(count: Int) {
        this.comboCount = count
        vRewardNum.text = String.format(Locale.getDefault(), "x %1\$d", count)
        isNumberPanelShown()
        updateMoneyText(count)
    }

    /**
     * For example, a unit price of 20 × count 10 × 3 selected mics = "600 N币". The
     * single-recipient branch leaves out the mic count.
     */
    private fun updateMoneyText(count: Int) {
        if (rewardType == "friend" && vRewardPeopleRecycler.selectMicModels != null) { //多麦位钱算法
            vRewardMoney.text = String.format(moneyFormat, count * perUnitMoney * vRewardPeopleRecycler.selectMicModels.size)
        } else {  // 单麦位钱算法
            vRewardMoney.text = String.format(moneyFormat, count * perUnitMoney)
        }
    }

    /**
     * 打赏礼物
     */
    private fun sendGift(bean: RewardGiftListModel.GiftBean?) {
        // Routing: a target that is not live, or has objType "12", sends directly, and so does
        // "friend". Any other case first checks whether the current account is muted in the
        // target's chat room.
        if (userInfo == null) return
        val target = rewardTarget
        if (target != null && (!target.isTypeLive() || "12" == target.objType)) {
            sendGiftWithCallback(bean)
            return
        }
        if (rewardType == "friend") {
            sendGiftWithCallback(bean)

        } else {
            rewardTarget?.let { info ->
                val ids = listOf(userInfo!!.wf_id.toString())
                val chatroomId = info.chatroomId
                // With no chatroomId, or no target at all, nothing is sent and no message is
                // shown.
                if (chatroomId != null) {
                    NIMClient.getService(ChatRoomService::class.java)
                            .fetchRoomMembersByIds(chatroomId, ids)
                            .setCallback(object : RequestCallbackWrapper<List<ChatRoomMember>>() {
                                override fun onResult(code: Int, result: List<ChatRoomMember>?, exception: Throwable?) {
                                    var muted = false
                                    // A failed lookup (code not 200 or null result) leaves muted
                                    // false, so the gift is still sent.
                                    if (code == 200 && result != null) {
                                        for (member in result) {
                                            if (TextUtils.equals(member.account, userInfo!!.wf_id.toString())) {
                                                muted = member.isMuted
                                                break
                                            }
                                        }
                                    }
                                    if (muted) {
                                        ToastUtils.getInstance().showLong(activity, R.string.no_reward_when_ban_speak)
                                    } else {
                                        sendGiftWithCallback(bean)
                                    }
                                }
                            })
                }
            }
        }
    }

    /**
     * Builds and posts the reward request, then handles the reply, which either shows success
     * effects or reports the failure.
     */
    private fun sendGiftWithCallback(bean: RewardGiftListModel.GiftBean?) {
        var type = 0
        var objType: String? = null
        val rewardItem = rewardTarget
        if (rewardItem != null) {
            // A live target gives 4 and any other target gives 5. objType takes the target's type
            // when that type is "3", and this number as text otherwise.
            type = if (rewardItem.isTypeLive()) 4 else 5
            objType = if (TextUtils.equals(rewardItem.type, "3"))
                rewardItem.type
            else type.toString()
            receiver?.roomOwner?.let { roomOwner ->
                if (rewardItem.isTypeLive() && !roomOwner)
                    type = 6
            }
        }
        if (rewardType == "chat")
            MobclickAgent.onEvent(context, "V110_Privatemessage_Tippopup_tipbutton_click")
        else if (rewardType == "dynamic") {
            MobclickAgent.onEvent(context, "V110_Dynamicsquare_Tippopup_tipbutton_click")
        }
        // The listed types need both a target and a receiver; "friend" and any other type need at
        // least one filtered mic instead.
        if (rewardType == "live" || rewardType == "dynamic" || rewardType == "accompany" || rewardType == "warm_card" || rewardType == "chat") {
            if (rewardTarget == null || receiver == null) return
            if (bean == null) return
        } else {
            if (selectedMics.isNullOrEmpty()) return
            if (bean == null) return
        }
        var objUids: JSONArray? = null
        // "friend" replaces objType with "6" and puts every selected mic's user_id into a JSON
        // array.
        if (rewardType == "friend") {
            objType = 6.toString()
            objUids = JSONArray()
            for (model: MicItemModel in getSelectedPeople()) {
                objUids.put(model.user_id)
            }
        }
        // Each reply branch below dismisses this loading view, except onError when the activity is
        // finishing.
        LoadingUtils.showLoading(activity)


        HttpHelper.getInstance().request(javaClass.simpleName, "/ncoin/reward", { params ->
            params["type"] = objType //类型
            params["coin_id"] = bean.id.toString()
            // "friend" sends the uid array, the mic position and obj_type 13; other types send the
            // receiver id and the target's id and objType.
            if (rewardType == "friend") {
                params["obj_uids"] = objUids.toString()    //用户id
                params["obj_id"] = micPosition.toString()
                params["obj_type"] = 13.toString()
            } else {
                params["obj_uid"] = receiver!!.userId //接收人id
                params["obj_id"] = rewardTarget!!.id.toString()
                params["obj_type"] = rewardTarget!!.objType //对象类型
            }
            if (rewardType == "friend") {
                masterMic?.let {
                    params["compere_uid"] = it.user_id //主播ID
                }
            }
            // chatroom_id is added only while the listen service reports a chat room that is
            // currently playing.
            val listenService = RouterUtil.getServer(ListenService::class.java)
            val currentPlayingChatRoomId = listenService.currentPlayingChatRoomId
            if (currentPlayingChatRoomId != null) {
                params["chatroom_id"] = currentPlayingChatRoomId
            }
            // times is the per-recipient count and source_type says which page the gift came from.
            params["times"] = comboCount.toString() //连击数
            params["source_type"] = sourceType.toString()
        }, object : BaseHttpCallback<ReawrdResultModel>() {
            override fun onResult(model: ReawrdResultModel?) {
                // Success needs a non-null model that is not marked as a request error; otherwise
                // the server message is shown, or a generic failure text when there is none.
                if (model != null && !model.isRequestError) {
                    LoadingUtils.dismissLoading(activity)
                    ToastUtils.getInstance().show(activity, R.string.reward_success)
                    RewardEffectHelper.getInstance().showEffect(bean.category, bean.color)
                    if (rewardType != "friend") {
                        // For target objTypes "21", "7" and "10", the target's own success
                        // callback gets the gift and the dialog closes, skipping the display
                        // events below.
                        if (TextUtils.equals("21", rewardTarget!!.objType) || TextUtils.equals("7", rewardTarget!!.objType) || TextUtils.equals("10", rewardTarget!!.objType)) {
                            rewardTarget!!.sendGiftSuccessCallback?.call(bean)
                            dismiss()
                            return
                        }
                    }
                    loadNcoin()
                    if (rewardType == "friend") {
                        // "friend" posts one animation event per recipient; other types post
                        // through sendPropGift, with the live flag taken from the target.
                        showGiftAnimation(bean, model.is_horse_race == 1)
                    } else {
                        rewardTarget?.let {
                            sendPropGift(bean, it.isTypeLive())
                        }
                    }
                    // A "live" reward with is_horse_race 1 also posts a site-wide notice naming
                    // the sender, the room owner and the gift.
                    if ("live" == rewardType && model.is_horse_race == 1) {
                        val channelNoticeModel = BaseAllChannelNoticeModel()
                        channelNoticeModel.content = String.format(Locale.getDefault(), "%s在%s的房间送出了", userInfo!!.user_name, rewardTarget!!.userName)
                        channelNoticeModel.data_id = rewardTarget!!.id.toString()
                        channelNoticeModel.type = rewardType
                        channelNoticeModel.gift = bean.giftName
                        EventBusUtil.post(channelNoticeModel)
                    }
                    // Passes the gift on to the host listener only when the gift's own sourceType
                    // is 3.
                    sendPropReward(bean)
                    dismiss()
                } else if (model != null && !TextUtils.isEmpty(model.msg)) {
                    LoadingUtils.dismissLoading(activity)
                    ToastUtils.getInstance().show(activity, model.msg)
                } else {
                    LoadingUtils.dismissLoading(activity)
                    ToastUtils.getInstance().show(activity, R.string.reward_fail)
                }
            }

            // If the activity is finishing, nothing else happens. Otherwise the loading view is
            // dismissed, the server message is shown if one exists, and the dialog closes.
            override fun onError(response: Response<ReawrdResultModel>) {
                super.onError(response)
                if (DeviceUtils.isFinishing(activity)) return
                LoadingUtils.dismissLoading(activity)
                if (response.body() != null && !TextUtils.isEmpty(response.body()!!.msg)) {
                    ToastUtils.getInstance().show(activity, response.body()!!.msg)
                }
                dismiss()
            }
        })
    }

    /**
     * Hands prop gifts to the host listener with the current recipients and the receiver, which
     * may be null.
     */
    private fun sendPropReward(bean: RewardGiftListModel.GiftBean?) {
        if (bean != null) {
            //只处理道具礼物
            if (bean.sourceType != 3) return
            if (receiver != null) {
                userInfoListener?.clickPropSend(getSelectedPeople(), bean, receiver)
            } else {
                userInfoListener?.clickPropSend(getSelectedPeople(), bean, receiver)
            }
        }
    }

    /**
     * 礼物播放
     */
    fun showGiftAnimation(ncoin: RewardGiftListModel.GiftBean, isHorseRace: Boolean) {
        if (vRewardPeopleRecycler == null) {
            return
        }
        val collection = if (selectedMics?.size == 1) {
            selectedMics
        } else {
            vRewardPeopleRecycler.selectMicModels
        }
        if (collection.isNullOrEmpty()) {
            return
        }
        var url: String? = ""
        // For a count other than 1 on a gift with combo 1, the animation url gains the count, for
        // example "a/b.svga" with 66 becomes "a/b_66.svga". The new url is also written back into
        // ncoin.
        if (comboCount != 1 && ncoin.combo == 1) {
            url = if (ncoin.svgaUrl == null) "" else ncoin.svgaUrl
            if (url!!.endsWith(".svga") && url.length > 5) {
                url = url.substring(0, url.length - 5) + "_" + comboCount + ".svga"
                ncoin.svgaUrl = url
            }
        }
        // When the url is empty, each copy keeps the url it got from ncoin.
        val svgaAvailable = !TextUtils.isEmpty(url)
        // Each recipient gets its own copy carrying sender and receiver display values, posted as
        // event type 50001 with the count and the race flag. A single 50004 event follows the
        // loop.
        for (model in collection) {
            val rewardMsg = RewardGiftListModel.GiftBean.LocalValueBean()
            rewardMsg.rewarder_avatar = userInfo?.avatar
            rewardMsg.rewarder_name = userInfo?.user_name
            rewardMsg.receiver_avatar = model.avatar
            rewardMsg.receiver_name = model.user_name
            val copy = RewardGiftListModel.GiftBean.copy(ncoin)
            if (svgaAvailable) {
                copy.svgaUrl = url
            }
            copy.localValue = rewardMsg
            val event = BaseEvent()
            event.setType(50001)
            event.setData(copy)
            event.setCount(comboCount)
            event.setFlag(isHorseRace)
            EventBusUtil.post(event)
        }
        EventBusUtil.postType(50004)
    }

    /**
     * 发送礼物展示消息
     */
    private fun sendPropGift(bean: RewardGiftListModel.GiftBean, isSuperGift: Boolean) {
        val msg = RewardGiftListModel.GiftBean.LocalValueBean()
        if (userInfo != null) {
            msg.rewarder_avatar = userInfo!!.avatar
            msg.rewarder_name = userInfo!!.user_name
        }
        if (receiver != null) {
            msg.receiver_avatar = receiver!!.avatar
            msg.receiver_name = receiver!!.name
        }
        bean.localValue = msg
        if (comboCount != 1 && bean.combo == 1) {
            //设置svga
            val url = bean.svgaUrl
            if (url != null && url.endsWith(".svga") && url.length > 5) {
                val newUrl = url.substring(0, url.length - 5) + "_" + comboCount + ".svga"
                bean.svgaUrl = newUrl
            }
        }
        bean.isNewVersion = 1
        // When objType is "12", the super-gift path skips the room channel message and only posts
        // the local event.
        val isHouseRank = rewardTarget != null && "12" == rewardTarget!!.objType
        if (!isSuperGift) {
            EventBusUtil.post(bean)
        } else {
            if (!isHouseRank) {
                val service = Router.getInstance().getService(LiveService::class.java.simpleName) as LiveService
                val messageModel = BaseMessageModel()
                messageModel.type = 23
                // The bean is serialized while isNewVersion is still 1, and the later reset to 0
                // affects only the local 10036 event.
                messageModel.msg = JsonUtils.toJson(bean)
                messageModel.roomId = rewardTarget!!.roomId
                service.sendChannelNewMessage(rewardTarget!!.roomId, JsonUtils.toJson(messageModel))
            }

            bean.isNewVersion = 0
            val event = BaseEvent()
            event.setType(10036)
            event.setData(bean)
            event.setCount(comboCount)
            EventBusUtil.post(event)
        }
    }

    /**
     * Also closes the panel when it is shown, so a true result means the click was used up by
     * closing it.
     */
    private fun isNumberPanelShown(): Boolean {
        val view = vRewardNumberContainer
        if (view != null && view.isShown) {
            animateNumberPanel(true)
            return true
        }
        return false
    }

    /**
     * 显示数量选择view
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun animateNumberPanel(close: Boolean) {
        // close true closes the panel (scale 1→0) and close false opens it (0→1). Closing a panel
        // that is not shown does nothing.
        val startVal = if (close) 1.0f else 0.0f
        val endVal = if (close) 0.0f else 1.0f
        if (close && !vRewardNumberContainer.isShown) return
        // The pivot is set once, at the bottom center, so the panel grows upward from its lower
        // edge.
        if (!animationPivotSet) {
            val view = vRewardNumberContainer
            view.pivotX = (view.width / 2).toFloat()
            view.pivotY = view.height.toFloat()
            view.invalidate()
            animationPivotSet = true
        }
        val scaleX = ObjectAnimator.ofFloat(vRewardNumberContainer, "scaleX", startVal, endVal)
        val scaleY = ObjectAnimator.ofFloat(vRewardNumberContainer, "scaleY", startVal, endVal)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 200
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Closing hides the panel when the animation ends and points the arrow up; opening
                // points it down.
                if (close) {
                    vRewardNumberContainer.visibility = View.GONE
                    setComboIcon(R.drawable.listen_reward_up_white)

                } else {
                    setComboIcon(R.drawable.listen_reward_down_white)
                }
            }
        })
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.playTogether(scaleX, scaleY)
        animatorSet.start()
    }

    /**
     * 数量右侧的箭头图标
     */
    private fun setComboIcon(resId: Int) {
        // Bounds must be set, because setCompoundDrawables does not size the drawable itself.
        val drawable = ContextCompat.getDrawable(BaseApplication.getApplication(), resId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            vRewardNum.setCompoundDrawables(null, null, drawable, null)
        }
    }

    /**
     * 充值
     */
    override fun onItemClick(view: View?, action: Int, tag: Any?, data: Any?) {
        // Called by BuyGunDialog, which gets this dialog as its listener when the balance is too
        // low.
        goRecharge() //余额不足或余额为0
    }

    /**
     * 获取选中的麦主
     */
    private fun getSelectedPeople(): MutableList<MicItemModel> {
        // Uses the list selection when it is non-empty; otherwise only a single filtered mic
        // counts. For example, three mics with none selected give an empty list, which blocks a
        // "friend" submit.
        val peopleList = if (vRewardPeopleRecycler != null) {
            vRewardPeopleRecycler.selectMicModels
        } else {
           null
        }
        if (peopleList.isNullOrEmpty()) {
            pickedMics.clear()
            if (selectedMics?.size == 1) pickedMics.add(selectedMics!![0])
        }else{
            pickedMics.clear()
            peopleList?.let {
                for (micItemModel in peopleList) {
                    pickedMics.add(micItemModel)
                }
            }
        }
        return pickedMics
    }

    /**
     * 跳转充值界面
     */
    private fun goRecharge() {
        // The recharge source defaults to 1; "chat" gives 9, "dynamic" 8 and "warm_card" 21. A
        // target recharge_type of 13 overrides all of these, and the dialog then closes.
        var type = 1
        when (rewardType) {
            "live" -> {}
            "chat" -> type = 9
            "dynamic" -> type = 8
            "friend" -> {}
            "warm_card" -> type = 21
        }
        if (rewardTarget != null && rewardTarget!!.recharge_type == 13) {
            type = 13
        }
        val ncoinService = Router.getInstance()
                .getService(NcoinService::class.java.simpleName) as NcoinService
        ncoinService.goRechargeActivity(getActivity(), type)
        dismiss()
    }

    /**
     * Lets a page check whether it is the one currently shown.
     */
    override fun isSelfPage(position: Int): Boolean {
        return vRewardViewpager != null && vRewardViewpager.currentItem == position
    }

    override fun firstInit(sourceType: Int, giftBean: RewardGiftListModel.GiftBean?) {
        selectGift(sourceType, giftBean)
    }

    /**
     * A null gift is ignored and leaves the previous selection in place.
     */
    override fun selectGift(sourceType: Int, giftBean: RewardGiftListModel.GiftBean?) {
        if (giftBean == null) return
        this.sourceType = sourceType
        selectedGift = giftBean
        when (sourceType) {
            1 -> rewardGift = giftBean
            2 -> knapsackSelection = giftBean
            3 -> propSelection = giftBean
        }
        // Prop picks keep the current count and label, because the props page has its own send
        // flow.
        if (sourceType == 3) return
        setComboCount(1) //重置数量
        // A gift with combo 0 shows the count label dimmed at 0.3 alpha.
        vRewardNum.alpha = if (giftBean.combo == 0) 0.3f else 1f
    }

    /**
     * For example, a price of 20 with 3 selected mics shows 60 for "friend". comboCount is not
     * multiplied in here.
     */
    override fun getGiftMoney(money: Int) {
        vRewardMoney.visibility = View.VISIBLE
        perUnitMoney = money
        if (rewardType == "friend" && vRewardPeopleRecycler.selectMicModels != null)
            vRewardMoney.text = String.format(moneyFormat, money * vRewardPeopleRecycler.selectMicModels.size)
        else
            vRewardMoney.text = String.format(moneyFormat, money)
    }

    /**
     * Sending a prop goes through the submit click, so it runs all the same checks.
     */
    override fun propSend(model: RewardGiftListModel.GiftBean) {
        vRewardSubmit.performClick()
    }

    /**
     * Swaps in the buy layout; clickBack and showBuyGunSuccess swap back.
     */
    override fun propBuy() {
        vRewardMainLayout.visibility = View.INVISIBLE
        vBuyLayout.visibility = View.VISIBLE
    }

    override fun proRecharge() {
        goRecharge()
    }

    override fun clickBack() {
        vRewardMainLayout.visibility = View.VISIBLE
        vBuyLayout.visibility = View.INVISIBLE
    }

    override fun getRemainDay(remainDay: Int) {
        propsLayout?.setRemainDay(remainDay)
    }

    override fun buyPropReward() {
        goRecharge()
    }


    /**
     * The number of selected mics for "friend" and 1 otherwise, used by the pages for their
     * totals.
     */
    override fun getNewCount(): Int {
        return if (rewardType == "friend" && vRewardPeopleRecycler.selectMicModels != null)
            vRewardPeopleRecycler.selectMicModels.size
        else
            1
    }

    /**
     * Returns to the main layout, reloads the gun data and the balance, and shows the success
     * dialog with the duration as an argument.
     */
    override fun showBuyGunSuccess(duration: Int) {
        vRewardMainLayout.visibility = View.VISIBLE
        vBuyLayout.visibility = View.INVISIBLE
        vBuyLayout.loadGunData()
        loadNcoin()
        val buyGunSuccessDialog = BuyGunSuccessDialog()
        val bundle = Bundle()
        bundle.putInt("duration", duration)
        buyGunSuccessDialog.arguments = bundle
        buyGunSuccessDialog.show(fragmentManager, "BuyGunSuccess")
    }

    /**
     * Releases each page's work after the base dismiss runs.
     */
    override fun dismiss() {
        super.dismiss()
        rewardLayout?.release()
        propsLayout?.dispose()
        knapsackLayout?.disposeRequest()
    }

    /**
     * Disposes the follow request before the view is torn down, and notifies the close listener
     * after.
     */
    override fun onDestroyView() {
        followDisposable?.dispose()
        super.onDestroyView()
        closeListener?.closeDialog()
    }

    override fun shouldRemoveViews(): Boolean {
        return true
    }


    /**
     * Implemented by the host. The list passed to clickPropSend is the shared pickedMics buffer,
     * which later calls to getSelectedPeople clear and refill.
     */
    interface OnUserInfoClickListener {
        /**
         * 关注用户
         */
        fun clickAttention(
                view: TextView,
                userId: String
        )

        /**
         * 打赏道具
         */
        fun clickPropSend(model: List<@JvmSuppressWildcards MicItemModel>, bean: RewardGiftListModel.GiftBean, receiver: RewardReceiver?)

        /**
         * 查看用户信息
         */
        fun clickUserInfo(userId: String)
    }

    /**
     * Called from onDestroyView, so it fires each time the dialog's view is destroyed.
     */
    interface OnDialogCloseListener {
        fun closeDialog()
    }


    /**
     * Example: [A, master M, self S, B] keeps A, drops M because index 0 is A, drops S, and keeps
     * B; M is then put back in front, giving [M, A, B]. A master who is the current user is
     * dropped and not set as master. With no signed-in user, nothing is removed.
     */
    private fun filterMics(list: List<MicItemModel>?): List<MicItemModel> {
        if (list.isNullOrEmpty()) return listOf()
        val models = copyMics(list)
        // 清空自己
        val userService = Router.getInstance().getService(UserService::class.java.simpleName) as UserService
        val user = userService.getUserInfo(BaseApplication.getApplication() as Context)
        if (user != null) {
            val iterator = models.iterator()
            while (iterator.hasNext()) {
                val model = iterator.next()
                var isClear = false
                if (model.isEmpty || model.user_id == user.id || model.status == "locked") {
                    iterator.remove()
                    isClear = true
                }
                if (!isClear && model.isMaster) {
                    masterMic = model
                    if (models[0] !== masterMic) {
                        iterator.remove()
                    }
                }
            }
            if (masterMic != null && models[0] !== masterMic) {
                models.add(0, masterMic!!)
            }
        }
        return models
    }

    /**
     * Builds a new list of MicItemModel.create results, so removals in filterMics leave the
     * caller's list unchanged.
     */
    private fun copyMics(list: List<MicItemModel>): MutableList<MicItemModel> {
        val _micModels = mutableListOf<MicItemModel>()
        for (model in list) {
            _micModels.add(MicItemModel.create(model))
        }
        return _micModels
    }

    companion object
}

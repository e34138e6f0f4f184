/*
 * Shows a companion's profile in a bottom sheet and lets the user join the pending accompany chat
 * or cancel it. initContent hands the chatting id to the presenter. The presenter answers through
 * the View callbacks: onLoadingDataSuccess fills the views and wires the join button, and a failed
 * load shows a toast. A button press goes back to the presenter as joinChatting or cancelChatting,
 * and its outcome returns as onJoinChattingSuccess/Failure, showChargeDialog or
 * notifyCancelChatting, all of which dismiss the sheet. setupWindow sizes the window and sets the
 * gesture layout's drag strip.
 */
package com.velviria.feelsowarm.accompany.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.presenter.CompanionInfoDialogProtocol
import com.velviria.feelsowarm.accompany.presenter.CompanionInfoPresenter
import com.velviria.feelsowarm.accompany.presenter.TeacherInfoDean
import com.velviria.feelsowarm.accompany.util.TagBuilder
import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.core.mvp.BaseGestureMvpFragment
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ScreenUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.BuyGunDialog
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.util.PhotoPreviewHelper
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.ncoin.NcoinService
import com.velviria.feelsowarm.service.user.UserService
import kotlinx.android.synthetic.main.accompany_companion_info_dialog.*
import oms.mmc.util.LogUtil

import kotlin.jvm.JvmStatic

/**
 * 描述：等待陪聊界面
 */
class CompanionInfoDialogFragment : BaseGestureMvpFragment<CompanionInfoDialogProtocol.Presenter>(), CompanionInfoDialogProtocol.View {
    companion object {
        @JvmStatic
        fun newInstance(extras: Bundle?): CompanionInfoDialogFragment {
            val fragment = CompanionInfoDialogFragment()
            // A null bundle becomes an empty one, so arguments is never null here and initContent
            // simply finds no id.
            fragment.arguments = extras ?: Bundle()
            return fragment
        }
        @JvmStatic
        private fun presenterOf(fragment: CompanionInfoDialogFragment) = fragment.presenter as CompanionInfoDialogProtocol.Presenter
    }

    override fun createPresenter(): CompanionInfoDialogProtocol.Presenter = CompanionInfoPresenter(this)

    override fun getLayoutId() = R.layout.accompany_companion_info_dialog

    override fun initContent(contentView: View) {
        // A missing key or a non-String value falls back to an empty id, which is still passed to
        // the loader.
        val chattingId: String = arguments?.get("chatting_id") as? String ?: ""
        presenterOf(this).loadCompanionData(chattingId)
    }

    @SuppressLint("SetTextI18n")
    override fun onLoadingDataSuccess(teacher: TeacherInfoDean) {
        LogUtil.log("onLoadingDataSuccess teacherIno : $teacher")
        vCompanionName.text = teacher.userName
        // 封面
        val coverUrl = teacher.covers.first()
        // The first cover is drawn with rounded corners of 6; tapping it opens a preview over a
        // copy of the whole cover list.
        vIvCover.run {
            ImageLoadUtils.loadRounded(this, coverUrl, 6)
            setOnClickListener {
                //展示图片
                PhotoPreviewHelper.openPhotoPreview(this@CompanionInfoDialogFragment.context, this, ArrayList(teacher.covers))
            }
        }
        // 标签
        val tags = TagBuilder.buildTags(teacher.gender, teacher.teacherClassifyModels, -2, teacher.city)
        vTags.setItems(tags)
        // 年龄标签
        val ageTags = TagBuilder.buildGenderTags(teacher.age, teacher.gender)
        vAgeTags.setItems(ageTags)
        // 自我介绍
        tvDescription.run {
            if (teacher.introduction.isNotBlank()) {
                text = teacher.introduction
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
            // 设置位置
            gravity = if (lineCount <= 1) {
                Gravity.CENTER
            } else {
                Gravity.CENTER_VERTICAL
            }
        }
        // 价格
        tvPrice.text = "${teacher.price}N币"
        vDuration.text = "/${teacher.duration}分钟"
        // 加入聊天
        val isMySelf = ServiceRouter.getService(UserService::class.java).checkSelfByUserId(teacher.id)
        vJoinChatting.run {
            if (isMySelf) {
                text = "取消连线"
            } else {
                text = "加入陪聊"
            }
            isSelected = !isMySelf
            setOnClickListener {
                if (isMySelf) {
                    // The button is disabled before cancelling so repeated taps cannot send a
                    // second cancel; only a later onLoadingDataSuccess turns it back on.
                    vJoinChatting.isEnabled = false
                    presenterOf(this@CompanionInfoDialogFragment).cancelChatting()
                } else {//陪伴发起连线点击
                    PageLoadTracker.onEvent("V100_live_Connectionwait_join_click")
                    // The price is passed along for the presenter's join request; if the balance
                    // is too low, the presenter may call showChargeDialog instead.
                    presenterOf(this@CompanionInfoDialogFragment).joinChatting(teacher.price)
                }
            }
        }


        // 等待中的提示
        if (presenterOf(this).isCompanionMySelf()) {
            vWaitingTips.text = "正在等待Ta加入陪聊..."
        } else {
            vWaitingTips.text = "对方正在等待你加入陪聊..."
        }

        vJoinChatting.isEnabled = true
    }

    override fun onLoadingDataFailure(msg: String) {
        LogUtil.log("onLoadingDataFailure msg: $msg")
        ToastUtils.getInstance().show(R.string.internet_fail)
    }

    override fun onJoinChattingSuccess(accompanyOrderModel: AccompanyOrderModel) {
        //提示成功
        val liveService = ServiceRouter.getService(LiveService::class.java)
        val string = liveService.getLinkMicWord()
        ToastUtils.getInstance().show(string + "成功")
        // The sheet is closed first, then the event is posted with the conversation id, or with an
        // empty string when the id is null.
        dismiss()
        //需要通知界面更新订单聊天状态
        val eventMessage = EventMessage()
        eventMessage.setCode(50005)
        eventMessage.setData(accompanyOrderModel.getConversation().getId() ?: "")
        EventBusUtils.post(eventMessage)
    }

    override fun onJoinChattingFailure(msg: String) {
        dismiss()
        ToastUtils.getInstance().show(R.string.buy_fail)
    }

    /**
     * 展示充值界面
     */
    override fun showChargeDialog() {
        val context: Context = activity as FragmentActivity
        val buyGunDialog = BuyGunDialog(context)
        // The listener ignores all four arguments. On any callback it looks up the coin service by
        // its simple class name, opens recharge if the service is found, and closes this sheet as
        // well.
        buyGunDialog.setListener { _, _, _, _ ->
            (Router.getInstance().getService(NcoinService::class.java.simpleName) as? NcoinService)?.goRechargeActivity(activity, 3)
            dismiss()
        }
        buyGunDialog.show()
    }


    override fun setupWindow() {
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation)
            val lp = it.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT


            // Example: screenHeight 2000 and statusBarHeight 60 give topHeight 300 + 60 = 360. If
            // gestureRootMarginTop is 20, rootHeight is 400, so the drag strip spans y 360 to 400
            // across the full width.
            val screenHeight = ScreenUtils.getScreenHeight(ApplicationHolder.getContext())

            val statusBarHeight = ScreenUtils.getStatusBarHeight(ApplicationHolder.getContext())

            //上半部分的高度
            val topHeight = (screenHeight * 0.15).toInt() + statusBarHeight

            //可拖拽区域的底部
            val rootHeight = gestureRootMarginTop * 2 + topHeight

            //弹框的高度
            val dialogHeight = getScreenHeight() - topHeight

            //最大上滑的高度
            gestureLayout.setMaxMoveHeight(dialogHeight / 2)

            //设置可拖拽区域
            val rectF = RectF()
            rectF.set(0f, topHeight.toFloat(), resources.displayMetrics.widthPixels.toFloat(), rootHeight.toFloat())
            gestureLayout.setInRange(rectF)

            lp.height = dialogHeight

            // Half-strength dimming of the content behind the transparent, bottom-anchored sheet.
            lp.dimAmount = 0.5f
            it.attributes = lp
        }
    }

    /**
     * 取消连线
     */
    override fun notifyCancelChatting() {
        // Cancelling only closes the sheet; any further cleanup is left to the presenter.
        dismiss()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun setJoinButtonAvailable(remainingSeconds: Int) {
    }

    override fun setJoinButtonUnAvailable() {
    }
}

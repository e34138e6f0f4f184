/*
 * Shows a sign-in result dialog with the consecutive day count, the warmth points earned and the
 * progress toward a gift. `initViews` relies on `initArgs` having run first: `initArgs` takes an
 * `Options` object from the "data" argument and copies its `continuous_day`. `initViews` finds the
 * views and passes that day to `updateProgress`. `updateProgress` sets both progress views and
 * builds the two coloured text lines from `Options`. The task button opens the task web page
 * through `MineService` and then closes the dialog.
 */
package com.velviria.feelsowarm.user.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.core.bean.Options
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpanUtils
import com.velviria.feelsowarm.base.view.BaseGuideDialog
import com.velviria.feelsowarm.base.view.SignInProgressView
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.user.R

import oms.mmc.util.DensityUtils

/**
 * 签到弹框
 */
class SignInDialog : BaseGuideDialog() {
    private var progressTop : SignInProgressView? = null
    private var progressBottom: SignInProgressView? = null
    private var dayText : TextView? = null
    private var tipsText : TextView? = null
    private var giftImage : ImageView? = null
    private var options: Options? = null
    /**
     * Stays 0 when `Options` has no `continuous_day`.
     */
    private var continuousDay = 0

    override fun initArgs(args: Bundle?) {
        options = args?.getSerializable("data") as Options
        options?.continuous_day?.let {
            continuousDay = it
        }
    }

    override fun getLayoutId(): Int = R.layout.user_dialog_sign_in

    override fun initViews(view: View) {
        progressTop = view.findViewById(R.id.vSignInContentProgressTop)
        progressBottom = view.findViewById(R.id.vSignInContentProgressBottom)
        dayText = view.findViewById(R.id.vSignInTopDay)
        tipsText = view.findViewById(R.id.vSignInTipsBottom)
        giftImage = view.findViewById(R.id.vSignInGiveGift)
        view.findViewById<View>(R.id.vSignInTaskBtn)!!.setOnClickListener {
            // When the fragment has no activity, the tap does nothing, and the dialog is not
            // dismissed either.
            activity?.let { activity ->
                ServiceRouter.getService(MineService::class.java).goWebViewActivity(
                    activity,
                    "",
                    HttpApi.getMyTaskUrl()
                )
                dismiss()
            }
        }
        updateProgress(continuousDay)
    }

    /**
     * Fixes the window at 260dp wide with wrapped height over a transparent background, and uses
     * the guide-dialog animation.
     */
    override fun setBackgroundAttrs() {
        val dialog = dialog
        dialog.window?.let {
            it.setWindowAnimations(com.velviria.plat.base.R.style.GuideDialogAnimation)
            val attr = it.attributes
            attr.width = DensityUtils.dp2px(ApplicationHolder.getContext(), 260f)
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.attributes = attr
        }

    }

    /**
     * The day drives the today index of both progress views and the number in the first line;
     * every other value comes from `options`, so when `options` is null only the progress views
     * change.
     */
    private fun updateProgress(day : Int){
        progressTop?.setTodayIndex(day)
        progressBottom?.setTodayIndex(day)
        options?.let {
            ImageLoadUtils.load(giftImage, it.gift_url)
            // An `is_award_gift` of 1 selects the image, and that selected state then decides
            // which tip line is built below.
            giftImage?.isSelected  = it.is_award_gift == 1
            val giftName = it.gift_name
            val redColor = ColorUtils.getColor(R.color.base_important_text)
            val appColor = ColorUtils.getColor(R.color.base_app_color)
            // Each colour applies to the text appended just before it. For example, day 3 with
            // `award_warm` 10 reads "登录签到第3天，获得10暖心值" with 3 and 10 in the highlight colour.
            dayText?.text = SpanUtils().append("登录签到第").append(day.toString()).setForegroundColor(redColor).append("天，获得").append(it.award_warm.toString()).setForegroundColor(redColor).append("暖心值").create()
            // Unawarded example: `remain_day` 2 and gift name X give "还差2天即可获得X座驾哦~" with only "2"
            // coloured. Once awarded, the whole sentence about the backpack is drawn in the app
            // colour.
            tipsText?.text = if (giftImage?.isSelected == true) SpanUtils().append("$giftName" + "已发放到你的背包，请查收!").setForegroundColor(appColor).create() else SpanUtils().append("还差")
                .append(it.remain_day.toString())
                .setForegroundColor(appColor).append("天即可获得${giftName}座驾哦~").create()
        }
    }

}

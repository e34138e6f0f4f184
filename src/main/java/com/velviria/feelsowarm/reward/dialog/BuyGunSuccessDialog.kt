/*
 * Shows a fixed-width confirmation dialog after a weapon purchase, telling the user how many days
 * of validity were added. The day count comes from the "duration" int in the fragment arguments
 * and is formatted into the tips text during initViews. The OK button reports true to the optional
 * callback and then closes the dialog.
 */
package com.velviria.feelsowarm.reward.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.BaseDialogFragment
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.reward.R
import oms.mmc.util.DensityUtils

/**
 * Des: 购买武器成功弹框
 */
class BuyGunSuccessDialog : BaseDialogFragment() {

    private var tipsView: TextView? = null
    private var callback: BaseCallBack<Boolean>? = null

    override fun getLayoutId(): Int {
        return R.layout.reward_dialog_buy_gun_success
    }

    override fun setBackgroundAttrs() {
        dialog.window?.apply {
            setWindowAnimations(com.velviria.plat.base.R.style.GuideDialogAnimation)
            val params = attributes.apply {
                // 260dp is converted to pixels with the application context, and the height
                // follows the content.
                width = DensityUtils.dipToPx(ApplicationHolder.getContext(), 260f)
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            // A colour of 0 is fully transparent, so only the layout's own background shows.
            setBackgroundDrawable(ColorDrawable(0))
            attributes = params
        }
    }

    override fun autoHide(): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(view: View?) {
        view?.run {
            view.findViewById<View>(R.id.vBuySuccessOk).setOnClickListener {
                callback?.call(true)
                dismiss()
            }
            tipsView = view.findViewById(R.id.vBuyGunSuccessTips)
            arguments?.run {
                // Bundle.getInt yields 0 when the key is absent, which gives "+0天".
                setDurationTips(getInt("duration"))
            }

        }
    }

    private fun setDurationTips(duration: Int) {
        tipsView?.run {
            // A duration of 7 produces "道具有效期+7天，快去发射道具吧！"; nothing is set if tipsView was not
            // found.
            this.text = String.format("道具有效期+%1\$d天，快去发射道具吧！", duration)
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Builds a centred, 280dp-wide dialog that tells the user how many coins entering a paid room
 * costs and shows that amount in colour. The init block fills the content, sizes the window and
 * allows dismissal by an outside touch. Tapping confirm passes the coin count to whichever
 * listener is set at that moment.
 */
package com.velviria.feelsowarm.listen_component

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import oms.mmc.util.DensityUtils

/**
 * 描述：付费房间提示弹框
 */
class LivePaidTipsDialog(context: Context, private val coins: Int) : Dialog(context, R.style.baseCustomDialog) {

    var onEnterBtnClickListener: OnEnterBtnClickListener? = null

    init {
        initView()
        configureWindow()
        setCanceledOnTouchOutside(true)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        setContentView(R.layout.live_paid_tips_dialog)
        // For example, coins = 50 gives a message with "50N币" inserted after the fixed prefix.
        val content = "当前房间为付费房间，进房需消耗" + coins + "N币,你确定要进入吗?"
        val coinsStr = coins.toString() + "N币"
        val ssb = SpannableStringBuilder(content)
        val foregroundSpan = ForegroundColorSpan(Color.parseColor("#FE4278"))
        // The fixed prefix holds 15 characters and no digits, so the first match is the inserted
        // amount. With coins = 50 the span covers indices 15 to 19.
        val startIndex = content.indexOf(coinsStr)
        val endIndex = startIndex + coinsStr.length
        ssb.setSpan(foregroundSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvDesc = findViewById<TextView>(R.id.tvDesc)
        tvDesc.text = ssb
        val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        tvConfirm.setOnClickListener {
            // The listener is read at click time, so it can be assigned after construction. If it
            // is null, the tap does nothing.
            onEnterBtnClickListener?.onEnterBtnClick(coins)
        }
    }

    private fun configureWindow() {
        // Sizing is impossible without a window, so the constructor throws instead.
        val window = window ?: throw NullPointerException()
        val lp = window.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // 280dp is converted to pixels for the current screen density.
        lp.width = DensityUtils.dp2px(context, 280.0f)
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        // The transparent background leaves only the layout's own background visible.
        window.setBackgroundDrawableResource(R.color.oms_mmc_transparent)
    }

    /**
     * As a fun interface it can be given as a Kotlin lambda.
     */
    fun interface OnEnterBtnClickListener {
        fun onEnterBtnClick(coins: Int)
    }

}

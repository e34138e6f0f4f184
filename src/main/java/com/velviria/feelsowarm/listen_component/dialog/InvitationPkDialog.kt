/*
 * Shows a mic-link PK invitation with accept and refuse buttons, which pass true or false to the
 * callback and then close the dialog. The title counts down from 60 seconds and the dialog closes
 * itself after that. The countdown runs on a main-looper Handler that reposts itself every second.
 * dismiss and onDestroyView both clear its pending messages so no tick runs after the dialog is
 * gone.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.BaseDialogFragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.SpanUtils
import com.velviria.feelsowarm.listen_component.R

class InvitationPkDialog :BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.listen_dialog_invitation_pk
    }
    private var callBack: BaseCallBack<Boolean>?=null
    private var titleView:TextView?=null
    /**
     * The first tick lowers 61 to 60 and shows "60s". After "0s" is shown, the next tick
     * dismisses, which is about 61.6 seconds after initViews.
     */
    private var countdown=61
    /**
     * Returns this so it can be chained after construction. If no callback is set, the buttons
     * only dismiss.
     */
    fun setCallBack(mCallBack: BaseCallBack<Boolean>):InvitationPkDialog{
        this.callBack=mCallBack
        return this
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(view: View?) {
        if (view == null) return
        view.findViewById<View>(R.id.vInvitationPkOk).setOnClickListener {
            callBack?.call(true)
            dismiss()
        }
        view.findViewById<View>(R.id.vInvitationPkRef).setOnClickListener {
            callBack?.call(false)
            dismiss()
        }
        titleView= view.findViewById(R.id.vInvitationPkTitle)
        arguments?.let {
            // The avatar is read with the untyped Bundle get. A missing userName becomes an empty
            // string before the fixed invitation text.
            ImageLoadUtils.loadUserCircle(view.findViewById<ImageView>(R.id.vInvitationPkAvatar),it["avatar"])
            view.findViewById<TextView>(R.id.vInvitationPkTips).text=
                    SpanUtils()
                            .append(it.getString("userName") ?: "")
                            .setForegroundColor(ColorUtils.getColor(R.color.base_app_color))
                            .append("邀请你一起进行连麦PK，是否接受邀请？").create()!!

        }
        // The first tick runs after 600 ms, and later ticks come every 1000 ms.
        countdownHandler.sendEmptyMessageDelayed(1,600)
    }
    // Counts the title down once a second and dismisses the dialog when it reaches zero
    @SuppressLint("HandlerLeak")
    private val countdownHandler: Handler=object :Handler(Looper.getMainLooper()){
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message?) {
            // At zero the handler dismisses and does not post again, which ends the loop.
            if (countdown==0){
                dismiss()
            }else{
                countdown--
                titleView?.text=
                        SpanUtils()
                                .append("连麦PK邀请(")
                                .append("${countdown}s")
                                .setForegroundColor(ColorUtils.getColor(R.color.base_app_color))
                                .append(")").create()!!
                sendEmptyMessageDelayed(1,1000)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Clears ticks that are still pending so a posted message cannot call dismiss or update
        // the title later.
        countdownHandler.removeCallbacksAndMessages(null)
    }

    override fun autoHide(): Boolean {
        return false
    }

    override fun onDestroyView() {
        // Also stops the countdown when the view is destroyed without going through dismiss.
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}

/*
 * Shows a popup telling the user that the named person is busy. One button opens the page from
 * HttpApi.getCompanyOrderUrl() through MineService and closes the popup; the other only closes it.
 * newInstance stores the conversation id and display name in the fragment arguments under "data"
 * and "data1", and initArgs reads them back into the two fields. initViews builds the message text
 * from displayName. setBackgroundAttrs styles the window with a 260 dp width, wrapped height, a
 * transparent background and the GuideDialogAnimation style.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.view.View
import android.view.WindowManager
import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.service.mine.MineService
import kotlinx.android.synthetic.main.listen_component_accompany_busy.*
import oms.mmc.util.DensityUtils

/**
 * 对方忙碌中弹窗
 */
class AccompanyInvitationBusyDialog : BaseDialogFragment(false) {
    private var conversationId: String? = null
    private var displayName: String? = null

    override fun initArgs(args: Bundle?) {
        // A null Bundle leaves both fields null.
        args?.let {
            conversationId = it.getString("data")
            displayName = it.getString("data1")
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.listen_component_accompany_busy
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(view: View?) {
        vAccompanyBusyText.run {
            // If displayName is null, the string template prints the literal text null in front of
            // the busy message.
            text = "${displayName}忙碌中喔~你可以通过订单发起邀请或私信约定陪聊时间"
        }

        vAccompanyBusyGo.setOnClickListener {
            // The second argument is passed as an empty string, and the dialog is dismissed after
            // the page is requested.
            ServiceRouter.getService(MineService::class.java)
                    .goWebViewActivity(activity, "", HttpApi.getCompanyOrderUrl())
            dismiss()
        }
        vAccompanyBusyCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun setBackgroundAttrs() {
        val window = dialog.window
        // Nothing is styled when the dialog has no window. Edits to lp take effect only once they
        // are assigned back to window.attributes below.
        if (window != null) {
            window.setWindowAnimations(R.style.GuideDialogAnimation)
            val lp: WindowManager.LayoutParams = window.attributes
            lp.width = DensityUtils.dpToPx(ApplicationHolder.getContext(), 260.0F) // 设置宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT // 设置高度
            // The transparent background removes the default dialog frame, so only the layout's
            // own drawing is visible.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.attributes = lp
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        /**
         * Building through this factory puts both values in the fragment arguments, which survive
         * fragment re-creation, whereas constructor parameters would not.
         */
        fun newInstance(conversationId: String, name: String): AccompanyInvitationBusyDialog {
            val args = Bundle().apply {
                // These keys must match the ones read in initArgs.
                putString("data", conversationId)
                putString("data1", name)
            }
            val fragment = AccompanyInvitationBusyDialog()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows a centered dialog reporting that a gifted decoration was activated, built from a
 * DecorateActiveModel that newInstance stores in the arguments under "data". onStart sizes and
 * dims the window and then calls initViews. initViews copies the model's fields into properties,
 * loads the images, builds the HTML title and uses the official flag to choose which buttons to
 * show. onClick later reads those properties: the send-message button opens an inner letter to the
 * gifting user through MsgCenterService, and all three buttons dismiss the dialog. Arguments must
 * be set before the dialog starts, and initViews must run before any click, because it fills the
 * fields that onClick reads.
 */
package com.velviria.feelsowarm.mine.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.model.DecorateActiveModel
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker

/**
 * 装扮激活成功弹框
 */
class DecorateActivationSuccessDialog : BaseDialogFragment(),
    View.OnClickListener {
    /**
     * Layout handed to BaseDialogFragment; every view id looked up in initViews and onClick must
     * exist in it, or the casts fail.
     */
    override fun getLayoutId(): Int {
        return R.layout.mine_activation_success_dialog
    }

    /**
     * Filled only by initViews from the model and read by onClick to open the letter screen; they
     * stay null until initViews runs.
     */
    private var avatar: String? = null
    private var iconUrl: String? = null
    private var wfId: String? = null
    private var userName: String? = null
    /**
     * Only 0 and 1 are handled in initViews; any other value leaves the buttons as the layout
     * declares them.
     */
    private var official: Int = 0

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // The dialog and its window are asserted non-null, so this relies on onStart running after
        // the dialog exists.
        val window = dialog!!.window!!

        val params = window.attributes
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawable(ColorDrawable(ColorUtils.getColor(com.velviria.plat.base.R.color.base_transparent_80_black)))
        window.attributes = params
        val decorView = window.decorView
        // Because initViews runs from onStart, it runs again each time the dialog restarts,
        // re-reading the arguments and reassigning texts and listeners; the passed view is ignored
        // and lookups use requireView().
        initViews(decorView)

    }

    override fun initViews(view: View?) {
        val bundle: Bundle = arguments!!
        // Throws if the arguments were not set through newInstance or if "data" holds another
        // type.
        val model = bundle.getSerializable("data") as DecorateActiveModel

        avatar = model.avatar
        iconUrl = model.iconUrl
        wfId = model.wfId
        userName = model.userName
        official = model.official

        ImageLoadUtils.load(
            requireView().findViewById<View>(R.id.vMineActivationImage) as ImageView,
            iconUrl
        )
        ImageLoadUtils.loadRounded(
            requireView().findViewById<View>(R.id.mineActivationGiveUserImg) as RoundedImageView,
            avatar, 20
        )
        // For example, userName "A" and name "B" give A in #333333 followed by ' 赠送的"B"' in
        // #666666, rendered through Html.fromHtml below.
        val str =
            "<font color=\"#333333\">" + model.userName + "</font><font color=\"#666666\"> 赠送的\"" + model.name + "\"</font>"
        // Only the heading depends on the message; the message text is still assigned even when it
        // is null or empty.
        if (model.message.isNullOrEmpty()) {
            (requireView().findViewById<View>(R.id.vMineActivationLeaveTitle) as TextView)
                .visibility = View.GONE
        } else {
            (requireView().findViewById<View>(R.id.vMineActivationLeaveTitle) as TextView)
                .visibility = View.VISIBLE
        }

        (requireView().findViewById<View>(R.id.vMineActivationLeaveMessage) as TextView)
            .text = model.message
        // With official 0, send-message and close are shown and back keeps its layout visibility;
        // with 1, only back is shown.
        when (official) {

            0 -> {
                (requireView().findViewById<View>(R.id.vMineActivationSendMessage) as Button).visibility =
                    View.VISIBLE
                (requireView().findViewById<View>(R.id.vMineActivationClose) as TextView).visibility =
                    View.VISIBLE
            }
            1 -> {
                (requireView().findViewById<View>(R.id.vMineActivationBack) as Button).visibility =
                    View.VISIBLE
                (requireView().findViewById<View>(R.id.vMineActivationSendMessage) as Button).visibility =
                    View.GONE
                (requireView().findViewById<View>(R.id.vMineActivationClose) as TextView).visibility =
                    View.GONE
            }
        }
        (requireView().findViewById<View>(R.id.vMineActivationTitle) as TextView)
            .text = Html.fromHtml(str)

        (requireView().findViewById<View>(R.id.vMineActivationSendMessage)
                as Button).setOnClickListener(this)

        (requireView().findViewById<View>(R.id.vMineActivationBack) as Button).setOnClickListener(this)
        (requireView().findViewById<View>(R.id.vMineActivationClose) as TextView).setOnClickListener(this)
    }

    /**
     * The click is reported to AutoDataTracker before any branch runs.
     */
    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewOnClick(v)
        // Views are matched by identity against this dialog's root; a null v throws here.
        if (v!! === requireView().findViewById<View>(R.id.vMineActivationSendMessage)) {
            // The service is resolved by its simple class name; if Router returns null, the
            // non-null cast throws.
            val msgCenterService = Router.getInstance()
                .getService(MsgCenterService::class.java.simpleName) as MsgCenterService
            // All four values are asserted non-null, so the model must have supplied avatar, user
            // name and wfId.
            msgCenterService.goInnerLetterActivity(
                activity!!,
                userName!!, wfId!!, avatar!!
            )
            dismiss()
        } else if (v === requireView().findViewById<View>(R.id.vMineActivationClose)) {
            dismiss()
        } else if (v === requireView().findViewById<View>(R.id.vMineActivationBack)) {
            dismiss()
        }
    }

    override fun autoHide(): Boolean {
        return false
    }

    companion object {

        /**
         * The model must be stored under the same "data" key that initViews reads.
         */
        fun newInstance(model: DecorateActiveModel): DecorateActivationSuccessDialog {
            val bundle = Bundle()
            bundle.putSerializable("data", model)
            val fra = DecorateActivationSuccessDialog()
            fra.arguments = bundle;
            return fra;
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

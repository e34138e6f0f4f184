/*
 * Shows a full-screen dialog after a decoration has been given, with an image and two buttons.
 * newInstance stores the image URL, target id and recipient name in the arguments, and onStart
 * sizes the window before calling initViews, which reads them back. "Send message" opens the
 * inner-letter screen through MsgCenterService with those three values. Both buttons dismiss the
 * dialog and finish the host activity.
 */
package com.velviria.feelsowarm.mine.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker

class DecorateGiveSuccessDialog : BaseDialogFragment(), View.OnClickListener {

    private var imageUrl: String? = null
    private var targetId: String? = null
    private var toUserName: String? = null

    companion object {

        /**
         * Arguments are stored under "data" (image URL), "data1" (target id) and "data2"
         * (recipient name). initViews reads them with !!, so a dialog built without this factory
         * throws when it starts.
         */
        fun newInstance(data: String, id: String, mToUserName: String): DecorateGiveSuccessDialog {
            val args = Bundle()
            args.putString("data", data)
            args.putString("data1", id)
            args.putString("data2", mToUserName)
            val fragment = DecorateGiveSuccessDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_give_decorate_dialog_layout
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the window attributes and click listeners are set again each
        // time the dialog returns to the foreground.
        dialog!!.window!!.let {
            val params = it.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            it.setBackgroundDrawable(ColorDrawable(ColorUtils.getColor(com.velviria.plat.base.R.color.base_transparent_80_black)))
            it.attributes = params

            initViews(it.decorView)
        }
    }

    override fun initViews(view: View?) {
        imageUrl = arguments!!.getString("data")
        targetId = arguments!!.getString("data1")
        toUserName = arguments!!.getString("data2")

        requireView().findViewById<RoundedImageView>(R.id.vMineGiveImage).apply {
            // A null "data" argument throws here because of the !! assertion.
            ImageLoadUtils.loadUserCircle(this, imageUrl!!)
        }

        requireView().findViewById<Button>(R.id.vMineSendMessage).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vMineGiveClose).setOnClickListener(this)
    }

    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewOnClick(v)
        // The click is matched by comparing the view with the one found by id. If the fragment's
        // view is already gone, neither branch matches and only the tracking call runs.
        if (v!! == view?.findViewById<Button>(R.id.vMineSendMessage)) {
            val msgCenterService = Router.getInstance().getService(MsgCenterService::class.java.simpleName) as MsgCenterService
            // The recipient name, target id and image URL are passed through unchanged. Any of
            // them being null throws before navigation.
            msgCenterService.goInnerLetterActivity(activity!!, toUserName!!, targetId!!, imageUrl!!)
            dismiss()
            activity!!.finish()
        } else if (v == view?.findViewById<TextView>(R.id.vMineGiveClose)) {
            // Closing ends the host activity as well as the dialog, just as sending a message
            // does.
            activity!!.finish()
            dismiss()
        }
    }

    override fun autoHide(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

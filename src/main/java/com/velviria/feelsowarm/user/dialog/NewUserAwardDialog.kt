/*
 * Shows a full-screen dialog that lets a new user claim a coin award, and it cannot be cancelled.
 * The companion `show` packs the amount, a type and an object id into the arguments. `initViews`
 * reads them back and routes the id to `liveId` when the type is "live", otherwise to `contentId`.
 * Tapping the claim button sends the request through `RemoteApi`, and its subscription is kept in
 * `disposables`. On success, `onClaimSuccess` notifies the listener, clears a preference flag and
 * dismisses; `onDismiss` then disposes any request still running.
 */
package com.velviria.feelsowarm.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.velviria.feelsowarm.base.bean.AwardModel
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.api.RemoteApi
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.service.user.UserService
import com.velviria.feelsowarm.user.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * desc : 新用户发奖确认弹窗
 */
class NewUserAwardDialog : BaseDialogFragment() {
    /**
     * Read from the "data" argument with a default of 0, shown with the N币 suffix, and handed to
     * the listener after a successful claim.
     */
    private var awardNum = 0
    private var awardType = ""
    /**
     * Only one of `contentId` and `liveId` receives the "data2" id; the other keeps its
     * empty-string start value. For example, type "live" with id "42" gives `liveId` "42" and
     * `contentId` "".
     */
    private var contentId: String? = ""
    private var liveId: String? = ""
    private var itemClickListener: IOnItemClickListener? = null
    private val disposables = CompositeDisposable()

    /**
     * Returns the dialog itself, so the listener can be set while the dialog is built, as `show`
     * does.
     */
    fun setItemClickListener(mIOnItemClickListener: IOnItemClickListener): NewUserAwardDialog {
        this.itemClickListener = mIOnItemClickListener
        return this
    }

    override fun autoHide(): Boolean {
        return false
    }


    /**
     * With a transparent background and `MATCH_PARENT` in both directions, the window covers the
     * whole screen and only the layout's own drawing is visible.
     */
    override fun setBackgroundAttrs() {
        val dialog = dialog
        if (dialog != null) {
            val window: Window? = dialog.window
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.oms_mmc_transparent)
                val attr = window.attributes
                attr.gravity = Gravity.CENTER
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
                attr.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = attr
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_dialog_new_user_award_dialog
    }


    override fun initViews(view: View) {
        val tvAwardNum: TextView = view.findViewById<TextView>(R.id.listen_new_user_award_num)!!
        val data = arguments
        if (data != null) {
            // A missing amount yields 0, so the label reads "0N币".
            awardNum = data.getInt("data",0)
            tvAwardNum.text = "${awardNum}N币"
            // A missing type becomes "", which is not "live", so the id goes to `contentId`.
            awardType = data.getString("data1") ?: ""
            if (awardType == "live") {
                liveId = data.getString("data2")
            } else {
                contentId = data.getString("data2")
            }

        }
        view.findViewById<View>(R.id.listen_new_user_award_get)!!.setOnClickListener { v: View? ->
            val call = RemoteApi.claimNewUserAward(awardType, liveId, contentId)
            // `doOnSubscribe` adds the disposable to the composite before the request runs, so
            // dismissing the dialog while the request is in flight disposes it.
            call.doOnSubscribe { o: Disposable -> disposables.add(o) }
                .subscribe(object : ResultObserver<AwardModel>() {
                    override fun onNext(awardModel: AwardModel) {
                        onClaimSuccess()
                    }

                    // The request shows its own error; the dialog stays open and nothing is
                    // reported as awarded.
                    public override fun onError(errCode: Int, code: Int, message: String?) {
                    }
                })
            // The user is marked as no longer newly registered as soon as the request is started,
            // whatever the response turns out to be.
            val service = ServiceRouter.getService(UserService::class.java) as UserService
            val userInfo = service.userInfo
            userInfo?.setNotNewRegister()
        }
        view.findViewById<View>(R.id.listen_new_user_award_close)!!.setOnClickListener { v: View? -> dismiss() }
    }

    private fun onClaimSuccess() {
        ToastUtils.getInstance().show(R.string.get_success)

        // The listener receives a null view, the code 10040, this fragment's tag (the class simple
        // name given in `show`) and the awarded amount.
        itemClickListener?.onItemClick(null, 10040, tag, awardNum)
        // This flag is cleared only once the claim has succeeded.
        SpUtils.putBoolean("checkNewUserAward", false)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // `clear` disposes every collected subscription and leaves the composite usable if the
        // dialog is shown again.
        disposables.clear()
    }

    companion object {
        /**
         * With `isCancelable` false, back presses and outside taps do not close the dialog; in
         * this class only the close button or a successful claim dismisses it.
         */
        fun show(activity: FragmentActivity, awardNum: Int, type: String, objId: String, itemClickListener: IOnItemClickListener) {
            val ft = activity.supportFragmentManager.beginTransaction()
            val fragment: NewUserAwardDialog = NewUserAwardDialog()
                .setItemClickListener(itemClickListener)
            val data = Bundle()
            data.putInt("data", awardNum)
            data.putString("data1", type)
            data.putString("data2", objId)
            fragment.arguments = data
            fragment.isCancelable = false
            fragment.show(ft, NewUserAwardDialog::class.java.simpleName)
        }
    }
}

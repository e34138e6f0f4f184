/*
 * Loads one given decoration by the int id from newInstance and shows the giver's avatar, the
 * decoration icon, an optional message and a button whose label depends on activation state.
 * Tapping the button sends an activation request for the activeId that came with the detail. A
 * result opens DecorateActivationSuccessDialog, and completion posts ActiveDecorateModel and
 * dismisses. Each MineApi callback is adapted into an RxJava Observable, and both subscriptions go
 * into one CompositeDisposable that is cleared in onDestroy. Because activeId is filled only when
 * the detail arrives, a tap before then sends 0.
 */
package com.velviria.feelsowarm.mine.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lzy.okgo.model.Response
import com.velviria.feelsowarm.base.bean.ActiveDecorateModel
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.http.GsonCallback
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.api.MineApi
import com.velviria.feelsowarm.mine.model.DecorateActiveModel
import com.velviria.feelsowarm.mine.model.DecorateBuyDetailRecordModel
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

//是否进行激活弹窗
class DecorateWhetherToActiveDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * These fields are filled by bindDetail and read later in onClick. activeId stays 0 until a
     * detail has loaded.
     */
    private var avatar: String? = null
    private var iconUrl: String? = null
    private var wfId: String? = null
    private var userName: String? = null
    private var official: Int = 0
    private var activeId: Int = 0

    companion object {
        private val TAG = javaClass.simpleName
        fun newInstance(id: Int): DecorateWhetherToActiveDialog {
            val args = Bundle()
            args.putInt("data", id)

            val fragment = DecorateWhetherToActiveDialog()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Holds the detail-load and activation subscriptions. clear() disposes them and still leaves
     * the container usable.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun getLayoutId(): Int {
        return R.layout.mine_whether_to_active_dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.let {
            val params = it.attributes
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            it.setBackgroundDrawable(ColorDrawable(ColorUtils.getColor(com.velviria.plat.base.R.color.base_transparent_80_black)))
            it.attributes = params

            initViews(it.decorView)
        }
    }

    override fun initViews(view: View?) {
        // A missing bundle or key yields 0. For example, newInstance(42) requests detail 42.
        val wifienceId = arguments?.getInt("data") ?: 0

        // The request runs on the io scheduler, and the result arrives on the main thread so
        // bindDetail can touch views. A failure is swallowed, leaving the layout's defaults on
        // screen.
        val d = requestBuyDecorateDetail(wifienceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(Consumer<DecorateBuyDetailRecordModel>{
                    bindDetail(it)
                }, ErrorIgnoringConsumer())
        d.addTo(disposables)


        requireView().findViewById<Button>(R.id.vMineWhetherSendMessage).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vMineWhetherClose).setOnClickListener(this)
    }

    /**
     * Copies the detail into fields for the click handler, loads both images and fills the texts.
     */
    private fun bindDetail(detail: DecorateBuyDetailRecordModel) {
        avatar = detail.avatar
        iconUrl = detail.iconUrl
        wfId = detail.wfId
        userName = detail.userName
        official = detail.official
        activeId = detail.activeId
        ImageLoadUtils.load(requireView().findViewById<ImageView>(R.id.vMineWhetherImage), iconUrl)
        ImageLoadUtils.loadRounded(requireView().findViewById<RoundedImageView>(R.id.vMineWhetherGiveUserImg), avatar, 20)
        // userName and the decoration name are wrapped in colored font tags and rendered at the
        // end with Html.fromHtml. A null userName prints as "null" through the string template.
        val gxTitle = "<font color=\"#333333\">${userName}</font><font color=\"#666666\"> 赠送的\"${detail.name}\"</font>"
        // The message label shows only when the message is non-empty.
        if (detail.message.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.vMineWhetherLeaveTitle).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.vMineWhetherLeaveTitle).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.vMineWhetherLeaveMessage).text = detail.message
        //0：未激活、1：已激活
        when (detail.active) {
            0 -> {
                requireView().findViewById<Button>(R.id.vMineWhetherSendMessage).text = "激活"
                requireView().findViewById<TextView>(R.id.vMineWhetherClose).visibility = View.VISIBLE
            }
            1 -> {
                requireView().findViewById<Button>(R.id.vMineWhetherSendMessage).text = "已激活"
                requireView().findViewById<TextView>(R.id.vMineWhetherClose).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.vMineWhetherClose).visibility = View.GONE
            }
            else -> {}
        }
        requireView().findViewById<TextView>(R.id.vMineWhetherTitle).text = Html.fromHtml(gxTitle)
    }

    @AutoDataInstrumented
    override fun onClick(v: View) {
        AutoDataTracker.trackViewOnClick(v)
        // The button keeps its listener in the activated state too, so a tap there still sends the
        // request.
        if (v == view?.findViewById<Button>(R.id.vMineWhetherSendMessage)) {

            val d = requestToActive(activeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .cache()
                    .subscribe(Consumer<DecorateActiveModel>{
                        it?.let {
                            // The success dialog is shown on the host activity's fragment manager,
                            // tagged with its class's simple name.
                            val decorateActivationSuccessDialog = DecorateActivationSuccessDialog.newInstance(it)
                            decorateActivationSuccessDialog.show(activity!!.supportFragmentManager,
                                    decorateActivationSuccessDialog.javaClass.simpleName)
                        }
                    }, ActivateErrorConsumer(), Action {
                        // This runs only on completion, not on error, so a failed activation
                        // leaves this dialog open and posts no event.
                        EventBusUtils.post(ActiveDecorateModel())
                        dismiss()
                    })
            d.addTo(disposables)

        } else if (v == view?.findViewById<TextView>(R.id.vMineWhetherClose)) {
            dismiss()
        }
    }

    /**
     * Passing this as the error handler keeps a failed load from reaching RxJava's global error
     * handler.
     */
    class ErrorIgnoringConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // load failures are ignored
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }


    private fun requestBuyDecorateDetail(wfId: Int): Observable<DecorateBuyDetailRecordModel> {
        // Each subscription issues a new API call, tagged with the fragment's tag. The callback
        // drives the observer directly.
        return Observable.unsafeCreate(ObservableSource<DecorateBuyDetailRecordModel> { observer ->
            MineApi.requestDecorateDetail(tag, wfId, BuyDetailCallback(observer))
        })
    }

    /**
     * Parsed data becomes onNext followed by onComplete. Null data or a request error ends the
     * stream with onError.
     */
    private class BuyDetailCallback(private val observer: Observer<in DecorateBuyDetailRecordModel>) : GsonCallback<DecorateBuyDetailRecordModel>() {
        override fun handleData(data: DecorateBuyDetailRecordModel?) {
            // Null parsed data is reported through onError.
            if (data == null) {
                observer.onError(Throwable("requestBuyDecorateDetail onFailed!  "))
                return
            }
            observer.onNext(data)
            observer.onComplete()

        }

        override fun onError(response: Response<DecorateBuyDetailRecordModel>?) {
            // The base handling runs first, then the observer is failed with a fixed message.
            super.onError(response)
            observer.onError(Throwable("requestBuyDecorateDetail onFailed!  "))
        }
    }


    private fun requestToActive(id: Int): Observable<DecorateActiveModel> {
        return Observable.unsafeCreate(ObservableSource<DecorateActiveModel> { observer ->
            MineApi.requestActiveDecorate(tag, id, ActiveCallback(observer))
        })
    }

    /**
     * Null data still completes without emitting. For example, an empty activation reply shows no
     * success dialog, yet the event is posted and this dialog dismisses.
     */
    private class ActiveCallback(private val observer: Observer<in DecorateActiveModel>) : GsonCallback<DecorateActiveModel>() {
        override fun handleData(data: DecorateActiveModel?) {
            if (data != null) observer.onNext(data)
            observer.onComplete()

        }

        override fun onError(response: Response<DecorateActiveModel>?) {
            super.onError(response)
            observer.onError(Throwable("requestToActive onFailed!  "))
        }
    }

    /**
     * With errors consumed here, a failed activation only leaves the dialog on screen.
     */
    class ActivateErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // activation failures are ignored
        }
    }

    override fun autoHide(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

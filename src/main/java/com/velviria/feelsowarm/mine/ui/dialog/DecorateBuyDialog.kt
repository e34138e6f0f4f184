/*
 * Asks the user to confirm buying a decoration item priced in N币, using arguments stored under the
 * keys "data" through "data5". onStart sizes the window and calls initViews, which reads the
 * arguments, fills the views, starts an asynchronous balance fetch and wires the buttons. On
 * confirm, the price is compared with the fetched balance. If the balance is short, a BuyGunDialog
 * opens, and its item click reaches onItemClick, which routes to recharge. Otherwise decorateType
 * chooses one of two purchase requests, and each one opens MineDecorateActivity and dismisses the
 * dialog. balance stays 0 until the fetch returns, so a confirm pressed earlier treats any
 * positive price as unaffordable.
 */
package com.velviria.feelsowarm.mine.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.luojilab.component.componentlib.router.Router
import com.lzy.okgo.model.Response
import com.velviria.feelsowarm.base.bean.NcoinData
import com.velviria.feelsowarm.base.bean.UserInfoSyncModel
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.http.GsonCallback
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.BuyGunDialog
import com.velviria.feelsowarm.mine.R as MineR
import com.velviria.feelsowarm.mine.activity.MineDecorateActivity
import com.velviria.feelsowarm.mine.api.MineApi
import com.velviria.feelsowarm.mine.decoration.DecorateOrderRequest
import com.velviria.feelsowarm.service.ncoin.NcoinService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import com.velviria.plat.base.R
import oms.mmc.pay.OrderAsync

/**
 * 购买弹框
 */
class DecorateBuyDialog : BaseDialogFragment(), IOnItemClickListener {


    /**
     * Purchase parameters filled from the arguments in initViews; without arguments they keep
     * these defaults.
     */
    private var price: Int = 0
    private var itemId: Int = 0
    private var itemName: String? = null
    private var imageUrl: String? = null
    private var decorateKey: String? = null
    private var decorateType: Int = 0
    /**
     * Written only by the loadBalance callback.
     */
    private var balance: Int = 0//账户余额

    companion object {
        /**
         * Inside the companion object, javaClass is the companion's own class, so TAG holds that
         * class's simple name; it is used as the request tag for buyDecorate.
         */
        private val TAG: String = javaClass.simpleName
        fun getTag(): String {
            return TAG
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog!!.window

        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER

        // R here is the imported platform base R, while module resources use the MineR alias.
        window.setBackgroundDrawable(ColorDrawable(ColorUtils.getColor(R.color.base_transparent_80_black)))
        window.attributes = params
        val decorView = window.decorView
        // Each restart re-runs initViews, which re-reads the arguments, refetches the balance and
        // replaces the listeners.
        initViews(decorView)

    }

    override fun getLayoutId(): Int {
        return MineR.layout.mine_buy_decorate_dialog_layout
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(view: View) {
        if (arguments != null) {
            // Key mapping: data = price, data1 = item id, data2 = name, data3 = image URL, data4 =
            // decorate key, data5 = type.
            price = arguments!!.getInt("data")
            itemId = arguments!!.getInt("data1")
            itemName = arguments!!.getString("data2")
            imageUrl = arguments!!.getString("data3")
            decorateKey = arguments!!.getString("data4")
            decorateType = arguments!!.getInt("data5")
        }
        // For example, a price of 30 shows "30N币".
        requireView().findViewById<TextView>(MineR.id.vMineBuyPrice)?.text =
            price.toString() + "N币"
        ImageLoadUtils.load(
            requireView().findViewById<ImageView>(MineR.id.vMineBuyImage),
            imageUrl
        )

        requireView().findViewById<TextView>(MineR.id.vMineBuyName).text = itemName

        // Type 1 is titled "头饰" and every other value "座驾".
        val title = if (decorateType == 1) {
            "头饰"
        } else {
            "座驾"
        }
        requireView().findViewById<TextView>(MineR.id.vMineBuyTitle)?.text = "是否购买该${title}？"
        // Returns before the balance arrives; the confirm handler reads whatever balance holds
        // when clicked.
        loadBalance()
        val textView = requireView().findViewById<Button>(MineR.id.vMineBuyEnter)
        textView?.setOnClickListener(object : View.OnClickListener {
            @AutoDataInstrumented
            override fun onClick(v: View?) {
                AutoDataTracker.trackViewOnClick(v)
                //是否余额充足
                val isSufficient = price <= balance
                //充值
                if (isSufficient == false) {
                    // Reached when price > balance, e.g. price 50 against balance 30; the dialog
                    // itself is the listener, so its onItemClick handles the choice.
                    val dialog = BuyGunDialog(activity!!)
                    dialog.setListener(this@DecorateBuyDialog)
                    dialog.show()
                } else if (isSufficient == true) {
                    // Enough balance, e.g. price 30 against 30: type 0 and type 1 use different
                    // requests, and any other type does nothing.
                    if (decorateType == 0) {
                        buyWithNcoin(itemId)
                    } else if (decorateType == 1) {
                        buyWithRecharge(itemId)
                    }
                }
            }

        })

        val cancel = requireView().findViewById<TextView>(MineR.id.vMineBuyCancel)
        cancel?.setOnClickListener(object : View.OnClickListener {
            @AutoDataInstrumented
            override fun onClick(v: View?) {
                AutoDataTracker.trackViewOnClick(v)
                dismiss()
            }
        })
    }

    /**
     * 购买座驾
     */
    private fun buyWithNcoin(itemId: Int) {
        // Sends the item id with the companion's TAG and two null arguments.
        MineApi.buyDecorate(TAG, itemId, null, null,
            object : GsonCallback<HttpBaseModel>() {
                public override fun handleData(data: HttpBaseModel?) {
                    // The toast needs code 200, but the activity launch and dismiss below run for
                    // any response that reaches handleData.
                    if (data != null && data.code == 200) {
                        ToastUtils.getInstance().show(getActivity(), MineR.string.buy_success)
                    }
                    // If the fragment is detached, getActivity() is null and the navigation is
                    // skipped.
                    getActivity()?.apply {
                        val intent = Intent(getActivity(), MineDecorateActivity::class.java)
                        intent.putExtra("data", decorateKey)
                        startActivity(intent)
                    }
                    dismiss()
                }

                // After the base error handling, the dialog just closes without navigating.
                override fun onError(response: Response<HttpBaseModel>?) {
                    super.onError(response)
                    dismiss()
                }
            })
    }

    /**
     * 购买头饰
     */
    private fun buyWithRecharge(itemId: Int) {
        // The request is subscribed here, and its result arrives in onNext.
        DecorateOrderRequest
            .requestDecorationOrder(itemId, null, null)
            .subscribe(object : ResultObserver<HttpBaseModel>() {
                override fun onNext(data: HttpBaseModel) {
                    handleResult(data)
                }

                fun handleResult(data: HttpBaseModel) {
                    // startActivity is qualified with the dialog so the fragment's method is used
                    // inside this Activity-receiver block; unlike the other path, this one also
                    // passes decorateType as "data1".
                    getActivity()?.apply {
                        if (data.code == 200) {
                            ToastUtils.getInstance().show(getActivity(), MineR.string.buy_success)
                        }
                        val intent = Intent(getActivity(), MineDecorateActivity::class.java)
                        intent.putExtra("data", decorateKey)
                        intent.putExtra("data1", decorateType)
                        this@DecorateBuyDialog.startActivity(intent)
                    }
                    dismiss()
                    // Posted after every onNext, whatever the code, so subscribers can
                    // resynchronise user info.
                    EventBusUtils.post(UserInfoSyncModel())
                }

                // An error only dismisses: no toast, no navigation and no sync event.
                override fun onError(code: Int, msgCode: Int, msg: String?) {
                    dismiss()
                }

            })
    }

    /**
     * 获取n币
     */
    private fun loadBalance() {
        // The dialog's class simple name is used as the request tag.
        HttpApi.requestNcoinData(context, javaClass.simpleName, object : OrderAsync.OnDataCallBack<NcoinData> {
            override fun onCallBack(obj: NcoinData?) {
                handleBalance(obj)
            }

            fun handleBalance(data: NcoinData?) {
                if (data != null) {
                    // A null result leaves the previous balance unchanged.
                    balance = data.getRechargeCionBalance()
                }
            }
        })
    }

    /**
     * This is a member function, not a companion one, so callers need an existing instance; the
     * bundle must use the keys that initViews reads.
     */
    fun newInstance(bundle: Bundle): DecorateBuyDialog {
        val fra = DecorateBuyDialog()
        fra.arguments = bundle;
        return fra;
    }

    /**
     * Called by the BuyGunDialog opened for insufficient balance; all arguments are ignored, and
     * the recharge screen opens with the context cast to Activity before the dialog closes.
     */
    override fun onItemClick(button: View?, i: Int, obj: Any?, obj1: Any?) {
        val service =
            Router.getInstance()
                .getService(NcoinService::class.java.simpleName) as NcoinService
        service.goRechargeActivity(context as Activity?, 4)
        dismiss()
    }

    override fun autoHide(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

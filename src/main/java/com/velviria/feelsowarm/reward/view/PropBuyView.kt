/*
 * A panel for choosing and buying a prop gun with N coins. Construction inflates the layout, wires
 * the back and send buttons, and requests the gun list on an IO thread, rendering it on the main
 * thread. Rendering fills a row of options, preselects the first one and reports the remaining
 * days to the listener. Send compares the selected price with the balance given to setRemainNcoin:
 * if the balance is too low it opens BuyGunDialog, whose item clicks reach buyPropReward;
 * otherwise it requests the purchase and reports the bought duration.
 */
package com.velviria.feelsowarm.reward.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velviria.feelsowarm.base.bean.BuyGunModel
import com.velviria.feelsowarm.base.bean.BuyGunResponseModel
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.view.BuyGunDialog
import com.velviria.feelsowarm.reward.R
import com.velviria.feelsowarm.reward.http.repository.RewardRepository
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import oms.mmc.util.DensityUtils

class PropBuyView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener, IOnItemClickListener {

    /**
     * The chosen gun's id and price stay 0 until a non-empty list renders or an option is tapped.
     */
    private var selectedGunId: Int = 0
    private var selectedPrice = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.reward_buy_prop_layout, this@PropBuyView, true)
        val btnSend = findViewById<Button>(R.id.vPropBuySend)
        btnSend.setOnClickListener(this)
        findViewById<ImageView>(R.id.vBuyPropBack).setOnClickListener(this)
        loadGunData()
    }

    private var repository: RewardRepository? = null

    fun loadGunData() {
        // buyGun reuses this repository instance for the purchase request.
        repository = RewardRepository()
        repository?.requestGunList()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : ResultObserver<Any>() {
                override fun onNext(t: Any) {
                    onGunModel(t as BuyGunModel)
                }

                // Failures are ignored, so the tip text and options keep their previous content.
                override fun onError(code: Int, status: Int, msg: String?) {
                }

            })
    }

    private fun onGunModel(t: BuyGunModel) {
        renderGunModel(t)
    }

    private fun renderGunModel(t: BuyGunModel) {
        val data = t.data
        // The listener gets the raw day count; a count of zero or below shows the prompt to buy.
        listener?.getRemainDay(data.remainDay)
        if (data.remainDay > 0) {
            findViewById<TextView>(R.id.vRemainTip)?.text = "道具枪剩余${data.remainDay}天"
        } else {
            findViewById<TextView>(R.id.vRemainTip)?.text = "你当前没有道具枪，买一把吧"
        }

        // A null or empty list leaves the old options and the selection untouched.
        if (data.list.isNullOrEmpty().not()) {
            // Clearing first keeps a second load from appending duplicate options.
            findViewById<LinearLayout>(R.id.vOptionContainer).removeAllViews()
            data.list.forEachIndexed { index, gun ->
                val layout = GunOptionLayout(context)
                layout.setPrice("${gun.price}N币")
                layout.setDuration("${gun.duration}天")
                layout.setOnClickListener(View.OnClickListener { view ->
                    AutoDataTracker.trackViewOnClick(view)
                    // Each click handler captures its own gun's id and price.
                    selectedGunId = gun.id
                    selectedPrice = gun.price
                    // Deselect every option, then select the clicked one
                    for (childIndex in 0 until findViewById<LinearLayout>(R.id.vOptionContainer).childCount) {
                        val childAt = findViewById<LinearLayout>(R.id.vOptionContainer).getChildAt(childIndex)
                        (childAt as GunOptionLayout).updateSelectState(false)
                    }
                    layout.updateSelectState(true)
                })
                findViewById<LinearLayout>(R.id.vOptionContainer).addView(layout)
                // The params exist only after addView, which gives the child
                // LinearLayout.LayoutParams; each option gets 8dp of margin on both sides.
                val params = layout.layoutParams as LinearLayout.LayoutParams
                params.marginStart = DensityUtils.dip2px(context, 8f)
                params.marginEnd = DensityUtils.dip2px(context, 8f)
                // The first option is preselected so Send works without a tap: with [10N/7天,
                // 30N/30天], the selection starts at price 10.
                if (index == 0) {
                    layout.updateSelectState(true)
                    selectedGunId = gun.id
                    selectedPrice = gun.price
                }
            }
        }
    }

    /**
     * Callbacks for the host: back, remaining days after a load, purchase success, and a request
     * for more coins.
     */
    interface PropBuyLayoutListener {
        fun clickBack()
        fun getRemainDay(remainDay: Int);
        fun showBuyGunSuccess(duration: Int)
        fun buyPropReward()
    }

    private var remainCoin: Int = 0

    /**
     * buyGun compares the price against this value, which stays 0 until this is called, so any
     * positive price opens the dialog.
     */
    fun setRemainNcoin(remainCoin: Int) {
        this.remainCoin = remainCoin
        findViewById<TextView>(R.id.vPropBuyRemainPriceTv)?.text = String.format("%1\$d N币", remainCoin)
    }

    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewOnClick(v)
        if (v == findViewById<ImageView>(R.id.vBuyPropBack)) {
            listener?.clickBack()
        } else if (v == findViewById<Button>(R.id.vPropBuySend)) {
            buyGun()
        }
    }

    private var listener: PropBuyLayoutListener? = null

    private fun buyGun() {
        // With price 30 and balance 20 the dialog opens; a price of 20 with balance 20 goes on to
        // purchase.
        if (selectedPrice > remainCoin) {
            //金币不足
            context?:return
            BuyGunDialog(context).apply {
                // The dialog reports its item clicks to this view through onItemClick.
                setListener(this@PropBuyView)
                show()
            }
            return
        }
        repository?.purchaseGun(selectedGunId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : ResultObserver<Any>() {
                override fun onNext(t: Any) {
                    onBuyResult(t as BuyGunResponseModel)
                }

                private fun onBuyResult(t: BuyGunResponseModel) {
                    t.data.run {
                        // A duration of zero or below produces no success callback.
                        if (this.duration > 0) {
                            listener?.showBuyGunSuccess(this.duration)
                        }
                    }
                }

                override fun onError(code: Int, status: Int, msg: String?) {
                }
            })
    }

    /**
     * Every dialog item click is forwarded the same way; action, tag and data are not read.
     */
    override fun onItemClick(view: View?, action: Int, tag: Any?, data: Any?) {
        listener?.buyPropReward()
    }

    fun setPropBuyLayoutListener(l: PropBuyLayoutListener) {
        this.listener = l
    }
}

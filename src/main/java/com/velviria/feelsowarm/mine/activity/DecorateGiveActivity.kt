/*
 * Confirms giving one decoration item to the user named in the launching intent and sends the
 * request. initData copies the item and user fields from a DecorateToGiveModel extra into fields
 * and labels, then starts an async fetch of the recharge coin balance. Tapping the confirm button
 * compares the price with that balance. If the balance is enough, submitGift posts the gift with
 * the trimmed message text and shows a success dialog. Otherwise a BuyGunDialog opens, and its
 * item click routes to the recharge screen through NcoinService.
 */
package com.velviria.feelsowarm.mine.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.luojilab.component.componentlib.router.Router
import com.lzy.okgo.model.Response
import com.velviria.feelsowarm.base.bean.NcoinData
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.http.GsonCallback
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.BuyGunDialog
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.api.MineApi
import com.velviria.feelsowarm.mine.model.DecorateToGiveModel
import com.velviria.feelsowarm.mine.ui.dialog.DecorateBuyDialog
import com.velviria.feelsowarm.mine.ui.dialog.DecorateGiveSuccessDialog
import com.velviria.feelsowarm.service.ncoin.NcoinService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker

import oms.mmc.pay.OrderAsync

class DecorateGiveActivity : BaseWarmFeelingActivity(), View.OnClickListener, IOnItemClickListener {

    private var userId: String? = null
    private var wfId: String? = null
    private var userName: String? = null
    private var userAvatar: String? = null
    private var giftName: String? = null
    private var giftAvatar: String? = null
    /**
     * The numeric fields start at 0 and keep that value if the "data" extra is not a
     * DecorateToGiveModel; with price 0 the confirm button only ever opens the top-up dialog,
     * because the check needs a price above 0.
     */
    private var giftTime: Int? = 0
    private var giftId: Int? = 0
    private var giftPrice: Int? = 0

    /**
     * Only loadRechargeBalance writes this, and only initData calls that method; a successful gift
     * does not lower it, so a later tap is checked against the balance fetched at the start.
     */
    private var rechargeBalance: Int? = 0
    override fun getLayoutId(): Int {
        return R.layout.mine_activity_decorate_give
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        intent?.run {
            val mDecorateToGiveModel = getSerializableExtra("data")
            // The labels are filled only inside this branch, so any other extra type leaves the
            // layout's own text in place.
            if (mDecorateToGiveModel is DecorateToGiveModel) {
                userId = mDecorateToGiveModel.getmUserId()
                wfId = mDecorateToGiveModel.getmWfId()
                giftName = mDecorateToGiveModel.getmDecorateName()
                giftPrice = mDecorateToGiveModel.getmDecoratePrice()
                giftTime = mDecorateToGiveModel.getmDecorateTime()
                userName = mDecorateToGiveModel.getmUserName()
                userAvatar = mDecorateToGiveModel.getmUserAvatar()
                giftId = mDecorateToGiveModel.getmDecorateId()
                giftAvatar = mDecorateToGiveModel.getmDecorateAvatar()

                findViewById<TextView>(R.id.vMineGiveGiftTitle).text = giftName
                // The time gets a day suffix and the price the coin unit; for example, giftTime 7
                // and giftPrice 100 show as "7天" and "100N币".
                findViewById<TextView>(R.id.vMineGiveGiftATime).text = "${giftTime}天"
                findViewById<TextView>(R.id.vMineGiveGiftUser).text = "赠送给:$userName"
                findViewById<TextView>(R.id.vMineGiveGiftPrice).text = "${giftPrice}N币"
            }
        }

        StatusBarUtil.setLightMode(this, true)
        StatusBarUtil.setTitleBarPadding(getActivity(), findViewById<View>(R.id.mine_decorate_give_title_bar))
        StatusBarUtil.setStatusBarColor(getActivity(), Color.WHITE)
        ImageLoadUtils.load(findViewById<ImageView>(R.id.vMineGiveGiftImage), giftAvatar)
        findViewById<Button>(R.id.vMineGiveGiftEnter).setOnClickListener(this)
        findViewById<ImageView>(R.id.vMineTitleBarBack).setOnClickListener(this)

        loadRechargeBalance()
    }

    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewOnClick(v)
        if (v!! === findViewById<Button>(R.id.vMineGiveGiftEnter)) {
            // A price equal to the balance counts as enough. For example, price 100 with balance
            // 100 sends the gift, while any tap before the balance loads opens the top-up dialog.
            val validBalance = giftPrice!! > 0 && giftPrice!! <= rechargeBalance!!
            if (!validBalance) {
                //如果不够,弹出金币不足窗口
                val buyGunDialog = BuyGunDialog(getActivity()!!)
                buyGunDialog.setListener(this)
                buyGunDialog.show()
                return
            }
            //余额足够直接购买
            submitGift()
        } else if (v === findViewById<ImageView>(R.id.vMineTitleBarBack)) {
            finish()
        }
    }

    override fun initViews() {
    }

    private fun loadRechargeBalance() {
        //获取充值的金币数
        HttpApi.requestNcoinData(this, javaClass.simpleName, object : OrderAsync.OnDataCallBack<NcoinData> {
            override fun onCallBack(result: NcoinData?) {
                // A null result returns early and keeps the previous balance, which is 0 on the
                // first load.
                val data: NcoinData = result ?: return
                rechargeBalance = data.getRechargeCionBalance()
            }
        })
    }

    private fun submitGift() {
        val etReason = findViewById<EditText>(R.id.vMineGiveGiftEdit)
        val reason = etReason.text.toString()
        // Trimming means a message of only spaces is sent as an empty string.
        val trimReason = reason.trim()
        // The first id passed to the API comes from DecorateBuyDialog.getTag(), not from the
        // extra; the item id goes second and the extra's userId third.
        val thisUserId = DecorateBuyDialog.getTag()
        val thisGiftId = giftId
        MineApi.giveDecorate(thisUserId, thisGiftId!!, userId, trimReason, object : GsonCallback<HttpBaseModel>() {

            override fun onError(response: Response<HttpBaseModel>?) {
                super.onError(response)
                // The toast text is the raw HTTP status message, shown after the base callback's
                // own error handling.
                ToastUtils.getInstance().show(this@DecorateGiveActivity, response!!.rawResponse?.message())
            }

            override fun handleData(result: HttpBaseModel?) {
                // Requires the wfId and user name from the extra. A null in either of them
                // throws here; a missing avatar is passed as empty.
                val give = DecorateGiveSuccessDialog.newInstance(userAvatar ?: "", wfId!!, userName!!)
                give.show(supportFragmentManager, give::class.java.simpleName)
            }

        })
    }

    /**
     * Every argument is ignored: any item click from the top-up dialog looks up NcoinService by
     * its simple class name and opens the recharge screen with the value 4.
     */
    override fun onItemClick(view: View?, action: Int, tag: Any?, data: Any?) {
        val ser = Router.getInstance().getService(NcoinService::class.java.simpleName) as NcoinService
        ser.goRechargeActivity(this, 4)
    }


    override fun isActionBarEnabled(): Boolean {
        return false
    }

}

/*
 * Collects a duration, price and short description for starting a companion session in a chat
 * room, checks them against limits sent by the server, and hands the new room back to the caller.
 * On startup initViews asks the presenter to load the config, and onLoadingConfigSuccess passes it
 * to applyConfig. applyConfig stores the limits, sets the hints and wires the description counter
 * and the submit button. A click that passes isInputInvalid calls the presenter's initiateCompany.
 * Its success callback returns the room as a result and closes the screen.
 */
package com.velviria.feelsowarm.accompany.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.presenter.InitiateCompanyPortotol
import com.velviria.feelsowarm.accompany.presenter.InitiateCompanyPresenter
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.SoftInputUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.LinkMicConfig
import kotlinx.android.synthetic.main.accompany_activity_initiate_company.*
import oms.mmc.util.LogUtil
import kotlin.jvm.JvmStatic

/**
 * 发起陪伴的界面
 */
class InitiateCompanyActivity : BaseWarmFeelingMvpActivity<InitiateCompanyPortotol.Presenter>(), InitiateCompanyPortotol.View {
    /**
     * Returns false to the base activity; the layout's vTitleBar serves as the title area, which
     * initData fits under the status bar.
     */
    override fun isActionBarEnabled(): Boolean {
        return false
    }

    /**
     * These bounds feed both the field hints and isInputInvalid; applyConfig overwrites them once
     * the config arrives.
     */
    private var minDuration = 30
    private var maxDuration = 1
    /**
     * Nothing in this class changes this value, so initiateCompany always receives 10.
     */
    private var maxMembers = 10
    private var minPrice = 500//默认是500
    private var maxPrice = 1

    /**
     * Extras are read on first access; a missing or non-String value becomes an empty string.
     */
    private val channelId by lazy {
        intent?.extras?.get("channelId") as? String ?: ""
    }

    private val roomId by lazy {
        intent?.extras?.get("roomId") as? String ?: ""
    }

    /**
     * The key "from_type" matches the one Launcher.start writes.
     */
    private val fromType by lazy {
        intent?.extras?.get("from_type") as? String ?: ""

    }

    override fun createPresenter(): InitiateCompanyPortotol.Presenter {
        return InitiateCompanyPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.accompany_activity_initiate_company
    }

    /**
     * Dark status bar icons on a white status bar, with the title bar padded to sit below it.
     */
    override fun initData() {
        StatusBarUtil.setStatusBarLightMode(activity, true)
        StatusBarUtil.fitTitleBar(activity, vTitleBar);
        StatusBarUtil.setStatusBarColor(activity, Color.WHITE);
    }

    @SuppressLint("SetTextI18n")
    private fun applyConfig(config: LinkMicConfig) {
        // A zero in the config means no value was given, so the default stays; e.g. min_duration 0
        // gives 30, while 45 gives 45.
        minDuration = if (config.min_duration == 0) 30 else config.min_duration
        maxDuration = if (config.max_duration == 0) 1 else config.max_duration

        etDuration.hint = "$minDuration-$maxDuration"
        minPrice = if (config.min_price == 0) 500 else config.min_price
        maxPrice = if (config.max_price == 0) 1 else config.max_price
        etPrice.hint = "$minPrice-$maxPrice"
        // The counter is refreshed on every edit, so typing 7 characters shows "(7/20)".
        etDescription.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s?.length ?: 0
                vDescriptionCount.text = "($length/20)"
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // The selected state acts as an enabled flag; clicks are ignored while it is cleared.
        vCreateCompanyChat.isSelected = true
        vCreateCompanyChat.setOnClickListener {
            if (!it.isSelected) {
                return@setOnClickListener
            }
            if (isInputInvalid()) {
                LogUtil.debug("校验不通过")
                return@setOnClickListener
            }
            // The tracking event is sent only after validation passes, so rejected attempts are
            // not counted.
            PageLoadTracker.onEvent("V100_live_Connectionstart_start_click")
            (presenter as InitiateCompanyPortotol.Presenter).initiateCompany(roomId.toInt(), fromType, etDuration.text.toString().toInt(), etPrice.text.toString().toInt(), etDescription.text.toString(), maxMembers)
        }
        SoftInputUtils.showSoftInput(etDuration)
    }

    /**
     * 验证时长和价格 (是否没有进行填写或者不再申请范围内)
     */
    private fun isInputInvalid(): Boolean {
        // Checks run in order: empty duration, empty price, duration range, price range, empty
        // description. The first failure shows one toast and stops. Bounds are inclusive: with a
        // range of 30-60, both 30 and 60 pass and 29 fails.
        if (etDuration.text.toString().isEmpty()) {
            ToastUtils.getInstance().show("请正确填写陪伴时长,$minDuration - $maxDuration" + "分钟")
            return true
        }
        if (etPrice.text.toString().isEmpty()) {
            ToastUtils.getInstance().show("请正确填写陪伴价格,$minPrice - $maxPrice" + "N币")
            return true;
        }
        val duration = etDuration.text.toString().toInt()
        val price = etPrice.text.toString().toInt()
        if (duration < minDuration || duration > maxDuration) {
            ToastUtils.getInstance().show("请正确填写陪伴时长,$minDuration - $maxDuration" + "分钟")
            return true
        }
        if (price < minPrice || price > maxPrice) {
            ToastUtils.getInstance().show("请正确填写陪伴价格,$minPrice - $maxPrice" + "N币")
            return true
        }
        if (etDescription.text.toString().isEmpty()) {
            ToastUtils.getInstance().show(R.string.please_input_accompany_introduce)
            return true
        }
        return false
    }

    /**
     * Config loading starts here, and the submit button gets no click handler until the config
     * callback arrives.
     */
    override fun initViews() {
        (presenter as InitiateCompanyPortotol.Presenter).loadConfig()
    }

    override fun onInitiatingCompanySuccess(chatRoomModel: ChatRoomModel) {
        LogUtil.debug("onInitiatingCompanySuccess")
        // The fragment that called Launcher.start receives this in onActivityResult with request
        // code 1000, under the extra "chatRoom".
        setResult(Activity.RESULT_OK, Intent().putExtra("chatRoom", chatRoomModel))
        finish()
    }

    /**
     * Only logged; the screen stays open, so the user can submit again.
     */
    override fun onInitiatingCompanyFailure(errMsg: String) {
        LogUtil.debug("onInitiatingCompanyFailure")
    }

    override fun onLoadingConfigSuccess(config: LinkMicConfig) {
        applyConfig(config)
    }

    override fun onLoadingConfigError() {
    }

    companion object Launcher {
        @JvmStatic
        fun start(fragment: Fragment, fromType: String, roomId: String, channelId: String) {
            // Nothing happens if the fragment has no activity. The fragment's
            // startActivityForResult is used so the result returns to the fragment rather than to
            // its activity.
            fragment.activity?.apply {
                val intent = Intent(this, InitiateCompanyActivity::class.java)
                intent.putExtra("from_type", fromType)
                intent.putExtra("roomId", roomId)
                intent.putExtra("channelId", channelId)

                fragment.startActivityForResult(intent, 1000)
            }
        }
    }

}

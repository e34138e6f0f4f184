/*
 * Shows the logged-in user's warm value, lets the user spend it to redeem a time-limited magic
 * finger, and shows how many minutes the current one has left. initViews reads the cached user and
 * sends the user to login if there is none. Otherwise it shows the cached warm value, then asks
 * the server for fresh user data, which overwrites warmValue and refreshes the remaining-time
 * label. Confirming the redeem dialog calls the exchange API. On success the callback subtracts
 * 200 locally, stores the countdown in MagicFingerManager and opens a success dialog. An event of
 * type 15008 is posted on entry and after every exchange reply.
 */
package com.velviria.feelsowarm.mine.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.MagicFingerManager;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.ExchangeGoldHandModel;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.Locale;

/**
 * 暖心值
 */
public class WarmHeartValueActivity extends BaseWarmFeelingActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Cached user set in initViews; exchangeMagicFinger and loadUserInfo read its id, so both
     * depend on initViews having found a user and not finished early.
     */
    private UserInfo userInfo;
    /**
     * Last known warm value, 0 until a label is seen; lowered locally after a successful exchange,
     * and overwritten by any later server reply in loadUserInfo.
     */
    private int warmValue = 0;

    private TextView magicFingerRemainingTime;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_warm_heart_value;
    }

    @Override
    protected void initData() {
        magicFingerRemainingTime = findViewById(R.id.mine_magic_finger_remaining_time);
        findViewById(R.id.mine_record_list_button).setOnClickListener(this);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());
        // With no cached user the screen opens login and closes itself; the return keeps
        // loadUserInfo from reading the id of a null user.
        if (userInfo == null) {
            userService.goLogin(this);
            finish();
            return;
        }

        // Asynchronous: the cached value below is shown at once and the server reply replaces it
        // when it arrives.
        loadUserInfo();

        if (userInfo.getLabel() != null) {
            warmValue = userInfo.getLabel().getWarm();
        }
        showWarmValue(warmValue);
        // Type 15008 is broadcast through the event bus each time this screen is set up.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setType(15008);
        EventBusUtils.post(eventMessage);
    }

    private void showWarmValue(int warm) {
        TextView result = findViewById(R.id.mine_activity_warm_heart_value_num);
        result.setText(String.valueOf(warm));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by view id; only the record-list button gets this listener in
        // initData.
        if (id == R.id.mine_activity_warm_heart_value_recharge) {
            this.showRedeemDialog();
        } else if (id == R.id.mine_activity_warm_heart_value_title_bar_back) {
            this.finish();
        } else if (id == R.id.mine_record_list_button) {
            startActivity(new Intent(this, MagicFingerHistoryActivity.class));
        }
    }

    private void showRedeemDialog() {
        //若已兑换魔法兑换返回
        if (MagicFingerManager.getRemainingSeconds() > 0) {
            ToastUtils.getInstance().show(this, R.string.already_buy_margic_finger);
            return;
        }

        /**
         * 展示按钮构造
         */
        AlertDialog dialog = new AlertDialog.Builder(this, com.velviria.feelsowarm.service.R.style.base_no_margin_dialog_theme).create();
        // The custom layout is set on the dialog's window after show(), and the buttons are then
        // looked up through that window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        //设置弹出框布局
        window.setContentView(R.layout.mine_activity_warm_heart_value_dialog_redeem_magic_finger);
        dialog.setCancelable(true);


        /**
         * 绑定按钮操作
         */

        //魔法手指兑换按钮
        window.findViewById(R.id.mine_magic_finger_exchange).setOnClickListener(v -> {
            //兑换魔法手指
            exchangeMagicFinger();
            // The dialog closes as soon as the request starts; the result is handled later in the
            // exchange callback.
            dialog.cancel();
        });

        //关闭弹窗
        window.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.cancel());

    }

    private void exchangeMagicFinger() {
        MineApi.exchangeGoldHand(this, getTagName(), userInfo.getId(), (ExchangeGoldHandModel exchangedMagicFinger) -> {
            // The event is posted before the result is checked, so listeners hear of failed
            // exchanges too.
            EventMessage eventMessage = new EventMessage();
            eventMessage.setType(15008);
            EventBusUtils.post(eventMessage);
            // A null model, a transport error or a non-success status all end here, showing the
            // model's own message or falling back to internet_fail.
            if (exchangedMagicFinger == null || exchangedMagicFinger.isRequestError() || !exchangedMagicFinger.isStatusSuccess()) {
                ToastUtils.getInstance().showModelMsgOr(this, exchangedMagicFinger, R.string.internet_fail);
                return;
            }
            // Local estimate of the new balance without re-fetching, e.g. 500 becomes 300.
            warmValue = warmValue - 200;
            showWarmValue(warmValue);

            MagicFingerManager.setCountdownSeconds(exchangedMagicFinger.getTimeInSec());//记录魔法手指的过期时间

            // The dialog shows the minutes from the reply, while the label below reads the
            // countdown just stored in MagicFingerManager.
            showRedeemSuccessDialog(exchangedMagicFinger.getTimeInMin());

            showRemainingMagicFingerTime();
        });
    }

    @SuppressLint("SetTextI18n")
    public void showRemainingMagicFingerTime() {
        // For 30 minutes left the label reads "已兑换 剩余", then "30" in pink, then "分钟"; for 0 or
        // fewer it shows the not-redeemed text.
        long remainingMinutes = MagicFingerManager.getRemainingMinutes();
        if (remainingMinutes > 0) {
            magicFingerRemainingTime.setText("已兑换 剩余");
            SpannableString msp = new SpannableString(String.valueOf(remainingMinutes));
            msp.setSpan(new ForegroundColorSpan(0xFFFF4185), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            magicFingerRemainingTime.append(msp);
            magicFingerRemainingTime.append("分钟");
        } else {
            magicFingerRemainingTime.setText("未兑换魔法手指");
        }
    }

    //显示弹窗
    private void showRedeemSuccessDialog(long remainingMinutes) {
        AlertDialog dialog = new AlertDialog.Builder(this, com.velviria.feelsowarm.service.R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.mine_activity_warm_heart_value_dialog_redeem_success);
        dialog.setCancelable(true);

        TextView timeTxt = window.findViewById(R.id.mine_magic_finger_redeem_success_remaining_time);
        // A fixed locale keeps %d formatting of the minutes independent of the device locale.
        timeTxt.setText(String.format(Locale.CHINA, "当前有效期剩余%d分钟", remainingMinutes));


        window.findViewById(R.id.mine_magic_finger_redeem_success).setOnClickListener(v -> {
            dialog.cancel();
        });


        window.findViewById(R.id.btn_close).setOnClickListener(v -> {
            dialog.cancel();
        });

    }


    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        HttpApi.requestUserInfo(this, getTagName(), userInfo.getId(), userInfo -> {
            // The lambda parameter shadows the field, so the field keeps the cached user. On
            // failure nothing is refreshed and the remaining-time label keeps its layout text.
            if (userInfo == null || userInfo.isRequestError()) {
               return;
            }
            if (userInfo.getLabel() != null) {
                warmValue = userInfo.getLabel().getWarm();
                showWarmValue(userInfo.getLabel().getWarm());
            }
            showRemainingMagicFingerTime();
        });
    }

}

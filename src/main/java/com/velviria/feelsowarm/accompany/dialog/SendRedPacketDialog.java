/*
 * A dialog where the user enters a coin amount and an optional remark to send a red packet; the
 * amount is checked against the current balance. The balance arrives from loadBalance's network
 * request and from coin-update events over EventBus. Both go through showBalance, which stores the
 * value for the send check. Send builds a map of amount and remark and passes it to the send
 * callback; recharge only signals the recharge callback. The dialog registers with EventBus when
 * built and unregisters when its window detaches.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.Consumer;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.util.HashMap;
import java.util.Map;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 陪陪模块，发送红包对话框
 */
public class SendRedPacketDialog extends Dialog implements View.OnClickListener {

    /**
     * The last balance shown; it is 0 until a balance arrives, so before then any positive amount
     * is rejected as not enough.
     */
    private int balance;

    private TextView balanceView;
    private EditText amountInput;
    private EditText remarkInput;
    private Consumer<Map<String, String>> sendCallback;
    private Consumer<Boolean> rechargeCallback;

    public SendRedPacketDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.accompany_dialog_send_red_packet);

        balanceView = findViewById(R.id.accompany_dialog_send_red_picket_balance);
        amountInput = findViewById(R.id.accompany_dialog_send_red_picket_amount);
        remarkInput = findViewById(R.id.accompany_dialog_send_red_picket_remark);

        findViewById(R.id.accompany_dialog_send_red_picket_recharge).setOnClickListener(this);
        findViewById(R.id.accompany_dialog_send_red_picket_send).setOnClickListener(this);
        findViewById(R.id.accompany_dialog_send_red_picket_close).setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is the screen width less 24 dp, e.g. 1080 px at density 3 gives 1080 - 72 =
        // 1008 px.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels
                - com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(24.0F);
        getWindow().setAttributes(layoutParams);

        // 拦截回车键，备注不换行
        remarkInput.setOnEditorActionListener((v, actionId, event) -> {
            // Returns true for Enter key events so they are consumed. When the action comes with
            // no key event, e.g. from the keyboard's action button, false leaves it to default
            // handling.
            return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        });

        // Paired with the unregister call in onDetachedFromWindow.
        EventBusUtils.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Only coin-update events that carry a UserInfo refresh the balance. The subscriber runs
        // on the main thread, so it can set views directly.
        if (TextUtils.equals("user_data_coin_update_", message.getKey())
                && message.getData() instanceof UserInfo) {
            UserInfo userInfo = UserInfo.class.cast(message.getData());
            showBalance(userInfo.getRechargeCionBalance());
        }
    }

    public void loadBalance(int balance) {
        // The request is tagged with this class's simple name. The balance shown is the recharge
        // coin balance from the response; a null response changes nothing.
        HttpApi.requestNcoinData(getContext(), this.getClass().getSimpleName(), data -> {
            onBalanceLoaded(data);
        });
    }

    private void onBalanceLoaded(NcoinData model) {
        if (model != null) {
            showBalance(model.getRechargeCionBalance());
        }
    }

    private void showBalance(int balance) {
        this.balance = balance;
        // Renders "余额: " followed by the amount and unit, e.g. "120N币", using the base common
        // color.
        SpannableStringBuilder sb = new SpanUtils()
                .append("余额: ")
                .append(String.format("%dN币", this.balance))
                .setForegroundColor(ContextCompat.getColor(getContext(), R.color.base_common_color))
                .create();
        balanceView.setText(sb);
    }

    @Override
    public void show() {
        super.show();
        // Opening the keyboard is posted on the amount field to run 200 ms later instead of inside
        // show().
        amountInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(amountInput);
            }
        }, 200);
    }

    public void setSendCallback(Consumer<Map<String, String>> sendCallback) {
        this.sendCallback = sendCallback;
    }

    public void setRechargeCallback(Consumer<Boolean> rechargeCallback) {
        this.rechargeCallback = rechargeCallback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accompany_dialog_send_red_picket_close) {
            dismiss();

        } else if (v.getId() == R.id.accompany_dialog_send_red_picket_send) {
            // Integer.valueOf throws for text that is not an int, such as an amount beyond the int
            // range; the catch below logs it and the dialog stays open.
            try {
                String countStr = amountInput.getText().toString();
                // Checks run in this order: empty, more than the balance, zero. With a balance of
                // 100, "150" shows not enough, and "0" passes the balance check but fails the zero
                // check.
                if (TextUtils.isEmpty(countStr)) {
                    ToastUtils.getInstance().show(v.getContext(), R.string.please_input_red_packet_count);
                    return;
                } else if (balance < Integer.valueOf(countStr)) {
                    ToastUtils.getInstance().show(v.getContext(), R.string.ncoin_no_enough);
                    return;
                } else if (Integer.valueOf(countStr) == 0) {
                    ToastUtils.getInstance().show(v.getContext(), R.string.ncoin_no_empty);
                    return;
                }
                Map<String, String> postMap = new HashMap<>();
                // The amount is sent as its decimal string, so leading zeros drop, e.g. "007" is
                // sent as "7".
                postMap.put("coin", "" + Integer.valueOf(countStr));

                String word = remarkInput.getText().toString().trim();
                // A blank or whitespace-only remark is replaced by the input's hint text.
                postMap.put("word", TextUtils.isEmpty(word) ? remarkInput.getHint().toString() : word);

                // sendCallback must be set before sending; an exception here is also caught, and
                // the dialog then stays open.
                sendCallback.accept(postMap);
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.accompany_dialog_send_red_picket_recharge) {
            if (rechargeCallback != null) {
                rechargeCallback.accept(true);
            }
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // The argument is ignored and false is always passed, so touches outside never cancel the
        // dialog.
        super.setCanceledOnTouchOutside(false);
    }
}

/*
 * Popup offering to extend a running chat by one of two options, priced at the unit price or twice
 * it. It shows the user's balance and, near the end, a per-second countdown. setData writes to the
 * views bound in initContent, so it must follow them; it stores the balance and time left, starts
 * the countdown at 60 seconds or fewer, and preselects the cheaper option. Option taps re-check
 * the balance through selectType and checkBalance, and the go button passes the chosen type, 2 or
 * 3, to the callback.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator;
import com.velviria.feelsowarm.accompany.widget.AccompanyTryToChatPriceView;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class ContinueTimeDialog extends BasePopupWindow implements View.OnClickListener {
    public ContinueTimeDialog(Context context) {
        super(context);
    }

    private ImageView avatarView;
    private int unitPrice;
    /**
     * 0 means nothing is selected yet, 2 is the single-price option and 3 the double-price one.
     * This value is what the callback receives.
     */
    private int selectedType = 0;
    private TextView nameText;
    private SimpleTextView goButton;
    private TextView rechargeText;
    private TextView balanceText;
    private ImageView closeView;
    private AccompanyTryToChatPriceView price30View;
    private AccompanyTryToChatPriceView price60View;
    private String teacherUserId;
    private TextView lifeText;
    /**
     * Seconds left in the chat, decremented once per second by countdownTask while the countdown
     * text is shown.
     */
    private int remainingSeconds;
    boolean balanceEnough;
    private TextView priceText;
    private int themeColor;
    private BaseCallBack<Integer> callback;
    private int balance;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_continue_time;
    }

    @Override
    protected void initContent(View contentView) {
        closeView = contentView.findViewById(R.id.accompany_dialog_continue_time_close);
        price30View = contentView.findViewById(R.id.accompany_dialog_continue_time_price_30);
        price60View = contentView.findViewById(R.id.accompany_dialog_continue_time_price_60);
        goButton = contentView.findViewById(R.id.accompany_dialog_continue_time_go);
        balanceText = contentView.findViewById(R.id.accompany_dialog_continue_time_balance);
        avatarView = contentView.findViewById(R.id.accompany_dialog_continue_time_avatar);
        nameText = contentView.findViewById(R.id.accompany_dialog_continue_time_name);
        priceText = contentView.findViewById(R.id.accompany_dialog_continue_time_price);
        lifeText = contentView.findViewById(R.id.accompany_dialog_continue_time_life);
        rechargeText = contentView.findViewById(R.id.accompany_dialog_continue_time_recharge);

        goButton.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        price30View.setOnClickListener(this);
        price60View.setOnClickListener(this);
        closeView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        themeColor = ContextCompat.getColor(avatarView.getContext(), R.color.base_common_color);
    }

    /**
     * Example: price 30 labels the first option 30 and the second 60.
     */
    public void setUnitPrice(int price) {
        unitPrice = price;
        price30View.setPrice(price);
        price60View.setPrice(2 * price);
        priceText.setText(String.format("%dN币", price));
    }

    public void setData(String teacherUserId, String avatar, String name, int balance, int price, int remaining) {
        ImageLoadUtils.loadAvatar(avatarView, avatar);
        nameText.setText(name);
        balanceText.setText(new SpanUtils().append("余额: ").append(balance + "N币").setForegroundColor(themeColor).create());
        setUnitPrice(price);
        // On the first call, selectType(2) below runs checkBalance and replaces this button text
        // and state. On later calls type 2 is already selected, so selectType returns early and
        // the result set here stays.
        if (price > balance) {
            goButton.setText("N币不足 请先充值");
            goButton.setEnabled(false);
            balanceEnough = false;
        } else {
            balanceEnough = true;
            goButton.setEnabled(true);
        }

        // balance is stored before selectType(2) so that checkBalance compares against the new
        // value.
        this.balance = balance;
        this.teacherUserId = teacherUserId;
        remainingSeconds = remaining;
        // Example: remaining 3 shows 3, then ticks show 2, 1 and 0 a second apart, and the tick
        // after 0 dismisses, about four seconds after setData. Above 60 the text stays hidden and
        // no task is posted.
        if (remainingSeconds <= 60) {
            lifeText.setVisibility(View.VISIBLE);
            refreshCountdownText();
            closeView.postDelayed(countdownTask, 1000);
        } else {
            lifeText.setVisibility(View.INVISIBLE);
        }

        selectType(2);
    }

    private void refreshCountdownText() {
        SpannableStringBuilder span = new SpanUtils().append("本次聊天将在").append(String.valueOf(remainingSeconds)).setForegroundColor(themeColor).append("秒后结束，是否续时？").create();
        lifeText.setText(span);
    }

    @Override
    public void dismiss() {
        // Removing the pending task stops the countdown from ticking, or calling dismiss again,
        // after the popup is closed.
        closeView.removeCallbacks(countdownTask);
        super.dismiss();
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Reaching zero closes the popup instead of reposting, which ends the loop.
            if (remainingSeconds == 0) {
                dismiss();
                return;
            }

            --remainingSeconds;
            refreshCountdownText();
            closeView.postDelayed(this, 1000);
        }
    };

    private void selectType(int type) {
        // An unchanged type returns early, so repeat taps on the selected option do nothing.
        if (selectedType == type) return;
        selectedType = type;
        boolean price30Selected = type == 2;
        price30View.setSelected(price30Selected);
        price60View.setSelected(!price30Selected);
        // Type 2 is checked against the unit price and type 3 against twice it. Example with
        // balance 50 and unit 30: type 2 enables the button, while type 3 disables it because 60 >
        // 50.
        checkBalance(price30Selected ? unitPrice : 2 * unitPrice);
    }

    private void checkBalance(int price) {
        if (balance >= price) {
            goButton.setText("续时");
            goButton.setEnabled(true);
        } else {
            goButton.setText("余额不足，请先充值");
            goButton.setEnabled(false);
        }
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == goButton) {
            if (callback != null) {
                callback.call(selectedType);
            }
            dismiss();
        } else if (v == rechargeText) {
            // The cast requires the view's context to be an Activity.
            AccompanyNavigator.openRecharge((Activity) v.getContext());
        } else if (v == price30View) {
            selectType(2);
        } else if (v == price60View) {
            selectType(3);
        } else if (v == closeView) {
            dismiss();
        } else if (v == avatarView) {
            // The avatar is disabled only for the duration of the openUserInfo call and enabled
            // again right after.
            avatarView.setEnabled(false);
            AccompanyNavigator.openUserInfo(getActivity(), teacherUserId, "V090_Accompany_Buy_Dialog_Head_click");
            avatarView.setEnabled(true);
        }
    }

    public void setCallback(BaseCallBack<Integer> c) {
        callback = c;
    }
}

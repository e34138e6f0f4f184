package com.velviria.feelsowarm.service.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The message button of the main screen: a letter icon with a red badge showing the unread count
 * (hidden at 0, "99+" above 99).
 */
public class MessageNotificationView extends FrameLayout {

    private final TextView badgeView;
    private int unreadCount;

    public MessageNotificationView(Context context) {
        this(context, null);
    }

    public MessageNotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.sym_action_email);
        addView(iconView, new LayoutParams(dp(24), dp(24), Gravity.CENTER));

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth(dp(14));
        badgeView.setPadding(dp(3), 0, dp(3), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.parseColor("#FF4A4A"));
        badge.setCornerRadius(dp(7));
        badgeView.setBackground(badge);
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(14), Gravity.TOP | Gravity.END));
        setUnreadCount(0);
    }

    public void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
        if (unreadCount == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

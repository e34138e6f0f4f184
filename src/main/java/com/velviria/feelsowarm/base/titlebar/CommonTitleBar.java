package com.velviria.feelsowarm.base.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.plat.base.R;

/**
 * 通用标题栏：左侧返回按钮、居中标题、右侧文字按钮。
 * <p>
 * Taps are reported to the OnTitleBarClickListener with an action code: ACTION_LEFT_BUTTON (2)
 * for the back button and ACTION_RIGHT_TEXT (3) for the right text; extra is the tapped text (null
 * for the back button). Texts come from the centerText and rightText attributes;
 * the right text is hidden while empty.
 */
public class CommonTitleBar extends FrameLayout {

    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;

    public interface OnTitleBarClickListener {
        void onClicked(View v, int action, String extra);
    }

    private final ImageView leftButton;
    private final TextView centerText;
    private final TextView rightText;
    private OnTitleBarClickListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = dp(12);

        leftButton = new ImageView(context);
        leftButton.setImageResource(R.drawable.base_back_arrow);
        leftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftButton.setPadding(padding, 0, padding, 0);
        addView(leftButton, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        leftButton.setOnClickListener(v -> notifyClick(v, ACTION_LEFT_BUTTON, null));

        centerText = new TextView(context);
        centerText.setTextColor(Color.parseColor("#333333"));
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        centerText.setSingleLine(true);
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightText = new TextView(context);
        rightText.setTextColor(Color.parseColor("#FF4A7E"));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(padding, 0, padding + dp(4), 0);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        rightText.setOnClickListener(v -> notifyClick(v, ACTION_RIGHT_TEXT, rightText.getText().toString()));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
            setTitle(a.getString(R.styleable.CommonTitleBar_centerText));
            setRightText(a.getString(R.styleable.CommonTitleBar_rightText));
            if (a.hasValue(R.styleable.CommonTitleBar_titleBarColor)) {
                setBackgroundColor(a.getColor(R.styleable.CommonTitleBar_titleBarColor, Color.WHITE));
            }
            a.recycle();
        } else {
            setRightText(null);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void notifyClick(View v, int action, String extra) {
        if (listener != null) {
            listener.onClicked(v, action, extra);
        }
    }

    public void setOnTitleClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    private void setTitle(CharSequence title) {
        centerText.setText(title);
    }

    private void setRightText(CharSequence text) {
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public TextView getCenterTextView() {
        return centerText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48dp of bar below whatever top padding (status bar) was added
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48) + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 单行跑马灯文字：startScroll 之后，文字超出宽度时循环滚动。
 * <p>
 * The marquee runs while the view reports itself focused, so it scrolls without taking input
 * focus away from other views.
 */
public class AutoScrollTextView extends AppCompatTextView {

    private boolean scrolling;

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    public void startScroll() {
        scrolling = true;
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return scrolling || super.isFocused();
    }
}

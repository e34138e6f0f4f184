/*
 * A TextView that, on its first size change, limits its max lines to the whole lines that fit in
 * its height, e.g. 100px tall with a 24px line height gives 4 lines.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import oms.mmc.util.LogUtil;

public class AutoHeightTextView extends TextView {

    private boolean needsLineCalc = true;

    public AutoHeightTextView(Context context) {
        super(context);
    }

    public AutoHeightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (needsLineCalc) {
            // Integer division drops any partial line, and later size changes keep this first
            // value because the flag is cleared.
            setMaxLines(h / getLineHeight());
            LogUtil.log("test","AutoHeightTextView."+getMaxLines());
            needsLineCalc = false;
        }
    }

}

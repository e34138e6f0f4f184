/*
 * Shows a main text followed by a suffix, each with its own size and colour, as one spanned text.
 * The constructors capture the text, colour and size left by the XML attributes as defaults.
 * setStyledText replaces all six values and rebuilds the spans. The spans are built only on that
 * call.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class MultipleSizesTxtView extends TextView {

    private String text;
    private int textColor;
    private float textSize;
    private String suffix;
    private int suffixColor;
    private float suffixSize;

    public MultipleSizesTxtView(Context context) {
        super(context);
        captureBaseStyle();
    }

    public MultipleSizesTxtView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        captureBaseStyle();
    }

    public MultipleSizesTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        captureBaseStyle();
    }

    public MultipleSizesTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        captureBaseStyle();
    }

    public void setStyledText(String text, int textColor, float textSize, String suffix, int suffixColor, float suffixSize) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.suffix = suffix;
        this.suffixColor = suffixColor;
        this.suffixSize = suffixSize;
        applySpans();
    }

    /**
     * Runs after the super constructor has applied the XML attributes, so it reads their results.
     */
    private void captureBaseStyle() {
        text = String.valueOf(getText());
        textColor = getCurrentTextColor();
        textSize = getTextSize();
    }

    private void applySpans() {
        // A trailing space separates text from suffix; the main size and colour spans cover it
        // too.
        SpannableStringBuilder builder = new SpannableStringBuilder(text + " ");
        // The true flag makes the size dp, and the int cast drops any fraction, e.g. 14.7 becomes
        // 14.
        builder.setSpan(new AbsoluteSizeSpan((int)textSize, true), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(textColor), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString suffixSS = new SpannableString(suffix);
        suffixSS.setSpan(new AbsoluteSizeSpan((int)suffixSize, true), 0, suffixSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        suffixSS.setSpan(new ForegroundColorSpan(suffixColor), 0, suffixSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The suffix spans stay confined to the appended range, so the two styles never overlap.
        builder.append(suffixSS);
        setText(builder);
    }
}

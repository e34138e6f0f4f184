/*
 * Draws an amount as two styled runs: the main text with a trailing space, then a suffix, each
 * with its own absolute size in dp and its own colour. Every constructor seeds the main text,
 * colour and size from the TextView's current state. Nothing is styled until setRichText stores
 * all six values and rebuilds the spanned text.
 */
package com.velviria.feelsowarm.ncoin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * n币金额
 *
 */
public class NcoinTxtView extends TextView {

    private String text;
    private int textColor;
    /**
     * setSpan applies this value as dp, since the AbsoluteSizeSpan is created with its dip flag
     * set to true.
     */
    private float textSize;

    private String suffixText;
    private int suffixColor;
    private float suffixSize;

    public NcoinTxtView(Context context) {
        super(context);
        initProp();
    }

    public NcoinTxtView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initProp();
    }

    public NcoinTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProp();
    }

    public NcoinTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProp();
    }

    public void setRichText(String text, int textColor, float textSize,
                            String suffixText, int suffixColor, float suffixSize) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.suffixText = suffixText;
        this.suffixColor = suffixColor;
        this.suffixSize = suffixSize;
        setSpan();
    }

    private void initProp() {
        this.text = String.valueOf(getText());
        this.textColor = getCurrentTextColor();
        this.textSize = getTextSize();
    }

    private void setSpan() {
        // The space separates the amount from the suffix and takes the amount's size and colour.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text + " ");
        // Casting to int truncates, so a size of 14.7 is applied as 14 dp.
        ssb.setSpan(new AbsoluteSizeSpan((int) textSize, true), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(textColor), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // suffixText must not be null here; the constructors leave it unset, so this method is
        // only reached through setRichText, which supplies it.
        SpannableString gb = new SpannableString(suffixText);
        gb.setSpan(new AbsoluteSizeSpan((int) suffixSize, true), 0, gb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        gb.setSpan(new ForegroundColorSpan(suffixColor), 0, gb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.append(gb);

        // This replaces the whole text, and a later plain setText call discards the styling.
        setText(ssb);
    }

}

/*
 * LengthFilter that keeps the usual character cap and also shows a short toast through the
 * application context when an edit would push the text past that cap.
 */
package com.velviria.feelsowarm.base.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.velviria.feelsowarm.base.core.BaseApplication;

import java.util.Locale;

/**
 * 用来设置输入框中的最大字符数，超过字数时显示Toast提示
 */
public class ToastLengthFilter extends InputFilter.LengthFilter {
    private final int maxLength;

    public ToastLengthFilter(int max) {
        super(max);
        maxLength = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //如果超过最大值之后显示Toast
        if (dest.length() + source.length() > maxLength){
            String toastContent = String.format(Locale.CHINA,"字数不能超过%d啦", maxLength);
            Toast.makeText(BaseApplication.getApplication(),toastContent,Toast.LENGTH_SHORT).show();
        }
        // Truncation is left to the parent: with max 10, 8 chars present and 3 typed, the toast
        // shows and only 2 chars are kept.
        return super.filter(source, start, end, dest, dstart, dend);
    }
}

/*
 * Input filter that caps text by a weighted length in which each char below 128 counts 1 and any
 * other char counts 2. It weighs the part of the field that is kept first, then returns the
 * longest prefix of the new text that still fits within maxBytes.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class ByteLengthFilter implements InputFilter {
    private int maxBytes;
    private Context context;

    public ByteLengthFilter(Context context, int maxBytes) {
        this.maxBytes = maxBytes;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // ASCII字符算1个长度，其他字符算2个长度；原始内容已经超过最大限制时不再允许输入
        int bytesCount = 0;
        int i = 0;
        while (bytesCount <= maxBytes && i < dest.length()) {
            if (i >= dstart && i < dend) {
                i++;
            } else if (dest.charAt(i++) < 128) {
                bytesCount++;
            } else {
                bytesCount += 2;
            }
        }
        if (bytesCount > maxBytes) {
            return "";
        }

        i = 0;
        // Example: maxBytes 4, dest "ab" weighs 2, source "xyz" reaches 3, 4, then 5, so i ends at
        // 3 and the step back below keeps "xy".
        while (bytesCount <= maxBytes && i < source.length()) {
            if (source.charAt(i++) < 128) {
                bytesCount++;
            } else {
                bytesCount += 2;
            }
        }
        if (bytesCount > maxBytes) {
            i--;
        }
        return source.subSequence(0, i);
    }
}

/*
 * Copies plain text to the system clipboard through the application context and shows a toast on
 * success. copyText supplies a default success message and otherwise delegates to
 * copyTextWithToast.
 */
package com.velviria.feelsowarm.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;

public class ClipboardUtils {

    public static boolean copyText(String label, String text) {
        return copyTextWithToast(label, text, "复制成功");
    }

    public static boolean copyTextWithToast(String label, String text, String toastMsg) {
        // Empty or null text is not copied and reports false, with no toast.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // A null service also reports false.
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The label is only a description of the clip; the text is what gets pasted.
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.getInstance().show(toastMsg);
        return true;
    }
}

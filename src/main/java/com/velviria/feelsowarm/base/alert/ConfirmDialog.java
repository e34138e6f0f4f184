package com.velviria.feelsowarm.base.alert;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 二次确认弹框：标题、说明、取消与确定两个按钮。
 * <pre>
 * new ConfirmDialog(context).setMessage("删除后将永远找不回来")
 *         .setTitleAndButtons("确认删除？", "再想想", "删除")
 *         .setOnResultListener(confirmed -> ...).show();
 * </pre>
 * The listener is called only when the confirm button is pressed (with true); cancel, Back or a
 * touch outside only closes the dialog.
 */
public class ConfirmDialog extends AccompanyCloseTipsDialog {

    public interface OnResultListener {
        void onResult(Boolean confirmed);
    }

    public ConfirmDialog(@NonNull Context context) {
        super(context, true, true);
    }

    public ConfirmDialog setMessage(String message) {
        setContent(message);
        return this;
    }

    public ConfirmDialog setTitleAndButtons(String title, String cancel, String ok) {
        setTexts(title, cancel, ok);
        return this;
    }

    public ConfirmDialog setOnResultListener(OnResultListener listener) {
        setOkCallback(confirmed -> {
            if (listener != null) {
                listener.onResult(confirmed);
            }
        });
        return this;
    }
}

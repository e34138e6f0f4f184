package com.velviria.feelsowarm.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velviria.plat.base.R;

/**
 * 加载中弹框：转圈加一行可选文字。
 * <p>
 * Back closes it; a touch outside does not. An empty text hides the text line.
 */
public class LoadingDialog extends Dialog {

    private final TextView textView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.baseCustomBottomDialog);
        setContentView(R.layout.base_dialog_loading);
        textView = findViewById(R.id.base_loading_dialog_text);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.oms_mmc_transparent);
        }
        setText(null);
    }

    public static LoadingDialog create(Activity activity) {
        return new LoadingDialog(activity);
    }

    public LoadingDialog setMessage(String message) {
        setText(message);
        return this;
    }

    public LoadingDialog setLoadingText(String text) {
        setText(text);
        return this;
    }

    public LoadingDialog setLloadingContent(String content) {
        setText(content);
        return this;
    }

    private void setText(String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows only while the owning activity is alive. */
    @Override
    public void show() {
        Context context = getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    /** Dismisses only a showing dialog, so a late call after the activity is gone does not throw. */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}

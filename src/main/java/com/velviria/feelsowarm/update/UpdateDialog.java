/*
 * Shows the update text in a centred dialog at 70% of the screen width, with a button to the app
 * market and a button to the download address. It is configured only through Builder before show,
 * and show binds the stored message and listeners onto the views found in onCreate. Detaching from
 * the window reports the close to the dismiss listener. A back press on a forced dialog ends the
 * process.
 */
package com.velviria.feelsowarm.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.main.R;

public class UpdateDialog extends Dialog {
    private Context context;
    private boolean forceUpdate;
    private String message;
    private TextView messageView;
    private TextView marketView;
    private TextView downloadView;

    private View.OnClickListener downloadListener;
    private UpdateDialogListener dismissListener;

    /**
     * Private, so every instance comes from Builder.
     */
    private UpdateDialog(Context context) {
        super(context, R.style.MainUpdateDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dialog_update);

        messageView = findViewById(R.id.tv_update_message);
        marketView = findViewById(R.id.market_tv);
        downloadView = findViewById(R.id.update_download_tv);

        Window window = getWindow();
        // The context must be an Activity; for example, a display 1080 pixels wide gives a dialog
        // 756 pixels wide.
        Activity activity = (Activity) context;
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        p.width = (int) (d.getWidth() * 0.7);
        window.setAttributes(p);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views exist before bindContent uses
        // them.
        super.show();
        bindContent(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Fires however the dialog leaves the window; UpdateManager uses it to count closes.
        if (dismissListener != null) dismissListener.closeDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A forced dialog is not cancelable, so back does not dismiss it; the process exits
        // instead.
        if (forceUpdate) {
            System.exit(0);
        }
    }

    private void bindContent(UpdateDialog dialog) {
        if (!TextUtils.isEmpty(dialog.message))
            dialog.messageView.setText(dialog.message.replace(" \\n", "\n"));
        dialog.marketView.setOnClickListener(v -> openMarket(v));
        dialog.downloadView.setOnClickListener(dialog.downloadListener);
    }

    private void openMarket(View v) {
        Uri uri = Uri.parse("market://details?id=" + ApplicationHolder.getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }



    public interface UpdateDialogListener {
        void closeDialog();
    }



    public static class Builder {

        private UpdateDialog dialog;

        public Builder(Context context) {
            dialog = new UpdateDialog(context);
        }

        public Builder setMessage(String message){
            dialog.message = message;
            return this;
        }

        public Builder setDownloadListener(View.OnClickListener listener) {
            dialog.downloadListener = listener;
            return this;
        }

        public Builder setDismissListener(UpdateDialogListener listener){
            dialog.dismissListener= listener;
            return this;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            dialog.forceUpdate = forceUpdate;
            // A forced dialog cannot be dismissed with back or an outside touch.
            dialog.setCancelable(!forceUpdate);
            return this;
        }

        public UpdateDialog build() {
            return dialog;
        }
    }
}

/*
 * Shows a single-button tip dialog obtained through create. It inherits the non-cancelable,
 * centered window from BaseCustomDialog. The confirm button notifies the listener with true and
 * then dismisses the dialog, and the text setters return this for chaining.
 */
package com.velviria.feelsowarm.base.alert;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velviria.plat.base.R;

public class TipDialog extends BaseCustomDialog {
    private TextView contentText;
    private TextView confirmButton;

    private TipDialog(@NonNull Context context) {
        // The super constructor has already set the content view, so findViewById works right
        // after it.
        super(context);
        confirmButton = findViewById(R.id.base_tip_confirm);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * The listener runs before dismiss, while the dialog is still showing.
     */
    private void onConfirmClicked(View v) {
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(v, true);
        }
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_tip_dialog;
    }

    public static TipDialog create(Activity context) {
        // Takes an Activity because a dialog window needs an activity context; the constructor is
        // private, so this is the only way to create one.
        return new TipDialog(context);
    }

    public TipDialog setContentText(String contentText) {
        // The content view is looked up on the first call and reused afterwards.
        if (this.contentText == null) {
            this.contentText = findViewById(R.id.base_tip_content);
        }
        this.contentText.setText(contentText);
        return this;
    }

    /**
     * Returns this so calls can be chained after create.
     */
    public TipDialog setConfirmText(String confirmText) {
        if (confirmButton == null) {
            confirmButton = findViewById(R.id.base_tip_confirm);
        }
        confirmButton.setText(confirmText);
        return this;
    }
}

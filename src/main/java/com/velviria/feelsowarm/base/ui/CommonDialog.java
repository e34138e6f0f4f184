/*
 * Builder-style wrapper around an AlertDialog with a title, a message and two text buttons. The
 * setters only store values and return the same object for chaining. show() builds a new dialog
 * from those values each time it is called. Either button dismisses the dialog before passing the
 * click to its listener.
 */
package com.velviria.feelsowarm.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velviria.plat.base.R;

public class CommonDialog {
    private Context context;
    private String title;
    private String message;
    private String leftText;
    private String rightText;

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public CommonDialog(Context context) {
        this.context = context;
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }


    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Texts are read here, so changing them after show() does not update an open dialog, while
     * listeners are read at click time and do take effect.
     */
    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window alertDialogWindow = dialog.getWindow();
        alertDialogWindow.setGravity(Gravity.CENTER);
        // The custom layout is set on the window after show(), replacing the alert's default
        // content, and all text views below are looked up in that layout.
        alertDialogWindow.setContentView(R.layout.base_alertdialog_layout);
        // Back presses and outside touches cannot close it; only the two buttons do.
        dialog.setCancelable(false);
        ((TextView) alertDialogWindow.findViewById(R.id.tv_1)).setText(title);
        ((TextView) alertDialogWindow.findViewById(R.id.tv_2)).setText(message);

        ((TextView) alertDialogWindow.findViewById(R.id.base_dialog_left_text)).setText(leftText);
        ((TextView) alertDialogWindow.findViewById(R.id.base_dialog_right_text)).setText(rightText);

        alertDialogWindow.findViewById(R.id.base_dialog_left_text).setOnClickListener(v -> onLeftClick(dialog, v));
        alertDialogWindow.findViewById(R.id.base_dialog_right_text).setOnClickListener(v -> onRightClick(dialog, v));
    }

    /**
     * A null listener is allowed; the button then only closes the dialog.
     */
    private void onLeftClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (leftClickListener != null) {
            leftClickListener.onClick(v);
        }
    }

    private void onRightClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (rightClickListener != null) {
            rightClickListener.onClick(v);
        }
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CommonDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public CommonDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public CommonDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }
}

/*
 * A modal dialog with one back control; neither the back key nor an outside tap closes it, so the
 * user leaves only through that control. The control reports position 1 to the listener, if one is
 * set, and then dismisses.
 */
package com.velviria.feelsowarm.listen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.listen.R;

public class UnexpectedExitDialog extends Dialog {

    private IOnItemClickListener listener;

    public UnexpectedExitDialog(@NonNull Context context) {
        this(context, R.style.baseCustomDialog);
    }

    public UnexpectedExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.listen_unexpected_exit_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.listen_exit_back).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        if (listener != null) {
            // The listener runs before dismiss, with the dialog itself as content.
            listener.onItemClick(v, 1, this, null);
        }
        dismiss();
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Dialog that funnels a back-key or outside cancellation and its three buttons into one
 * OnAlertListener. It also hides an empty content text before showing.
 */
package oms.mmc.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import oms.mmc.sdk.core.R;

public class MMCAlertDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private OnAlertListener listener;

    private TextView contentText;

    protected MMCAlertDialog() {
        super(null);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (listener != null) {
            // A dialog cancel reports a null view, which is how the listener tells it apart from
            // the left button's onCancel(v).
            listener.onCancel(null);
        }
    }

    @Override
    @AutoDataInstrumented
    public final void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (listener == null) return;

        if (v.getId() == R.id.g_alertdialog_left_btn) {
            listener.onCancel(v);
        } else if(v.getId() == R.id.g_alertdialog_neutral_btn) {
            listener.onNeutral(v);
        } else if (v.getId() == R.id.g_alertdialog_right_btn) {
            listener.onConfirm(v);
        }
    }

    @Override
    public final void show() {
        if (TextUtils.isEmpty(contentText.getText())) {
            // Once hidden, the text is not made visible again here, so content set before a later
            // show stays hidden.
            contentText.setVisibility(View.GONE);
        }
        super.show();
    }

    public interface OnAlertListener {
        void onConfirm(View v);

        void onCancel(View v);

        void onNeutral(View v);
    }
}

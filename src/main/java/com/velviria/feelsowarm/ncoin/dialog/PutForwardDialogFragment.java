/*
 * Dialog with one button that copies a fixed text to the clipboard, shows a toast taken from a
 * string resource and then closes itself. initViews wires the button and strips the window title
 * and background so only the layout is visible.
 */
package com.velviria.feelsowarm.ncoin.dialog;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.BaseDialogFragment;
import android.view.View;
import android.view.Window;

import com.velviria.feelsowarm.base.util.ClipboardUtils;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class PutForwardDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.ncoin_fragment_put_forward_dialog;
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.ncoin_dialog_put_forward_btn).setOnClickListener(this);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with color 0 is fully transparent.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // The click is recorded before the id check, so it is tracked even if the id does not
        // match.
        AutoDataTracker.trackViewClick(v);
        if (v.getId() == R.id.ncoin_dialog_put_forward_btn) {
            ClipboardUtils.copyTextWithToast("text", "暖流App服务", v.getResources().getString(R.string.ncoin_dialog_put_forward_toast));
            dismiss();
        }
    }
}

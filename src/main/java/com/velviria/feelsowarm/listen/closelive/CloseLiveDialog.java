/*
 * A centred confirmation dialog with a confirm view and a cancel view. The constructor inflates
 * the layout, sizes the window and stops outside taps from closing it. Confirm reports to the
 * listener given through setListener and then closes the dialog, while cancel only closes it.
 */
package com.velviria.feelsowarm.listen.closelive;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.listen.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class CloseLiveDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; when null, confirm still closes the dialog but reports nothing.
     */
    private IOnItemClickListener listener;
    private View confirmView;
    private View cancelView;

    public CloseLiveDialog(@NonNull Context context) {
        this(context, R.style.baseCustomDialog);
    }

    public CloseLiveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews();
        setupWindow();
        // Back still cancels the dialog, because Dialog is cancelable by default; only outside
        // taps are ignored.
        setCanceledOnTouchOutside(false);
    }

    private void setupWindow() {
        // dp values are turned into pixels for the current density, e.g. 132dp is 396px at density
        // 3.
        int dialogHeight = DensityUtil.dp2px(132f);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = dialogHeight;
        params.width = DensityUtil.dp2px(280f);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The transparent window background lets the layout's own shape show at the fixed 280 by
        // 132 dp size.
        window.setBackgroundDrawableResource(R.color.oms_mmc_transparent);
    }

    private void initViews() {
        setContentView(R.layout.listen_close_live_dialog);
        confirmView = findViewById(R.id.listen_close_tip_confirm);
        confirmView.setOnClickListener(this);
        cancelView = findViewById(R.id.listen_tip_cancel);
        cancelView.setOnClickListener(this);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // Views are matched by identity against the two stored references; any other view is only
        // tracked.
        if (v == confirmView) {
            if (listener != null) {
                // Passes position 0 and the dialog itself as content; the listener runs before
                // dismiss.
                listener.onItemClick(v, 0, this, null);
            }
            dismiss();
        } else if (v == cancelView) {
            dismiss();
        }
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
}

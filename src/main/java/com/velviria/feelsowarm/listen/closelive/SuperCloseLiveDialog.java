/*
 * A centred one-button notice dialog on a half-transparent black window. Every dismissal goes
 * through the overridden dismiss, which then reports to the listener with code 10038: the sure
 * view, an outside tap or back (cancel ends in dismiss). So the listener must be set before the
 * dialog is dismissed.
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

public class SuperCloseLiveDialog extends Dialog implements View.OnClickListener {

    private IOnItemClickListener listener;
    private View sureView;

    public SuperCloseLiveDialog(@NonNull Context context) {
        this(context, R.style.baseCustomDialog);
    }

    public SuperCloseLiveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews();
        setupWindow();
        // Unlike CloseLiveDialog, an outside tap closes this one, and that close also reaches the
        // listener through dismiss.
        setCanceledOnTouchOutside(true);
    }

    private void setupWindow() {
        int dialogHeight = DensityUtil.dp2px(132f);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = dialogHeight;
        params.width = DensityUtil.dp2px(280f);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Here the window itself carries the dim colour instead of a transparent background.
        window.setBackgroundDrawableResource(R.color.base_transparent_50_black);
    }

    private void initViews() {
        setContentView(R.layout.listen_super_close_live_dialog);
        sureView = findViewById(R.id.listen_super_sure);
        sureView.setOnClickListener(this);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == sureView) {
            // No direct listener call here; dismiss delivers it.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window has closed, passing the sure view and 10038 whatever caused the
        // dismissal.
        listener.onItemClick(sureView, 10038, this, null);
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows a fixed-size, centred modal prompt with two buttons; a click on either one is passed to
 * the listener given to the first constructor, and then the dialog closes. The theme constructor
 * inflates the layout, sizes the window to 300 by 140 dp and turns off cancelling by touching
 * outside. The listener constructor calls it with the base custom dialog style and stores the
 * listener only afterwards.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.mine.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 开通直播提醒
 */
public class OpenLiveRemindDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener clickListener;

    public OpenLiveRemindDialog(@NonNull Context context, View.OnClickListener listener) {
        this(context, R.style.baseCustomDialog);
        clickListener = listener;
    }

    public OpenLiveRemindDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setupContent();
        setupWindow();
        setCanceledOnTouchOutside(false);
    }

    private void setupWindow() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = DensityUtil.dp2px(140);
        layoutParams.width = DensityUtil.dp2px(300);
        layoutParams.gravity = Gravity.CENTER;
        Window window = getWindow();
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.oms_mmc_transparent);
    }

    private void setupContent() {
        setContentView(R.layout.mine_open_live_remind_dialog);
        findViewById(R.id.listen_open_live_remind_dialog_trail_notice).setOnClickListener(this);
        findViewById(R.id.listen_open_live_remind_dialog_open_live).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so the listener tells them apart by the view id. The
        // dialog is dismissed after the listener returns, whatever the listener did.
        clickListener.onClick(v);
        dismiss();
    }

}

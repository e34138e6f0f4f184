/*
 * Shows a recharge-reward prompt as a dialog fragment, with a button that opens the recharge
 * screen through the NcoinService router and a cancel link. getLayoutId names the layout,
 * initViews wires both views to this fragment's onClick, and either choice closes the dialog.
 */
package com.velviria.feelsowarm.user.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.ncoin.NcoinService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.plat.base.R;

import oms.mmc.util.DensityUtils;

/**
 * 充值奖励弹窗
 */

public class RechargeAwardDialog extends BaseDialogFragment {
    private TextView goButton;

    private TextView cancelView;

    public static void showDialog(FragmentManager manager) {
        new RechargeAwardDialog().show(manager, "recharge_award");
    }

    @Override
    protected void setBackgroundAttrs() {
        Window dialogWindow = getDialog().getWindow();
        // The window can be absent, in which case sizing is skipped instead of failing.
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.GuideDialogAnimation);
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // Fixes the width at 314 dp converted to pixels for the device, while the height
            // follows the content.
            attributes.width = DensityUtils.dipToPx(ApplicationHolder.getContext(), 314.0F);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // A transparent window background lets the layout's own background define the dialog's
            // visible shape.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setAttributes(attributes);
        }
    }

    @Override
    protected int getLayoutId() {
        return com.velviria.feelsowarm.user.R.layout.user_recharge_award_dialog;
    }

    @Override
    protected void initViews(View parent) {
        goButton = parent.findViewById(com.velviria.feelsowarm.user.R.id.recharge_award_dialog_go_btn);
        cancelView = parent.findViewById(com.velviria.feelsowarm.user.R.id.recharge_award_dialog_cancel_tv);
        goButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == goButton) {
            // 充值
            ServiceRouter.getService(NcoinService.class).goRechargeActivity(getActivity(), 7);
            // dismissAllowingStateLoss closes the dialog even if the activity state has already
            // been saved, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        } else if (v == cancelView) {
            // 取消
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected boolean autoHide() {
        return false;
    }
}

/*
 * Shows the privacy-policy prompt as a dialog with scrollable detail text, a link that opens the
 * policy URL in a web page through MineService, and agree and cancel buttons. Agreeing turns the
 * prompt off for good through PrivacyPolicyHelper.disableDialog and then dismisses it. Cancelling
 * only dismisses it, so the helper's seven-day timing can show it again. When the fragment
 * detaches, it clears the helper's shown flag, which showIfNeeded had set.
 */
package com.velviria.feelsowarm.user.privacy;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.UrlConfig;
import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.user.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class PrivacyDialogFragment extends BaseGuideDialog {
    private TextView detailView;
    private TextView entranceView;
    private TextView agreeView;
    private TextView cancelView;

    @Override
    protected int getLayoutId() {
        return R.layout.user_privacy_policy_dialog;
    }

    @Override
    protected void initViews(View view) {
        detailView = view.findViewById(R.id.user_privacy_policy_detail);
        entranceView = view.findViewById(R.id.user_privacy_policy_entrance);
        agreeView = view.findViewById(R.id.privacy_policy_dialog_agree_tv);
        cancelView = view.findViewById(R.id.privacy_policy_dialog_cancel_tv);

        entranceView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Lets the detail text scroll inside its own fixed-height view without an enclosing
        // ScrollView.
        detailView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View view) {
        AutoDataTracker.trackViewOnClick(view);
        if (view == entranceView) {
            MineService s = ServiceRouter.getService(MineService.class);
            // An empty string is passed as the web page title.
            s.goWebViewActivity(getActivity(), "", UrlConfig.getPrivacyPolicyUrl());
        } else if (view == agreeView) {
            PrivacyPolicyHelper.disableDialog();
            // The state-loss variant avoids an IllegalStateException if the host has already saved
            // its state.
            dismissAllowingStateLoss();
        } else if (view == cancelView) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs on every detach, whichever button closed the dialog, so the flag never stays true
        // after the dialog is gone.
        PrivacyPolicyHelper.setShown(false);
    }
}

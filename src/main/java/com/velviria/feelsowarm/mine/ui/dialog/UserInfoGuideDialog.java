/*
 * Guide dialog asking the user to upload an avatar. The upload button opens UserDataActivity, the
 * cancel button just closes, and both log their own event first. Dismissal uses
 * dismissAllowingStateLoss, so a tap after the activity's state is saved does not throw.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.UserDataActivity;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class UserInfoGuideDialog extends BaseGuideDialog implements View.OnClickListener {

    private TextView uploadAvatarView;
    private TextView cancelView;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guide_user_info;
    }

    @Override
    protected void initViews(View root) {
        uploadAvatarView = root.findViewById(R.id.dialog_guide_upload_avatar_btn);
        cancelView = root.findViewById(R.id.dialog_guide_cancel_tv);

        uploadAvatarView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewClick(v);
        // Matched by identity against the views stored in initViews, not by id.
        if (v == uploadAvatarView) {
            PageLoadTracker.onEvent("V100_Headpopover_immediatelyuploadbutton_clicks");
            if (getActivity() == null) {
                // Without an activity there is nothing to start from, so the dialog only closes.
                dismissAllowingStateLoss();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(getActivity(), UserDataActivity.class);
            startActivity(intent);
            dismissAllowingStateLoss();
        } else if (v == cancelView) {
            PageLoadTracker.onEvent("V100_Headpopover_cancelbutton_clicks");
            dismissAllowingStateLoss();
        }
    }
}

/*
 * Centered dialog that shows the ad image from a LaunchAlertModel.DataBean passed in its
 * arguments. Tapping the image opens the item's skip URL in the web view screen and then closes
 * the dialog.
 */
package com.velviria.feelsowarm.main.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.guide.LaunchAlertModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.main.R;
import com.velviria.feelsowarm.service.mine.MineService;

public class LaunchAlertDialog extends BaseGuideDialog {
    private LaunchAlertModel.DataBean data;

    @Override
    protected void initArgs(Bundle bundle) {
        super.initArgs(bundle);
        if (bundle != null) {
            data = (LaunchAlertModel.DataBean) bundle.getSerializable("data");
        }
        // If the arguments lack a "data" entry, the dialog dismisses itself.
        if (data == null) {
            dismiss();
        }
    }

    @Override
    protected void setBackgroundAttrs() {
        setCenterStyle(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_dialog_launch_alert;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        ImageView imgUrlImageView = rootView.findViewById(R.id.main_iv_url);
        imgUrlImageView.setOnClickListener(this);
        ImageLoadUtils.load(imgUrlImageView, (Object) data.getImg_url());
    }

    @Override
    public void onClick(View v) {
        // The image view is the click target; BaseGuideDialog's own onClick runs first, then the
        // web page is opened.
        super.onClick(v);
        if (data != null && getActivity() != null) {
            ServiceRouter.getService(MineService.class).goWebViewActivity(getActivity(), "", data.getSkip_url());
        }
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the host's
        // state has already been saved.
        dismissAllowingStateLoss();
    }
}

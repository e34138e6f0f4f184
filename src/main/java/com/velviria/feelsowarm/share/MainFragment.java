/*
 * Shows a share layout with a single clickable view and no data loading. A click on it is first
 * passed to AutoDataTracker and the base fragment, then a ShareService is looked up through the
 * Router and asked to share fixed title and text with no URL or image.
 */
package com.velviria.feelsowarm.share;

import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class MainFragment extends BaseWarmFeelingFragment implements  View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.share_main_fragment;
    }

    @Override
    protected void initViews(View mView) {
        findView(R.id.share).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View view) {
        AutoDataTracker.trackClick(view);
        super.onClick(view);
        // The service is looked up by the simple class name of ShareService and cast.
        // ShareServiceImpl's six-argument share starts ShareMainActivity, and with a null bitmap
        // and imageIsUrl false it takes the image-path branch with a null path.
        if (view.getId() == R.id.share) {
            ((ShareService) Router.getInstance().getService(ShareService.class.getSimpleName())).share(getActivity(), "ggg", "gggg", null, null, false);
        }
    }

}

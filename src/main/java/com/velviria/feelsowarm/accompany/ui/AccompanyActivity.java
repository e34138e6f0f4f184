/*
 * Shows the accompany main screen: the shared base container layout without an action bar, into
 * which initData places a newly created AccompanyFragment as the only content.
 */
package com.velviria.feelsowarm.accompany.ui;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.fragment.AccompanyFragment;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;

@RouteNode(path = "/main", desc = "陪伴业务主界面")
public class AccompanyActivity extends BaseWarmFeelingActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        replaceFragment(R.id.base_container, new AccompanyFragment());
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}

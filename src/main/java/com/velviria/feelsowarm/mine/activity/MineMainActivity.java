/*
 * Entry screen of the mine module, registered under the route /main; it turns off the action bar
 * and places a MainFragment in base_container.
 */
package com.velviria.feelsowarm.mine.activity;

import android.support.v4.app.Fragment;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.fragment.MainFragment;

@RouteNode(path = "/main", desc = "我的模块主页面")
public class MineMainActivity extends BaseWarmFeelingActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_main;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        // The fragment is created from its class name with no arguments.
        Fragment fragment = Fragment.instantiate(getActivity(), MainFragment.class.getName());
        replaceFragment(R.id.base_container, fragment);
    }
}

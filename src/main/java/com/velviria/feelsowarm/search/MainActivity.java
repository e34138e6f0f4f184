/*
 * Search screen that hosts MainFragment in the shared base container and hands it the source page
 * it was opened from. initHook runs autowiring, which fills openFrom from the intent. initViews
 * copies that value into the fragment's arguments. The fragment only receives the extra if
 * autowiring has run before initViews.
 */
package com.velviria.feelsowarm.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.luojilab.component.componentlib.service.AutowiredService;
import com.luojilab.router.facade.annotation.Autowired;
import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.search.fragment.MainFragment;

/**
 * Registers this activity for the router under "/main".
 */
@RouteNode(desc = "搜索的主页面", path = "/main")
public class MainActivity extends BaseWarmFeelingActivity {

    /**
     * 打开的来源页面
     */
    @Autowired
    public String openFrom;

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        Bundle mainArgs = new Bundle();
        mainArgs.putString("openFrom", openFrom);
        // Fragment.instantiate builds the fragment with mainArgs as its arguments. openFrom
        // therefore reaches MainFragment through its arguments rather than a constructor.
        Fragment fragment = Fragment.instantiate(getActivity(), MainFragment.class.getName(), mainArgs);
        // Tags the fragment with its simple class name so it can later be found by that tag.
        replaceFragmentWithTag(R.id.base_container, fragment, MainFragment.class.getSimpleName());
    }


    @Override
    protected void initData() {
        StatusBarUtil.setLightMode(getActivity(), true);
    }

    @Override
    protected void initHook() {
        // Fills the @Autowired fields, here openFrom, from the launching intent.
        AutowiredService.Factory.getInstance().create().autowire(this);
    }
}

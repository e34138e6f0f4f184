/*
 * Hosts the share-preview screen. initHook requires intent extras and builds a
 * SharePreviewFragment with them as its arguments. initViews then places that fragment in the base
 * container, and it throws if initHook has not built it first. Activity results are passed on to
 * the same fragment.
 */
package com.velviria.feelsowarm.warmword.share;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.warmword.R;

@RouteNode(path = "/share", desc = "暖言分享画报")
public class SharePreviewActivity extends BaseWarmFeelingActivity {

    private Fragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initHook() {
        Intent data = getIntent();
        if (data == null || data.getExtras() == null) {
            throw new RuntimeException("no data come from main");
        }

        fragment = Fragment.instantiate(getActivity(), SharePreviewFragment.class.getName(), data.getExtras());
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        if (fragment == null) {
            throw new RuntimeException("fragment is null");
        }
        replaceFragmentWithTag(R.id.base_container, fragment, SharePreviewFragment.class.getSimpleName());
    }

    @Override
    protected void initData() {
        StatusBarUtil.setTranslucent(getActivity(), true);
    }

    /**
     * The results are forwarded by hand because the fragment is created with instantiate and then
     * held in the field. The null check covers a result that arrives before initHook has set the
     * fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

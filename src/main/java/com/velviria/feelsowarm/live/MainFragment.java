/*
 * Screen fragment for the live module that supplies only the live_main layout and leaves view
 * setup, data loading and click handling empty.
 */
package com.velviria.feelsowarm.live;

import android.view.View;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;

/**
 * <p>描述：直播模块主Fragment </p>
 */
public class MainFragment extends BaseWarmFeelingFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.live_main;
    }

    @Override
    protected void initViews(View v) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
    }



}

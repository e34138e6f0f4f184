/*
 * Shows crown history by setting the action bar title and placing a RecordFragment in
 * fragment_container, with an argument bundle whose "data" value is 0.
 */
package com.velviria.feelsowarm.mine.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.fragment.RecordFragment;

/**
 * 皇冠历史
 */
public class CrownHistoryActivity extends BaseWarmFeelingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_crown_history;
    }

    @Override
    protected void initData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("皇冠历史记录");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("data", 0);
        replaceFragmentByClass(R.id.fragment_container, RecordFragment.class, bundle, false);
    }

    @Override
    protected void initViews() {
    }
}

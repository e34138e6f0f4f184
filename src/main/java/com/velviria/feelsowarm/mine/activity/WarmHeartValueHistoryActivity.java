/*
 * Shows warm-value history as two tabs, "获得" and "使用", each backed by a RecordFragment whose
 * "data" argument is 3 or 4. Tab clicks move the pager, and page swipes select the matching tab.
 * initViews uses the tabLayout and viewPager found in initData, so initData has to run first.
 */
package com.velviria.feelsowarm.mine.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.fragment.RecordFragment;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class WarmHeartValueHistoryActivity extends BaseWarmFeelingActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private SlidingViewPager viewPager;
    private BaseFragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_magic_finger_history;
    }

    @Override
    protected void initViews() {
        fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), getApplicationContext());
        // Page order must match the tab order in initData: index 0 "获得" gets data 3, index 1 "使用"
        // gets data 4.
        addRecordTab(3);
        addRecordTab(4);
        viewPager.setAdapter(fragmentAdapter);
        // The limit equals the page count, 2, so neither record page is destroyed when it is off
        // screen.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        //滑动page时底部tab也跟手滑动
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // getTabAt returns null for a page index with no tab, so the check avoids a crash
                // if pages outnumber tabs.
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                if (tabAt != null) {
                    tabAt.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void addRecordTab(int data) {
        Bundle bundle = new Bundle();
        bundle.putInt("data", data);
        // The tag is the class name plus the type, e.g. "RecordFragment3", so the two pages are
        // kept apart; the title is left empty.
        fragmentAdapter.addPage(RecordFragment.class.getSimpleName() + data, RecordFragment.class, bundle,"");
    }

    @Override
    protected void initData() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle("暖心值记录明细");
        }
        tabLayout = findViewById(R.id.listen_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("获得"));
        tabLayout.addTab(tabLayout.newTab().setText("使用"));
        tabLayout.addOnTabSelectedListener(this);
        viewPager = findViewById(R.id.main_nav_viewpager);
    }

    @Override
    @AutoDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab selection is reported to the tracker before the pager is moved.
        AutoDataTracker.trackTabSelected(this, tab);
        int position = tab.getPosition();
        // Moving the pager fires onPageSelected, which selects the already-selected tab; TabLayout
        // reports that as a reselect, which does nothing here, so the two listeners do not loop.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}

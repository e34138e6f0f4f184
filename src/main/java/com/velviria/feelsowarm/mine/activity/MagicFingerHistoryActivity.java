/*
 * Shows the magic finger history as two tabs, the draw records and the exchange records, over a
 * swipeable pager. Each page is a RecordFragment told which list to show by a "data" argument of 1
 * or 2. The tab bar and the pager keep each other in sync, since a tab selection moves the pager
 * and a page change selects the tab. initViews uses the tabLayout and viewPager that initData
 * looks up, so it relies on initData having run first.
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

public class MagicFingerHistoryActivity extends BaseWarmFeelingActivity implements TabLayout.OnTabSelectedListener {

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
        // Pages are added in the same order as the tabs, so tab index 0 maps to data 1 and index 1
        // to data 2.
        addRecordTab(1);
        addRecordTab(2);

        viewPager.setAdapter(fragmentAdapter);
        // The limit equals the page count, 2, so both fragments stay alive and keep their loaded
        // lists while the user swipes.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    // Selecting a tab that is already selected is reported as a reselection, which
                    // is ignored, so the two listeners don't call each other in a loop.
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


    }

    private void addRecordTab(int number) {
        Bundle bundle = new Bundle();
        bundle.putInt("data", number);
        // The page key joins the class name and the number, e.g. "RecordFragment1", so the two
        // pages get different keys.
        fragmentAdapter.addPage(RecordFragment.class.getSimpleName() + number, RecordFragment.class, bundle, "");
    }

    @Override
    protected void initData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("魔法手指历史记录");
        }

        tabLayout = findViewById(R.id.listen_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("戳奖记录"));
        tabLayout.addTab(tabLayout.newTab().setText("兑换记录"));
        tabLayout.addOnTabSelectedListener(this);

        viewPager = findViewById(R.id.main_nav_viewpager);

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}

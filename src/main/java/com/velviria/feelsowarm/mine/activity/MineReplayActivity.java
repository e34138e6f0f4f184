/*
 * Shows ReplayItemFragment pages under three status tabs, 未发布, 审核中 and 已发布, with each fragment
 * created from its tab index. Swiping is turned off on the pager, so pages change through tab
 * taps, which jump without animation. A tab title gains a count in parentheses once
 * updateStatusCount reports one, and replayCounts keeps the last count per position so
 * incrementReviewingCount can add to it.
 */
package com.velviria.feelsowarm.mine.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;

import com.velviria.feelsowarm.base.adpter.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.fragment.ReplayItemFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

public class MineReplayActivity extends BaseWarmFeelingActivity {

    /**
     * The index here is both the status index passed to ReplayItemFragment.newInstance and the
     * position used by updateStatusCount; index 1 is the one incrementReviewingCount raises.
     */
    private static final String[] STATUS_TITLES = new String[]{
            "未发布",
            "审核中",
            "已发布"};

    private TabLayout tabLayout;
    private SlidingViewPager viewPager;

    private SparseIntArray replayCounts;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_replay_activity;
    }

    @Override
    protected void initData() {
        tabLayout = findViewById(R.id.mine_favorite_tablayout);
        viewPager = findViewById(R.id.mine_favorite_viewpager);
        viewPager.setEnableScrollable(false);
        findViewById(R.id.mine_favorite_list_back).setOnClickListener(this::onBackClick);
        StatusBarUtil.setImmersive(getActivity(), true);
        StatusBarUtil.fitTopView(getActivity(), findViewById(R.id.mine_favorite_list_top));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Filled in initViews with one fragment per status and passed to the adapter as its pages.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initViews() {
        // Created here, so updateStatusCount and incrementReviewingCount depend on initViews
        // having run first.
        replayCounts = new SparseIntArray(3);
        for (int i = 0; i < STATUS_TITLES.length; i++) {
            fragments.add(ReplayItemFragment.newInstance(i));
        }
        setupViewPager(new BaseFragmentAdapter(getSupportFragmentManager(), fragments));
        setupTabs();
    }

    private void setupViewPager(BaseFragmentAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The adapter holds one page per title, so both limit calls give 3 and keep all three
        // pages alive.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(STATUS_TITLES.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupTabs() {
        for (int i = 0; i < STATUS_TITLES.length; ++i) {
            tabLayout.addTab(tabLayout.newTab().setText(STATUS_TITLES[i]));
        }
        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dp2px(Objects.requireNonNull(getActivity()), 20.0F));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false); // 第二个参数 : 是否为滚动过去
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.getTabAt(0).select();
    }

    public void updateStatusCount(int position, int num) {
        replayCounts.put(position, num);
        // position must be 0 to 2, or STATUS_TITLES throws. For example, position 2 with num 4
        // sets the title 已发布(4). The number is formatted with the default locale.
        tabLayout.getTabAt(position).setText(String.format("%s(%d)", STATUS_TITLES[position], num));
    }

    // 审核中的数量加一
    public void incrementReviewingCount() {
        try {
            // SparseIntArray.get returns 0 for a missing key, so the first call shows 审核中(1). Any
            // exception, such as the tab or the array not existing yet, is printed and swallowed.
            updateStatusCount(1, replayCounts.get(1) + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }


}

/*
 * Shows the drafts page with three tabs, articles, playbacks and videos, each backed by its own
 * fragment in a SlidingViewPager. initViews builds the adapter with the three pages, wires the
 * pager, then adds the tabs. Both steps use tabLayout and viewPager, so initData must have found
 * them first. Paging selects the matching tab and selecting a tab moves the pager, keeping the two
 * in step. The action bar shows an up arrow on white with no title.
 */
package com.velviria.feelsowarm.mine.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.fragment.DraftArticleFragment;
import com.velviria.feelsowarm.mine.fragment.DraftPlaybackFragment;
import com.velviria.feelsowarm.mine.fragment.DraftVideoFragment;

import java.util.Objects;

import oms.mmc.util.DensityUtils;

/**
 *   我的-草稿
 **/
public class DraftActivity extends BaseWarmFeelingActivity {

    private TabLayout tabLayout;
    private SlidingViewPager viewPager;

    /**
     * The order fixes each page's index, and tab positions map to pager items by that same index.
     */
    private String[] tabTitles = new String[]{"文章", "回放", "视频"};

    @Override
    protected int getLayoutId() {
        return R.layout.mine_draft_activity;
    }

    @Override
    protected void initViews() {
        BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager(), this);
        addFragments(adapter);
        setupViewPager(adapter);
        addDraftTabs();
    }

    @Override
    protected void initData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        tabLayout = findViewById(R.id.mine_caogao_tablayout);
        viewPager = findViewById(R.id.mine_caogao_viewpager);
    }

    private void addFragments(BaseFragmentAdapter adapter) {
        // Each page tag is built from the tab layout's view id plus the page index 0, 1 or 2, so
        // tabLayout must already be assigned.
        adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 0L),
                DraftArticleFragment.class, new Bundle(), tabTitles[0]);
        adapter.addPage(
                BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 1L),
                DraftPlaybackFragment.class, new Bundle(), tabTitles[1]);
        adapter.addPage(
                BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 2L),
                DraftVideoFragment.class, new Bundle(), tabTitles[2]);
    }

    private void setupViewPager(BaseFragmentAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The later setOffscreenPageLimit call overrides this one; with three pages and three
        // titles both give 3, so no page is destroyed while swiping between them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A position with no tab is skipped.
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

    private void addDraftTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            // Tabs are added after the pager is wired, one per title with the same index as its
            // page.
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(i)));
        }
        tabLayout.setNeedSwitchAnimation(true);
        // The indicator width is 20 dp converted to pixels; requireNonNull throws if getActivity
        // returns null.
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dp2px(Objects.requireNonNull(getActivity()), 20.0F));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                boolean isTextView = tab.getCustomView() instanceof TextView;
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                boolean isTextView = tab.getCustomView() instanceof TextView;
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first tab is selected only once the listener is attached; the loop above added three
        // tabs, so getTabAt(0) is not null here.
        tabLayout.getTabAt(0).select();
    }

    private View createTabView(int position) {
        // Plain 14 sp text in the default typeface, titled from tabTitles at the same position.
        TextView textView = new TextView(getActivity());
        textView.setText(tabTitles[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        textView.setTypeface(Typeface.DEFAULT);
        return textView;
    }
}

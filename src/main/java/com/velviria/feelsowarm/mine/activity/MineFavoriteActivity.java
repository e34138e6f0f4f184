/*
 * Shows the user's favorites in swipeable tabs, one per object type in TAB_OBJ_TYPES, each backed
 * by the fragment class and title at the same index. initTabData builds one FavoriteTabData per
 * type into tabDataMap, and the adapter pages and the tab strip are then built from that map in
 * the same index order, so tab position i and page i belong to the same type. After setup, one
 * request fetches per-type favorite counts, which are stored in the map and appended to each tab
 * title; decreaseTabNum lowers a single tab's count afterwards.
 */
package com.velviria.feelsowarm.mine.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.fragment.FavDatingRoomFragment;
import com.velviria.feelsowarm.mine.fragment.FavWarmwordNewFragment;
import com.velviria.feelsowarm.mine.model.CollectObjTypeNumModel;
import com.velviria.feelsowarm.mine.model.FavoriteTabData;
import com.velviria.feelsowarm.service.collection.CollectionHelper;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

/**
 * 功能：收藏和删除功能
 */
public class MineFavoriteActivity extends BaseWarmFeelingActivity {
    /**
     * The three arrays are parallel: entry i of each describes the same tab, so they must keep
     * equal length and order. TAB_OBJ_TYPES values are the keys matched against objType in the
     * count response.
     */
    private static final int[] TAB_OBJ_TYPES = new int[]{4, 13};
    private static final String[] TAB_TITLES = new String[]{"暖言", "房间"};
    private static final Class<?>[] TAB_FRAGMENTS = new Class<?>[]{FavWarmwordNewFragment.class, FavDatingRoomFragment.class};
    private TabLayout tabLayout;
    private SlidingViewPager viewPager;
    /**
     * Keyed by object type, not by tab position; the position is kept in each FavoriteTabData's
     * index.
     */
    private SparseArray<FavoriteTabData> tabDataMap;
    /**
     * onBackPressed forwards to the default back handling only while this is true; the layout's
     * back button calls finish directly and does not read it.
     */
    private boolean backEnabled = true;

    public MineFavoriteActivity() {
        this.tabDataMap = new SparseArray<>(TAB_OBJ_TYPES.length);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_favorite_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // saveState runs before super.onCreate; clearState is called later, once the count request
        // answers in onCollectCountsLoaded.
        saveState();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // initTabData must run first, because addTabsToAdapter and setupTabLayout read tabDataMap
        // entries without null checks. These steps also need tabLayout and viewPager, which
        // initData assigns.
        initTabData();
        BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager(), this);
        addTabsToAdapter(adapter);
        setupViewPager(adapter);
        setupTabLayout();
        loadCollectCounts();
    }

    @Override
    protected void initData() {
        tabLayout = findViewById(R.id.mine_favorite_tablayout);
        viewPager = findViewById(R.id.mine_favorite_viewpager);
        findViewById(R.id.mine_favorite_list_back).setOnClickListener(this::onBackClick);
        StatusBarUtil.setImmersive(getActivity(), true);
        StatusBarUtil.fitTopView(getActivity(), findViewById(R.id.mine_favorite_list_top));
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void enableBack() {
        backEnabled = true;
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    private void addTabsToAdapter(BaseFragmentAdapter adapter) {
        for (int i = 0; i < TAB_OBJ_TYPES.length; ++i) {
            FavoriteTabData tabData = tabDataMap.get(TAB_OBJ_TYPES[i]);
            adapter.addPage(
                    BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), tabData.getIndex()),
                    tabData.getFragmentClass(),
                    new Bundle(),
                    tabData.getTitle()
            );
        }
    }

    /**
     * Object types without a tab, and tabs whose count is -1, are ignored; -1 is the value
     * refreshTabTitle treats as no number to show. Otherwise the stored count is lowered and the
     * title redrawn.
     */
    public void decreaseTabNum(int objType) {
        FavoriteTabData tabData = tabDataMap.get(objType);
        if (tabData == null) {
            return;
        }
        if (tabData.getNum() == -1) {
            return;
        }
        tabData.decreaseNum(1);
        refreshTabTitle(objType);
    }

    private void setupViewPager(BaseFragmentAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Both limit calls give the same value, since one page is added per entry of
        // TAB_OBJ_TYPES, and the later call is the one that stays. A limit equal to the page count
        // keeps every tab's fragment alive while switching.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(0);

        viewPager.setOffscreenPageLimit(TAB_OBJ_TYPES.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab strip in step when the user swipes; the tab listener in
                // setupTabLayout moves the pager the other way.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * objType must be a key of tabDataMap, or getTitle throws a NullPointerException. With title
     * 房间 and count 5 the text becomes 房间(5); with count -1 the number is left out and the text
     * stays 房间.
     */
    private void refreshTabTitle(int objType) {
        FavoriteTabData tabData = tabDataMap.get(objType);
        String title = tabData.getTitle();
        String num = (tabData.getNum() != -1)
                ? String.format(Locale.CHINA, "(%d)", tabData.getNum())
                : "";
        if (!TextUtils.isEmpty(num)) {
            title = title + num;
        }
        tabData.getTextView().setText(title);
    }

    private void initTabData() {
        for (int i = 0; i < TAB_TITLES.length; ++i) {
            FavoriteTabData tabData = new FavoriteTabData();
            tabData.setIndex(i);
            tabData.setTextView(createTabTextView());
            tabData.setTitle(TAB_TITLES[i]);
            tabData.setFragmentClass(TAB_FRAGMENTS[i]);
            tabDataMap.put(TAB_OBJ_TYPES[i], tabData);
        }
    }

    private void setupTabLayout() {
        for (int i = 0; i < TAB_OBJ_TYPES.length; ++i) {
            // The title is written into the TextView before that view becomes the new tab's custom
            // view, so each tab shows its text as soon as it is added.
            refreshTabTitle(TAB_OBJ_TYPES[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabDataMap.get(TAB_OBJ_TYPES[i]).getTextView()));
        }
        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dp2px(Objects.requireNonNull(getActivity()), 20.0F));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Selecting position 0 fires onTabSelected, which also moves the pager to page 0.
        tabLayout.getTabAt(0).select();
    }

    private TextView createTabTextView() {
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(Typeface.DEFAULT);
        return textView;
    }

    private void loadCollectCounts() {
        MineApi.requestCollectObjTypeNum(getActivity(), getClass().getSimpleName(), this::onCollectCountsLoaded);
    }

    /**
     * A null model or null list skips the counts but still reaches clearState. An empty list
     * stores a count of zero and reaches clearState, and the titles keep no number.
     */
    private void onCollectCountsLoaded(CollectObjTypeNumModel model) {
        if (model != null && model.getList() != null) {
            List<CollectObjTypeNumModel.Data> collectDataList = model.getList();
            if (collectDataList.isEmpty()) {
                // 暂无收藏
                CollectionHelper.setCollectionCount(this, 0);
                clearState();
                return;
            }
            updateTabCounts(collectDataList);
        }
        clearState();
    }

    /**
     * Counts for object types without a tab are skipped and also left out of the total passed to
     * CollectionHelper. Example: type 4 with 3, type 13 with 2 and some other type with 5 show
     * 暖言(3) and 房间(2) and store a total of 5.
     */
    private void updateTabCounts(List<CollectObjTypeNumModel.Data> collectDataList) {
        int collectionCount = 0;
        for (CollectObjTypeNumModel.Data collectData : collectDataList) {
            FavoriteTabData tabData = tabDataMap.get(collectData.getObjType());
            if (tabData == null) {
                continue;
            }
            tabData.setNum(collectData.getNum());
            collectionCount += collectData.getNum();
            refreshTabTitle(collectData.getObjType());
        }
        CollectionHelper.setCollectionCount(this, collectionCount);
    }
}

/*
 * Builds the top-level discover screen: one tab and one DiscoverItemFragment page per category
 * returned by the server. The category request is sent in onFindViews. Both a cached reply and a
 * network reply go through loadTabs, so the pager can be rebuilt twice: first from cache, then
 * from the network. Each page gets its category name and id in a Bundle. Key events are offered to
 * the current page before this fragment handles them.
 */
package com.velviria.feelsowarm.discover.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.view.SlidingChildViewPager;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.api.DiscoverApi;
import com.velviria.feelsowarm.discover.model.CategoryLabelModel;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.UiUtil;

public class MainFragment extends BaseVpLazyFragment  {

    private static final String TAG = MainFragment.class.getSimpleName();

    private TabLayout tabLayout;
    private SlidingChildViewPager viewPager;

    private List<CategoryLabelModel> categoryList;
    private BaseFragmentAdapter pagerAdapter;
    /**
     * titles and categoryIds are parallel lists: index i holds the name and id of the same
     * category. Both are cleared and refilled on each loadTabs call.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Integer> categoryIds = new ArrayList<>();

    @Override
    @NonNull
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_main, container, false);
    }

    /**
     * Gives the visible page the first chance to consume the key. pagerAdapter is null until the
     * categories arrive, and then the key goes straight to the base class.
     */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        int cur = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter == null ? null : pagerAdapter.getFragmentAt(cur);
        if (fragment instanceof BaseVpLazyFragment) {
            BaseVpLazyFragment lazyFragment = (BaseVpLazyFragment) fragment;
            if (lazyFragment.onFragmentKeyDown(keyCode, event))
                return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    @Override
    public void onFindViews(View view) {
        viewPager = (SlidingChildViewPager) findView(R.id.warm_discover_viewpager);
        tabLayout = (TabLayout) findView(R.id.warm_discover_layout);
        DiscoverApi.requestCategoryList(getActivity(), TAG, 1, new JsonStreamCallback<List<CategoryLabelModel>>() {
            @Override
            public void onSuccess(Response<List<CategoryLabelModel>> response) {
                // Ignores the reply if the Activity has finished, so no views are touched on a
                // screen that is closing.
                if (UiUtil.isActivityFinished(getActivity())) return;
                categoryList = response.body();
                if (categoryList != null) {
                    loadTabs();
                }
            }

            @Override
            public void onError(Response<List<CategoryLabelModel>> response) {
                super.onError(response);
            }

            // A cached list is handled exactly like a network one, so tabs can appear before the
            // request completes.
            @Override
            public void onCacheSuccess(Response<List<CategoryLabelModel>> response) {
                super.onCacheSuccess(response);
                if (UiUtil.isActivityFinished(getActivity())) return;
                categoryList = response.body();
                if (categoryList != null) {
                    loadTabs();
                }
            }
        });
    }

    @Override
    public void onBindContent() {

    }

    /**
     * An offscreen limit as large as the page count keeps every category page alive. Swiping
     * between tabs therefore does not rebuild a page's list.
     */
    private void setupViewPager(BaseFragmentAdapter adapter) {
        viewPager.setAdapter(adapter);// 设置适配器
        viewPager.setOffscreenPageLimit(adapter.getCount());// 设置缓存大小
        viewPager.setCurrentItem(0);// 设置默认显示指定fragment
        viewPager.setOffscreenPageLimit(titles.size());// 设置缓存数量，横向比较多时候使用
    }

    /**
     * 顶部
     */
    private void setupTabs() {
        tabLayout.setNeedSwitchAnimation(true);// 是否需要viewpager滚动时候的切换效果
        // Called last in loadTabs, after the pages have been added and the adapter set on the
        // pager, so the tabs are built from a filled pager.
        tabLayout.setupWithViewPager(viewPager);// 绑定viewpager
    }

    /**
     * Each call creates a new adapter on the child fragment manager and rebuilds the tabs from
     * scratch. A null categoryList is filtered out by the callers before this runs.
     */
    private void loadTabs() {
        titles.clear();
        categoryIds.clear();
        int size = categoryList.size();
        for (int i = 0; i < size; i++) {
            titles.add(categoryList.get(i).getCat_name());
            categoryIds.add(categoryList.get(i).getCat_id());
        }
        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), getActivity());
        addTabs(pagerAdapter);
        setupViewPager(pagerAdapter);
        setupTabs();
    }

    private void addTabs(BaseFragmentAdapter pagerAdapter) {
        for (int i = 0; i < titles.size(); i++) {
            Bundle bundle = new Bundle();// 创建bundle
            bundle.putString("page_title", titles.get(i));// 页面标题
            // DiscoverItemFragment reads this "cat_id" key in onFindViews to choose which category
            // it loads.
            bundle.putInt("cat_id", categoryIds.get(i));
            pagerAdapter.addPage(titles.get(i), DiscoverItemFragment.class, bundle, titles.get(i));
        }
    }
}

/*
 * Home screen holding three pages, 暖言, 发现 and 评理, each a fragment class fetched from a router
 * service, shown in a swipeable pager with a matching custom tab strip. onBindContent fills the
 * adapter, binds the pager, then builds the tabs, and two listeners keep pager and tabs in step: a
 * selected page selects its tab, and a selected tab turns bold 17sp and moves the pager. Header
 * buttons open the message and search pages by URI, messages only after login. Key presses go
 * first to the current page, and the fragment listens on the event bus from onStart to onPause.
 */
package com.velviria.feelsowarm.warm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.event.model.WarmEvent;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.pingli.PingLiService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.warm.WarmService;
import com.velviria.feelsowarm.service.warmword.WarmWordService;

import java.util.Objects;

import oms.mmc.util.DensityUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseVpLazyFragment implements View.OnClickListener {

    private SlidingViewPager viewPager;
    private ImageView searchView, newsView;
    private View titleView, nestView;
    private BaseFragmentAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Page and tab indexes; addPages adds pages in this order, so each index also picks its title
     * from titles.
     */
    private final int warmTab = 0, discoverTab = 1, pingLiTab = 2;
    private Router router;
    private WarmService warmService;

    /**
     * Order sets both tab order and page order; its length is the tab count.
     */
    private String[] titles = new String[]{"暖言", "发现", "评理"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        router = Router.getInstance();
        // Services are looked up by their interface's simple class name.
        warmService = (WarmService) router.getService(WarmService.class.getSimpleName());
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.warm_main, container, false);
    }

    /**
     * @param rootView 根View
     */
    @Override
    public void onFindViews(View rootView) {
        titleView = rootView.findViewById(R.id.warm_main_title);
        viewPager = rootView.findViewById(R.id.warm_main_viewpager);
        newsView = rootView.findViewById(R.id.warm_main_news);
        searchView = rootView.findViewById(R.id.warm_main_search);
        tabLayout = rootView.findViewById(R.id.warm_mian_layout);

        searchView.setOnClickListener(this);
        newsView.setOnClickListener(this);
        nestView = rootView.findViewById(R.id.warm_nest);
    }

    @Override
    public void onBindContent() {
        // Order matters: pages must be in the adapter before the pager binds it, and
        // setupTabLayout reads the pager's current item to choose the starting tab.
        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), getActivity());
        addPages(pagerAdapter);
        setupViewPager(pagerAdapter);
        setupTabLayout();
        setStatusBarPadding();
    }

    private void setStatusBarPadding() {
        StatusBarUtil.transparentStatusBar(getActivity());
        StatusBarUtil.setStatusBarPadding(getActivity(), titleView);
        StatusBarUtil.setLightStatusBar(getActivity(), true);
    }

    private void setupViewPager(BaseFragmentAdapter warmVideoFragmentAdapter) {
        viewPager.setAdapter(warmVideoFragmentAdapter);
        viewPager.setOffscreenPageLimit(warmVideoFragmentAdapter.getCount());
        // Starts on the discover page, index 1. The page change listener is added afterwards, so
        // setupTabLayout selects the matching tab once the tabs exist.
        viewPager.setCurrentItem(warmTab + 1);
        // With three titles, this keeps every page's fragment alive on either side of the current
        // one, so tab switches do not recreate them.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors swipes onto the tab strip; getTabAt returns null for a position with no
                // tab yet.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    private void addPages(BaseFragmentAdapter adapter) {
        //暖言
        WarmWordService wordService = (WarmWordService) router.getService(WarmWordService.class.getSimpleName());
        if (wordService == null) {
            // A missing page service is fatal, so the screen is never built with a page left out.
            throw new RuntimeException("找不到暖言页面的服务，请检查配置");
        } else {
            // makeSwitcherTag combines the tab strip's id with the page index, so tabLayout must
            // already be bound by onFindViews.
            adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), warmTab), wordService.getWordMainFragmentClass(), new Bundle(), titles[warmTab]);
        }

        //发现
        DiscoverService discoverService = (DiscoverService) router.getService(DiscoverService.class.getSimpleName());
        if (discoverService == null){
            throw new RuntimeException("找不到发现页面的服务，请检查配置");
        }else {
            adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), discoverTab), discoverService.getDiscoverFragmentClass(), new Bundle(), titles[discoverTab]);
        }

        //评理
        PingLiService pingLiService = (PingLiService) router.getService(PingLiService.class.getSimpleName());
        if (pingLiService == null){
            throw new RuntimeException("找不到评理页面的服务，请检查配置");
        }else {
            adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), pingLiTab), pingLiService.getPingLiMainFragmentClass(), new Bundle(), titles[pingLiTab]);
        }

    }

    private void setupTabLayout() {
        for (int i = 0; i < titles.length; i++) {
            // Each tab gets its own TextView from createTabView in place of the built-in title,
            // which is hidden below.
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(i)));
        }

        tabLayout.setNeedSwitchAnimation(true);
        // Indicator width of 20dp, converted to pixels for the current display density.
        tabLayout.setSelectedTabIndicatorWidth(DensityUtil.dip2px(Objects.requireNonNull(getActivity()), 20));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                // Bold 17sp marks the selected tab; the gravity cast below requires the tab view's
                // parent to give it LinearLayout.LayoutParams, or it throws ClassCastException.
                if (tabView instanceof TextView) {
                    ((TextView) tabView).setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView) tabView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    ((LinearLayout.LayoutParams) tabView.getLayoutParams()).gravity = Gravity.CENTER;
                }
                // Moves the pager to the tapped tab; with the page listener this keeps tab and
                // page in step in both directions.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                // Back to the 15sp regular style that createTabView starts with.
                if (tabView instanceof TextView) {
                    ((TextView) tabView).setTypeface(Typeface.DEFAULT);
                    ((TextView) tabView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selected after the listener is attached so the start tab, page 1 from setupViewPager,
        // gets the bold 17sp style.
        TabLayout.Tab startTab = tabLayout.getTabAt(viewPager.getCurrentItem());
        if (startTab != null) {
            startTab.select();
        }
    }

    private View createTabView(int position) {
        TextView tabView = new TextView(getActivity());
        tabView.setText(titles[position]);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tabView.setTypeface(Typeface.DEFAULT);
        return tabView;
    }

    /**
     * Receives WarmEvent posts on the main thread while registered; the body does nothing with
     * them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WarmEvent event) {
    }

    @Override
    public void onClick(View view) {
        if (view == newsView) {
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            // A logged-out tap shows a toast and opens login instead of the message page.
            if (!userService.isLogin(getActivity())) {
                ToastUtils.getInstance().show(getActivity(), "请先登录");
                userService.goLogin(getActivity());
            } else {
                UIRouter.getInstance().openUri(getActivity(), "NL://message/main", new Bundle());
            }
        } else if (view == searchView) {
            // Search opens with no extras, while the message page gets an empty Bundle.
            UIRouter.getInstance().openUri(getActivity(), "NL://search/main", null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // Only ACTION_DOWN is offered to the current page, and only when that page is a
        // BaseVpLazyFragment.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int i = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getFragmentAt(i);
            if (fragment instanceof BaseVpLazyFragment) {
                BaseVpLazyFragment f = (BaseVpLazyFragment) fragment;
                isConsume = f.onKeyDown(keyCode, event);
            }
        }
        // A true return from the page ends handling here; otherwise the base class handles the
        // key.
        return isConsume ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From here until onPause, onReceiveEvent can receive posts.
        EventBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }
}

/*
 * Hosts a two-page pager whose tabs and pages stay selected in step, and overlays a live-room
 * panel on its root view in response to event-bus messages. Both pages are ListenFragment
 * instances, told apart by a "pageNameIsLive" flag. Room requests go through ensureRoomReady,
 * which builds the panel lazily, queues the request in pendingShow and pendingModel while no root
 * view exists, and returns false only when the caller should call enterRoom. Starting a room exit
 * sets exiting, and a room switch asked for meanwhile waits in pendingRejoin and
 * pendingRejoinModel until a code 1118 message from a LiveFragment clears exiting. The bus
 * subscription lasts from onCreate to onDestroy.
 */
package com.velviria.feelsowarm.listen;

import android.content.Intent;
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
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.listen.core.ListenActivity;
import com.velviria.feelsowarm.listen.util.LiveNavigator;
import com.velviria.feelsowarm.listen.live.LiveFragment;
import com.velviria.feelsowarm.listen.main.ListenFragment;
import com.velviria.feelsowarm.listen.replay.RePlayFragment;
import com.velviria.feelsowarm.listen.start.StartLiveFragment;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.List;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseVpLazyFragment implements View.OnClickListener {

    /**
     * Indices into tabTitles and into the pager's page order; initFragments adds pages in this
     * order, so tab i shows page i.
     */
    private final int TAB_RECOMMEND = 0;
    private final int TAB_REPLAY = 1;
    private String[] tabTitles = {"推荐", "回放"};

    private SlidingViewPager viewPager;
    private TabLayout tabLayout;

    private BaseFragmentAdapter pagerAdapter;

    private View titleView;
    private ImageView searchButton;
    private ImageView newsButton;

    /**
     * Live-room panel drawn into rootView; null until ensureRoomReady first runs while a root view
     * is present.
     */
    private ListenActivity liveRoom;
    /**
     * Set when a room was requested before rootView existed; initFragments replays pendingModel
     * once and clears the flag.
     */
    private boolean pendingShow;
    private LiveModel pendingModel;
    private ViewGroup rootView;

    /**
     * True from the moment a room exit starts until a LiveFragment reports code 1118; while true,
     * code 1112 requests are parked in pendingRejoin and pendingRejoinModel instead of being
     * opened at once.
     */
    private boolean exiting;
    private boolean pendingRejoin;
    private LiveModel pendingRejoinModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any views exist, so bus events can arrive early; ensureRoomReady
        // covers that case by queueing the request.
        EventBusHelper.register(this);
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listen_main, container, false);
    }

    @Override
    public void onFindViews(View rootView) {
        // Kept as a ViewGroup because ensureRoomReady hands it to the ListenActivity panel as its
        // container.
        this.rootView = (ViewGroup) rootView;
        titleView = rootView.findViewById(R.id.listen_main_title);
        viewPager = rootView.findViewById(R.id.warm_main_viewpager);
        searchButton = rootView.findViewById(R.id.listen_main_search);
        newsButton = rootView.findViewById(R.id.listen_main_news);
        tabLayout = rootView.findViewById(R.id.listen_mian_layout);
        newsButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onBindContent() {
        // Pages must be added before initViewPager sets the adapter and reads its page count;
        // initTabs then builds one tab per title.
        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), getActivity());
        initFragments();
        initViewPager();
        initTabs();
        initStatusBar();
    }

    /**
     * 状态栏配置
     */
    private void initStatusBar() {
        StatusBarUtil.transparentStatusBar(getActivity());
        StatusBarUtil.setTitleBarPadding(getActivity(), titleView);
        StatusBarUtil.setStatusBarLightMode(getActivity(), true);
    }


    /**
     * 初始化标签栏
     */
    private void initTabs() {
        // One custom text view per title; tab 0 starts in the selected style (bold, 17sp) and the
        // others in the plain style (15sp), the same two styles the listener below swaps between.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(i)));
        }
        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dip2px(Objects.requireNonNull(getActivity()), 20.0F));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");

        // Selecting a tab restyles its text and moves the pager to the same position; the page
        // listener in initViewPager does the reverse when the user swipes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    ((TextView) tabView).setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView) tabView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    ((LinearLayout.LayoutParams) tabView.getLayoutParams()).gravity = Gravity.CENTER;
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    ((TextView) tabView).setTypeface(Typeface.DEFAULT);
                    ((TextView) tabView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Only position 0 gets explicit centered LinearLayout params; the other tab views are created
     * without layout params.
     */
    private View createTabView(int position) {
        View customView;
        if (position == 0) {
            customView = new TextView(getActivity());
            ((TextView) customView).setText(tabTitles[position]);
            ((TextView) customView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            ((TextView) customView).setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            customView.setLayoutParams(params);
        } else {
            customView = new TextView(getActivity());
            ((TextView) customView).setText(tabTitles[position]);
            ((TextView) customView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ((TextView) customView).setTypeface(Typeface.DEFAULT);
        }
        return customView;
    }

    /**
     * viewpager设置
     */
    private void initViewPager() {
        viewPager.setAdapter(pagerAdapter);
        // Both calls set the limit to 2 here (two pages, two titles), keeping both pages alive
        // while switching; the later call is the one that stands.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // getTabAt can return null for an index with no tab, hence the check.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returns false, leaving the key unhandled, until onBindContent has built the adapter or
        // while the selected position has no fragment; otherwise the selected page decides. The
        // cast holds because initFragments adds only ListenFragment pages.
        if (pagerAdapter == null) {
            return false;
        }
        int position = tabLayout.getSelectedTabPosition();
        Fragment item = pagerAdapter.getFragmentAt(position);
        if (item == null) {
            return false;
        } else {
            return ((ListenFragment) item).onKeyDown(i, keyEvent);
        }
    }

    /**
     * 添加所有Fragment
     */
    private void initFragments() {
        // Tags are derived from the tab layout's id and the page index, so tabLayout must already
        // have been found by onFindViews.
        String fragmentTag = BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), TAB_RECOMMEND);
        Bundle bundle = new Bundle();
        bundle.putBoolean("pageNameIsLive", true);
        pagerAdapter.addPage(fragmentTag, ListenFragment.class, bundle, tabTitles[TAB_RECOMMEND]);

        fragmentTag = BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), TAB_REPLAY);
        bundle = new Bundle();
        bundle.putBoolean("pageNameIsLive", false);
        pagerAdapter.addPage(fragmentTag, ListenFragment.class, bundle, tabTitles[TAB_REPLAY]);

        // 视图创建前挂起的房间，现在进入
        if (pendingShow) {
            // Cleared before the retry so ensureRoomReady can set it again if the root view is
            // still missing; a false result means the panel exists and is idle, so the queued room
            // is shown.
            pendingShow = false;
            if (!ensureRoomReady(pendingModel)) {
                enterRoom(pendingModel);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == newsButton) {
            // 消息
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            // The message screen needs a logged-in user; otherwise a toast is shown and the login
            // flow is opened instead.
            if (!userService.isLogin(getActivity())) {
                ToastUtils.getInstance().show(getActivity(), "请先登录");
                userService.goLogin(getActivity());
            } else {
                UIRouter.getInstance().openUri(getActivity(), "NL://message/main", new Bundle());
            }
        } else if (view == searchButton) {
            // 搜索
            UIRouter.getInstance().openUri(getActivity(), "NL://search/main", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child fragment receives every result, whatever the requestCode, so each must
        // ignore codes it did not start.
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel is released here only when it is not currently showing.
        if (liveRoom != null && !liveRoom.isShowing()) {
            liveRoom.release();
        }
        EventBusHelper.unregister(this);
    }


    /**
     * Id last handled by the dismiss_back_dialog_if_not_cur branch; -1 lets the first id through.
     * Example: ids 5, 5, 7 arriving in turn run the branch for the first 5 and for 7, and skip the
     * second 5.
     */
    private int lastDialogId = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShowBackPop(EventMessage msg) {
        // A LiveModel sent by a RePlayFragment or LiveFragment asks to open that room. Because
        // this branch catches any LiveFragment message carrying a LiveModel, the code 1118 branch
        // at the end only sees LiveFragment messages whose data is not a LiveModel.
        if (msg.getSender() instanceof RePlayFragment && msg.getData() instanceof LiveModel) {
            final LiveModel m = (LiveModel) msg.getData();
            if (!ensureRoomReady(m)) {
                enterRoom(m);
            }
        } else if (msg.getSender() instanceof LiveFragment && msg.getData() instanceof LiveModel) {
            final LiveModel m = (LiveModel) msg.getData();
            if (!ensureRoomReady(m)) {
                enterRoom(m);
            }
        } else if (msg.getSender() instanceof ListenFragment ||
                msg.getSender() instanceof StartLiveFragment ||
                msg.getSender() == LiveNavigator.class) {
            // Exit request: a showing panel is exited directly; otherwise, if LiveNavigator finds
            // a room fragment, a finish_activity_now message with this as sender and code 0 is
            // posted for it. exiting becomes true only when a room is actually being left.
            if (msg.getData().equals("dismiss_back_dialog")) {
                if (liveRoom != null && liveRoom.isShowing()) {
                    ToastUtils.getInstance().show(getActivity(), "正在退出上一个房间");
                    exiting = true;
                    liveRoom.exit();
                } else {
                    Fragment fragment = LiveNavigator.findRoomFragment(getActivity());
                    if (fragment == null) {
                        fragment = LiveNavigator.findOtherRoomFragment(getActivity());
                    }
                    if (fragment != null) {
                        ToastUtils.getInstance().show(getActivity(), "正在退出上一个房间");
                        exiting = true;
                        EventMessage m = new EventMessage();
                        m.setSender(this);
                        m.setData("finish_activity_now");
                        m.setCode(0);
                        EventBusHelper.post(m);
                    }
                }
            } else if (msg.getAction() != null && msg.getAction().equals("dismiss_back_dialog_if_not_cur")
                    && msg.getData() instanceof Integer) {
                // Only consecutive repeats of one id are dropped; an id that comes back after a
                // different one is handled again.
                int id = (Integer) msg.getData();
                if (lastDialogId == id) {
                    return;
                }
                lastDialogId = id;

                // With no showing panel but a queued room, the queued request is dropped, and the
                // incoming message object itself is changed in place to finish_activity_now with
                // this as sender and posted again.
                if (liveRoom != null && liveRoom.isShowing()) {
                    exiting = true;
                    liveRoom.exit();
                } else if (pendingShow && pendingModel != null) {
                    EventMessage m = msg;
                    m.setSender(this);
                    m.setData("finish_activity_now");
                    EventBusHelper.post(m);
                    pendingShow = false;
                    pendingModel = null;
                }
            } else if (msg.getCode() == 1112) {
                // 退出当前房间后，连接跳转的房间
                final LiveModel m = (LiveModel) msg.getData();
                // Switch to another room: during an exit the model is parked for the code 1118
                // branch to open; otherwise it opens at once.
                if (exiting) {
                    pendingRejoin = true;
                    pendingRejoinModel = m;
                } else {
                    LiveNavigator.openLiveRoom(getActivity(), m.getId(), m.isTypeLive(), true);
                }
            }
        } else if (msg.getSender() instanceof LiveFragment && msg.getCode() == 1118) {
            // 退出后房间才允许加入别人的房间
            exiting = false;
            // The parked room opens only if a code 1112 message came during the exit; both fields
            // are then cleared so it opens once.
            if (pendingRejoin && pendingRejoinModel != null) {
                LiveNavigator.openLiveRoom(getActivity(), pendingRejoinModel.getId(), pendingRejoinModel.isTypeLive(), true);
                pendingRejoin = false;
                pendingRejoinModel = null;
            }
        }
    }

    /**
     * 进入直播间
     */
    private void enterRoom(LiveModel liveModel) {
        // Needs liveRoom to be non-null, which ensureRoomReady guarantees whenever it returns
        // false; copies the model's display fields into the panel and shows it.
        liveRoom.setSignature(liveModel.getSignature())
                .setTheme(liveModel.getTheme())
                .setAvatar(getActivity(), liveModel.getAvatar())
                .setLiveModel(liveModel)
                .setTypeLive(liveModel.isTypeLive())
                .show();
    }

    /**
     * 检测主播间是否在展示
     */
    private boolean ensureRoomReady(LiveModel liveModel) {
        // True means do not enter now. With neither panel nor root view, the request is queued for
        // initFragments. Otherwise the panel is created on first use, and the result is false only
        // when it is not already showing, so a showing room is never replaced by a new request.
        if (liveRoom == null && rootView == null) {
            pendingShow = true;
            pendingModel = liveModel;
            return true;
        } else {
            if (liveRoom == null) {
                liveRoom = new ListenActivity(getActivity(), rootView);
            }
            if (!liveRoom.isShowing()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the light status-bar mode each time the fragment is shown again after being
        // hidden.
        if (!hidden) {
            StatusBarUtil.setStatusBarLightMode(getActivity(), true);
        }
    }
}

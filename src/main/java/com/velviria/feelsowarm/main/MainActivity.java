/*
 * Hosts the main screen. Three fragment pages, supplied by the accompany, discover and listen
 * services, sit in a SlidingViewPager that stays in step with a custom TabLayout, and the middle
 * page is shown first. onCreate starts services, loads remote app config and routes intent extras
 * to live rooms, while initHook, initData and initViews set up injection, views and pages. Tab
 * clicks, page swipes and EventBus messages all move the pager through showPage, highlightTab and
 * selectTabByIndex. Back and enter keys go first to visible live fragments, then to the current
 * fragment and page, and finally to a press-twice-to-exit rule.
 */
package com.velviria.feelsowarm.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.component.componentlib.service.AutowiredService;
import com.luojilab.router.facade.annotation.Autowired;
import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.bean.AppConfigBean;
import com.velviria.feelsowarm.base.bean.UserInfoSyncModel;
import com.velviria.feelsowarm.base.bean.WarmReminderActionModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.core.utils.notchlib.NotchHelper;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.event.WarmReminderEvent;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.WealthLevelUpgradeDialog;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.BasicPermissionHelper;
import com.velviria.feelsowarm.base.util.DailyStateUtil;
import com.velviria.feelsowarm.base.util.DeviceUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ExoPlayerManager;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.main.dialog.InitShowDialogManager;
import com.velviria.feelsowarm.main.navigation.ActionRouter;
import com.velviria.feelsowarm.main.push.ImMessageReceiver;
import com.velviria.feelsowarm.main.umeng.UmengPushManager;
import com.velviria.feelsowarm.main.util.NotifyGuideHelper;
import com.velviria.feelsowarm.main.util.UpgradeChecker;
import com.velviria.feelsowarm.main.view.TabCustomView;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.helper.UserInfoCache;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.interf.ISwipeToTopListener;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.ui.MessageNotificationView;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.lamandys.liba_datapick.LogPickController;
import com.velviria.lamandys.liba_datapick.compent.LogPickLifecycleObserver;
import com.velviria.push.core.util.UmengPushUtil;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.pay.OrderAsync;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App主界面，顶部tab：陪聊、动态、房间
 */
@RouteNode(path = "/main", desc = "首页模块")
public class MainActivity extends BaseWarmFeelingActivity implements LogPickLifecycleObserver {
    /**
     * Static reference that is assigned to each newly created instance in onCreate.
     */
    public static MainActivity current;
    private SlidingViewPager viewPager;
    private Router router;
    private BaseFragmentAdapter fragmentAdapter;
    /**
     * Set once the launching intent has been dispatched on first window focus, so later focus
     * changes don't route it again.
     */
    private boolean routed;
    private TabLayout tabLayout;
    private MessageNotificationView messageView;
    /**
     * Grade taken from the last upgrade event; it is read only when the timer fires twenty seconds
     * later.
     */
    private String wealthGrade;
    /**
     * Checks for an app upgrade on every onResume; it is created in onCreate, so onResume relies
     * on onCreate having run first.
     */
    private UpgradeChecker resumeHelper;
    /**
     * Runs the startup dialog checks from onCreate and is rechecked when an event with code 30005
     * arrives.
     */
    private InitShowDialogManager initDialogManager;

    /**
     * Filled by the generated injector from the intent's "from" string extra when initHook calls
     * autowire.
     */
    @Autowired
    public String from;

    /**
     * Titles by index 0 to 2. The same index picks the icon, the pager page and the
     * selectTabByIndex branch, so these arrays and registerTabFragments must keep the same order.
     */
    private String[] tabTitles = {
            "\u966a\u804a", "\u52a8\u6001", "\u623f\u95f4"
    };

    private int[] tabIcons = {
            R.drawable.main_top_company,
            R.drawable.main_top_discance,
            R.drawable.main_top_listen
    };
    /**
     * startAppLogPick skips all work once this is true, and it becomes true only after
     * reportUserToUmeng completes without an exception.
     */
    private boolean umengReported;
    /**
     * Time in milliseconds of the last unhandled back press. 0 means none is pending, so the first
     * press always shows the exit toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Makes the storage permission request, notch setup and IM login in onResume run only on the
     * first resume.
     */
    private boolean firstResume = true;

    /**
     * 升级弹窗定时器
     */
    private CountDownTimer wealthUpgradeTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            WealthLevelUpgradeDialog.newInstance(wealthGrade).show(getSupportFragmentManager(),WealthLevelUpgradeDialog.class.getSimpleName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The live manager is set up before super.onCreate, so it exists before the base class's
        // own creation steps run.
        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        listenService.initLiveManager(this);
        super.onCreate(savedInstanceState);
        current = this;
        setupWindow();
        EventBusUtils.register(this);
        ImMessageReceiver.getInstance().setActivity(getActivity());
        AdvertisementHelper.loadAdvertisement(this);
        UserInfoCache.refreshUserInfo(this);
        loadAppConfig();
        // Intent extras can open a live room straight from launch; onNewIntent repeats this for
        // later intents.
        handleIntent(getIntent());
        ServiceRouter.getService(ListenService.class).registerMiniPlay(this);
        DailyStateUtil.checkDayChangeAsync();
        resumeHelper = new UpgradeChecker();
        initDialogManager = new InitShowDialogManager(this);
        initDialogManager.startCheck();
    }

    private void requestStoragePermission() {
        // A null callback means nothing runs after the request completes.
        PermissionRequester.requestStoragePermission(this, (OrderAsync.OnDataCallBack) null);
    }

    private void setupWindow() {
        Window window = getActivity().getWindow();
        window.setBackgroundDrawableResource(R.color.base_common_color3);
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengPushManager.getInstance().flushPendingMessages(getApplicationContext());
        AdvertisementHelper.openPendingAdvertisement(this);
        // Letters read on another screen (a chat opened from a banner) leave the badge count behind.
        ServiceRouter.getService(MsgCenterService.class).checkHasMsg(this);
        if (firstResume) {
            firstResume = false;
            requestStoragePermission();
            NotchHelper.init(this);
            Intent intent = getIntent();
            // IM login is skipped only when the intent carries a logoutToLogin extra; a null
            // intent still logs in.
            if (intent == null || !intent.hasExtra("logoutToLogin")) {
                ServiceRouter.getService(UserService.class).launchAppToLoginIm();
            }
        }
        // Runs on every resume, not only the first.
        resumeHelper.checkForUpgrade();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String systemType = intent.getStringExtra("systemType");
        String skipUrl = intent.getStringExtra("skip_url");
        // A "web" systemType opens skip_url through MineService, and the rest of the intent
        // handling still runs afterwards.
        if ("web".equals(systemType)) {
            MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
            mineService.goWebViewActivity(this, "", skipUrl);
        }
        // setIntent has to come first so that getIntent, in dispatchIntent and in later focus
        // callbacks, returns this intent rather than the launch one.
        setIntent(intent);
        ActionRouter.dispatchIntent(this, getIntent());
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Missing extras read as 0 and open nothing. For example, type 6 with id 1024 shows the
        // live or replay page for room 1024 through ListenService, and type 13 with the same id
        // opens a friends room instead. Any other type is ignored.
        int type = intent.getIntExtra("key_live_type", 0);
        int roomId = intent.getIntExtra("key_live_id", 0);
        if (roomId > 0 && type == 13) {
            //进房
            FriendsService friendsService = (FriendsService) Router.getInstance().getService(FriendsService.class.getSimpleName());
            friendsService.openFriendsRoomActivity(roomId);
        } else if (roomId > 0 && type == 6) {
            //进房
            ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
            listenService.displayLiveOrReplayPage(roomId, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initViews() {
        /* 注册fragment */
        registerTabFragments();
        // Starts on page 1, which matches createTabView marking only index 1 as selected.
        showPage(1);
    }

    @Override
    protected void initData() {
        viewPager = findViewById(R.id.main_nav_viewpager);
        viewPager.setSelectCurrentOnLayout(false);
        tabLayout = findViewById(R.id.mian_layout_tab);
        // Pads the top layout for the status bar plus 3 dp, then asks for dark status bar icons.
        StatusBarUtil.setStatusBarPadding(getActivity(), findViewById(R.id.mian_layout), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(3.0F));
        StatusBarUtil.setLightStatusBar(this, true);
        setupTabs();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab selection in step with swipes between pages.
                highlightTab(position);
                if (position != 2) {
                    // Leaving page 2, the listen page, releases the shared ExoPlayer instance, so
                    // playback only continues while that page is shown.
                    ExoPlayerManager.getInstance().release();
                }
            }
        });
        messageView = findViewById(R.id.mian_layout_MessageNotificationView);
        messageView.setOnClickListener(this);
        View searchIcon = findViewById(R.id.mian_layout_search);
        searchIcon.setOnClickListener(this);
        LogPickHelper.setViewName(searchIcon, "\u641c\u7d22");
        LogPickHelper.setViewName(messageView, "\u6d88\u606f");
        LogPickHelper.setViewName(findViewById(R.id.mian_layout_MessageNotificationView), "\u4e2a\u4eba\u8d44\u6599");
        DeviceUtils.detectNotch(this);
    }

    private void setupTabs() {
        // Creates one tab per title, so tabTitles and tabIcons must have equal length.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(i)));
        }
        // A zero-height indicator hides the bar; the custom views draw the selected state instead.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager and logs the tab event, then redraws the custom view as
                // selected.
                selectTabByIndex(tab.getPosition());
                View customView = tab.getCustomView();
                if (customView instanceof TabCustomView) {
                    ((TabCustomView) customView).setSelect(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TabCustomView) {
                    ((TabCustomView) customView).setSelect(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private View createTabView(int index) {
        TabCustomView customView = new TabCustomView(this);
        customView.updateTab(tabTitles[index], tabIcons[index]);
        customView.setSelect(index == 1);
        LogPickHelper.setViewName(customView.getTextView(), tabTitles[index]);
        customView.setOnClickListener(new View.OnClickListener() {
            @AutoDataInstrumented
            @Override
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                // index is captured per tab, so each click selects its own tab.
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                if (tab != null) {
                    tab.select();
                    Fragment fragmentAt = fragmentAdapter.getFragmentAt(index);
                    // The click listener also fires on the already-selected tab, so tapping it
                    // again scrolls a fragment that implements ISwipeToTopListener back to the
                    // top.
                    if (fragmentAt instanceof ISwipeToTopListener) {
                        ((ISwipeToTopListener) fragmentAt).swipeToTop();
                    }
                }
            }
        });
        return customView;
    }

    @Override
    protected void initHook() {
        // autowire runs the generated injector that fills from. userService must be set before
        // startAppLogPick, because reportUserToUmeng returns early while it is null.
        router = Router.getInstance();
        AutowiredService.Factory.getInstance().create().autowire(this);
        userService = (UserService) router.getService(UserService.class.getSimpleName());
        startAppLogPick();
    }

    UserService userService;

    /**
     * 注册fragment
     */
    private void registerTabFragments() {
        // Uses both viewPager and tabLayout, so initData must already have looked them up.
        fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), getApplicationContext());
        registerTabFragments(fragmentAdapter);
        viewPager.setAdapter(fragmentAdapter);
        // An offscreen limit equal to the page count keeps all three pages alive, so switching
        // tabs doesn't rebuild them.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dispatches once, on the first focus gain; losing and regaining focus later does nothing
        // here.
        if (hasFocus && !routed) {
            ActionRouter.dispatchIntent(this, getIntent());
            routed = true;
        }
    }

    private void registerTabFragments(BaseFragmentAdapter adapter) {
        AccompanyService accompanyService = ServiceRouter.getService(AccompanyService.class);
        // Each page gets a switcher tag built from the tab layout id and its index, plus an empty
        // Bundle and an empty title.
        adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 0), accompanyService.getFragmentMainClass(), new Bundle(), "");
        adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 1), ServiceRouter.getService(DiscoverService.class).getDiscoverFragmentClass(), new Bundle(), "");
        adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 2), ServiceRouter.getService(ListenService.class).getListenFragmentClass(), new Bundle(), "");
    }

    @Override
    public void onClick(int id) {
        // The base class handling runs before these id checks.
        super.onClick(id);
        if (id == R.id.mian_layout_MessageNotificationView) {
            openMine();
        }
        if (id == R.id.mian_layout_search) {
            openSearch();
        }
    }

    private void openSearch() {
        UIRouter.getInstance().openUri(getActivity(), "NL://search/main", null);
        MobclickAgent.onEvent(getActivity(), "V093_Searchbutton_click");
    }

    private void openMine() {
        // This local instance does the login check, while the userService field set in initHook
        // performs goLogin.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        boolean login = userService.isLogin(getActivity());
        EventMessage eventMessage = new EventMessage();
        eventMessage.setSource(this);
        // An EventMessage with this activity as its source is posted before navigation, whether or
        // not the user is logged in.
        EventBusUtils.post(eventMessage);
        if (login) {
            RouteHelper.openMine(this);
        } else {
            this.userService.goLogin(this);
        }
        MobclickAgent.onEvent(this, "V093_Mybutton_click");
    }

    private void selectTabByIndex(int tagTabIndex) {
        // Indices outside 0 to 2 do nothing.
        switch (tagTabIndex) {
            case 0:
                selectCompanyTab();
                break;
            case 1:
                selectFindTab();
                break;
            case 2:
                selectListenTab();
                break;
            default:
                break;
        }
    }

    private void selectFindTab() {
        // Passing false turns off the page-change animation.
        this.viewPager.setCurrentItem(1, false);
        MobclickAgent.onEvent(this, "V093_Topmenubar_findtab_click");
    }

    private void selectListenTab() {
        this.viewPager.setCurrentItem(2, false);
        MobclickAgent.onEvent(this, "V093_Topmenubar_listentab_click");
    }

    private void selectCompanyTab() {
        this.viewPager.setCurrentItem(0, false);
        MobclickAgent.onEvent(this, "V093_Topmenubar_companytab_click");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of back or enter is handled here; other keys and key-up events go
        // straight to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 先分发给可见的直播类 fragment
            boolean handled = dispatchKeyToFragment(((ListenService) Router.getInstance().getService(ListenService.class.getSimpleName())).getLiveFragmentClass().getName(), keyCode, event);
            if (!handled) {
                handled = dispatchKeyToFragment(ServiceRouter.getService(AccompanyService.class).getFragmentMainClass().getName(), keyCode, event);
            }
            if (!handled) {
                handled = dispatchKeyToFragment(ServiceRouter.getService(FriendsService.class).getLiveFragment().getName(), keyCode, event);
            }
            // 再交给当前 fragment 处理
            if (!handled) {
                // The first matching type wins, so the order of these checks matters if a fragment
                // matches more than one.
                if (this.currentFragment instanceof BaseVpLazyFragment) {
                    handled = ((BaseVpLazyFragment) this.currentFragment).onFragmentKeyDown(keyCode, event);
                } else if (this.currentFragment instanceof BaseWarmFeelingFragment) {
                    handled = ((BaseWarmFeelingFragment) this.currentFragment).onFragmentKeyDown(keyCode, event);
                } else if (this.currentFragment instanceof BaseFragment) {
                    handled = ((BaseFragment) this.currentFragment).onFragmentKeyDown(keyCode, event);
                }
            }
            // A handled key resets the exit timer, so the next unhandled press starts a fresh
            // double press.
            if (handled) {
                lastBackPressTime = 0;
                return true;
            }
            // Falls back to the fragment on the current pager page. A page fragment that isn't a
            // BaseFragment leaves the key to super.
            int currentItem = viewPager.getCurrentItem();
            Fragment fragmentAt = fragmentAdapter.getFragmentAt(currentItem);
            if (fragmentAt instanceof BaseFragment) {
                if (!((BaseFragment) fragmentAt).onFragmentKeyDown(keyCode, event)) {
                    long now = System.currentTimeMillis();
                    // For example, a press at 10000 ms stores that time and shows the toast. A
                    // press at 12500 ms comes 2500 ms later, within 3000, so it sends the new-user
                    // live push and finishes. A press at 14000 ms would instead store 14000 and
                    // show the toast again.
                    if (now - lastBackPressTime <= 3000) {
                        lastBackPressTime = 0;
                        ServiceRouter.getService(UserService.class).sendNewUserLivePush();
                        finish();
                        return true;
                    } else {
                        lastBackPressTime = now;
                        ToastUtils.getInstance().show(getActivity(), R.string.double_click_exit);
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将按键分发给指定 tag 的可见 fragment
     */
    private boolean dispatchKeyToFragment(String tag, int keyCode, KeyEvent event) {
        // No match, a hidden fragment or one that isn't a BaseFragment all return false, so the
        // caller tries the next tag.
        Fragment target = getSupportFragmentManager().findFragmentByTag(tag);
        if (target instanceof BaseFragment && !target.isHidden()) {
            return ((BaseFragment) target).onFragmentKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 是否有可见的直播类 fragment
     */
    private boolean hasVisibleFragment() {
        // Uses the same three tags as onKeyDown.
        String listenTag = ((ListenService) Router.getInstance().getService(ListenService.class.getSimpleName()))
                .getLiveFragmentClass().getName();
        String accompanyTag = ServiceRouter.getService(AccompanyService.class).getFragmentMainClass().getName();
        String friendsTag = ServiceRouter.getService(FriendsService.class).getLiveFragment().getName();
        return isFragmentShowing(listenTag) || isFragmentShowing(accompanyTag) || isFragmentShowing(friendsTag);
    }

    private boolean isFragmentShowing(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof BaseFragment && !fragment.isHidden();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWarmReminderEvent(WarmReminderEvent event){
        WarmReminderActionModel reminderActionModel = event.getModel();
        // EventBus delivers this on the main thread, and a null model is dropped.
        if(reminderActionModel == null){
            return;
        }
        /**
         * 直播间还没关闭时，不展示弹窗了
         */
        if(hasVisibleFragment()){
            return;
        }
        ServiceRouter.getService(MsgCenterService.class).showWarmReminderDialog(getSupportFragmentManager(),reminderActionModel.getTitle(),reminderActionModel.getContent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoSync(UserInfoSyncModel syncModel) {
        // Refreshes the local user cache and asks UserService to reload the server-side user data.
        UserInfoCache.refreshUserInfo(this);
        ServiceRouter.getService(UserService.class).refreshServerUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserData(EventMessage rxEv) {
        // Tag checks run first. The logout tag finishes the activity and returns, while the login
        // and unread-count tags still fall through to the code switch.
        Object tag = rxEv.getTag();
        if ("user_logout_".equals(tag)) {
            ServiceRouter.getService(UserService.class).gotoLoginActivity(this);
            finish();
            return;
        } else if ("user_login_".equals(tag)){
            showPage(1);
        } else if ("message_unread_count_".equals(tag)) {
            // For this tag the data is cast to Integer and shown as the unread badge count.
            messageView.setUnreadCount((Integer) rxEv.getData());
        }

        // Codes that are not listed do nothing.
        switch (rxEv.getCode()) {
            case 10039:
                // The data is the message text, which is forwarded as a live IM message.
                sendLiveMessage((String) rxEv.getData());
                break;
            case 45011:
            case 15003:
                showPage(0);
                break;
            case 100003:
                startAppLogPick();
                break;
            case 15010:
                showPage(1);
                break;
            case 15004:
            case 15005:
            case 15011:
                showPage(2);
                break;
            case 15002:
            case 15012:
                openMine();
                break;
            case 30003:
                handleIllegalAccount();
                break;
            case 30004:
                // The 500 ms vibration happens only when the permission helper runs the callback.
                BasicPermissionHelper.requestVibratePermission(this, () -> vibrate());
                break;
            case 30005:
                boolean showingNewGuide = ServiceRouter.getService(UserService.class).isShowingNewGuide();
                boolean privacyGuide = ServiceRouter.getService(UserService.class).isShowingPrivacy();
                // The recheck runs only while the main activity is resumed, no live fragment is
                // shown, and neither the new-user guide nor the privacy dialog is up. Otherwise a
                // reminder is scheduled.
                if(BaseApplication.MAIN_ACTIVITY_IS_RESUME && !hasVisibleFragment() && !showingNewGuide && !privacyGuide){
                    //首页可见且没有引导、隐私弹窗时才弹
                    initDialogManager.recheck();
                }else{
                    //否则稍后再提示
                    NotifyGuideHelper.scheduleReminder();
                }
                break;
            case 30006:
                NotifyGuideHelper.scheduleReminder();
                break;
            case 35005:
                resetMagicFingerTime();
                break;
            case 35006:
                // A message equal to upgrade_level skips the dialog. Any other message stores the
                // up_wealth flag and the grade, then starts the 20-second timer.
                if(!rxEv.getMessage().equals("upgrade_level")){
                    SpUtils.putBoolean("up_wealth", true);
                    wealthGrade = (String) rxEv.getExtra("wealth_grade");
                    wealthUpgradeTimer.start();

                }
                break;
            default:
                break;
        }
    }

    private void vibrate() {
        // A null Vibrator service means no vibration.
        Vibrator vibrator = (Vibrator) BaseApplication.getApplication().getSystemService(BaseApplication.getApplication().VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        vibrator.vibrate(500);
    }

    private void sendLiveMessage(String message) {
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mainService.operateIMMessage(this, "live", "", message);
    }

    private void handleIllegalAccount() {
        // Shows a long tip, then logs the user out through UserService.
        ToastUtils.getInstance().showLong(BaseApplication.getApplication(), R.string.account_illegal_tip);
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userService.logOut(this);
    }

    private void resetMagicFingerTime() {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // With no stored user there is nothing to reset. Otherwise the magic finger time is set to
        // 0 and saved asynchronously.
        UserInfo userInfo = userService.getUserInfo(BaseApplication.getApplication());
        if (userInfo == null) {
            return;
        }
        userInfo.setMagicFingerTime(0);
        userService.updateUserInfoAsynchronous(BaseApplication.getApplication(), userInfo);
    }

    private void showPage(int index) {
        // The tab is selected first so its listener runs, then the pager jumps without animation.
        // An index with no tab still moves the pager.
        highlightTab(index);
        viewPager.setCurrentItem(index, false);
    }

    private void highlightTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab == null) {
            return;
        }
        tab.select();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops the upgrade dialog from showing after the activity is
        // gone. Unregistering is wrapped so that a failure only prints a stack trace.
        wealthUpgradeTimer.cancel();
        NotifyGuideHelper.cancelReminder();
        DailyStateUtil.markFirstOpenToday();
        BaseApplication.getApplication().setCurrentActivity();
        ServiceRouter.getService(LiveService.class).destroy();
        try {
            EventBusUtils.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAppConfig() {
        // Skips the request when no activity is available.
        if (getActivity() == null) {
            return;
        }
        // Parses the response into AppConfigBean and passes its fields to MainService,
        // ListenService, LiveService and SpUtils keys. A null entry stores nothing.
        HttpClient.getInstance().getWithCache(getTagName(), HttpApi.getAppConfigUrl(), null, false, 1, new GsonCallback<AppConfigBean>() {
            @Override
            public void handleData(AppConfigBean entry) {
                if (entry == null) {
                    return;
                }
                MainService mainService = ServiceRouter.getService(MainService.class);
                mainService.saveAppConfigModel(entry);
                ListenService service = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
                service.saveGreenChatString(MainActivity.this.getActivity(), entry.getLiveGreenRemind());
                service.savePublicSpiritedTypefaceTime(entry.getPublicSpiritedTypefaceTime());

                LiveService liveService = (LiveService) Router.getInstance().getService(LiveService.class.getSimpleName());
                liveService.saveLinkMicIcon(entry.getLinkMicIcon());
                liveService.saveLinkMicWord(entry.getLinkMicWord());
                liveService.saveOpenGuardDarenMinLevel(entry.getOpenGuardDarenMinLevel());

                SpUtils.putString("DarenCertificationIcon", entry.getDarenCertificationIcon());
                SpUtils.putString("FictionImgUrl", entry.getFictionImgUrl());
                SpUtils.putString("GameCentreImgUrl", entry.getGameCentreImgUrl());
                SpUtils.putString("GameCentreSkipUrl", entry.getGameCentreSkipUrl());
                SpUtils.putString("DarenCertificationUrl", entry.getDarenCertificationUrl());
                // Stored as true only when the server value is exactly 1.
                SpUtils.putBoolean("PrivateChatOpenSendImage",entry.getPrivateChatOpenSendImage() == 1);
                SpUtils.putString("ChatRoomRemindTipText",entry.getChatRoomRemindTipText());
                SpUtils.putString("LiveAuthNotice",entry.getLiveAuthNotice());
                // Stored as the number followed by a fixed text suffix, so 120 becomes "120" with
                // that suffix appended.
                SpUtils.putString("ConstellationTestNum",entry.getConstellationTestNum() + "人已测试");
            }
        });
    }

    @Override
    public void startAppLogPick() {
        // Returns while Umeng is not initialised or once a report has succeeded. It is called from
        // initHook and on event code 100003, so a call that skipped can be retried later.
        if (!BaseApplication.isIsInitUmeng() || umengReported) {
            return;
        }
        // The report runs on the AsyncTask thread pool, off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> reportUserToUmeng());
    }

    private void reportUserToUmeng() {
        try {
            // Returning early leaves umengReported false, so a later startAppLogPick can try
            // again.
            if (userService == null) {
                return;
            }
            if (userService.isLogin(getApplicationContext())) {
                UserInfo userInfo = userService.getUserInfo(getApplicationContext());
                if (userInfo == null) {
                    return;
                }
                // A logged-in user is reported by id to the account builder, then with profile
                // fields and the push token. Gender and birthday become strings by concatenation.
                LogPickController.getInstance().accountBuilder().setUserId(userInfo.getId())
                        .build()
                        .commit();
                LogPickController.getInstance().userInfoBuilder()
                        .setUserId(userInfo.getId())
                        .setPhone(userInfo.getPhone())
                        .setGender("" + userInfo.getGender())
                        .setUserName(userInfo.getUserName())
                        .setBirthday("" + userInfo.getBirthday())
                        .setPushToken(UmengPushUtil.getDeviceToken(getApplicationContext()))
                        .build()
                        .commit();
            } else {
                // A logged-out user is reported under a device unique id in place of a user id.
                LogPickController.getInstance().userInfoBuilder()
                        .setUserId(oms.mmc.util.DeviceIdUtil.getUniqueId(getApplicationContext()))
                        .setPushToken(UmengPushUtil.getDeviceToken(getApplicationContext()))
                        .build()
                        .commit();
            }
            // Set only after one of the commit paths completes; an exception skips this line and
            // is printed.
            umengReported = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

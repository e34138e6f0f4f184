/*
 * Drives the signed-in user's profile home screen. initViews looks up every view, reads the cached
 * UserInfo from UserService and binds it; initData then wires the click targets and, when a cached
 * user exists, calls loadUserData to fetch the fresh profile and the reward-rank avatars. onClick
 * routes each tapped view to an activity, dialog, web page or router service. Talent users get a
 * release bottom sheet whose choices come back through the IReleaseAllClickListener methods.
 * EventBus handlers, registered in onCreate and removed in onDestroy, replace the shared userInfo
 * field and rebind parts of the screen.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.UserHttpApi;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.MagicFingerManager;
import com.velviria.feelsowarm.base.util.NumberFormatUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SuperAdminUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingHeader;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.ArticleEditingScanCodeActivity;
import com.velviria.feelsowarm.mine.activity.DecorateCenterActivity;
import com.velviria.feelsowarm.mine.activity.DraftActivity;
import com.velviria.feelsowarm.mine.activity.FansListActivity;
import com.velviria.feelsowarm.mine.activity.FocusActivity;
import com.velviria.feelsowarm.mine.activity.MineFavoriteActivity;
import com.velviria.feelsowarm.mine.activity.MineFriendsRoomActivity;
import com.velviria.feelsowarm.mine.activity.MineReplayActivity;
import com.velviria.feelsowarm.mine.activity.MineSettingActivity;
import com.velviria.feelsowarm.mine.activity.MineSharePreviewActivity;
import com.velviria.feelsowarm.mine.activity.ReleaseAudioActivity;
import com.velviria.feelsowarm.mine.activity.ReleaseVideoActivity;
import com.velviria.feelsowarm.mine.activity.ReleaseWarmWordActivity;
import com.velviria.feelsowarm.mine.activity.ScanCodeActivity;
import com.velviria.feelsowarm.mine.activity.TalentAuthActivity;
import com.velviria.feelsowarm.mine.activity.UserDataActivity;
import com.velviria.feelsowarm.mine.activity.WealthLevelActivity;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;
import com.velviria.feelsowarm.mine.api.RewardRankApi;
import com.velviria.feelsowarm.mine.listener.IReleaseAllClickListener;
import com.velviria.feelsowarm.mine.model.RewardRankAvatarModel;
import com.velviria.feelsowarm.mine.ui.LivePromptView;
import com.velviria.feelsowarm.mine.ui.RankBottomSheetDialogFragment;
import com.velviria.feelsowarm.mine.ui.ReleaseBottomSheetDialogFragment;
import com.velviria.feelsowarm.mine.ui.UserInfoView;
import com.velviria.feelsowarm.mine.util.CodeResolveUtil;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.pingli.PingLiService;
import com.velviria.feelsowarm.service.ui.UserTagView;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.xingzuo.XingZuoService;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料首页
 */
public class MainFragment extends BaseWarmFeelingFragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener, IReleaseAllClickListener {
    /**
     * Also used as the OkGo request tag for both calls in loadUserData, so onDestroy can cancel
     * every pending request by this one value.
     */
    private static final String logTag = "MainFragment";
    /**
     * Looked up inside bindUserInfo rather than initViews, so it stays null until the first bind;
     * the code 15009 event handler relies on that bind having happened.
     */
    UserInfoView userInfoView;
    /**
     * Set by the first qualifying scroll so the second new-user guide opens at most once per
     * fragment instance.
     */
    boolean guideShown;
    private TextView followNumText;
    private TextView fansNumText;
    private TextView collectNumText;
    private NestedScrollView scrollView;
    /**
     * A new instance is created on every tap of the rank view, even when one is already showing.
     */
    private RankBottomSheetDialogFragment rankDialog;
    private View shareFriendContainer;
    /**
     * Copied from the bound user in bindUserInfo and passed to the rank dialog, fan and follow
     * lists, live prompt, gift wall and decorate page.
     */
    private String userId;
    private TextView coinContainer;
    private TextView accompanyOrderContainer;
    private TextView decorateContainer;

    /**
     * The current user. Initialised from the UserService cache in initViews and replaced by the
     * login and update events; loadUserData reads its id, so it must be non-null before that call.
     */
    private UserInfo userInfo;
    /**
     * Holds the "mineortalent" argument when the fragment was created with arguments, and stays
     * null otherwise.
     */
    private String mineOrTalentArg;

    private ImageView floatingButton;
    private ReleaseBottomSheetDialogFragment releaseDialog;
    private TextView praiseNumText;
    private View ideaContainer;
    private View darenContainer;
    private View friendRoomContainer;
    private TextView replayContainer;
    private View friendWeatherContainer;
    private TextView userNumberText;
    private View draftContainer;
    private View rankView;
    /**
     * Three fixed avatar slots in display order, filled in initViews; showRewardAvatars never
     * writes past the third.
     */
    private List<ImageView> rankAvatarViews;
    private SmartRefreshLayout refreshLayout;
    private UserService userService;

    private View talentReviewView; // 达人认证

    /* 开播提示 */
    private LivePromptView livePromptView;
    private UserTagView tagView;

    /**
     * Starts at 1 until a profile load succeeds, then holds the server's remain-day value;
     * sharePersonalHome copies it onto userInfo before launching.
     */
    public int remainDay = 1;

    /**
     * Only used to time onResume for the debug log.
     */
    private long resumeTimeMillis;

    /**
     * Fires two independent requests, profile and reward rank, and every exit of both callbacks
     * calls finishRefreshing, so the spinner stops as soon as either returns. isUpdate is true
     * only from initData, and it is the only way the default-avatar guide dialog can open.
     */
    private void loadUserData(boolean isUpdate) {
        // 获取个人信息
        UserHttpApi.getUserInfo(getActivity(), logTag, userInfo.getId(), 1, result -> {
            // This local shadows the field: the checks, countdown, remainDay and tag below use the
            // freshly fetched object, while the IM login further down reads the field.
            UserInfo userInfo = result.orElse(null);
            // An empty result, a request-error flag or a dead host activity all end the refresh
            // here and leave the screen showing the cached data.
            if (userInfo == null) {
                finishRefreshing();
                return;
            }
            if (userInfo.isRequestError()) {
                finishRefreshing();
                return;
            }
            if (DensityUtils.isActivityInvalid(getActivity())) {
                finishRefreshing();
                return;
            }
            // The avatar guide opens only on the initial load, only when the server reports a
            // default avatar, and only while no new-user guide is showing.
            if (isUpdate && userInfo.isDefaultAvatar() && !userService.isShowingNewGuide()) {
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).showUserAvatarGuideDialog(getFragmentManager());
            }
            // Pushes server values into app-wide state before the cache update, so the countdown
            // and remainDay reflect this response.
            MagicFingerManager.setCountdownSeconds(userInfo.getMagicFingerTime());
            remainDay = userInfo.getRemainDay();

            // The fetched profile goes into the UserService cache. The counters on this screen are
            // not rebound here; bindUserInfo runs only from initViews and the user_data_update_
            // event.
            userService.updateUserInfoAsynchronous(getActivity(), userInfo);
            SuperAdminUtils.setSuperAdmin(userInfo);

            bindUserTag(userInfo);

            // Logs into the IM session with the field userInfo rather than the fetched copy.
            ImSessionManager.login(this.userInfo, null);
            finishRefreshing();
        });
        // Runs alongside the profile request and carries the same logTag, so it is cancelled by
        // onDestroy too.
        RewardRankApi.getRewardRank(getActivity(), logTag, userInfo.getId(), new com.velviria.feelsowarm.base.http.JsonStreamCallback<RewardRankAvatarModel>() {
            @Override
            public void onSuccess(Response<RewardRankAvatarModel> response) {
                RewardRankAvatarModel rankModel = response.body();
                // The whole list is handed over; showRewardAvatars caps it at the three avatar
                // slots.
                showRewardAvatars(rankModel.getList());
                finishRefreshing();
            }

            @Override
            public void onError(Response<RewardRankAvatarModel> response) {
                // Base error handling runs first, then the spinner stops just as on success.
                super.onError(response);
                finishRefreshing();
            }
        });
    }

    /**
     * Shows one avatar per slot in list order. Five entries show the first three; two entries fill
     * slots one and two, and slot three keeps its current visibility. Slots are only ever made
     * visible, never hidden again, so a shorter list after a refresh leaves earlier avatars on
     * screen.
     */
    private void showRewardAvatars(List<RewardRankAvatarModel.ListBean> avatars) {
        for (int i = 0; i < avatars.size(); ++i) {
            if (i >= rankAvatarViews.size()) {
                break;
            }
            ImageView target = rankAvatarViews.get(i);
            target.setVisibility(View.VISIBLE);
            RewardRankAvatarModel.ListBean bean = avatars.get(i);
            ImageLoadUtils.loadUserCircle(target, bean.getAvatar());
        }
    }

    /**
     * Requires every view from initViews to be assigned already. It runs as the last step of
     * initViews and again on a user_data_update_ event.
     */
    private void bindUserInfo(UserInfo userInfo) {
        // 个人信息
        userInfoView = findViewById(R.id.mine_personal_home_user_info_view);
        userInfoView.bindUser(getActivity(), true, userInfo);
        userId = userInfo.getId();

        // A wf_id of 0 counts as absent and leaves the layout's default text; 12345 becomes
        // "暖流号：12345".
        if (userInfo.getWf_id() != 0) {
            userNumberText.setText(String.format(Locale.CHINA, "暖流号：%d", userInfo.getWf_id()));
        }

        // 粉丝、关注
        UserInfo.ExtensionBean extensionBean = userInfo.getExtension();
        // Without an extension object, the four counters keep whatever they showed before.
        if (extensionBean != null) {
            followNumText.setText(NumberFormatUtils.formatCount(extensionBean.getFollow_num()));
            fansNumText.setText(NumberFormatUtils.formatCount(extensionBean.getFans_num()));
            praiseNumText.setText(NumberFormatUtils.formatCount(extensionBean.getPraise_num()));
            collectNumText.setText(NumberFormatUtils.formatCount(extensionBean.getCollectNum()));
        }

        // Branches on the field, not the parameter; both callers pass the field itself, so the two
        // always agree.
        if (this.userInfo.isTalent()) {
            rankView.setVisibility(View.VISIBLE);
            friendRoomContainer.setVisibility(View.VISIBLE);
            talentReviewView.setVisibility(View.GONE);
            darenContainer.setVisibility(View.VISIBLE);
            floatingButton.setImageResource(R.drawable.base_release_btn);
        } else {
            rankView.setVisibility(View.GONE);
            friendRoomContainer.setVisibility(View.GONE);
            talentReviewView.setVisibility(View.VISIBLE);
            floatingButton.setImageResource(R.drawable.base_release_dynamic);
        }
    }

    /**
     * Pull-to-refresh only: load-more is turned off, and each pull goes to onRefreshRequested.
     */
    private void setupRefreshLayout() {
        refreshLayout.setRefreshHeader(new LoadingHeader(getActivity()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    private void onRefreshRequested(RefreshLayout refreshLayout) {
        loadUserData(false);
        // A fallback that stops the spinner after 1500 ms even if neither network callback has
        // returned by then.
        this.refreshLayout.postDelayed(this::finishRefreshing, 1500);
    }

    private void finishRefreshing() {
        this.refreshLayout.finishRefresh();
    }

    /**
     * 是否是达人用户
     *
     * @param userInfo 用户信息
     * @return true : 达人用户 false: 非达人用户
     */
    private boolean isTalentUser(UserInfo userInfo) {
        // A missing user counts as non-talent, so callers can pass the cache result directly.
        if (userInfo == null) {
            return false;
        }

        return userInfo.isTalent();
    }

    @Override
    public void onResume() {
        // Taken before super.onResume so the logged duration includes the base class's work.
        resumeTimeMillis = System.currentTimeMillis();

        super.onResume();
        // livePromptView is still null if initViews has not run, so nothing is bound then.
        if (livePromptView == null) return;

        // The live prompt is bound only for a logged-in talent user, using the userId from the
        // last bindUserInfo.
        if (userService != null && userService.isLogin(getActivity()) && isTalentUser(userService.getUserInfo(getActivity()))) {
            // 开播提示
            livePromptView.bind(getActivity(), userId);
        }

        Log.d(logTag, "mine main onResume: " + (System.currentTimeMillis() - resumeTimeMillis));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_information_fragment_v2;
    }

    /**
     * Touches only views that initViews assigned, so it must run after initViews or these calls
     * hit null.
     */
    @Override
    protected void initData() {

        talentReviewView.setOnClickListener(this);// 达人认证
        darenContainer.setOnClickListener(this);// 我是达人
        rankView.setOnClickListener(this);// 打赏榜
        draftContainer.setOnClickListener(this);// 草稿箱
        friendRoomContainer.setOnClickListener(this);// 内容管理

        replayContainer.setOnClickListener(this);// 回放
        floatingButton.setOnClickListener(this);// 发布
        ideaContainer.setOnClickListener(this);// 意见反馈
        shareFriendContainer.setOnClickListener(this);// 分享好友
        tagView.setAccompanyClick(true);



        coinContainer.setOnClickListener(this);// 近币
        accompanyOrderContainer.setOnClickListener(this);// 陪伴订单
        decorateContainer.setOnClickListener(this);
        friendWeatherContainer.setOnClickListener(this);

        // The network load is skipped without a cached user, because loadUserData needs
        // userInfo.getId().
        if (userInfo != null) {
            loadUserData(true);
        }
    }

    /**
     * The order matters. userService and userInfo are read first, every view is looked up next,
     * and bindUserInfo runs last because it writes to most of them.
     */
    @Override
    protected void initViews(View rootView) {

        StatusBarUtil.setLightStatusBar(getActivity(),true);
        StatusBarUtil.fitStatusBar(getActivity(),findViewById(R.id.mine_info_root_view),com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(3.0F));
        saveStateWithValue(2);
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only stored; absent arguments leave the field null.
            mineOrTalentArg = bundle.getString("mineortalent");
        }

        // 设置
        findViewById(R.id.mine_user_infor_setting).setOnClickListener(this);
        findViewById(R.id.mine_user_infor_back).setOnClickListener(this);
        // 点赞
        findViewById(R.id.mine_huozan_container).setOnClickListener(this);
        // 关注
        findViewById(R.id.mine_guanzhu_container).setOnClickListener(this);
        // 收藏
        findViewById(R.id.mine_shoucang_container).setOnClickListener(this);
        // 粉丝
        findViewById(R.id.mine_fensi_container).setOnClickListener(this);
        // 财富值
        findViewById(R.id.mine_n_wealth_container).setOnClickListener(this);
        // 我的守护
        findViewById(R.id.mine_guard_container).setOnClickListener(this);
        // 我的近币
        findViewById(R.id.mine_n_coin_container).setOnClickListener(this);
        // 礼物墙
        findViewById(R.id.mine_liwuqiang_container).setOnClickListener(this);

        scrollView = findViewById(R.id.base_list_top_scrollview);
        scrollView.setOnScrollChangeListener(this);

        coinContainer = findViewById(R.id.mine_n_coin_container);
        accompanyOrderContainer = findViewById(R.id.mine_accompany_order_container);
        decorateContainer = findViewById(R.id.mine_n_decorate_container);

        // 中间圆点按钮
        floatingButton = findViewById(R.id.mine_floating_button);

        // 意见反馈
        ideaContainer = findViewById(R.id.mine_idea_container);

        // 分享给朋友
        shareFriendContainer = findViewById(R.id.mine_share_friend_container);
        praiseNumText = findViewById(R.id.mine_huozan_num);
        followNumText = findViewById(R.id.mine_guanzhu_num);
        fansNumText = findViewById(R.id.mine_fensi_num);
        collectNumText = findViewById(R.id.mine_shoucang_num);


        rankView = findViewById(R.id.mine_dashangbang_rank);

        // 草稿箱
        draftContainer = findViewById(R.id.mine_caogao_container);

        // 立即开播
        livePromptView = findViewById(R.id.mine_homepage_livepromptview);

        tagView = findViewById(R.id.mine_infor_tag_view);
        // The slot order here is the order showRewardAvatars fills them in.
        rankAvatarViews = new ArrayList<>();
        ImageView rankIcon1 = findViewById(R.id.mine_dashang_icon1);
        ImageView rankIcon2 = findViewById(R.id.mine_dashang_icon2);
        ImageView rankIcon3 = findViewById(R.id.mine_dashang_icon3);
        rankAvatarViews.add(rankIcon1);
        rankAvatarViews.add(rankIcon2);
        rankAvatarViews.add(rankIcon3);


        // Looked up through rootView rather than findViewById, and must be set before
        // setupRefreshLayout runs below.
        refreshLayout = rootView.findViewById(R.id.base_list_refresh);

        // 达人认证
        talentReviewView = findViewById(R.id.mine_talent_review);

        // 我是达人
        darenContainer = findViewById(R.id.mine_daren_container);

        // 我的直播间
        friendRoomContainer = findViewById(R.id.mine_friend_rom_container);
        friendWeatherContainer = findViewById(R.id.mine_friend_weather_container);

        // 回放
        replayContainer = findViewById(R.id.mine_replay_container);

        userNumberText = findViewById(R.id.mine_user_infor_user_number);

        // Attaches readable names to these views for LogPickHelper's click logging.
        LogPickHelper.setViewName(rankView, "个人资料-打赏榜");
        LogPickHelper.setViewName(accompanyOrderContainer, "个人资料-陪伴订单");
        LogPickHelper.setViewName(floatingButton, "个人资料-发布");

        // Must come after refreshLayout is assigned above.
        setupRefreshLayout();
        /* 显示新手引导 */
        ServiceRouter.getService(UserService.class)
                .showNewUserGuide(getFragmentManager(), 5, floatingButton, null);

        // Runs last so every view it touches has already been found.
        bindUserInfo(userInfo);
    }

    /**
     * Dispatches on view id, with one shared Intent that the branches needing only a target class
     * fill in. friendWeatherContainer is matched by reference in the final branch.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.mine_dashangbang_rank) {
            // 排行榜
            Bundle args = new Bundle();
            args.putString("user_id", userId);
            rankDialog = (RankBottomSheetDialogFragment) Fragment.instantiate(getActivity(), RankBottomSheetDialogFragment.class.getName(), args);
            // The tag lookup stops a second copy from being shown while one is open; the new
            // instance is still created and assigned to rankDialog either way.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("BottomCommentDialog") == null)
                rankDialog.show(getActivity().getSupportFragmentManager(), "BottomCommentDialog");
            MobclickAgent.onEvent(getActivity(), "V080_My_Rewardthelist_click");
        } else if (id == R.id.mine_user_infor_setting) {
            // 设置页面
            intent.setClass(getActivity(), MineSettingActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_click");
        } else if (id == R.id.mine_fensi_container) {
            // 粉丝
            FansListActivity.start(getActivity(), userId);
            MobclickAgent.onEvent(getActivity(), "V080_My_Vermicellilist_click");
        } else if (id == R.id.mine_guanzhu_container) {
            // 关注
            FocusActivity.start(getActivity(), userId);
            MobclickAgent.onEvent(getActivity(), "V080_My_Listofconcerns_click");
        } else if (id == R.id.mine_shoucang_container) {
            // 收藏
            intent.setClass(getActivity(), MineFavoriteActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Collectionlist_click");
        } else if (id == R.id.mine_huozan_container) {
            // Reuses the displayed praise text, so the toast shows the same formatted number as
            // the screen.
            showToast("共有" + praiseNumText.getText() + "人看过");
        } else if (id == R.id.mine_floating_button) {
            // 发布

            if (userService != null && userService.isLogin(getActivity()) && isTalentUser(userService.getUserInfo(getActivity()))) {
                // 只有达人才显示
                Bundle args = new Bundle();
                // Reached only for a logged-in talent user. The sheet opens with zero margins
                // unless one tagged "ReleaseBottomCommentDialog" already exists, and the return
                // below skips the publish-button event.
                releaseDialog = (ReleaseBottomSheetDialogFragment) Fragment.instantiate(getActivity(), ReleaseBottomSheetDialogFragment.class.getName(), args);
                if (getActivity().getSupportFragmentManager().findFragmentByTag("ReleaseBottomCommentDialog") == null) {
                    BaseGestureFragmentDialog.showWithMargins(getActivity(), releaseDialog, "", 0, 0);
                }
                // Set after the show call; the sheet's choices call back into the click methods
                // below.
                releaseDialog.setReleaseAllClickListener(this);
                return;
            }
            // Non-talent users skip the sheet and go straight to dynamic posting, and only this
            // path logs the publish-button event.
            clickDynamic();

            MobclickAgent.onEvent(getActivity(), "V089_My_user_publishbutton_click");
        } else if (id == R.id.mine_caogao_container) {
            // 草稿箱
            startActivity(new Intent(getActivity(), DraftActivity.class));
            MobclickAgent.onEvent(getActivity(), "V080_My_draft_click");
        } else if (id == R.id.mine_share_friend_container) {
            // 分享给朋友
            openInvitePage();
            MobclickAgent.onEvent(getActivity(), "V080_My_Recommendedtofriends_click");
            MobclickAgent.onEvent(getActivity(), "V100_My_invitefriends_clicks");
        } else if (id == R.id.mine_idea_container) {
            // 意见反馈
            openCustomerService();
            MobclickAgent.onEvent(getActivity(), "V080_My_customerservice_click");
        } else if (id == R.id.mine_n_coin_container) {
            // N币
            new Handler().postDelayed(this::openNcoinPage, 500);

            MobclickAgent.onEvent(getActivity(), "V080_My_Ncurrency_click");
        } else if (id == R.id.mine_infor_usericon) {
            // 进入身份卡
            intent.setClass(getActivity(), UserDataActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Personalimage_click");
        } else if (id == R.id.mine_personal_home_share) {
            // 分享个人主页
            MobclickAgent.onEvent(getActivity(), "V080_My_Sharethehomepage_click");
            sharePersonalHome();
        } else if (id == R.id.mine_talent_review) {
            // 达人认证
            MobclickAgent.onEvent(getActivity(), "V089_My_user_Applicationcertification_click");

            /* 类型为1可以认证 */
            if (userInfo.getType() == 1) {
                // Type 1 opens talent authentication and type 3 shows the under-review toast; any
                // other type only logs the event.
                intent.setClass(getActivity(), TalentAuthActivity.class);
                startActivity(intent);
            }

            /* 类型为3审核中提示 */
            if (userInfo.getType() == 3) {
                ToastUtils.getInstance().show(getActivity(), R.string.mine_user_talent_under_review);
            }
        } else if (id == R.id.mine_friend_rom_container) {
            // 我的内容管理
            intent.setClass(getActivity(), MineFriendsRoomActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Personalimage_click");
        } else if (id == R.id.mine_replay_container) {
            // 我的回放
            intent.setClass(getActivity(), MineReplayActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Collectionlist_click");
        } else if (id == R.id.mine_user_infor_back) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.mine_accompany_order_container) {
            // 陪伴订单
            ServiceRouter.getService(MineService.class).goWebViewActivity(getActivity(), "", HttpApi.getCompanyOrderUrl());
        } else if (id == R.id.mine_n_wealth_container) {
            // 财富等级
            intent.setClass(getActivity(), WealthLevelActivity.class);
            startActivity(intent);
        } else if (id == R.id.mine_guard_container) {
            // 我的守护
            PageLoadTracker.onEvent("V115_My_Guardsregiment_click");
            ServiceRouter.getService(MineService.class).openMyGuardPage(getActivity());
        } else if (id == R.id.mine_n_decorate_container) {
        	// 装扮中心
			PageLoadTracker.onEvent("V115_My_DressMall_click");
			Intent i = new Intent(getActivity(), DecorateCenterActivity.class);
			i.putExtra("data", userId);
			i.putExtra("data1", userInfo.getAvatar());
			startActivity(i);
		} else if (id == R.id.mine_liwuqiang_container) {
        	// 礼物墙
			PageLoadTracker.onEvent("V115_My_Presentswall_click");
			ServiceRouter.getService(MineService.class).goWall(getActivity(), userId);
		} else if (id == R.id.mine_daren_container) {
			ServiceRouter.getService(MineService.class).openDarenLevelActivity(getActivity());
		}else if(v == friendWeatherContainer){
            ServiceRouter.getService(XingZuoService.class).friendWeather(getActivity());
        }
    }

    private void openNcoinPage() {
        // Called 500 ms after the coin tap, through a Handler posted from onClick; it opens the
        // coin page by URI with a "from" query naming the source.
        UIRouter.getInstance().openUri(getActivity(), "NL://ncoin/main?from=来自mine的N币按钮", null);
    }

    /**
     * Does nothing without a user. The token goes into a relative path that HttpApi.getH5Url
     * expands; token "abc" gives "/newTask/userInvite?token=abc&type=user" before expansion.
     */
    private void openInvitePage() {
        if (userInfo == null) return;
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        // 跳转到邀请页
        String url = HttpApi.getH5Url(String.format(Locale.CHINA, "/newTask/userInvite?token=%s&type=user",
                userInfo.getToken()));
        mineService.goWebViewActivity(getActivity(), "", url);
    }

    /**
     * 在线客服
     */
    private void openCustomerService() {
        // Opens customer service with an empty source, no product detail and a fixed FAQ group id,
        // titled with the mine_warm_customerservice string.
        ConsultSource source = new ConsultSource("", "", null);
        source.productDetail = null;
        source.faqGroupId = 26131L;
        Unicorn.openServiceActivity(getContext(), getString(R.string.mine_warm_customerservice), source);
    }

    /**
     * 分享个人页
     */
    private void sharePersonalHome() {
        // 跳转到分享
        userInfo.setRemainDay(remainDay);
        // Runs after remainDay is copied onto the cached user, so the share preview receives the
        // value from the latest profile load.
        MineSharePreviewActivity.launch(getActivity(), userInfo);
    }

    @Override
    public void onCloseReleaseDialog() {
        // Does nothing when no release sheet was ever created, and swallows any exception the
        // dismiss throws, so every click method can call it unconditionally.
        try {
            if (releaseDialog != null) {
                releaseDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void clickLive() {
        // Navigates to the start-live fragment, closes the sheet and then finishes the host
        // activity.
        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());

        RouteHelper.navigate(getActivity(), listenService.getStartLiveFragmentClass(), null);

        onCloseReleaseDialog();

        MobclickAgent.onEvent(getActivity(), "V110_My_post_livepost_click");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void clickDynamic() {
        // Also called directly from onClick for non-talent users, which is why it does not close
        // the release sheet.
        MobclickAgent.onEvent(getActivity(), "V110_My_post_dynamicpost_click");

        ((DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName())).gotoReleaseDynamicActivity(getActivity());
    }


    @Override
    public void clickWarmword() {
        MobclickAgent.onEvent(getActivity(), "V110_My_post_warmwordpost_click");

        // 发布暖语
        onCloseReleaseDialog();
        ReleaseWarmWordActivity.start(getActivity(), false);
    }

    @Override
    public void clickPictext() {
        // 发布文章
        ArticleEditingScanCodeActivity.start(getActivity(), new Article());

        onCloseReleaseDialog();

        MobclickAgent.onEvent(getActivity(), "V080_My_Release_Article_click");
    }

    @Override
    public void clickAudio() {
        // 上传音频
        Intent intent = new Intent(getActivity(), ReleaseAudioActivity.class);
        intent.putExtra("key_audio_type", 0);
        startActivity(intent);

        onCloseReleaseDialog();
        MobclickAgent.onEvent(getActivity(), "V080_My_Release_audiofrequency_click");
    }

    @Override
    public void clickVideo() {
        //发布视频
        startActivity(new Intent(getActivity(), ReleaseVideoActivity.class));
        onCloseReleaseDialog();
        MobclickAgent.onEvent(getActivity(), "V080_My_Release_video_click");
    }

    @Override
    public void scanCode() {
        // 31: 扫码请求码
        ScanCodeActivity.start(this, 31);
        // The sheet closes right after the scanner starts; the result comes back as request code
        // 31 in onActivityResult.
        onCloseReleaseDialog();
    }

    @Override
    public void clickJudging() {
        ((PingLiService) Router.getInstance().getService(PingLiService.class.getSimpleName())).releaseJudging(getActivity());
        onCloseReleaseDialog();

        MobclickAgent.onEvent(getActivity(), "V089_My_user_postreason_click");
    }

    /**
     * A decoded web URL always wins. Otherwise only type "wc_union" is handled: the user token is
     * appended to its data, so "X?a=1" opens as "X?a=1&u_t=<token>". An empty or any other type
     * does nothing.
     */
    private void handleScanResult(String content) {
        CodeResolveUtil codeResolveUtil = CodeResolveUtil.resolve(content);
        if (!TextUtils.isEmpty(codeResolveUtil.getWebUrl())) {
            WebViewActivity.launch(getActivity(), "", codeResolveUtil.getWebUrl());
        } else {
            if (TextUtils.isEmpty(codeResolveUtil.getType())) return;
            if ("wc_union".equals(codeResolveUtil.getType())) {
                String url = codeResolveUtil.getData() + String.format(Locale.CHINA, "&u_t=%s", userInfo.getToken());
                WebViewActivity.launch(getActivity(), "", url);
            }
        }
    }

    /**
     * One Rect reused across every scroll event instead of allocating per callback.
     */
    Rect hitRect = new Rect();

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Once the guide has been shown, later scrolls return immediately.
        if (guideShown) return;
        // getLocalVisibleRect below overwrites this rectangle, so each check sees the container's
        // own visible bounds.
        v.getHitRect(hitRect);
        // The first time either container has any part on screen, the second guide opens, anchored
        // on the share container.
        if (friendRoomContainer.getLocalVisibleRect(hitRect) || ideaContainer.getLocalVisibleRect(hitRect)) {
            guideShown = true;
            ServiceRouter.getService(UserService.class)
                    .showNewUserGuide(getFragmentManager(), 6, shareFriendContainer, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, including a backed-out scan, are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 31:
                // The scanner returns its decoded text under this extra key.
                String content = data.getStringExtra("key_result_");
                handleScanResult(content);
                break;
            default:
        }
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    /**
     * Does nothing before initViews has found tagView; otherwise it shows the user's label with
     * fixed size arguments and the talent flag.
     */
    private void bindUserTag(UserInfo userInfo) {
        if (tagView == null) return;

        Label label = userInfo.getLabel();
        tagView.setLabel(true, label, 12, 8, 3, userInfo.isTalent());
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged logTag so no callback reaches views after destruction, and
        // undoes the EventBus registration made in onCreate.
        super.onDestroy();
        OkGo.getInstance().cancelTag(logTag);
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciverLogin(UserInfo userInfo) {
        // A posted UserInfo replaces the field and triggers a reload with isUpdate false, so the
        // avatar guide never opens from here; null posts are ignored.
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
        loadUserData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserData(EventMessage event) {
        // The tag checks are independent ifs, not an else chain, so each one is tested for every
        // event.
        Object tag = event.getTag();
        // A logout event closes the host activity.
        if ("user_logout_".equals(tag)) {
            // 退出登录成功
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        if ("user_data_update_".equals(tag)) {
            // 更新用户信息
            if (event.getData() instanceof UserInfo) {
                userInfo = (UserInfo) event.getData();
                bindUserInfo(userInfo);
            }
        }

        // Replaces only the field; nothing on screen is rebound for this tag.
        if ("user_data_coin_update_".equals(tag)) {
            // 更新用户N币
            if (event.getData() instanceof UserInfo) {
                userInfo = UserInfo.class.cast(event.getData());

            }
        }
        if ("user_data_collection_update_".equals(tag)) {
            // 更新用户收藏数
            if (event.getData() instanceof UserInfo) {
                userInfo = UserInfo.class.cast(event.getData());
                // Writes the raw count with String.valueOf, unlike the NumberFormatUtils value
                // that bindUserInfo writes.
                collectNumText.setText(String.valueOf(userInfo.getExtension().getCollectNum()));
            }
        }
        // For code 15007 whose extra equals the current user's id, the in-memory publish count
        // drops by one, for example 10 to 9; nothing on screen changes.
        if (event.getCode() == 15007) {
            if (Objects.equals(userInfo.getId(), event.getExtra())) {
                int before = userInfo.getExtension().getPublish_num() - 1;
                userInfo.getExtension().setPublish_num(before);
            }
        }

        // Code 15009 redraws the user info view, which exists only after bindUserInfo has run.
        if (event.getCode() == 15009) {
            userInfoView.refreshView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so handlers that touch views depend on initViews
        // having run by the time an event arrives.
        EventBusUtils.register(this);
    }
}

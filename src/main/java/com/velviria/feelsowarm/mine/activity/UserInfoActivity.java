/*
 * Shows one user's profile page: header counts, a photo strip, a paged list of posts, and follow,
 * message, block and share actions. `initData` reads the target id from the intent, finds the
 * views and builds the list with scroll-driven paging. `initViews` then wires the click handlers
 * and starts independent requests for photos, profile, block status and the greeting limit. The
 * profile response decides which further requests run. Fields such as `isSelf`, `isFollowed`,
 * `isBlocked` and `userInfo` are shared with the click, dialog and event-bus handlers. Rx
 * subscriptions gather in `disposables` and are disposed, with tagged requests cancelled, in
 * `onDestroy`.
 */
package com.velviria.feelsowarm.mine.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.router.facade.annotation.RouteNode;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.bean.AccompanyInfoModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.WarmCardModel.MetaBean;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.DeleteEvent;
import com.velviria.feelsowarm.base.event.UserIdEvent;
import com.velviria.feelsowarm.base.eventbus.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.pictureselector.PicturePreviewV2Activity;
import com.velviria.feelsowarm.base.ui.photoview.IUserPhotoViewClickListener;
import com.velviria.feelsowarm.base.ui.photoview.UserPhotoView;
import com.velviria.feelsowarm.base.util.AccompanyTagUtils;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.ChatRecordUtil;
import com.velviria.feelsowarm.base.util.DeviceUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.PublicItemBinder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SharePhotoUtils;
import com.velviria.feelsowarm.base.util.StatisticsUtil;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.UrlUtils;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.SpaceDecoration;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.discover.adapter.PersonDynamicAdapter;
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView;
import com.velviria.feelsowarm.discover.ui.DynamicRotateCircleLayout;
import com.velviria.feelsowarm.discover.ui.ExpandTextView;
import com.velviria.feelsowarm.mine.model.PersonalDynamicModel;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.RewardRankApi;
import com.velviria.feelsowarm.mine.model.RewardRankAvatarModel;
import com.velviria.feelsowarm.mine.model.UserDynamicListModel;
import com.velviria.feelsowarm.mine.presenter.PersonDynamicPresenter;
import com.velviria.feelsowarm.mine.presenter.PersonDynamicProtocol;
import com.velviria.feelsowarm.mine.ui.LivePromptView;
import com.velviria.feelsowarm.mine.ui.RankBottomSheetDialogFragment;
import com.velviria.feelsowarm.mine.ui.UserInfoView;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.helper.AutoSendHelper;
import com.velviria.feelsowarm.service.helper.LoginChecker;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

@RouteNode(path = "/UserInfoActivity")
public class UserInfoActivity extends BaseWarmFeelingActivity implements LifecycleObserver, View.OnClickListener, PublicItemClickListener, PersonDynamicProtocol.View {

    /**
     * Passed as the request tag to each `HttpApi`, `HttpClient` and reward-rank call, so
     * `onDestroy` can cancel them all with `OkGo.cancelTag`.
     */
    private static final String TAG = "UserInfoActivity";

    private PublicItemBinder itemActionHelper;
    private AudioPlayController mediaPlayer;

    private TextView titleView;
    private ImageView moreButton;
    private NestedScrollView scrollView;
    private TextView praiseNumView, followNumView, fansNumView;
    private TextView focusButton, messageButton;
    private RelativeLayout rankLayout;
    private LivePromptView livePromptView;
    private List<ImageView> rewardAvatarViews;
    private View guardView;
    private TextView guardTitleView;
    private View companyContainer;
    private UserPhotoView photoView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PersonDynamicPresenter presenter;
    private View oldDynamicEntrance;
    private PersonDynamicAdapter dynamicAdapter;
    private RankBottomSheetDialogFragment rankDialog;

    /**
     * Next page of posts to request; it starts at 1 and grows by one after each successful load.
     * `onReceiveDeleteEvent` resets it to 1 so the next load replaces the list instead of
     * appending.
     */
    int pageIndex = 1;
    /**
     * Replaced by the server's total page count whenever a response has meta. The default of 10
     * applies only while no response has carried meta.
     */
    int totalPages = 10;
    /**
     * Starts true and is only ever set to true by `enableExit`; `onBackPressed` passes back
     * presses to the system only while it is true.
     */
    private boolean canExit = true;
    private boolean hasMore = false;
    /**
     * Guards `loadDynamicList` against overlapping requests. Scroll callbacks near the bottom fire
     * many times, and without this flag the same page could be fetched twice and appended twice.
     */
    private boolean loadingDynamics = false;

    private String targetUserId;
    private UserInfo userInfo;
    private UserInfo loginUserInfo;
    /**
     * Index 0 holds the scroll view's own height and index 1 its content height. The layout
     * listener keeps both current so the scroll handler can tell how far from the bottom it is.
     */
    private int[] scrollHeights = new int[2];
    private boolean isFollowed = false;
    private boolean isBlocked = false;
    private boolean isSelf = false;
    /**
     * Every Rx subscription started here is added so `onDestroy` can dispose it. This stops late
     * callbacks from touching views after the activity is gone.
     */
    private List<Disposable> disposables = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_personal_home_v2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        saveStateWithValue(2);
        super.onCreate(savedInstanceState);

        // Paired with the unregister in `onDestroy`; the three `@Subscribe` methods get events
        // only between these calls.
        EventBusUtils.register(this);

        itemActionHelper = PublicItemBinder.create();
        presenter = new PersonDynamicPresenter(this);
        presenter.setAdapter(dynamicAdapter);
    }

    /**
     * Puts the user id under the "data" extra, which is the key `initData` reads back into
     * `targetUserId`.
     */
    public static void start(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("data", userId);
        activity.startActivity(intent);
    }

    /**
     * Relies on the view fields that `initData` assigns, such as `moreButton`, `messageButton` and
     * `rankLayout`, so `initData` must run first or these `setOnClickListener` calls would hit
     * null fields.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.mine_personal_home_back).setOnClickListener(this);
        findViewById(R.id.mine_personal_home_share).setOnClickListener(this);
        findViewById(R.id.mine_homepage_focus).setOnClickListener(this);
        findViewById(R.id.mine_homepage_fans).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        livePromptView.setOnClickListener(this);
        oldDynamicEntrance.setOnClickListener(this);

        mediaPlayer = new AudioPlayController(getActivity());

        // login user
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // `isSelf` is set here, before any load starts, because `bindUserInfo`, the photo strip
        // and `updateFollowButtons` all read it. It stays false when nobody is logged in.
        loginUserInfo = userService.getUserInfo(getActivity());
        if (loginUserInfo != null) {
            isSelf = isSelfPage();
        }

        // These four requests are independent and may finish in any order. Only `loadUserInfo`
        // leads to further requests, through `bindUserInfo`.
        loadDynamicPhotos();
        loadUserInfo();
        loadBlockStatus();
        loadSayHelloLimit();
    }

    /**
     * Requests the target's profile and hands the model to `bindUserInfo`. Nothing is bound when
     * the request fails or the activity is already destroyed.
     */
    private void loadUserInfo() {
        HttpApi.requestUserInfo(getActivity(), TAG, targetUserId, 1, optional -> {
            clearState();

            // An empty optional counts as an error through `orElseGet`, so a missing body and a
            // request error both stop before `optional.get()` runs.
            if (optional.map(HttpBaseModel::isRequestError).orElseGet(() -> true)) {
                return;
            }

            // 如果 Activity 已经销毁了，就取消render
            if (DensityUtils.isActivityDestroyed(getActivity())) {
                return;
            }

            bindUserInfo(optional.get());
        });
    }

    /**
     * Runs only for other users' pages (from `bindUserInfo`) and again after a login event. It
     * sets `isFollowed` only on an active state; it then always re-lays out the buttons without
     * animation.
     */
    private void loadFollowStatus() {
        HttpApi.requestFollowState(getActivity(), TAG, targetUserId, res -> {
            if (res != null && res.isStateActive()) {
                isFollowed = true;
            }

            updateFollowButtons(false);
        });
    }

    /**
     * Needs the logged-in user's id for the request, so a logged-out viewer skips it and
     * `isBlocked` stays false.
     */
    private void loadBlockStatus() {
        if (loginUserInfo == null) {
            return;
        }

        HttpApi.requestBlackState(getActivity(), TAG, loginUserInfo.getId(), targetUserId, res -> {
            if (res != null && res.isStateActive()) {
                isBlocked = true;
            }
        });
    }

    /**
     * Asks the server only while auto-send is still off. A code of -1 leaves the flag unchanged;
     * otherwise `isLimit == 1` turns auto-send on, so later pages skip this request.
     */
    private void loadSayHelloLimit() {
        if (!AutoSendHelper.isAutoSendEnabled()) {
            HttpApi.requestSayHelloLimit(getActivity(), TAG, targetUserId, false, model -> {
                if (model.getCode() == -1) {
                    return;
                }
                AutoSendHelper.setAutoSendEnabled(model.getIsLimit() == 1);
            });
        }
    }

    /**
     * Runs before `initViews` can use any view field. It applies the status bar settings, reads
     * `targetUserId` and finds the views, then sets up the list and the paging scroll handler.
     */
    @Override
    protected void initData() {
        StatusBarUtil.setLightStatusBar(this, true);
        StatusBarUtil.fitsStatusBar(getActivity(), findViewById(R.id.user_info_root_view), DensityUtil.dp2px(3.0F));

        // `targetUserId` stays null if the activity was started without an intent, and the
        // requests then go out with a null id.
        Intent intent = getIntent();
        if (intent != null) {
            String userIds = intent.getStringExtra("data");
            targetUserId = userIds;
        }

        titleView = findViewById(R.id.mine_personal_home_title);
        moreButton = findViewById(R.id.mine_personal_home_more);
        praiseNumView = findViewById(R.id.mine_homepage_huozan_num);
        followNumView = findViewById(R.id.mine_homepage_guanzhu_num);
        fansNumView = findViewById(R.id.mine_homepage_fans_num);
        rankLayout = findViewById(R.id.mine_homepage_dashangbang_rank);
        rewardAvatarViews = new ArrayList<>();
        rewardAvatarViews.add(findViewById(R.id.mine_homepage_dashang_icon1));
        rewardAvatarViews.add(findViewById(R.id.mine_homepage_dashang_icon2));
        rewardAvatarViews.add(findViewById(R.id.mine_homepage_dashang_icon3));
        livePromptView = findViewById(R.id.mine_homepage_livepromptview);
        photoView = findViewById(R.id.mine_homepage_user_photo_view);
        focusButton = findViewById(R.id.mine_homepage_focus_btn);
        messageButton = findViewById(R.id.mine_homepage_msg_btn);
        recyclerView = findViewById(R.id.mine_homepage_list_rv);
        oldDynamicEntrance = findViewById(R.id.old_dynamic_entrance);

        // `initRecyclerView` also fires the first page load, so page 1 is already requested before
        // `initViews` starts the profile request.
        initRecyclerView();

        scrollView = findViewById(R.id.mine_personal_home_scrollview);

        int threshold = DensityUtils.dp2px(getActivity(), 25.0F);

        // Re-measured on every layout pass, because the content height grows as pages of posts are
        // appended.
        scrollView.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            scrollHeights[0] = scrollView.getMeasuredHeight();
            scrollHeights[1] = scrollView.getChildAt(0).getMeasuredHeight();
        });

        // Worked example: viewport 1800 px, content 5000 px, threshold 25 dp (75 px at density 3).
        // The next page loads once the user scrolls down past 5000 - 1800 - 75 = 3125.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 向下滚动且接近底部时加载下一页
            if (hasMore && scrollY > oldScrollY
                    && scrollY > scrollHeights[1] - scrollHeights[0] - threshold) {
                loadDynamicList();
            }
        });
    }

    /**
     * The list is laid out inside the outer `NestedScrollView`. Nested scrolling is turned off, so
     * the outer view does the scrolling and paging is driven by its listener, not by the list.
     */
    private void initRecyclerView() {
        dynamicAdapter = new PersonDynamicAdapter(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        int space = DensityUtil.dp2px(15.0F);
        recyclerView.addItemDecoration(new SpaceDecoration(space));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dynamicAdapter);

        loadDynamicList();
    }

    /**
     * Fetches page `pageIndex` of the target's posts on the io scheduler and handles the result on
     * the main thread. Page 1 replaces the adapter data; later pages are appended. The
     * subscription is kept in `disposables`.
     */
    private void loadDynamicList() {
        if (loadingDynamics) {
            return;
        }

        loadingDynamics = true;
        String requestUrl = UrlUtils.getApiUrl("/index/dynamic/personal");
        HttpParams params = new HttpParams();
        params.put("to_user_id", targetUserId);
        params.put("page", pageIndex);
        Disposable disposable = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(requestUrl)
                .setParams(params)
                .setCacheMode(CacheMode.NO_CACHE)
                .build()
                .get(PersonalDynamicModel.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    List<DynamicSquareModel.ListBean> list = model.getList();
                    MetaBean.PageBean meta = model.getMeta();
                    if (meta != null) {
                        totalPages = meta.getTotal_page();
                    }
                    List<MultiItemEntity> entityList = new ArrayList<>();

                    // Copies the posts into `MultiItemEntity`s, the element type that `setNewData`
                    // and `addData` take. This assumes `getList()` is not null.
                    for (DynamicSquareModel.ListBean listBean : list) {
                        entityList.add(listBean);
                    }

                    dynamicAdapter.setEnabled(false);
                    if (pageIndex == 1) {
                        dynamicAdapter.setNewData(entityList);
                    } else {
                        appendDynamics(entityList);
                    }

                    // The listeners are set again after every page; each call puts the same two
                    // instances on the adapter.
                    dynamicAdapter.setOnItemClickListener(itemClickListener);
                    dynamicAdapter.setOnItemChildClickListener(itemChildClickListener);

                    // Example: after page 2 loads with `totalPages` 3, `pageIndex` becomes 3 and
                    // `hasMore` stays true. After page 3 it becomes 4, `hasMore` turns false and
                    // the scroll handler stops loading.
                    pageIndex++;
                    hasMore = pageIndex <= totalPages;
                    loadingDynamics = false;

                }, throwable -> {
                    // On failure only the busy flag is cleared and `pageIndex` is left as it was,
                    // so the next scroll near the bottom retries the same page.
                    loadingDynamics = false;
                });
        disposables.add(disposable);
    }

    /**
     * `TextUtils.equals` treats two nulls as equal, so the explicit login check keeps a logged-out
     * viewer from matching a null target id.
     */
    private boolean isSelfPage() {
        return loginUserInfo != null && TextUtils.equals(loginUserInfo.getId(), targetUserId);
    }

    /**
     * Requests up to 8 photos from page 1 of the target's pictures and shows the strip. It then
     * attaches the click listener that handles the invite, preview and "more" actions.
     */
    private void loadDynamicPhotos() {
        DiscoverService discoverService = ServiceRouter.getService(DiscoverService.class);
        Disposable disposable = discoverService.requestDynamicPictureList(targetUserId, 1, 8)
                .subscribe(dynamicPhotosModel -> {
                    UserService userService = ServiceRouter.getService(UserService.class);
                    // The strip stays unshown only when this check on the target id is true and
                    // the photo list is null or empty. In every other case it is shown, even with
                    // no photos.
                    boolean hide = userService.checkSelfByUserId(targetUserId);
                    if (hide && (dynamicPhotosModel == null || dynamicPhotosModel.getList() == null || dynamicPhotosModel.getList().isEmpty())) {
                        return;
                    }
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setData(isSelf, dynamicPhotosModel);

                    IUserPhotoViewClickListener listener = new IUserPhotoViewClickListener() {
                        @Override
                        public void clickInviteUpload() {
                            // Both users are needed: the target's name, id and avatar for the
                            // letter screen, and both ids for the invite request.
                            if (userInfo == null || loginUserInfo == null) {
                                return;
                            }
                            StatisticsUtil.onEvent("V110_Personalhomepage_inviteTA_click");
                            MsgCenterService center = ServiceRouter.getService(MsgCenterService.class);
                            center.goInnerLetterActivity(UserInfoActivity.this, userInfo.getUserName(), userInfo.getWf_id() + "", userInfo.getAvatar());
                            // The letter screen opens on every tap, but the invite request is sent
                            // only while no record exists for this user id. A record is saved only
                            // when the response code is 1, so failed invites are retried on the
                            // next tap.
                            if (ChatRecordUtil.isRecorded(userInfo.getId())) return;
                            Disposable disposable = com.velviria.feelsowarm.base.http.HttpApi.inviteUploadPhoto(loginUserInfo.getWf_id(), userInfo.getWf_id())
                                    .subscribe(stateResult -> {
                                        if (stateResult.getCode() == 1) {
                                            ChatRecordUtil.saveRecord(userInfo.getId());
                                        }
                                    }, Throwable::printStackTrace);
                            disposables.add(disposable);
                        }

                        @Override
                        public void clickImgItem(ImageView imageView, DynamicPhotosModel.DynamicPhotosItem photosModel, SparseArray<ImageView> parries, List<String> itemList, int index) {
                            StatisticsUtil.onEvent("V110_My_personalalbum_click");
                            // Copies the URL list into a new `ArrayList` before passing it to the
                            // preview screen.
                            PicturePreviewV2Activity.start(asFragmentActivity(), imageView, parries, new ArrayList<>(itemList), "itemList");
                        }

                        @Override
                        public void clickMore() {
                            StatisticsUtil.onEvent("V110_My_Morephotos_click");
                            // When the profile has not arrived yet, the talent and company checks
                            // cannot run, so the album opens directly.
                            if (userInfo == null) {
                                discoverService.gotoDynamicPhotos(UserInfoActivity.this, targetUserId);
                                return;
                            }

                            boolean isExpired = SharePhotoUtils.isSharePhotoExpired();
                            boolean isTalent = userInfo.isTalent() || userInfo.isCompany();
                            // A talent or company target, an expired share-photo state and someone
                            // else's page together show the share-app dialog instead of the album.
                            // If any of the three is false, the album opens.
                            if (isTalent && isExpired && !isSelf) {
                                ServiceRouter.getService(ShareService.class).showShareAppDialog(getActivity(), targetUserId);
                            } else {
                                discoverService.gotoDynamicPhotos(UserInfoActivity.this, targetUserId);
                            }
                        }
                    };

                    photoView.setPhotoViewClickListener(listener);
                }, Throwable::printStackTrace);

        disposables.add(disposable);
    }

    private void appendDynamics(List<MultiItemEntity> itemList) {
        if (dynamicAdapter != null) {
            dynamicAdapter.addData(itemList);
        }
    }

    /**
     * Renders the profile header and counts and picks the self or visitor layout. The user's flags
     * then decide the follow-status, company, guard, live and reward-rank loads. `getExtension()`
     * is used without a null check.
     */
    private void bindUserInfo(UserInfo user) {
        UserInfoView userInfoView = findViewById(R.id.mine_personal_home_user_info_view);
        userInfoView.bindUser(this, false, user);

        // Stored here so the click handlers, the photo-strip listener and `shareProfile` can use
        // the profile. Before this point those paths see null and return early or fall back.
        this.userInfo = user;

        UserInfo.ExtensionBean extension = user.getExtension();

        praiseNumView.setText(String.valueOf(extension.getPraise_num()));
        followNumView.setText(String.valueOf(extension.getFollow_num()));
        fansNumView.setText(String.valueOf(extension.getFans_num()));

        titleView.setText(String.format(Locale.CHINA, getString(R.string.mine_wfid_text), userInfo.getWf_id()));

        guardView = findViewById(R.id.mine_homepage_guard);
        guardTitleView = findViewById(R.id.mine_homepage_guard_title_tv);
        // On the owner's own page the more, follow and message buttons are hidden and the scroll
        // view's bottom margin is set to 0. The follow status is not requested.
        if (isSelf) {
            guardTitleView.setText("我的守护团");
            moreButton.setVisibility(View.GONE);
            focusButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();

            params.bottomMargin = 0;
        } else {
            guardTitleView.setText("TA的守护团");
            // The follow request finishes after `messageButton` is made visible below.
            // `updateFollowButtons` then sets the final widths for both buttons.
            loadFollowStatus();
            messageButton.setVisibility(View.VISIBLE);
        }

        companyContainer = findViewById(R.id.mine_homepage_company_container);
        if (userInfo.isCompany()) {
            loadCompanyInfo();
        }

        Guard guard = userInfo.getGuard();
        // The guard entry is shown, and made clickable, only when a guard object exists with a
        // grade above zero. The guard click handler relies on this, since it reads `getGuard()`
        // without a null check.
        if (guard != null && guard.getSelfGrade() > 0) {
            guardView.setVisibility(View.VISIBLE);
            guardView.setOnClickListener(this);
        }

        if (userInfo.isTalent()) {
            loadLivePrompt();
            loadRewardRank();
        }
    }

    /**
     * Fetches the company data for the target and fills the count, price and tag views. The
     * container is shown, and opens the companion home screen on tap, only when all of that
     * binding succeeds.
     */
    private void loadCompanyInfo() {
        HttpClient.getInstance().get(TAG, "/company/teacher/v2/" + targetUserId, null, false, new GsonCallback<AccompanyInfoModel>() {
            @Override
            public void handleData(AccompanyInfoModel data) {
                try {
                    TextView countTextView = companyContainer.findViewById(R.id.mine_homepage_company_count);
                    TextView priceView = companyContainer.findViewById(R.id.mine_homepage_company_price);
                    AccompanyTagsView tagsView = companyContainer.findViewById(R.id.mine_homepage_company_tags);

                    int serviceNum = data.getService_num();

                    // Formats the service count as an integer and the happy rate as a string
                    // between the fixed Chinese label parts.
                    countTextView.setText(String.format(Locale.getDefault(),
                            "%d人下单 | %s好评", serviceNum, data.getHappy_rate()));
                    priceView.setText(String.format(Locale.getDefault(), "%d", data.getPrice()));
                    // When the server sends no tags, they are built locally from age, the fixed -2
                    // argument, classify and city, and stored back on the model.
                    if (data.getItemAttrs() == null) {
                        data.setItemAttrs(AccompanyTagUtils.buildTags(data.getAge(),
                                -2, data.getTeacherClassify(), data.getCity()));
                    }
                    tagsView.setItems(data.getItemAttrs());
                    companyContainer.setVisibility(View.VISIBLE);
                    companyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @AutoDataInstrumented
                        public void onClick(View v) {
                            AutoDataTracker.trackViewOnClick(v);
                            ServiceRouter.getService(AccompanyService.class).openAccompanyHomeActivity(
                                    UserInfoActivity.this, targetUserId);
                        }
                    });
                } catch (Exception e) {
                    // Any exception while binding (a null view or a field missing from the data)
                    // hides the whole container instead of showing it half filled.
                    e.printStackTrace();
                    companyContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadLivePrompt() {
        livePromptView.bind(getActivity(), targetUserId);
    }

    /**
     * Only talent profiles reach this. On success the avatar list goes to `showRewardAvatars`. On
     * error the base callback runs and the rank row stays as it was.
     */
    private void loadRewardRank() {
        RewardRankApi.requestRewardRankAvatars(getActivity(), TAG, targetUserId, new com.velviria.feelsowarm.base.http.JsonStreamCallback<RewardRankAvatarModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<RewardRankAvatarModel> response) {
                RewardRankAvatarModel data = response.body();
                showRewardAvatars(data.getList());
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<RewardRankAvatarModel> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Fills at most three avatar slots, since `initData` adds three image views. The rank row is
     * shown only when the list has at least one entry.
     */
    private void showRewardAvatars(List<RewardRankAvatarModel.ListBean> avatarList) {
        if (avatarList.isEmpty()) {
            return;
        }

        rankLayout.setVisibility(View.VISIBLE);

        for (int j = 0; j < avatarList.size(); j++) {
            // Example: with 5 avatars, slots 0 to 2 are filled and the loop stops at j = 3. With 2
            // avatars, the third slot keeps its layout visibility.
            if (j == rewardAvatarViews.size()) {
                break;
            }
            ImageView imageView = rewardAvatarViews.get(j);
            imageView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadAvatar(imageView, avatarList.get(j).getAvatar());
        }
    }

    /**
     * One handler for every view registered in `initViews`, plus the guard view added in
     * `bindUserInfo`; it dispatches on the view id. Clicks while the activity is finishing are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (isFinishing()) {
            return;
        }

        if (id == R.id.mine_homepage_dashangbang_rank) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", targetUserId);
            rankDialog = (RankBottomSheetDialogFragment) Fragment.instantiate(getActivity(), RankBottomSheetDialogFragment.class.getName(), bundle);
            // A new dialog fragment is built on each tap, but it is shown only when no fragment
            // with the "UserInfoRank" tag exists. This keeps a quick double tap from stacking two
            // rank sheets.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("UserInfoRank");
            if (fragment == null) {
                rankDialog.show(getSupportFragmentManager(), "UserInfoRank");
            }
        } else if (id == R.id.mine_homepage_focus) {
            gotoFocusList();
        } else if (id == R.id.mine_homepage_fans) {
            gotoFansList();
        } else if (id == R.id.mine_personal_home_more) {
            // More, follow and message need a logged-in user; the checker returns false when
            // nobody is logged in.
            if (!LoginChecker.checkLoginOrPrompt(this)) {
                return;
            }
            ItemMoreDialog.showProfileMoreDialog(this, isFollowed, isBlocked, this);
        } else if (id == R.id.mine_homepage_focus_btn) {
            if (!LoginChecker.checkLoginOrPrompt(this)) {
                return;
            }
            toggleFollow();
        } else if (id == R.id.mine_homepage_msg_btn) {
            if (!LoginChecker.checkLoginOrPrompt(this)) {
                return;
            }
            gotoPrivateMessage();
        } else if (id == R.id.mine_personal_home_back) {
            onBackPressed();
        } else if (id == R.id.mine_personal_home_share) {
            shareProfile();
        } else if (id == R.id.mine_homepage_guard) {
            // Reachable only after `bindUserInfo` made the guard view clickable, which happens
            // only when `userInfo` and its guard are non-null.
            Guard guard = userInfo.getGuard();
            ServiceRouter.getService(MineService.class).openGuardPage(this, isSelf, userInfo.getId(), guard.getMyGuardId());
        } else if (id == R.id.old_dynamic_entrance) {
            // Opens the separate posts screen for the same user, passing the id under the same
            // "data" key `start` uses.
            Intent intent = new Intent();
            intent.setClass(getActivity(), MineDynamicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", targetUserId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Does nothing until the profile has loaded, because the letter screen needs the target's
     * name, id and avatar.
     */
    private void gotoPrivateMessage() {
        if (userInfo == null) {
            return;
        }

        MsgCenterService service = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
        service.goInnerLetterActivity(getActivity(), userInfo.getUserName(), String.valueOf(userInfo.getWf_id()), userInfo.getAvatar());
    }

    private void shareProfile() {
        if (userInfo == null) {
            return;
        }

        MineSharePreviewActivity.launch(getActivity(), userInfo);
    }

    private void gotoFocusList() {
        FocusActivity.start(getActivity(), targetUserId);
    }

    private void gotoFansList() {
        FansListActivity.start(getActivity(), targetUserId);
    }

    /**
     * Teardown order: leave the event bus, cancel tagged HTTP requests, reset the audio player,
     * then dispose the Rx subscriptions that have not already finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);

        OkGo.getInstance().cancelTag(TAG);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        for (Disposable d : disposables) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }

    /**
     * Callback for dialogs this activity passed itself to, such as the profile "more" dialog and
     * the item dialogs. It dispatches on a numeric action code, and codes not listed fall through
     * to no action.
     */
    @Override
    public void onClick(PublicItemBaseModel item, int clickHash, Object... arguments) {
        switch (clickHash) {
            case 0:
                ItemMoreDialog.openItemDetail(this, item);
                break;
            case 1:
                toggleItemCollect(item);
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), item, this, arguments);
                break;
            case 6:
                onItemDefault(item);
                break;
            case 3: // 评论
                itemActionHelper.bind(item, arguments);
                ItemMoreDialog.showCommentDialog(getSupportFragmentManager(), item);
                break;
            case 4:
                playItemAudio(item, arguments);
                break;
            case 13:
                // Codes 13 and 14 use the same call and differ only in the sign of the second
                // argument, 1 or -1.
                ItemMoreDialog.supportOrOppose(getActivity(), 1, item, TAG, arguments);
                break;
            case 14:
                ItemMoreDialog.supportOrOppose(getActivity(), -1, item, TAG, arguments);
                break;
            case 22:
                gotoPrivateMessage();
                break;
            case 11:
                ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).report(getActivity(), 10, "0", targetUserId);
                break;
            case 7:
                toggleFollow();
                break;
            case 9:
                toggleBlock();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. Every message goes first to the item binder; a message with the
     * "user_login_" hash also reloads the follow status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(final EventMessage event) {
        itemActionHelper.onMessage(event);

        String loginHash = "user_login_";
        String hash = event.getHash();
        if (loginHash.equals(hash)) {
            loadFollowStatus();
        }
    }

    /**
     * When the event's user id is the page's target, the follow button is hidden and the message
     * button is stretched to screen width minus 13 dp on each side, the same layout as the
     * followed state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(UserIdEvent event) {
        if (TextUtils.equals(event.getUserId(), targetUserId)) {
            focusButton.setVisibility(View.GONE);
            int margin13 = DensityUtil.dp2px(13.0F);
            Pair<Integer, Integer> screenSize = DeviceUtils.getScreenSize();
            setMarginsAndWidth(messageButton, screenSize.first - margin13 * 2, margin13, margin13);
        }
    }

    /**
     * Resetting `pageIndex` to 1 makes the load that follows call `setNewData`, so the whole list
     * is replaced rather than having a page appended after the deletion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeleteEvent(DeleteEvent event) {
        pageIndex = 1;
        loadDynamicList();
    }

    /**
     * Sends the collect request for one item and then shows the item's more dialog with the
     * updated collect flag. If the response is null or neither active nor inactive, no dialog is
     * shown.
     */
    private void toggleItemCollect(PublicItemBaseModel item) {
        if (!LoginChecker.checkLoginOrPrompt(this)) {
            return;
        }
        // Read again here because the login check just above may have logged the user in after
        // `initViews` cached a null value.
        loginUserInfo = ServiceRouter.getService(UserService.class).getUserInfo(getActivity());

        HttpApi.collect(this, TAG, item.getObjType(), item.getId(), item.getUserId(), res -> {
            if (item == null || res == null) {
                return;
            }

            if (res.isStateActive()) {
                item.setCollect(true);
            } else if (res.isNotActive()) {
                item.setCollect(false);
            } else {
                return;
            }

            // The boolean argument is true when the logged-in user owns this page; `getId()` must
            // be non-null here.
            ItemMoreDialog.showItemMoreDialog(getActivity(), item, loginUserInfo.getId().equals(targetUserId), getClass().getSimpleName(), this);
        });
    }

    /**
     * Sends the follow request, sets `isFollowed` from the response, broadcasts the state and
     * re-lays out the buttons with animation. If the response is neither active nor inactive, the
     * old value is broadcast again.
     */
    private void toggleFollow() {
        HttpApi.follow(getActivity(), TAG, targetUserId, res -> {
            if (res == null) {
                return;
            }

            if (res.isStateActive()) {
                isFollowed = true;
            }

            if (res.isNotActive()) {
                isFollowed = false;
            }

            broadcastFollowState(isFollowed);

            updateFollowButtons(true);
        });
    }

    /**
     * Posts the follow state with the target's id as extra, so other screens listening for
     * `userFollowUpdateHash` can update the same user.
     */
    private void broadcastFollowState(boolean isFollowed) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setHash(PublicConstants.userFollowUpdateHash);
        eventMessage.setObj(isFollowed);
        eventMessage.setExtra(targetUserId);
        EventBusUtils.post(eventMessage);
    }

    /**
     * Never runs on the owner's own page. Followed: the follow button hides and the message button
     * fills the width minus one margin each side, animated on demand. Not followed: the two
     * buttons split the width.
     */
    private void updateFollowButtons(boolean animate) {
        if (isSelf) {
            return;
        }

        Pair<Integer, Integer> screenSize = DeviceUtils.getScreenSize();

        int margin = DensityUtil.dp2px(13.0F);

        if (isFollowed) {
            focusButton.setVisibility(View.GONE);

            if (animate) {
                animateButtonWidth(screenSize, margin);
            } else {
                setMarginsAndWidth(messageButton, screenSize.first - 2 * margin, margin, margin);
            }
        } else {
            focusButton.setVisibility(View.VISIBLE);

            // Example: 1080 px screen, margin 39 px (13 dp at density 3). Each button is 540 -
            // 58.5, truncated to 481. Outer margins are 39 and inner margins 19. The row totals 39
            // + 481 + 19 + 19 + 481 + 39 = 1078 px.
            int messageWidth = (int) ((double) (screenSize.first / 2) - 1.5 * margin);
            int focusWidth = messageWidth;
            int messageLeft = margin;
            int focusRight = margin;

            setMarginsAndWidth(messageButton, messageWidth, messageLeft, margin / 2);
            setMarginsAndWidth(focusButton, focusWidth, margin / 2, focusRight);
        }
    }

    /**
     * Casts to `CoordinatorLayout.LayoutParams`, so it works only for views whose parent is a
     * `CoordinatorLayout`. Setting the params again triggers a new layout pass.
     */
    private void setMarginsAndWidth(View view, int width, int left, int right) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.leftMargin = left;
        params.rightMargin = right;
        view.setLayoutParams(params);
    }

    /**
     * Grows the message button from its current width to screen width minus two margins over 800
     * ms. Example: from 481 px to 1002 px on a 1080 px screen with a 39 px margin.
     */
    private void animateButtonWidth(Pair<Integer, Integer> screenSize, int margin) {
        ValueAnimator animator = ValueAnimator.ofInt(messageButton.getLayoutParams().width, screenSize.first - 2 * margin);
        animator.setDuration(800L);
        animator.addUpdateListener(animation -> updateButtonWidth(animation));
        animator.start();
    }

    /**
     * Writes each animated value into the existing layout params; `requestLayout` is needed
     * because changing the width field alone does not re-measure the view.
     */
    private void updateButtonWidth(ValueAnimator animation) {
        messageButton.getLayoutParams().width = (int) animation.getAnimatedValue();
        messageButton.requestLayout();
    }

    /**
     * Sends the unblock or block request depending on `isBlocked`. The flag flips and a toast
     * appears only when the response state is active, so a failed request leaves the state as it
     * was.
     */
    private void toggleBlock() {
        if (isBlocked) {
            HttpApi.cancelBlack(this, TAG, targetUserId, res -> {
                if (res != null && res.isStateActive()) {
                    isBlocked = false;
                    ToastUtils.getInstance().show(this, R.string.mine_cancel_black_success);
                }
            });
        } else {
            HttpApi.black(this, TAG, targetUserId, res -> {
                if (res != null && res.isStateActive()) {
                    isBlocked = true;
                    ToastUtils.getInstance().show(this, R.string.mine_black_success);
                }
            });
        }
    }

    /**
     * Plays audio only for `UserDynamicListModel.ListBean` items, which carry the URL. Other item
     * types are ignored.
     */
    private void playItemAudio(PublicItemBaseModel item, Object[] arguments) {
        if (!(item instanceof UserDynamicListModel.ListBean)) {
            return;
        }

        UserDynamicListModel.ListBean listItem = (UserDynamicListModel.ListBean) item;

        mediaPlayer.bind(listItem.getUrl(), arguments);
    }

    /**
     * Stops audio when the page leaves the foreground; the player is fully reset in `onDestroy`.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pausePlayback();
        }
    }

    /**
     * Called when a lifecycle this observer has been added to reaches `ON_DESTROY`; it re-allows
     * back presses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onFragmentDestroy() {
        enableExit();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while canExit is false. enableExit sets it back to true.
        if (canExit) {
            super.onBackPressed();
        }
    }

    private void onItemDefault(PublicItemBaseModel item) {

    }

    /**
     * These methods are the view side of the presenter protocol: its results and loading state
     * appear as toasts and the shared loading dialog.
     */
    @Override
    public void responseAddDynamicComment(@NotNull String result, int type) {
        ToastUtils.getInstance().show(result);
    }

    @Override
    public void showLoading(@NotNull String toastsString) {
        LoadingUtils.showLoading(this);
    }

    @Override
    public void dismissLoading() {
        LoadingUtils.dismissLoading(this);
    }

    @Override
    public void showToasts(@NotNull String toastsString) {
        ToastUtils.getInstance().show(toastsString);
    }

    /**
     * Returns the activity itself as the context for the presenter.
     */
    @NotNull
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void upLoadLookSuccess() {

    }

    public void enableExit() {
        canExit = true;
    }

    /**
     * Routes a tap on a post by adapter view type: 0 goes to the live item handler, 1 opens the
     * audio detail and 2 opens a normal post. Types 1 and 2 show a toast instead while the post
     * has not passed review.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            DynamicSquareModel.ListBean listBean = (DynamicSquareModel.ListBean) adapter.getItem(position);
            if (listBean == null) {
                return;
            }

            switch (adapter.getItemViewType(position)) {
                case 0:
                    presenter.clickLiveItem(UserInfoActivity.this, listBean);
                    break;
                case 1:
                    if (!listBean.isPass()) {
                        showToast("动态审核中");
                        return;
                    }
                    // The row's voice view is released before the detail screen opens, so the
                    // list's player stops before the detail screen starts.
                    DynamicRotateCircleLayout voiceView = (DynamicRotateCircleLayout) adapter.getViewByPosition(recyclerView, position, R.id.mDynamicSquareRotateView);
                    dynamicAdapter.releasePlayer(voiceView);
                    ServiceRouter.getService(DiscoverService.class).gotoDynamicDetail(UserInfoActivity.this, listBean.getDynamic_id(), DynamicTypeEnum.AUDIO);
                    break;
                case 2:
                    if (!listBean.isPass()) {
                        showToast("动态审核中");
                        return;
                    }
                    presenter.clickNormalItem(UserInfoActivity.this, listBean);
                    break;
            }
        }
    };

    /**
     * Routes taps on child views inside a post row by view id. The row position is passed on, so
     * the presenter can update that row's comment count view or the row can be removed.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            DynamicSquareModel.ListBean listBean = (DynamicSquareModel.ListBean) dynamicAdapter.getItem(position);
            if (listBean == null) {
                return;
            }

            // Reward and message actions are refused with a toast on the owner's own page.
            // Comment, more, avatar, name, tags and expand-text work on every page.
            if (view.getId() == R.id.mDynamicSquareReward) {
                if (isSelfPage()) {
                    ToastUtils.getInstance().show(R.string.no_reward_to_self);
                    return;
                }
                TextView commentTextView = (TextView) dynamicAdapter.getViewByPosition(recyclerView, position, R.id.mDynamicSquareCommentNumber);
                presenter.showRewardDialog(listBean, "3", "21", commentTextView, position);
            } else if (view.getId() == R.id.mDynamicSquareMessage) {
                if (isSelfPage()) {
                    ToastUtils.getInstance().show(R.string.no_send_msg_to_self);
                    return;
                }
                presenter.gotoPrivateMessage(UserInfoActivity.this, listBean);
            } else if (view.getId() == R.id.mDynamicSquareComment) {
                TextView commentTextView = (TextView) dynamicAdapter.getViewByPosition(recyclerView, position, R.id.mDynamicSquareCommentNumber);
                presenter.showEditCommentDialog(listBean.getDynamic_id(), commentTextView, position);
            } else if (view.getId() == R.id.mDynamicSquareMore) {
                presenter.showMoreDialog(listBean.getDynamic_id(), targetUserId, new PublicItemClickListener() {
                    @Override
                    public void onClick(PublicItemBaseModel item, int clickHash, Object... arguments) {
                        // Code 6 removes the row at the captured position after a delete. Code 12
                        // shares the post, choosing the share host by the application's test flag.
                        if (clickHash == 6) {
                            ToastUtils.getInstance().show(R.string.delete_success);
                            dynamicAdapter.remove(position);
                        } else if (clickHash == 12) {
                            String shareUrl = BaseApplication.TEST_URL ?
                                    "https://sandbox-h5.social.example/dynamicSquareDetail?id=" + listBean.getDynamic_id()
                                    : "https://h5.social.example/dynamicSquareDetail?id=" + listBean.getDynamic_id();
                            ServiceRouter.getService(ShareService.class).share(UserInfoActivity.this, "这么棒的动态一定要给你看看！", listBean.getContent(), shareUrl,
                                    listBean.getUser_info().getAvatar(), true);
                        }
                    }
                });
            } else if (view.getId() == R.id.mDynamicSquareUserIv) {
                if (TextUtils.equals(listBean.getType(), "live")) {
                    presenter.gotoLiveFragment();
                } else {
                    presenter.gotoUserInfoFragment(UserInfoActivity.this, listBean.getUser_info().getId());
                }
            } else if (view.getId() == R.id.mDynamicSquareUserName) {
                if (listBean.getUser_info().getCompany_info().getTeacher_classify() != null) {
                    presenter.gotoAccompanyFragment(UserInfoActivity.this, listBean.getUser_info().getId());
                }
            } else if (view.getId() == R.id.mDynamicSquareListTags) {
                presenter.gotoAccompanyFragment(UserInfoActivity.this, listBean.getUser_info().getId());
            } else if (view.getId() == R.id.mDynamicSquareGuestExpandText) {
                // The nine-grid view is looked up only for "audio" posts; for all other types
                // `expandTextClick` gets null.
                DynamicNineGridView nineGridView = null;
                if (TextUtils.equals(listBean.getType(), "audio")) {
                    nineGridView = (DynamicNineGridView) dynamicAdapter.getViewByPosition(recyclerView, position, R.id.mDynamicSquareNineGrid);
                }
                ExpandTextView expandTextView = (ExpandTextView) dynamicAdapter.getViewByPosition(recyclerView, position, R.id.mDynamicSquareGuestExpandText);
                presenter.expandTextClick(listBean, expandTextView, nineGridView);
            }
        }
    };
}

/*
 * Shows one category's recommendation feed as a paged, two-column staggered list inside a
 * pull-to-refresh layout, with a horizontal talent-rank strip that the refresh header can open.
 * The category id is read from the "cat_id" argument in onFindViews. onBindContent then builds the
 * list, wires up refresh, requests the rank data and loads page 1. loadData keeps the next page
 * number in pageIndex and drops any reply for a page that is no longer expected. Card taps arrive
 * in onClick as numeric codes and in onItemClick for live and recorded items. A MediaPlayerHelper
 * plays code-4 items; it is paused in onPause and released in onDestroy.
 */
package com.velviria.feelsowarm.discover.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.event.bean.EventMessage;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.callback.JsonObjectCallBack;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.refresh.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.MediaPlayerHelper;
import com.velviria.feelsowarm.base.view.BetterRecyclerView;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.api.DiscoverApi;
import com.velviria.feelsowarm.discover.adapter.DiscoverAdapter;
import com.velviria.feelsowarm.discover.adapter.LeaderboardContentAdapter;
import com.velviria.feelsowarm.discover.model.TalentRankData;
import com.velviria.feelsowarm.discover.ui.ClassicsSimpleHeader;
import com.velviria.feelsowarm.discover.ui.NestLeaderBoardLayout;
import com.velviria.feelsowarm.service.helper.ItemActionHelper;
import com.velviria.feelsowarm.service.helper.LiveNavigator;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.warm.WarmService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oms.mmc.util.UiUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DiscoverItemFragment extends BaseVpLazyFragment implements IOnItemClickListener,
        PublicItemClickListener,
        OnLoadMoreListener,
        OnRefreshListener {

    /**
     * Used as the request tag for the recommendation requests.
     */
    private static final String TAG = DiscoverItemFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private PlatLoadStateView loadStateView;
    DiscoverAdapter adapter;

    /**
     * Stays 0 when the fragment has no arguments; loadData sends it with every page request.
     */
    private int categoryId;
    private ClassicsSimpleHeader header;
    private UserService userService;
    private UserInfo userInfo;
    private CommentService commentService;
    private WarmService warmService;
    private MediaPlayerHelper mediaHelper;
    private NestLeaderBoardLayout leaderBoardLayout;
    private BetterRecyclerView leaderBoardList;
    /**
     * Starts empty and is replaced only when the rank request returns a non-null list.
     */
    private List<TalentRankData> talentRankList = Collections.emptyList();
    /**
     * 1-based number of the next page to request. It moves forward only when a non-empty page
     * arrives, and a refresh sets it back to 1.
     */
    private int pageIndex = 1;

    /**
     * Services are fetched from the Router by their simple class name. The user info is read once
     * here, not on each load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Router routerInstance = Router.getInstance();
        userService = (UserService) routerInstance.getService(UserService.class.getSimpleName());
        userService = (UserService) routerInstance.getService(UserService.class.getSimpleName());
        commentService = (CommentService) routerInstance.getService(CommentService.class.getSimpleName());
        warmService = (WarmService) routerInstance.getService(WarmService.class.getSimpleName());

        userInfo = userService.getUserInfo(getContext());

        // One player per fragment; onDestroy releases it.
        mediaHelper = new MediaPlayerHelper(getActivity());

    }

    @Override
    @NonNull
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_layout_list, container, false);
    }

    @Override
    public void onFindViews(View view) {
        recyclerView = view.findViewById(R.id.base_list_rv);
        refreshLayout = view.findViewById(R.id.base_list_refresh);
        loadStateView = view.findViewById(R.id.base_list_wait);

        leaderBoardLayout = view.findViewById(R.id.base_list_discover_nestlayout);
        leaderBoardList = view.findViewById(R.id.warm_leaderboard_rec);
        // Only the strip's layout manager is set here; its adapter is attached later, in
        // showLeaderBoard, once rank data has arrived.
        setupLeaderBoard();

        Bundle args = getArguments();
        if (args != null) {
            // Must be read before the first loadData call, since every page request sends
            // categoryId.
            categoryId = args.getInt("cat_id");
        }
    }

    private void setupRecyclerView() {
        // requireNonNull throws if the fragment is no longer attached to an Activity.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        // 设置回收复用池大小
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // Lets the pool keep up to 10 recycled views of view type 0.
        recycledViewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(recycledViewPool);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);


        int space = UiUtil.dp2px(getActivity(), 12);
        // The same grid as the video adapter: two columns, a 12dp gap, 12dp left margin and 10dp
        // right margin.
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, space);
        staggeredGridLayoutHelper.setMargin(space, 0, UiUtil.dp2px(getActivity(), 10),0);
        adapter = new DiscoverAdapter(getActivity(), staggeredGridLayoutHelper);
        // The fragment registers itself in both listener slots of the adapter. Coded taps reach
        // onClick, and item taps reach onItemClick.
        adapter.setClickListener(this);
        adapter.setListener(this);
        delegateAdapter.addAdapter(adapter);
    }

    /**
     * The page is fixed in requestedPage before the call, and the reply is checked against
     * pageIndex. Example: pages 1 and 2 are loaded, so pageIndex is 3. A load-more asks for page
     * 3, then a refresh resets pageIndex to 1 and asks for page 1. When the page-3 reply arrives,
     * 3 ≠ 1, so it is dropped. The page-1 reply replaces the list and sets pageIndex to 2.
     */
    private void loadData(final boolean showHint, final boolean isRefresh) {
        if (isRefresh) pageIndex = 1;
        // Only the first load and the empty-state retry pass true. Pull-to-refresh and load-more
        // rely on the refresh layout's own indicator.
        if (showHint) loadStateView.showLoading(refreshLayout);
        final int requestedPage = pageIndex;
        DiscoverApi.loadRecommendations(getActivity(), TAG, categoryId, requestedPage, cardModels -> {
            // A response for a page other than the one currently expected is out of date.
            if (requestedPage != pageIndex) return;
            // An empty or null later page changes nothing and leaves pageIndex where it was, so
            // the next load-more asks for the same page again.
            if (cardModels != null && !cardModels.isEmpty()) {
                // Page 1 replaces whatever the adapter holds, which is how a refresh clears older
                // pages; any later page is appended.
                if (requestedPage == 1) {
                    loadStateView.showContent(refreshLayout);
                    adapter.replaceModels(cardModels);
                } else {
                    adapter.appendModels(cardModels);
                }
                // Because of the check above, this equals pageIndex + 1.
                pageIndex = requestedPage + 1;
            } else if (requestedPage == 1) {
                // 如果第一页没有数据说明无数据
                loadStateView.setEmptyClickListener(v -> loadData(true, false)).showEmpty(refreshLayout);
            }
        });
    }

    /**
     * The order matters here. The adapter must exist before loadData's reply uses it. The header
     * must be created in setupRefresh before the rank reply reaches showLeaderBoard, which calls
     * header.setEnableLeaderBoard.
     */
    @Override
    public void onBindContent() {
        loadStateView.showLoading(refreshLayout);

        setupRecyclerView();

        setupRefresh();
        loadTalentRank(getContext());

        loadData(true, false);
        
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        header = new ClassicsSimpleHeader(getContext());
        // The header is as wide as the screen and 60dp tall.
        refreshLayout.setRefreshHeader(header, getResources().getDisplayMetrics().widthPixels, DensityUtil.dp2px(60));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));
        // The header can be dragged to at most 1.2 times its height and triggers at 0.4 of it; for
        // the 60dp header that is 72dp and 24dp. The drag rate makes the header move 0.3 of the
        // finger's distance.
        refreshLayout.setHeaderMaxDragRate(1.2f);
        refreshLayout.setHeaderTriggerRate(0.4f);
        refreshLayout.setDragRate(0.3f);

        // The header gets the leaderboard layout, and onRefresh asks the header whether a pull is
        // meant to open the leaderboard.
        header.setLeaderBoardLayout(leaderBoardLayout);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // A pull that will open the leaderboard ends at once and loads nothing. Any other pull
        // reloads page 1 without the loading view.
        if (header.getIsWantToOpenLeaderBoard()) { // 即将下拉展开人才库，不刷新
            refreshlayout.finishRefresh();
        } else { // 刷新数据
            loadData(false, true);
            // The spinner stops after a fixed 2 seconds, whether or not the reply has arrived.
            refreshLayout.postDelayed(() -> {
                refreshLayout.finishRefresh();
            }, 2000);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Asks for the current pageIndex. If a second load-more fires before the first reply, both
        // ask for the same page. The first reply moves pageIndex on, and the second then fails the
        // page check and is dropped.
        loadData(false, false);
        refreshLayout.postDelayed(() -> {
            refreshLayout.finishLoadMore();
        }, 2000);
    }

    /**
     * Runs on the main thread for each EventMessage posted while the fragment is registered, which
     * is from onStart to onPause. The body is empty, so these events are received and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage msgBean) {
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses only when something is playing; the null check covers a helper that was never
        // created.
        if (null != mediaHelper && mediaHelper.isPlaying()) {
            mediaHelper.pause();
        }
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mediaHelper) {
            mediaHelper.release();
        }
    }

    /**
     * Codes 0–3 are the same ones VideoGuessYouLikeAdapter sends for card, more, praise and
     * comment taps. Code 4 plays a recommendation, and any other code is ignored.
     */
    @Override
    public void onClick(PublicItemBaseModel model, int type, Object... views) {
        switch (type) {
            case 0: // 内容详情
                openDetail(model);
                break;
            case 1: // 点击更多
                ItemActionHelper.showMore(getActivity(), model, this);
                break;
            case 2: // 点赞
                ItemActionHelper.praise(getActivity(), model, this, views);
                break;
            case 3: // 评论列表
                ItemActionHelper.showComments(getFragmentManager(), model);
                break;
            case 4:
                openRecommendation(model, views);
                break;
            default:
                break;
        }
    }

    private void openDetail(PublicItemBaseModel model) {
        ItemActionHelper.openDetail(getActivity(), model);
    }

    /**
     * Only a RecommendationModel is played; any other model is ignored. The extra views are passed
     * to the player unchanged.
     */
    private void openRecommendation(PublicItemBaseModel model, Object[] views) {
        if (model instanceof RecommendationModel) {
            RecommendationModel detail = (RecommendationModel) model;
            mediaHelper.play(detail.getUrl(), views);
        }
    }

    /**
     * Reacts only to DiscoverAdapter items that are RecommendationModels. Type "live" opens with
     * false and "record" opens with true; other types do nothing. The id must be a decimal integer
     * string, because Integer.parseInt throws NumberFormatException otherwise.
     */
    @Override
    public void onItemClick(View itemView, int position, Object adapter, Object object) {
        if (adapter instanceof DiscoverAdapter) {
            if (object instanceof RecommendationModel) {
                RecommendationModel detail = (RecommendationModel) object;
                if (detail.getType().equals("live")) {
                    LiveNavigator.launchLive(getActivity(), Integer.parseInt(detail.getId()), false);
                } else if (detail.getType().equals("record")) {
                    LiveNavigator.launchLive(getActivity(), Integer.parseInt(detail.getId()), true);
                }
            }
        }
    }

    private void setupLeaderBoard() {
        // 设置recyclerView
        leaderBoardList.setHasFixedSize(true);
        // The strip scrolls sideways.
        LinearLayoutManager leaderBoardLayoutManager = new LinearLayoutManager(getContext());
        leaderBoardLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        leaderBoardList.setLayoutManager(leaderBoardLayoutManager);
    }

    /**
     * Builds a new adapter over the current talentRankList on each call. The header's leaderboard
     * is enabled only here, so the strip cannot be opened before rank data has arrived.
     */
    private void showLeaderBoard() {
        leaderBoardList.setVisibility(View.VISIBLE);
        // 创建adapter
        LeaderboardContentAdapter leaderboardAdapter = new LeaderboardContentAdapter(getActivity(), talentRankList);
        // 设置adapter
        leaderBoardList.setAdapter(leaderboardAdapter);
        header.setEnableLeaderBoard(true);
    }

    /**
     * Gson needs the TypeToken to know the list's element type, because generic types are erased
     * at runtime. The "list" field of the body is parsed as a JSON array of TalentRankData. If the
     * reply fails or parses to null, the strip stays hidden and the header leaderboard stays
     * disabled.
     */
    public void loadTalentRank(Context context) {
        DiscoverApi.requestTalentRank(context, getClass().getSimpleName(), new JsonObjectCallBack() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    JSONObject object = response.body();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<TalentRankData>>() {
                    }.getType();
                    List<TalentRankData> rankData = gson.fromJson(object.optString("list"), type);
                    if (rankData != null) {
                        talentRankList = rankData;
                        showLeaderBoard();

                    }
                }
            }
        });
    }

}

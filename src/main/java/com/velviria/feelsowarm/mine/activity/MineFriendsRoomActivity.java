/*
 * Lists the current user's own friend rooms in a two-column staggered grid that can be refreshed
 * by pulling down. Each load shows the loading state, requests /live/lobby/friend/own with no
 * extra parameters and hands the result to handleResponse, which chooses the error, empty or
 * content state. The first load comes from initViews; later ones come from pull-to-refresh or the
 * error view's retry. Load-more is switched off, and onLoadMore is left empty.
 */
package com.velviria.feelsowarm.mine.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;

import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.list.StaggeredGridSpacingItemDecoration;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.MineFriendsListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import oms.mmc.util.DensityUtils;

/**
 * <h3>我的交友厅</h3>
 */

public class MineFriendsRoomActivity extends BaseWarmFeelingActivity implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MineFriendsListAdapter friendsAdapter;
    private PlatLoadStateView loadStateView;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_friends_list_layout;
    }

    @Override
    protected void initViews() {
        loadFriendsRooms();
    }

    @Override
    protected void initData() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // The title text is made black through an HTML font tag, against the white bar
            // background set just above.
            bar.setTitle(Html.fromHtml("<font color=\"black\">我的交友厅</font>"));
        }

        recyclerView = findViewById(R.id.mine_friends_list_single_list);
        refreshLayout = findViewById(R.id.mine_friends_list_refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));
        loadStateView = findViewById(R.id.base_list_wait);
        ClassicsWarmHeader header = new ClassicsWarmHeader(getActivity());
        // The header spans the full screen width and is 120dp tall.
        refreshLayout.setRefreshHeader(header, getResources().getDisplayMetrics().widthPixels, DensityUtil.dp2px(120f));

        setupFriendsList();
    }

    private void setupFriendsList() {
        // 横放两个
        friendsAdapter = new MineFriendsListAdapter(this);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL));
        // 12dp spacing is applied for a span count of 2, matching the layout manager's two
        // columns.
        recyclerView.addItemDecoration(new StaggeredGridSpacingItemDecoration(
                2,
                DensityUtils.dp2px(getActivity(), 12.0F)));
        recyclerView.setAdapter(friendsAdapter);
    }


    private void loadFriendsRooms() {
        // Uses loadStateView and recyclerView, so initData must have assigned them before
        // initViews calls this.
        loadStateView.showLoading(recyclerView);
        HttpRequests.request(getTagName(), "/live/lobby/friend/own", MakeFriendsRoomModel.class,
                MineFriendsRoomActivity::configureParams,
                result -> this.handleResponse(result));
    }


    @Override
    public boolean isActionBarEnabled() {
        return true;
    }

    private static void configureParams(HttpParams params) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadFriendsRooms();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    private void handleResponse(com.annimon.stream.Optional<MakeFriendsRoomModel> result) {
        // The refresh animation is ended first so it stops in every branch below, errors included.
        refreshLayout.finishRefresh();
        // An empty Optional becomes null here, which sends it down the error path.
        MakeFriendsRoomModel model = result.orElseGet(MineFriendsRoomActivity::getDefaultModel);
        if (model == null || model.getMakeFriendsRoomDataList() == null) {
            loadStateView.showError(recyclerView, this::onRetryClick);
            // model may be null at this point; the string resource is the fallback message when
            // there is no model message.
            ToastUtils.getInstance().showModelMsgOr(this, model, R.string.get_data_fail);
            return;
        }
        List<MakeFriendsRoomData> friendsRoomDataList = model.getMakeFriendsRoomDataList();
        // A non-null but empty list shows the empty state and leaves the adapter's current items
        // as they were; only a non-empty list replaces them through setNewData.
        if (friendsRoomDataList.isEmpty()) {
            loadStateView.showEmpty(recyclerView);
        } else {
            friendsAdapter.setNewData(friendsRoomDataList);
            loadStateView.showContent(recyclerView);
        }
    }

    private static MakeFriendsRoomModel getDefaultModel() {
        return null;
    }

    private void onRetryClick(View v) {
        loadFriendsRooms();
    }
}

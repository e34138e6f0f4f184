/*
 * Shows a two-column, paged grid of dispatch rooms inside a gesture dialog. initContent connects
 * pull-to-refresh, the empty-view retry and the adapter's load-more to loadData. loadData requests
 * one page from /live/lobby/index and either replaces or appends the adapter's data. The pageIndex
 * field is shared between loadData and putRequestParams: a refresh resets it to 1, and each
 * non-empty page advances it, so the next load-more asks for the following page.
 */
package com.velviria.feelsowarm.friends.dialog;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.view.GridSpacingItemDecorationTwoColumn;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.adapter.DispatchRoomAdapter;
import com.velviria.feelsowarm.listen_component.bean.DispatchModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * 派单房间列表
 */
public class DispatchRoomDialog extends BaseGestureFragmentDialog {
    private SmartRefreshLayout refreshLayout;
    private PlatLoadStateView waitView;
    private RecyclerView recyclerView;
    private DispatchRoomAdapter adapter;

    /**
     * Next page to request, 1-based; only loadData and its callback change it.
     */
    private int pageIndex;

    @Override
    protected void initContent(View view) {
        waitView = view.findViewById(R.id.base_list_wait);
        refreshLayout = view.findViewById(R.id.base_list_refresh);
        recyclerView = view.findViewById(R.id.base_list_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecorationTwoColumn(
                DensityUtil.dp2px(13), DensityUtil.dp2px(7)));
        adapter = new DispatchRoomAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getContext()));
        // Paging at the bottom is done by the adapter's load-more rather than the refresh layout,
        // so the layout's own load-more stays off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::refreshList);
        waitView.setEmptyClickListener(this::onRetryClick);
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        // The first load runs as a refresh, so pageIndex starts at 1 and the loading view is
        // shown.
        loadData(true);
    }

    private void refreshList(RefreshLayout refreshLayout) {
        loadData(true);
    }

    private void onRetryClick(View view) {
        loadData(true);
    }

    private void loadMore() {
        loadData(false);
    }

    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 1;
            waitView.showLoading(refreshLayout);
        }
        // The params lambda reads pageIndex, so a refresh sends page 1.
        HttpClient.getInstance().get("BaseGestureFragmentDial", "/live/lobby/index", (params) -> putRequestParams(params), false, new GsonCallback<DispatchModel>() {
            @Override
            public void handleData(DispatchModel model) {
                boolean isEmpty;
                List<MakeFriendsRoomData> list = model.getData();
                isEmpty = list == null || list.isEmpty();

                if (isRefresh) {
                    if (isEmpty) {
                        showEmptyState();
                    } else {
                        adapter.setNewData(list);
                        // Example: a refresh returns page 1 with rows, pageIndex becomes 2, and
                        // the next loadMore requests page 2.
                        pageIndex += 1;
                        waitView.showContent(refreshLayout);
                    }
                    refreshLayout.finishRefresh();
                } else {
                    // Load-more first clears the adapter's loading footer; an empty page then
                    // calls loadMoreEnd and leaves pageIndex unchanged.
                    adapter.loadMoreComplete();
                    waitView.showContent(refreshLayout);
                    if (isEmpty) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.addData(list);
                        pageIndex += 1;
                    }
                }
            }

            @Override
            public void onError(Response<DispatchModel> response) {
                super.onError(response);
                // A failed refresh shows the empty view, whose click retries through onRetryClick;
                // a failed load-more reports the failure to the adapter and keeps the existing
                // rows and pageIndex.
                if (isRefresh) {
                    showEmptyState();
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void putRequestParams(Map params) {
        params.put("type", "sendOrder");
        params.put("which_page", "company_more");
        params.put("page", String.valueOf(pageIndex));
    }

    private void showEmptyState() {
        waitView.showEmpty(refreshLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_layout_list;
    }
}

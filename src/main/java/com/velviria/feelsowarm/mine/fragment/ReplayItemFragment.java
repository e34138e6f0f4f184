/*
 * Shows one tab of the user's own replays in a swipeable, pull-to-refresh list, loaded page by
 * page from "/live/own/playback/" plus the tab's list type. initViews wires the refresh header,
 * the adapter's load-more, the swipe delete menu, row clicks and the adapter's check callback, and
 * initData then starts the first load. The shared page field is reset to 1 by refresh and retry
 * and advanced after each successful response, so it decides both which page is requested and
 * whether results replace or extend the list. total holds the server's count, lowered locally on
 * each removal and pushed to the host activity.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.base.alert.ConfirmDialog;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpCallback;
import com.velviria.feelsowarm.base.http.HttpManager;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.EventBusUtil;
import com.velviria.feelsowarm.base.util.ServiceUtil;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.MineReplayActivity;
import com.velviria.feelsowarm.mine.adapter.ReplayItemAdapter;
import com.velviria.feelsowarm.mine.model.ReplayListModel;
import com.velviria.feelsowarm.mine.model.ReplayNumModel;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Map;

/**
 * Lists the user's own replays for one tab. The host activity must be a MineReplayActivity,
 * because it is cast to one to update its counts.
 */
public class ReplayItemFragment extends BaseWarmFeelingFragment {
    private SwipeMenuRecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    private ReplayItemAdapter adapter;
    /**
     * Read from the "index" argument; it picks listType, is handed to the adapter, blocks deleting
     * reviewed rows when it is 1, and tells the host which count to update.
     */
    private int tabIndex;
    private String listType;
    /**
     * Server total from the latest page response, decremented by one for each successful check or
     * delete.
     */
    private int total;

    /**
     * initViews reads this "index" argument back through getArguments(), so it relies on the
     * bundle set here.
     */
    public static ReplayItemFragment newInstance(int index) {
        ReplayItemFragment fragment = new ReplayItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_replay_fragment;
    }

    @Override
    public void initViews(View view) {
        tabIndex = getArguments().getInt("index");
        // Example: index 0 gives "origin", 1 gives "checking", and 2 or any other value gives
        // "checked".
        listType = tabIndex == 0 ? "origin" : tabIndex == 1 ? "checking" : "checked";
        recyclerView = view.findViewById(R.id.base_list_rv);
        loadStateView = view.findViewById(R.id.base_list_wait);
        refreshLayout = view.findViewById(R.id.base_list_refresh);
        // 添加经典刷新头部
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        // Loading more pages is driven by the adapter's listener below, so the refresh layout only
        // handles pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);
        // 添加Adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReplayItemAdapter(tabIndex);
        // 注册侧滑菜单的选项点击监听
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        // Load-more reuses the current page, which the last successful onResult has already moved
        // to the next number.
        adapter.setOnLoadMoreListener(() -> loadMore(), recyclerView);

        // Tapping the empty view reloads from page 1, the same as a pull-to-refresh.
        loadStateView.setEmptyClickListener(retryListener);

        adapter.setCallback(item -> checkReplay(item));
        recyclerView.setSwipeItemClickListener((itemView, position) -> onItemClick(itemView, position));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Resetting page first makes loadList treat the response as page 1 and replace the rows with
     * setNewData instead of appending.
     */
    private void onRefresh(RefreshLayout layout) {
        page = 1;
        loadList(true);
    }

    /**
     * No reset here: if the previous request failed, page was not advanced and the same page is
     * asked for again.
     */
    private void loadMore() {
        loadList(false);
    }

    /**
     * Submits one replay for checking. Only when removeItem reports true is the item dropped,
     * total decremented and the counts updated.
     */
    private void checkReplay(ReplayListModel.ListBean item) {
        // Only onResult is overridden, so on failure the row stays and neither total nor the host
        // counts change.
        HttpManager.getInstance().post("", "/live/own/playback/check",
                m -> m.put("id", String.valueOf(item.getId())),
                new HttpCallback<HttpBaseModel>() {
                    @Override
                    public void onResult(HttpBaseModel baseModel) {
                        if (adapter.removeItem(item)) {
                            total--;
                            reportTotalToHost();
                            // The response can arrive after the fragment has left its activity, so
                            // the host is reached only while getActivity() is non-null.
                            if (getActivity() != null) {
                                ((MineReplayActivity) getActivity()).incrementReviewingCount();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    private void onItemClick(View view, int position) {
        ReplayListModel.ListBean item = adapter.getItem(position);
        // A null item means no row at that position, so nothing is opened.
        if (item == null) {
            return;
        }
        // 跳到回放页
        ServiceUtil.getService(ListenService.class).displayLiveOrReplayPage(item.getId(), false);
        ServiceUtil.getService(MainService.class).openMainActivity(getActivity());
    }

    @Override
    protected void initData() {
        // First load uses the initial page of 1 with refresh false, since there is no refresh
        // header to stop.
        loadList(false);
    }

    // 创建菜单
    private SwipeMenuCreator menuCreator = (leftMenu, rightMenu, position) -> {
        int width = getResources().getDimensionPixelSize(R.dimen.oms_mmc_dp70);
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                .setBackground(R.color.base_common_color)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(deleteItem);
    };
    // 菜单点击监听
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(final SwipeMenuBridge menuBridge) {
            // The swipe menu is closed before the check or dialog, so it does not stay open behind
            // the toast or dialog.
            menuBridge.closeMenu();
            int adapterPosition = menuBridge.getAdapterPosition();
            final ReplayListModel.ListBean item = adapter.getItem(adapterPosition);
            // Only tab 1 blocks deletion, and only for rows whose is_check is "yes"; rows in other
            // tabs go straight to the confirm dialog.
            if (tabIndex == 1 && "yes".equals(item.getIs_check())) {
                showToast("审核中的内容不能删除");
                return;
            }
            new ConfirmDialog(getContext())
                    .setMessage("删除后将永远找不回来")
                    .setTitleAndButtons("确认删除？", "再想想", "删除")
                    .setOnResultListener(isConfirmed -> deleteReplay(item, adapterPosition, isConfirmed))
                    .show();
        }

        private void deleteReplay(ReplayListModel.ListBean item, int adapterPosition, Boolean isConfirmed) {
            // The DELETE path carries the id, and the id is also sent as a parameter through
            // putIdParam.
            HttpManager.getInstance().delete(lastSimpleName, "/live/own/playback/" + item.getId(), m -> putIdParam(item, m), new HttpCallback<HttpBaseModel>() {
                @Override
                public void onResult(HttpBaseModel baseModel) {
                    // The row is removed by the position captured when the menu item was tapped.
                    adapter.remove(adapterPosition);
                    total--;
                    reportTotalToHost();

                    // ReplayNumModel is posted on the event bus so code outside this fragment
                    // subscribed to it can update replay counts.
                    EventBusUtil.post(new ReplayNumModel());
                }
            });

        }

        private void putIdParam(ReplayListModel.ListBean item, Map m) {
            m.put("id", String.valueOf(item.getId()));
        }
    };

    /**
     * Next page to request, shared by refresh, retry, load-more and the first load; starts at 1.
     */
    private int page = 1;
    /**
     * The same listener serves the empty view and the failure view, and both reload from page 1.
     */
    private View.OnClickListener retryListener = v -> retry(v);

    private void retry(View v) {
        page = 1;
        loadList(true);
    }

    private void putPageParam(Map m) {
        m.put("page", String.valueOf(page));
    }

    /**
     * refresh only decides whether onFinish stops the refresh header; whether rows are replaced or
     * appended depends on the page field.
     */
    private void loadList(boolean refresh) {
        HttpManager.getInstance().get(lastSimpleName, "/live/own/playback/" + listType, m -> putPageParam(m), false, new HttpCallback<ReplayListModel>() {
            @Override
            public void onStart(Request<ReplayListModel, ? extends Request> request) {
                super.onStart(request);
                // The loading state shows only when there are no rows, so a refresh over existing
                // rows keeps them visible.
                if (adapter.getItemCount() == 0) {
                    loadStateView.showLoading(refreshLayout);
                }
            }

            @Override
            public void onResult(ReplayListModel listModel) {
                // Content is shown first and then replaced by the empty state when page 1 comes
                // back without rows.
                loadStateView.showContent(refreshLayout);
                List<ReplayListModel.ListBean> list = listModel.getList();
                boolean isEmpty = list == null || list.isEmpty();
                if (page == 1) {
                    if (isEmpty) {
                        loadStateView.showEmpty(refreshLayout);
                    } else {
                        adapter.setNewData(list);
                    }
                } else {
                    if (isEmpty) {
                        // An empty later page ends load-more without touching the existing rows.
                        adapter.loadMoreEnd();
                    } else {
                        adapter.addData(list);
                    }
                }
                ReplayListModel.PageBean page = listModel.getPage();
                // Missing page info returns before total is updated and before the page counter
                // advances, so the next load-more asks for the same page.
                if (page == null) {
                    return;
                }
                // Example: with total_page 3, the response to page 3 matches and turns off
                // load-more.
                if (ReplayItemFragment.this.page == page.getTotal_page()) {
                    adapter.loadMoreEnd();
                }
                total = page.getTotal();
                if (ReplayItemFragment.this.page == 1) {
                    // Counts go to the activity only after the first page. Removals push them
                    // again through reportTotalToHost.
                    reportTotalToHost();
                }
                // Advances after success only: the page 1 response sets it to 2, so the next
                // load-more fetches page 2.
                ReplayItemFragment.this.page++;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<ReplayListModel> response) {
                super.onError(response);
                // The failure view with retry appears only when there are no rows; otherwise the
                // current rows stay on screen.
                if (adapter.getItemCount() == 0) {
                    loadStateView.showFail(refreshLayout, retryListener);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only refresh and retry loads started the header animation, so only they finish
                // it.
                if (refresh) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void reportTotalToHost() {
        // Skips the update when the fragment is no longer attached, for example when a response
        // arrives late.
        if (getActivity() == null) {
            return;
        }
        ((MineReplayActivity) getActivity()).updateStatusCount(tabIndex, total);
    }
}

/*
 * Lists user hits of a search in pages and writes the hit total into tab 2 of the parent
 * SearchResultFragment. onFindViews does all setup: it disables both pull gestures, builds the
 * list, and shows a failure state when the "data" argument is missing or empty. onBindContent does
 * nothing. No request is sent during setup, so results appear only after doSearch calls
 * SearchApi.searchUser with the category "user". Replies flow into onSearchResult, which updates
 * the list, the counters and the load-more footer for later pages of the same keyword.
 */
package com.velviria.feelsowarm.search.result;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.api.SearchApi;
import com.velviria.feelsowarm.search.adapter.ResultUserAdapter;
import com.velviria.feelsowarm.search.bean.SearchResultUserModel;
import com.velviria.feelsowarm.search.bean.SearchResultUserModel.ResultUser;
import com.velviria.feelsowarm.search.fragment.SearchResultBaseFragment;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果——用户
 */

public class ResultUserFragment extends SearchResultBaseFragment {

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    private ResultUserAdapter resultAdapter;
    /**
     * Page of the latest request. loadMore raises it before sending, and a non-empty reply sets it
     * to the server's current page.
     */
    private int page = 1;
    /**
     * Stays 1 until a reply reports more pages. While it is 1, a failure replaces the list with a
     * retry state.
     */
    private int totalPage = 1;

    /**
     * Holds ResultUser items for the adapter. It changes only in onSearchResult, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<ResultUser> results = new ArrayList<>();

    @Override
    @NonNull
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_layout_list, container, false);
    }

    @Override
    public void onFindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.base_list_rv);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.base_common_color3));

        loadStateView = rootView.findViewById(R.id.base_list_wait);
        refreshLayout = rootView.findViewById(R.id.base_list_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        setupList();
        // Only the failure state is decided here. A non-empty keyword leaves the list as it is
        // without sending a request.
        if (getArguments() == null) {
            loadStateView.showFail(recyclerView, this::onMissingArgsClick);
            return;
        }
        String data = getArguments().getString("data", "");
        if (TextUtils.isEmpty(data)) {
            loadStateView.showFail(recyclerView, this::onInvalidDataClick);
            return;
        }
    }

    /**
     * Empty, because the list setup and argument checks already ran in onFindViews.
     */
    @Override
    public void onBindContent() {

    }

    private void onMissingArgsClick(View v) {
        ToastUtils.getInstance().show(getActivity(), R.string.param_error);
    }

    private void onInvalidDataClick(View v) {
        ToastUtils.getInstance().show(getActivity(), R.string.param_error);
    }

    private void setupList() {
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(virtualLayoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Ten spare views of view type 0 may wait in this pool for reuse.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);

        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        resultAdapter = new ResultUserAdapter(getActivity(), results);
        delegateAdapter.addAdapter(resultAdapter);
    }

    private void loadSearchResults(String key) {
        SearchApi.searchUser(getActivity(), SearchResultFragment.class.getSimpleName(), key, page, "user",
                data -> onSearchResult(key, data));
    }

    private void onSearchResult(String key, SearchResultUserModel data) {
        if (!data.isRequestError()) {
            // Uses the server's total hit count rather than the number of items loaded, so a total
            // of 120 gives "用户(120)". Tab 2 is rewritten on every successful reply, and nothing
            // happens when there is no parent fragment.
            int total = data.getPage().getTotal();
            SearchResultFragment parentFragment = (SearchResultFragment) getParentFragment();
            if (parentFragment != null) {
                parentFragment.setTabTitle(2, "用户(" + total + ")");
            }

            // An empty or missing list leaves earlier pages on screen. Only on page one do the
            // empty picture and text appear.
            if (data.getList() == null || data.getList().size() <= 0) {
                if (page == 1) {
                    loadStateView.showEmpty(recyclerView).setEmptyImage(R.drawable.search_emptystate).setEmptyText("没有你想搜的内容哇T-T");
                }
            } else {
                // A first-page response replaces the shown items; later pages are appended to them.
                if (page == 1) {
                    results.clear();
                }
                results.addAll(data.getList());
                resultAdapter.notifyDataSetChanged();
                loadStateView.showContent(recyclerView);
                // Example: current 2 with total_page 2 turns load more off. Current 2 with
                // total_page 7 keeps it on, and the next pull requests page 3.
                page = data.getPage().getCurrent();
                totalPage = data.getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(page < totalPage);
                refreshLayout.setOnLoadMoreListener(layout -> loadMore(key));
            }
            refreshLayout.finishLoadMore();
        } else {
            // With totalPage still 1, the list gives way to a retry state. On a later page the
            // loadMore increment is undone, so the same page is asked for again.
            if (totalPage == 1) {
                loadStateView.showFail(recyclerView, v -> retryAfterError(key, v));
            } else {
                page--;
                refreshLayout.finishLoadMore();
            }
        }
    }

    private void loadMore(String key) {
        page++;
        loadSearchResults(key);
    }

    private void retryAfterError(String key, View view) {
        loadSearchResults(key);
    }

    @Override
    protected void doSearch(String key) {
        // A new keyword starts over at page one, so its first reply clears the previous user list.
        page = 1;
        totalPage = 1;
        loadSearchResults(key);
    }
}

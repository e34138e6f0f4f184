/*
 * Lists the "judgement" category hits of a search in pages, using SearchApi.searchPingLi and its
 * own SearchResultPingLiModel reply type. onBindContent needs the views set in onFindViews. It
 * disables both pull gestures, builds the list, and then shows a failure state or requests page
 * one of the "data" keyword. onSearchResult fills the results list and the page counters. loadMore
 * and retry repeat the request for the same keyword, and doSearch restarts from page one.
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
import com.velviria.feelsowarm.search.adapter.ResultPingLiAdapter;
import com.velviria.feelsowarm.search.bean.SearchResultPingLiModel;
import com.velviria.feelsowarm.search.fragment.SearchResultBaseFragment;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ResultPingLiFragment extends SearchResultBaseFragment {

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    private ResultPingLiAdapter resultAdapter;
    private int page = 1;
    /**
     * Updated from each non-empty reply. While it is 1, any request error goes to the full failure
     * state.
     */
    private int totalPage = 1;

    /**
     * Never reassigned after construction; each change to it is followed by notifyDataSetChanged.
     */
    private List<SearchResultPingLiModel.ResultPingLi> results = new ArrayList<>();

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
    }

    @Override
    public void onBindContent() {
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        setupList();
        // A missing argument bundle and a blank keyword both end in the same failure state, whose
        // tap shows a parameter-error toast and sends nothing.
        if (getArguments() == null) {
            loadStateView.showFail(recyclerView, this::onMissingArgsClick);
            return;
        }
        String data = getArguments().getString("data", "");
        if (TextUtils.isEmpty(data)) {
            loadStateView.showFail(recyclerView, this::onInvalidDataClick);
            return;
        }
        loadSearchResults(data);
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
        // Up to ten recycled views of view type 0 are held in a pool owned by this list.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);

        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        resultAdapter = new ResultPingLiAdapter(getActivity(), results);
        delegateAdapter.addAdapter(resultAdapter);
    }

    private void loadSearchResults(String key) {
        // page is read here, so loadMore and doSearch set it before calling.
        SearchApi.searchPingLi(getActivity(), SearchResultFragment.class.getSimpleName(), key, page, "judgement",
                data -> onSearchResult(key, data));
    }

    private void onSearchResult(String key, SearchResultPingLiModel data) {
        if (!data.isRequestError()) {
            // Nothing found: page one shows the empty state. On later pages the list keeps its
            // items and only the spinner stops below.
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
                // Example: if the reply says current 1 and total_page 1, load more stays disabled.
                // With total_page 2, the next pull asks for page 2.
                page = data.getPage().getCurrent();
                totalPage = data.getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(page < totalPage);
                refreshLayout.setOnLoadMoreListener(layout -> loadMore(key));
            }
            refreshLayout.finishLoadMore();
        } else {
            // totalPage stays 1 unless a reply reports more pages, so an early error shows the
            // retry state. Otherwise page is stepped back so the same page is asked for again.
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
        // Resetting both counters makes the next reply clear the old items and lets an error show
        // the full failure state.
        page = 1;
        totalPage = 1;
        loadSearchResults(key);
    }
}

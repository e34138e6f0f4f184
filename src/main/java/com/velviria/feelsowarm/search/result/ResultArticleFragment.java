/*
 * Shows the article hits of a search as a paged list that grows when the user pulls up for more.
 * onBindContent relies on the views found in onFindViews: it turns off both pull gestures, builds
 * the list, and then either shows a failure state or asks for page one of the keyword passed under
 * "data". Each request goes to SearchApi with the category "article". Its reply lands in
 * onSearchResult, which updates the results list, the page counters and the load-more footer.
 * doSearch runs the same flow again from page one for a new keyword.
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
import com.velviria.feelsowarm.search.adapter.ResultArticleAdapter;
import com.velviria.feelsowarm.search.bean.SearchResultModel;
import com.velviria.feelsowarm.search.bean.SearchResultModel.SearchResult;
import com.velviria.feelsowarm.search.fragment.SearchResultBaseFragment;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果——文章
 */

public class ResultArticleFragment extends SearchResultBaseFragment {

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    private ResultArticleAdapter resultAdapter;
    /**
     * Page of the latest request, starting at 1. loadMore raises it before asking, and each
     * non-empty reply overwrites it with the server's current page.
     */
    private int page = 1;
    /**
     * Page count from the last non-empty reply. While it is 1, a failed request takes over the
     * whole list with a failure state.
     */
    private int totalPage = 1;

    /**
     * Backing data of the list. It is only ever cleared or extended in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<SearchResult> results = new ArrayList<>();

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

        // With no arguments or an empty keyword no request is sent, and tapping the failure state
        // only shows a parameter-error toast.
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
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);

        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        resultAdapter = new ResultArticleAdapter(getActivity(), results);
        delegateAdapter.addAdapter(resultAdapter);
    }

    private void loadSearchResults(String key) {
        // The callback captures the keyword, so load-more and retry repeat the same search at
        // whatever value page holds when they call.
        SearchApi.search(getActivity(), SearchResultFragment.class.getSimpleName(), key, page, "article",
                data -> onSearchResult(key, data));
    }

    private void onSearchResult(String key, SearchResultModel data) {
        if (!data.isRequestError()) {
            // An empty reply shows the empty state only on page one. On later pages the items
            // already shown stay and only the footer is closed.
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
                // Example: a reply with current 2 and total_page 5 sets page to 2 and enables load
                // more, so the next pull asks for page 3. A reply whose current equals total_page
                // disables the footer.
                page = data.getPage().getCurrent();
                totalPage = data.getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(page < totalPage);
                refreshLayout.setOnLoadMoreListener(layout -> loadMore(key));
            }
            refreshLayout.finishLoadMore();
        } else {
            // Example: an error while totalPage is 1 shows the retry state. An error while
            // fetching page 3 of 5 steps page back to 2, so the next pull asks for page 3 again.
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
        // Resetting both counters makes the reply replace the old items and makes an error show
        // the full failure state.
        page = 1;
        totalPage = 1;
        loadSearchResults(key);
    }
}

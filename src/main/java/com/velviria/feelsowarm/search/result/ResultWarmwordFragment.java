/*
 * Shows warm-word search results as a paged list and reports the match count in the parent
 * fragment's tab title. Requests go out through requestWarmwords and come back to
 * handleWarmwordResult, which updates the shared page, totalPage and warmwords state, the tab
 * title, the load-state view and the load-more switch. The first request for a keyword comes from
 * doSearch, which resets paging. loadMore and retryRequest then resend with the keyword captured
 * by the result callback.
 */
package com.velviria.feelsowarm.search.result;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.velviria.feelsowarm.search.adapter.ResultWarmwordAdapter;
import com.velviria.feelsowarm.search.bean.SearchResultWarmWordModel;
import com.velviria.feelsowarm.search.fragment.SearchResultBaseFragment;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Warm-word results. All setup runs in onFindViews and onBindContent is empty. The keyword in the
 * arguments is only checked here; requests start from doSearch, the retry view or loading more.
 */
public class ResultWarmwordFragment extends SearchResultBaseFragment {
    private ResultWarmwordAdapter warmwordAdapter;
    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    /**
     * page is the page the next or pending request asks for and, after a good response, the
     * server's current page. totalPage starts at 1 so a failure before any multi-page result shows
     * the full error view.
     */
    private int page = 1;
    private int totalPage = page;
    /**
     * The list is cleared and refilled in place, never reassigned, so the object given to the
     * adapter stays the one changed here.
     */
    private List<SearchResultWarmWordModel.ResultWarmWord> warmwords = new ArrayList<>();

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_layout_list, container, false);
    }

    @Override
    public void onFindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.base_list_rv);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.base_common_color3));
        loadStateView = rootView.findViewById(R.id.base_list_wait);

        refreshLayout = rootView.findViewById(R.id.base_list_refresh);

        // Both gestures stay off until a non-empty result reports more pages.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        // This runs before any request can return, since handleWarmwordResult needs
        // warmwordAdapter.
        initRecyclerView();

        // With no arguments, clicking the error view only shows a toast.
        if (getArguments() == null) {
            loadStateView.showError(recyclerView, v -> {
                showParamError(v);
            });
            return;
        }

        // A missing key gives the empty default and is handled like an empty keyword. Neither case
        // sends a request.
        String keyword = getArguments().getString("data", "");
        if (TextUtils.isEmpty(keyword)) {
            loadStateView.showError(recyclerView, v -> {
                showParamErrorAgain(v);
            });
            return;
        }
    }

    @Override
    public void onBindContent() {

    }


    private void showParamError(View v) {
        ToastUtils.getInstance().show(getActivity(), R.string.param_error);
    }

    private void showParamErrorAgain(View v) {
        ToastUtils.getInstance().show(getActivity(), R.string.param_error);
    }

    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(pool);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        //--------- 搜索结果：暖语
        warmwordAdapter = new ResultWarmwordAdapter(getActivity(), warmwords);
        delegateAdapter.addAdapter(warmwordAdapter);
    }

    private void requestWarmwords(String keyword) {
        // The page field is read when the call is made, so callers set page before calling. The
        // tag passed is the parent fragment class's simple name.
        SearchApi.searchWarmWord(getActivity(), SearchResultFragment.class.getSimpleName(), keyword, page, "warm_word", (searchResultWarmWordModel) -> {
            handleWarmwordResult(keyword, searchResultWarmWordModel);
        });
    }

    private void handleWarmwordResult(String keyword, SearchResultWarmWordModel searchResultWarmWordModel) {
        if (!searchResultWarmWordModel.isRequestError()) {
            /*
             * 设置tab标题
             */
            int total = searchResultWarmWordModel.getPage().getTotal();
            // The count comes from the response's total and is read before the list check, so an
            // empty first page still sets the title. For total 12, tab 1 shows the label followed
            // by (12). When there is no parent fragment the title step is skipped.
            SearchResultFragment parentFragment = (SearchResultFragment) getParentFragment();
            if (parentFragment != null) {
                parentFragment.setTabTitle(1, "暖言(" + total + ")");
            }

            if (searchResultWarmWordModel.getList() != null && searchResultWarmWordModel.getList().size() > 0) {
                /*
                 * 非错误请求
                 */
                // A first-page response replaces the shown items; later pages are appended to them.
                if (page == 1) {
                    warmwords.clear();
                }
                warmwords.addAll(searchResultWarmWordModel.getList());
                warmwordAdapter.notifyDataSetChanged();
                loadStateView.showContent(recyclerView);
                // page follows the server's current page, so loadMore counts on from what came
                // back. For example, current 1 of total_page 2 turns load more on, and current 2
                // of 2 turns it off.
                page = searchResultWarmWordModel.getPage().getCurrent();
                totalPage = searchResultWarmWordModel.getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(page < totalPage);
                // The listener is replaced on each good page, so it always carries this response's
                // keyword.
                refreshLayout.setOnLoadMoreListener(layout -> loadMore(keyword));
            } else {
                /*
                 * 返回结果为空
                 */
                if (page == 1) {
                    // Only an empty first page shows the empty state. An empty later page leaves
                    // the earlier items shown.
                    loadStateView.showEmpty(recyclerView).setEmptyImage(R.drawable.search_emptystate).setEmptyText("没有你想搜的内容哇T-T");
                }

            }
            // Stops the load-more spinner in both non-error cases.
            refreshLayout.finishLoadMore();
        } else {
            /*
             * 错误请求
             */
            if (totalPage == 1) {
                // With totalPage still 1, no further page was ever offered, so the failure hit the
                // first page. The retry view resends the current page.
                loadStateView.showError(recyclerView, v -> retryRequest(keyword, v));
            } else {
                // This undoes loadMore's increment, so the same page is asked again next time. For
                // example, page 3 failing with totalPage 4 falls back to 2.
                page--;
                refreshLayout.finishLoadMore();
            }
        }
    }

    private void loadMore(String keyword) {
        // page is incremented before sending, since requestWarmwords sends the current page.
        page++;
        requestWarmwords(keyword);
    }

    /*
     * 请求失败重试
     */
    private void retryRequest(String keyword, View v) {
        requestWarmwords(keyword);
    }

    @Override
    protected void doSearch(String keyword) {
        // Resets paging so the first response replaces earlier items and a failure shows the retry
        // view. The old items stay shown until that response.
        page = 1;
        totalPage = page;
        requestWarmwords(keyword);
    }
}

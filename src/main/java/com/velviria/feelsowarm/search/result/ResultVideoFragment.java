/*
 * Shows the video results for one search keyword as a paged list and loads further pages on
 * demand. onBindContent sets up the list, reads the keyword from the arguments and sends the first
 * request, while doSearch starts a new search from page 1. Every request goes through
 * requestVideos, and its callback handleVideoResult updates the shared page, totalPage and videos
 * state, the load-state view and the load-more switch. loadMore and retryRequest resend with the
 * keyword captured by the result callback, so later pages reuse the keyword of the request that
 * enabled them.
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
import com.velviria.feelsowarm.search.adapter.ResultVideoAdapter;
import com.velviria.feelsowarm.search.bean.SearchResultVideoModel;
import com.velviria.feelsowarm.search.fragment.SearchResultBaseFragment;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据关键词搜索结果(视频)
 */
public class ResultVideoFragment extends SearchResultBaseFragment {
    private ResultVideoAdapter videoAdapter;
    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    /**
     * page is the page number the next or pending request asks for, and after a good response it
     * takes the server's current page. totalPage starts at 1, so a failure before any success
     * shows the full error view instead of stepping page back.
     */
    private int page = 1;
    private int totalPage = page;
    /**
     * The list is cleared and refilled in place and never reassigned, so the object handed to the
     * adapter in initRecyclerView stays the one this fragment changes.
     */
    private List<SearchResultVideoModel.SearchVideo> videos = new ArrayList<>();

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

    }

    @Override
    public void onBindContent() {

        // Both gestures start off. Load more is turned on only by a non-empty result that reports
        // more pages.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        // This must run before any request, since handleVideoResult needs videoAdapter.
        initRecyclerView();

        // Without arguments there is no keyword. Clicking the error view only shows a toast and
        // sends nothing.
        if (getArguments() == null) {
            loadStateView.showError(recyclerView, v -> {
                showParamError(v);
            });
            return;
        }

        // A missing key yields the empty default and lands in the same error case as an empty
        // keyword.
        String keyword = getArguments().getString("data", "");
        if (TextUtils.isEmpty(keyword)) {
            loadStateView.showError(recyclerView, v -> {
                showParamErrorAgain(v);
            });
            return;
        }

        requestVideos(keyword);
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
        // The pool keeps up to 10 spare views of view type 0 for this list.
        pool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(pool);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        //--------- 视频结果
        videoAdapter = new ResultVideoAdapter(getActivity(), videos);
        delegateAdapter.addAdapter(videoAdapter);
    }

    private void requestVideos(String keyword) {
        // The current value of page is sent.
        SearchApi.searchVideo(getActivity(), SearchResultFragment.class.getSimpleName(), keyword, page, "video", (searchResultVideoModel) -> {
            handleVideoResult(keyword, searchResultVideoModel);
        });
    }

    /**
     * There are three outcomes: an error, an empty result, or a result with items. Trace: the
     * first response has current 1 and total_page 3, so load more turns on. A pull calls loadMore
     * and page becomes 2. When current reaches 3 of 3, 3 < 3 is false and load more turns off.
     */
    private void handleVideoResult(String keyword, SearchResultVideoModel searchResultVideoModel) {
        if (!searchResultVideoModel.isRequestError()) {
            if (searchResultVideoModel.getList() != null && searchResultVideoModel.getList().size() > 0) {
                /*
                 *非错误请求
                 */
                // A first-page response replaces the shown items; later pages are appended to them.
                if (page == 1) {
                    videos.clear();
                }
                videos.addAll(searchResultVideoModel.getList());
                videoAdapter.notifyDataSetChanged();
                loadStateView.showContent(recyclerView);
                // page follows the server's current page rather than the requested one, so
                // loadMore counts on from what came back.
                page = searchResultVideoModel.getPage().getCurrent();
                totalPage = searchResultVideoModel.getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(page < totalPage);
                // The listener is set again on each good page, so the newest one, holding this
                // keyword, replaces the earlier one.
                refreshLayout.setOnLoadMoreListener(layout -> loadMore(keyword));
            } else {
                /*
                 * 返回结果为空
                 */
                if (page == 1) {
                    // Only an empty first page shows the empty state. An empty later page keeps
                    // the items already shown.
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
                // totalPage is still 1 when no multi-page result has come back, so the whole list
                // is swapped for a retry view that resends the same page.
                loadStateView.showError(recyclerView, v -> retryRequest(keyword, v));

            } else {
                // This undoes loadMore's increment, so the next pull asks for the same page again.
                // For example, page 2 failing with totalPage 3 puts page back to 1.
                page--;
                refreshLayout.finishLoadMore();
            }
        }
    }

    private void loadMore(String keyword) {
        // page is advanced first, since requestVideos sends whatever page holds.
        page++;
        requestVideos(keyword);
    }

    /*
     * 请求失败重试
     */
    private void retryRequest(String keyword, View v) {
        requestVideos(keyword);
    }

    @Override
    protected void doSearch(String keyword) {
        // Resetting both makes the first response replace the old keyword's items and makes an
        // early failure show the retry view. The old items stay visible until that response
        // arrives.
        page = 1;
        totalPage = 1;
        requestVideos(keyword);
    }
}

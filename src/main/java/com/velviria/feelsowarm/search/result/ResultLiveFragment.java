/*
 * Shows room search hits as a paged list and opens the chosen room. This fragment does all setup
 * in onFindViews: it disables the pull gestures, builds the list, checks the "data" argument and
 * creates a LivePayingPresenter. onBindContent does nothing, so results are requested only when
 * doSearch is called. Requests use the category "chat_room", and each successful reply also writes
 * the hit total into tab 0 of the parent SearchResultFragment. A tap opens a friends room for item
 * type 13, goes through the presenter's paid check for the "pay" channel, and otherwise opens the
 * room at once.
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
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.api.SearchApi;
import com.velviria.feelsowarm.search.adapter.ResultLiveAdapter;
import com.velviria.feelsowarm.search.bean.SearchResultModel;
import com.velviria.feelsowarm.search.bean.SearchResultModel.SearchResult;
import com.velviria.feelsowarm.search.fragment.SearchResultBaseFragment;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 搜索结果——直播
 */

public class ResultLiveFragment extends SearchResultBaseFragment {

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    private ResultLiveAdapter resultAdapter;
    private int page = 1;
    private int totalPage = 1;

    /**
     * Created at the end of onFindViews, and only when the "data" argument is present.
     * onResultClicked uses it for paid rooms.
     */
    private LivePayingPresenter livePresenter;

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
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        setupList();

        // On a missing or empty argument the method returns before the presenter is built, and the
        // failure state's tap only shows a parameter-error toast.
        if (getArguments() == null) {
            loadStateView.showFail(recyclerView, this::onMissingArgsClick);
            return;
        }
        String data = getArguments().getString("data", "");
        if (TextUtils.isEmpty(data)) {
            loadStateView.showFail(recyclerView, this::onInvalidDataClick);
            return;
        }
        // Both success callbacks cast the data to ILiveBean, open the room only when it is a
        // SearchResult, and then finish the host activity. The failure callback leaves the screen
        // as it is.
        livePresenter = new LivePayingPresenter(new LivePayingProtocol.View() {
            @Override
            public void onLivePayingSuccess(Object data) {
                onPayingSucceeded((ILiveBean) data);
            }

            @Override
            public void onLiveHasPaid(Object data) {
                onAlreadyPaid((ILiveBean) data);
            }

            @Override
            public void onLivePayingFailure(@NotNull String message) {

            }

            public void onPayingSucceeded(ILiveBean bean) {
                if (bean instanceof SearchResult) {
                    openLiveRoom((SearchResult) bean);
                }
                // The activity is finished even when the bean is not a SearchResult.
                getActivity().finish();
            }

            public void onAlreadyPaid(ILiveBean bean) {
                if (bean instanceof SearchResult) {
                    openLiveRoom((SearchResult) bean);
                }
                getActivity().finish();
            }
        }, getActivity());
    }

    /**
     * Left empty. The first request comes from doSearch, because onFindViews sends none.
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
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);

        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        resultAdapter = new ResultLiveAdapter(getActivity(), results);
        // Taps on list items reach onResultClicked through this listener.
        resultAdapter.setListener(this::onResultClicked);
        delegateAdapter.addAdapter(resultAdapter);

    }

    private void onResultClicked(SearchResult result) {
        // Item type 13 goes to the friends service instead of the live flow. Its id must parse as
        // an int, or Integer.parseInt throws NumberFormatException.
        if (13 == result.getItemType()) {
            FriendsService service = ServiceRouter.getService(FriendsService.class);
            service.openFriendsRoomActivity(Integer.parseInt(result.getId()));
            getActivity().finish();
            return;
        }

        // Paid rooms wait for the presenter, whose callbacks open the room. Any other channel,
        // including null, opens at once.
        if ("pay".equals(result.getChannel())) {
            livePresenter.checkHasPaid(result);
        } else {
            openLiveRoom(result);
        }
    }

    /**
     * Passes the numeric id and true as the second argument only when the type equals "live", then
     * finishes the activity. Id and type must be non-null, and the id must be numeric.
     */
    private void openLiveRoom(SearchResult result) {
        ((ListenService) Router.getInstance().getService(ListenService.class.getSimpleName()))
                .displayLiveOrReplayPage(
                        Integer.parseInt(result.getId()),
                        result.getType().equals("live"));
        getActivity().finish();
    }

    private void loadSearchResults(String key) {
        SearchApi.search(getActivity(), SearchResultFragment.class.getSimpleName(), key, page, "chat_room",
                data -> onSearchResult(key, data));
    }

    private void onSearchResult(String key, SearchResultModel data) {
        if (!data.isRequestError()) {
            // The tab text uses the server's total hit count, not the items loaded so far, so a
            // total of 37 makes tab 0 read "房间(37)". It is rewritten on every successful reply,
            // including later pages.
            int total = data.getPage().getTotal();
            SearchResultFragment parentFragment = (SearchResultFragment) getParentFragment();
            // getParentFragment returns null when the fragment is not nested, and in that case the
            // title is left alone.
            if (parentFragment != null) {
                parentFragment.setTabTitle(0, "房间(" + total + ")");
            }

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
                // Example: current 1 with total_page 3 keeps load more on. After page 3 arrives, 3
                // < 3 fails and the footer is disabled.
                page = data.getPage().getCurrent();
                totalPage = data.getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(page < totalPage);
                refreshLayout.setOnLoadMoreListener(layout -> loadMore(key));
            }
            refreshLayout.finishLoadMore();
        } else {
            // A failure before any multi-page reply, or right after doSearch, shows a retry state.
            // A failure on a later page reverts the increment from loadMore and closes the footer.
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
        // Starts the search from page one. In this fragment this is the only path that sends a
        // first request.
        page = 1;
        totalPage = 1;
        loadSearchResults(key);
    }
}

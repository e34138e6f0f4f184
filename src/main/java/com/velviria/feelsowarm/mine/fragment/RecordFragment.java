/*
 * Shows a paged history list whose request path and adapter row type both come from the integer
 * argument "data". initViews sets up pull-to-refresh and load-more, and initData uses those views
 * to build the list and request page 1. Each reply goes to onDataLoaded. That method replaces the
 * data on page 1 or appends it on later pages, then advances pageIndex. It keeps load-more enabled
 * only while full pages of 20 arrive. Refresh resets pageIndex to 1, and both pull actions are
 * finished by a timer rather than by the reply.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.annimon.stream.Optional;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.HistoryListAdapter;
import com.velviria.feelsowarm.mine.model.CrownHistoryModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.Collection;
import java.util.List;

public class RecordFragment extends BaseWarmFeelingFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private HistoryListAdapter adapter;
    /**
     * The next page to request. It goes up only after a reply with a non-null list.
     */
    private int pageIndex = 1;

    private PlatLoadStateView loadStateView;
    private int historyType;
    /**
     * Stays null when historyType is outside 0 to 4.
     */
    String requestPath;


    @Override
    protected int getLayoutId() {
        return R.layout.mine_fragment_record;
    }

    @Override
    protected void initData() {

        Bundle arguments = getArguments();
        // Without arguments, the list is not set up and nothing is loaded, so adapter stays null.
        if (arguments == null) return;
        historyType = arguments.getInt("data");
        // Types 2, 3 and 4 share one path. They differ only through the HistoryListAdapter built
        // with historyType.
        if (historyType == 0){
            requestPath = "/ncoin/gift/crown/list";
        } else if (historyType == 1){
            requestPath = "/ncoin/award/magic/list";
        } else if (historyType == 2){
            requestPath = "/user/exchange/magic/list";
        } else if (historyType == 3){
            requestPath = "/user/exchange/magic/list";
        } else if (historyType == 4){
            requestPath = "/user/exchange/magic/list";
        }

        initRecyclerView();
        loadHistoryPage();
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) findView(R.id.mine_activity_crown_history_list);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);

        setupRefreshLayout();
    }

    private void setupRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadHistoryPage();
                // The footer is closed 1500 ms after the request starts, whether or not a reply
                // has come.
                RecordFragment.this.refreshLayout.postDelayed(this::finishLoadMore, 1500);
            }

            private void finishLoadMore() {
                RecordFragment.this.refreshLayout.finishLoadMore();
            }
        });
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Reset first, so loadHistoryPage shows the loading view and onDataLoaded replaces the
        // list instead of appending.
        this.pageIndex = 1;
        loadHistoryPage();
        RecordFragment.this.refreshLayout.postDelayed(this::finishRefresh, 1500);
    }

    private void finishRefresh() {
        RecordFragment.this.refreshLayout.finishRefresh();
    }

    /**
     * Only page 1 covers the list with the loading view.
     */
    private void loadHistoryPage() {

        if (pageIndex == 1) {
            loadStateView.showLoading(recyclerView);
        }
        MineApi.requestHistory(getContext(), getTagName(), requestPath, pageIndex, this::onDataLoaded);
    }

    private void onDataLoaded(Optional<CrownHistoryModel> optional) {
        // getHistoryResponse returns null, so an empty Optional always takes the failure branch
        // below.
        CrownHistoryModel responseModel = optional.orElseGet(RecordFragment::getHistoryResponse);
        if (responseModel == null || responseModel.isRequestError()) {
            ToastUtils.getInstance().showModelMsgOr(getActivity(), responseModel, R.string.get_data_fail);
            // On later pages a failure only shows a toast. pageIndex is not advanced, so the next
            // load-more asks for the same page.
            if (pageIndex == 1) {
                loadStateView.showFail(recyclerView, this::retryLoad);
            }
            return;
        }
        List<CrownHistoryModel.CrownHistory> list = responseModel.getList();
        // A null list leaves pageIndex and the load state view as they were.
        if (list == null) {
            return;
        }
        int size = list.size();
        if (pageIndex == 1) {
            adapter.setNewData(list);
            if (list.isEmpty()) {
                loadStateView.showEmpty(recyclerView).setEmptyText("当前没有记录");
            } else {
                loadStateView.showContent(recyclerView);
            }
        } else {
            adapter.addData(list);
        }
        // Example: 20 rows on page 1 keep load-more on and move pageIndex to 2. 7 rows turn
        // load-more off.
        refreshLayout.setEnableLoadMore(size == 20);
        pageIndex++;
    }

    private void retryLoad(View v) {
        loadHistoryPage();
    }

    private static CrownHistoryModel getHistoryResponse() {
        CrownHistoryModel model = null;

        return model;
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DefaultItemDecoration(0xFFF9F9F9));
        // historyType is passed on so that the adapter can render rows for the chosen history
        // kind.
        adapter = new HistoryListAdapter(historyType);
        recyclerView.setAdapter(adapter);
    }



    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}

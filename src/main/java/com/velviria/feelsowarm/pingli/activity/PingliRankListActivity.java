/*
 * Shows a paged ranking list for the item id passed in the intent, inside a pull-to-refresh
 * layout. initData looks up the views and calls setupList, which puts a single rank adapter inside
 * a vlayout delegate adapter and registers this activity as the refresh and load-more listener.
 * initViews then starts the first fetch. Every fetch goes through loadData. It shares the page
 * counter with later refreshes and load-mores, ends the matching footer or header animation, and
 * either replaces or appends the adapter's rows.
 */
package com.velviria.feelsowarm.pingli.activity;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.refresh.ClassicsWarmHeader;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.api.CommentApi;
import com.velviria.feelsowarm.pingli.adapter.PingliRanklistAdapter;
import com.velviria.feelsowarm.pingli.model.JoinListModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Objects;

public class PingliRankListActivity extends BaseWarmFeelingActivity implements OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = PingliRankListActivity.class.getSimpleName();

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private DelegateAdapter delegateAdapter;

    private PingliRanklistAdapter adapter;

    /**
     * Item whose ranking is requested. It is -1 when the intent lacks the extra, and that value is
     * still sent to the API.
     */
    private int rankItemId;

    /**
     * Next page to request. It starts at 1, is reset to 1 by a refresh, and is advanced as soon as
     * each request is sent.
     */
    private int page = 1;

    /**
     * Both the request size and the full-page size that loadData compares against to decide
     * whether more pages exist.
     */
    private int pageSize = 20;

    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.pingli_rank_list_activity;
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            rankItemId = intent.getIntExtra("rank_item_id", -1);
        }
    }

    @Override
    protected void initViews() {
        // null marks the first load: no refresh or load-more animation is finished, and the rows
        // are appended to the still-empty adapter.
        loadData(null);
    }

    private void setupList(){
        // requireNonNull throws at once if getActivity returns null, instead of failing later
        // inside the layout manager.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // The shared pool keeps at most ten recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new PingliRanklistAdapter(getActivity());
        // The rank adapter is the only sub-adapter, so its items are everything the list shows.
        delegateAdapter.addAdapter(adapter);

        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()));
        refreshLayout.finishRefresh(DensityUtil.dp2px(15));
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableLoadMore(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    // The base runs initData before initViews, so the views are looked up here and bound in initViews.
    protected void initData() {
        toolbar = findViewById(R.id.rank_list_titlebar);
        refreshLayout = findViewById(R.id.pingli_ranklist_refresh);
        recyclerView = findViewById(R.id.pingli_ranklist);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupList();
    }

    /**
     * isRefresh has three states: true for pull-to-refresh, false for load-more, null for the
     * first load.
     */
    private void loadData(Boolean isRefresh){
        if (isRefresh != null && isRefresh) {
            page = 1;
        }
        // The current page is sent and then incremented. The first load sends 1, the next
        // load-more sends 2, and a refresh sends 1 again and leaves page at 2.
        CommentApi.getJoinList(this, TAG, rankItemId, page++, pageSize, result -> {
            // A page is treated as full only when exactly pageSize rows come back. With 20 rows
            // load-more stays enabled; with 13 rows, or a null result, the footer shows no more
            // data.
            boolean hasMore = (result != null && result.getList().size() == pageSize);
            if (isRefresh != null) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    if (hasMore) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
            if (result != null) {
                List<JoinListModel.ListBean> lists = result.getList();
                // Only a refresh replaces the rows; the first load and load-more both append.
                if (isRefresh != null && isRefresh) {
                    adapter.setItems(lists);
                } else {
                    adapter.appendItems(lists);
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadData(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadData(false);
    }
}

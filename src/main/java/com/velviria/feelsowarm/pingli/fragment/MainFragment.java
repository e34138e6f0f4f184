/*
 * Shows a paged list of comment items in a RecyclerView under a SmartRefreshLayout, and opens
 * other screens for item taps and the floating button. onFindViews wires the refresh header,
 * footer and listeners, builds the VirtualLayoutManager and DelegateAdapter around a
 * PingliMainListAdapter, and starts the first load. onBindContent hooks up the button and fetches
 * the UserService from the Router. loadData requests 20 items per page and either replaces or
 * appends the adapter's items. The page, hasMore and loading fields, shared with the refresh and
 * load-more callbacks, keep a second request from starting while one is in flight and stop paging
 * after a short page.
 */
package com.velviria.feelsowarm.pingli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.refresh.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.refresh.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.api.CommentApi;
import com.velviria.feelsowarm.pingli.activity.PingliDetailActivity;
import com.velviria.feelsowarm.pingli.activity.ReleasePingliActivity;
import com.velviria.feelsowarm.pingli.adapter.IPingliMainListListener;
import com.velviria.feelsowarm.pingli.adapter.PingliMainListAdapter;
import com.velviria.feelsowarm.pingli.model.PingliMainListModel;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MainFragment extends BaseVpLazyFragment implements View.OnClickListener, IPingliMainListListener, OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private PingliMainListModel listModel;
    private SmartRefreshLayout refreshLayout;
    private PlatLoadStateView loadStateView;
    private ImageView fab;
    PingliMainListAdapter listAdapter;
    /**
     * The next page to request, starting at 1. It is reset to 1 on refresh and incremented only
     * after a non-null response.
     */
    int page = 1;
    /**
     * True only when the last response held exactly 20 items; onLoadMore checks it before paging.
     */
    private boolean hasMore = false;
    /**
     * Set while a request is in flight. Both refresh and load-more skip loadData while it is true.
     */
    private boolean loading = false;
    private UserService userService;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pingli_main_comment_list, container, false);
    }

    @Override
    public void onBindContent() {
        fab.setOnClickListener(this);
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());

    }

    @Override
    public void onFindViews(View view) {
        coordinatorLayout = (CoordinatorLayout)findView(R.id.pingli_main_list_container);
        recyclerView = (RecyclerView)findView(R.id.pingli_main_rv);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        fab = (ImageView) findView(R.id.pingli_main_list_fab);
        setupRecyclerView();
        loadData(true);
    }

    /**
     * With isRefresh true it requests page 1 and replaces the adapter's items; with false it
     * requests the current page and appends. The callback clears loading even when listModel is
     * null, in which case page and the items stay unchanged.
     */
    public void loadData(boolean isRefresh) {
        if(isRefresh) {
            page = 1;

        }
       loading = true;
        CommentApi.getPingliList(getActivity(), TAG, page, 20, listModel -> {
            loading = false;
            if (listModel != null) {
                page++;
                this.listModel = listModel;

                List<PingliMainListModel.ListBean> listBeanList = this.listModel.getList();
                // The 20 here must match the page size passed to getPingliList. For example, a
                // full page of 20 keeps paging on, while 13 items mark the end.
                hasMore = listBeanList.size() == 20;
                if(isRefresh) {
                    listAdapter.setItems(listBeanList);
                } else {
                    listAdapter.appendItems(listBeanList);
                }
            }
        });
    }





    private void setupRecyclerView() {
        // Throws if the fragment has no activity, because the layout manager needs a Context.
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(virtualLayoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

        // Keeps up to 10 recycled views of view type 0 in a pool owned by this list.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        recyclerView.setNestedScrollingEnabled(false);


        delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        listAdapter = new PingliMainListAdapter(getActivity());
        listAdapter.setListener(this);

        delegateAdapter.addAdapter(listAdapter);

        recyclerView.setAdapter(delegateAdapter);

    }

    @Override
    public void onItemClick(View view, int index) {
        // The adapter position is passed straight to the detail screen as its argument.
        PingliDetailActivity.start(getActivity(), index);
    }

    @Override
    public void onItemRedClick(int index) {

    }

    @Override
    public void onItemBlueClick(int index) {

    }

    @Override
    public void onItemMore(int index) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Ends the footer animation after a fixed 2000 ms, however long the request takes and
        // whether or not one starts.
        this.refreshLayout.finishLoadMore((int) TimeUnit.SECONDS.toMillis(2));
        if(!loading  && hasMore) {
            loadData(false);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Same fixed 2000 ms ending for the header. A refresh that arrives during a load is
        // skipped rather than queued.
        this.refreshLayout.finishRefresh((int) TimeUnit.SECONDS.toMillis(2));
        if(!loading) {
            loadData(true);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == fab) {
            // Logged-in users go to the release screen; everyone else gets a toast and the login
            // flow from UserService.
            if(userService.isLogin(getActivity())) {
                startActivity(new Intent(getActivity(), ReleasePingliActivity.class));
            } else {
                ToastUtils.getInstance().show(getActivity(), "");
                userService.goLogin(getActivity());
            }

        }
    }
}

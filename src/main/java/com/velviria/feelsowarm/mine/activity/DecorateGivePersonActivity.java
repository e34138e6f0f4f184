/*
 * Lets the user pick who receives a decoration. The decoration's key, name, price, time, id and
 * avatar arrive as intent extras data to data5. The key drives a paged request of 20 people per
 * page; pull-to-refresh restarts at page 1 and load-more asks for the next page. Typing replaces
 * the list with the first page of matching people, and clearing the field runs a refresh. dataList
 * is the adapter's own list, so each response edits it in place and notifies the adapter. Picking
 * a row packs decoration and recipient into a DecorateToGiveModel, opens DecorateGiveActivity and
 * closes this screen.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.DecorateGiveAdapter;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.DecorateGiveModel;
import com.velviria.feelsowarm.mine.model.DecorateToGiveModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

public class DecorateGivePersonActivity extends BaseWarmFeelingActivity implements OnLoadMoreListener, OnRefreshListener{
    private static final String TAG = "DecorateGivePersonActivity";

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Set by onRefresh and onLoadMore and cleared by the next successful response, which then ends
     * the matching refresh or load-more animation. isRefreshing also keeps the full-page loading
     * view from covering a pull-to-refresh.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;

    /**
     * Page to request next: onLoadMore increments it before loading, onRefresh resets it to 1, and
     * a successful response overwrites it with the server's current page.
     */
    private int pageNo = 1;
    /**
     * Starts at 1 because it is initialised from pageNo; afterwards holds the server's total page
     * count.
     */
    private int totalPages = pageNo;

    private DecorateGiveAdapter adapter;
    /**
     * Handed to the adapter through setNewData, so clearing or adding items here changes what the
     * adapter shows once it is notified.
     */
    private List<DecorateGiveModel.ListBean> dataList = new ArrayList<>();
    /**
     * Sent with every getGiveFriends request; the other decorate fields are only copied into the
     * model passed on when a row is picked.
     */
    private String decorateKey;
    private String decorateName;
    private int decoratePrice;
    private int decorateTime;
    private int decorateId;
    private String decorateAvatar;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_decorate_give_persons;
    }

    @Override
    protected void initData() {
        // The back button closes the screen through closeScreen, the same path as the back key.
        findViewById(R.id.mine_give_friend_back).setOnClickListener(v -> onBackClick(v));
        recyclerView = findViewById(R.id.base_list_rv);
        loadStateView = findViewById(R.id.base_list_wait);
        refreshLayout = findViewById(R.id.base_list_refresh);
        searchEdit = findViewById(R.id.mine_give_friend_search);
    }


    private void onBackClick(View v){
        closeScreen();
    }

    @Override
    protected void initViews() {

        decorateKey = getIntent().getStringExtra("data");
        decorateName = getIntent().getStringExtra("data1");
        // Missing numeric extras fall back to 0 and missing string extras to null.
        decoratePrice = getIntent().getIntExtra("data2", 0);
        decorateTime = getIntent().getIntExtra("data3", 0);
        decorateId = getIntent().getIntExtra("data4", 0);
        decorateAvatar = getIntent().getStringExtra("data5");

        StatusBarUtil.setLightStatusBar(this, true);
        StatusBarUtil.setPaddingTop(this,  findViewById(R.id.mine_give_friend_back));
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);



        // Load-more stays off until a response reports pages beyond the current one.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        setupSearch();
        // The request starts before setupAdapter creates the adapter; the success callback uses
        // adapter, so it relies on the asynchronous reply arriving after initViews finishes.
        loadData();
        setupAdapter();
    }

    private void setupSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends its own search; an emptied field restores the normal list
                // through a page-1 refresh.
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    onRefresh(refreshLayout);
                } else {
                    // Search asks only for page 1 and leaves pageNo and totalPages untouched.
                    MineApi.searchGiveFriends(getActivity(), TAG,
                            text, 1, new JsonStreamCallback<DecorateGiveModel>() {
                        @Override
                        public void onSuccess(Response<DecorateGiveModel> response) {
                            // Replies that arrive after the screen has closed are dropped before
                            // any view is touched.
                            if (DensityUtils.isActivityFinished(getActivity())) {
                                return;
                            }
                            DecorateGiveModel data = response.body();
                            List<DecorateGiveModel.ListBean> list = data.getList();

                            // An empty result shows the empty state and keeps the old dataList
                            // behind it; a null list changes nothing.
                            if (list != null && list.size() == 0) {
                                loadStateView.showEmpty(recyclerView);
                            } else if (list != null) {
                                loadStateView.showContent(recyclerView);

                                dataList.clear();
                                dataList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadData() {
        // The full-page loading view covers only first-page loads that are not pull-to-refresh, so
        // load-more and refresh keep the list visible.
        if (pageNo == 1 && !isRefreshing) {
            loadStateView.showLoading(recyclerView);
        }
        MineApi.getGiveFriends(this, TAG, decorateKey,
                pageNo, 20, new JsonStreamCallback<DecorateGiveModel>() {
                    @Override
                    public void onSuccess(Response<DecorateGiveModel> response) {

                        DecorateGiveModel data = response.body();
                        // A null or empty page counts as a failure; on page 1 the error view
                        // offers a retry that calls loadData again, while on later pages the list
                        // is left as it is.
                        if (data == null || data.getList() == null || data.getList().isEmpty()) {
                            if (pageNo == 1) {
                                loadStateView.showError(recyclerView, v -> loadData());
                            }
                        } else if (data.getList().size() == 0) {
                            if (pageNo == 1) {
                                loadStateView.showEmpty(recyclerView);
                            }

                        } else {
                            loadStateView.showContent(recyclerView);

                            // During a refresh, a first page with the same count as the shown list
                            // ends the refresh here. The list is still replaced below, because
                            // the comparison is by count only and the items may differ.
                            if (isRefreshing) {
                                if (data.getList().size() == dataList.size()) {
                                    isRefreshing = false;
                                    refreshLayout.finishRefresh();
                                }
                            }

                            // Page 1 replaces the list; later pages append to it.
                            if (pageNo == 1) {
                                dataList.clear();
                            }

                            dataList.addAll(data.getList());
                            adapter.notifyDataSetChanged();

                            // pageNo follows the server's current page, so the next load-more asks
                            // for the page after it. Load-more stays enabled only while pages
                            // remain after the current one.
                            pageNo = data.getMeta().getPage().getCurrent();
                            totalPages = data.getMeta().getPage().getTotal_page();
                            // For example, current 2 of total 5 leaves load-more on, while current
                            // 5 of 5 turns it off.
                            refreshLayout.setEnableLoadMore(pageNo < totalPages);
                        }

                        // Runs after every success, empty or not, so the refresh and load-more
                        // spinners stop even when no items came back.
                        if (isRefreshing) {
                            isRefreshing = false;
                            refreshLayout.finishRefresh();
                        }

                        if (isLoadingMore) {
                            isLoadingMore = false;
                            refreshLayout.finishLoadMore();
                        }


                    }

                    // An error leaves the list, the flags and pageNo unchanged; onFinish still
                    // runs clearState afterwards.
                    @Override
                    public void onError(Response<DecorateGiveModel> response) {
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        clearState();
                    }
                });
    }

    private void setupAdapter() {
        adapter = new DecorateGiveAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Passes dataList itself, the same list that later responses clear and extend.
        adapter.setNewData(dataList);
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position)
                -> onItemClick(adapter, view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Marks the tapped row selected before reading it; a null item then stops without leaving
        // the screen.
        this.adapter.setSelectedPosition(position);
        DecorateGiveModel.ListBean data = this.adapter.getItem(position);
        if (data == null) {
            return;
        }
        Intent i = new Intent(DecorateGivePersonActivity.this, DecorateGiveActivity.class);
        DecorateToGiveModel decorateToGiveModel = new DecorateToGiveModel();
        decorateToGiveModel.setmDecorateId(decorateId);
        decorateToGiveModel.setmDecorateName(decorateName);
        decorateToGiveModel.setmDecoratePrice(decoratePrice);
        decorateToGiveModel.setmDecorateTime(decorateTime);
        decorateToGiveModel.setmDecorateAvatar(decorateAvatar);
        decorateToGiveModel.setmUserId(data.getUser_id());
        decorateToGiveModel.setmUserName(data.getUser_name());
        decorateToGiveModel.setmUserAvatar(data.getAvatar());
        decorateToGiveModel.setmWfId(data.getWf_id());
        Bundle mBundle=new Bundle();
        // The combined model travels under the key data as a Serializable.
        mBundle.putSerializable("data", decorateToGiveModel);
        i.putExtras(mBundle);
        startActivity(i);
        // Finishing after the start means going back from DecorateGiveActivity does not return to
        // this list.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and closes the screen through closeScreen.
        if (keyCode == KeyEvent.KEYCODE_BACK &&event.getAction()== KeyEvent.ACTION_DOWN){
            closeScreen();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    public void closeScreen() {
       finish();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        isLoadingMore = true;
        // Incremented before the request; the reply then sets pageNo to the page the server
        // reports.
        pageNo++;
        loadData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        isRefreshing = true;
        // Resetting to page 1 makes the reply replace dataList instead of appending to it.
        pageNo = 1;
        loadData();
    }
}

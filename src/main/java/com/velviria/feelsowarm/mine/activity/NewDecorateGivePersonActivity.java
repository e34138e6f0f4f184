/*
 * Friend picker for gifting a decoration. It lists followed friends from the presenter, or search
 * results once the search box has text, with pull-to-refresh and adapter-driven paging. The
 * decoration's id, name, price, time and avatar arrive as intent extras; they are forwarded
 * together with the tapped friend's data to DecorateGiveActivity, and this page then closes. The
 * searching flag and searchText set by the text watcher decide whether refresh and load-more query
 * the follow list or the search. The presenter answers through the View callbacks, which switch
 * the load-state view between loading, content, empty and error.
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
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.base.core.mvp.BasePresenter;
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.DecorateGiveAdapter;
import com.velviria.feelsowarm.mine.model.DecorateGiveModel;
import com.velviria.feelsowarm.mine.model.DecorateToGiveModel;
import com.velviria.feelsowarm.mine.presenter.DecorateGivePersonProtocol;
import com.velviria.feelsowarm.mine.presenter.DecorateGivePersonPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 选择赠送装扮的好友页面
 */
public class NewDecorateGivePersonActivity extends BaseWarmFeelingMvpActivity implements DecorateGivePersonProtocol.View,OnRefreshListener {
    /**
     * Passed as the request tag on every presenter load call.
     */
    private static final String TAG = "NewDecorateGivePersonActivity";

    private List<DecorateGiveModel.ListBean> dataList = new ArrayList<>();
    private DecorateGiveAdapter adapter;
    private int decorateId;
    private int decoratePrice;
    private String decorateName;
    private int decorateTime;

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    /**
     * True while the search box has text; chooses the data source for refresh and load-more.
     */
    private boolean searching;
    private String searchText;
    private EditText searchEditText;
    /**
     * Value of the "data" extra, passed unchanged to every follow-list load.
     */
    private String dataExtra;
    private String decorateAvatar;

    @NotNull
    @Override
    public BasePresenter createPresenter() {
        // Casts elsewhere in this class rely on this being a DecorateGivePersonProtocol.Presenter.
        return newPresenter();
    }

    @NotNull
    public DecorateGivePersonProtocol.Presenter newPresenter() {
        return new DecorateGivePersonPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_decorate_give_persons;
    }

    @Override
    protected void initViews() {
        // Integer extras default to 0 and string extras to null when the caller leaves them out.
        dataExtra = getIntent().getStringExtra("data");
        decorateName = getIntent().getStringExtra("data1");
        decoratePrice = getIntent().getIntExtra("data2", 0);
        decorateTime = getIntent().getIntExtra("data3", 0);
        decorateId = getIntent().getIntExtra("data4", 0);
        decorateAvatar = getIntent().getStringExtra("data5");

        StatusBarUtil.setLightStatusBar(this, true);
        StatusBarUtil.fitTitleBar(this, findViewById(R.id.mine_give_friend_back));
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        // Paging comes from the adapter's load-more listener, not from the refresh layout.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));

        setupSearchListener();
        setupAdapter();

        // Runs after setupAdapter so the presenter callbacks already have an adapter to fill.
        startLoading();
    }

    private void startLoading() {
        // false asks for a first page rather than a further page.
        loadStateView.showLoading(recyclerView);
        ((DecorateGivePersonProtocol.Presenter) presenter).loadFollowGiveData(TAG,dataExtra, false);
    }

    private void setupAdapter() {
        adapter = new DecorateGiveAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // loadMore reads the searching flag when the adapter asks, so a page comes from whichever
        // source is active at that moment.
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    private void loadMore() {
        loadMoreData(searching);
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        // Selection is marked before the item is read; a null item keeps the user on this page.
        this.adapter.setSelectedPosition(position);
        DecorateGiveModel.ListBean model = this.adapter.getItem(position);
        if (model == null) {
            return;
        }

        Intent intent = new Intent(this, DecorateGiveActivity.class);
        DecorateToGiveModel sendModel = new DecorateToGiveModel();
        sendModel.setmDecorateId(decorateId);
        sendModel.setmDecorateName(decorateName);
        sendModel.setmDecoratePrice(decoratePrice);
        sendModel.setmDecorateTime(decorateTime);

        sendModel.setmDecorateAvatar(decorateAvatar);

        // The tapped friend's id, name, avatar and wf_id join the decoration fields collected from
        // the intent.
        sendModel.setmUserId(model.getUser_id());
        sendModel.setmUserName(model.getUser_name());
        sendModel.setmUserAvatar(model.getAvatar());
        sendModel.setmWfId(model.getWf_id());

        Bundle bundle = new Bundle();

        // DecorateGiveActivity receives the whole model as one Serializable extra under "data".
        bundle.putSerializable("data", sendModel);
        intent.putExtras(bundle);

        startActivity(intent);

        // 关闭当前页
        finish();
    }

    private void setupSearchListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();

                // onTextChanged runs before afterTextChanged for the same edit. Clearing the box
                // resets searching and reloads the follow list here, and afterTextChanged then
                // stops on the empty text.
                if (TextUtils.isEmpty(searchText)) {
                    searching = false;
                    onRefresh(refreshLayout);
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(searchText)) {
                    return;
                }
                // Any non-empty text starts a fresh first-page search on every edit.
                searching = true;
                ((DecorateGivePersonProtocol.Presenter) presenter).loadSearchFriendData(TAG, searchText, false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });
    }

    @Override
    protected void initData() {
        // Binds the views that initViews configures, so this has to run first.
        findViewById(R.id.mine_give_friend_back).setOnClickListener(this::onBackClicked);

        recyclerView = findViewById(R.id.base_list_rv);
        loadStateView = findViewById(R.id.base_list_wait);
        refreshLayout = findViewById(R.id.base_list_refresh);

        // 搜索文本框
        searchEditText = findViewById(R.id.mine_give_friend_search);
    }

    private void onBackClicked(View v) {
        goBack();
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onLoadingDataSuccess() {
        loadStateView.showContent(recyclerView);
        // Replaces the adapter's whole list with the presenter's follow data.
        adapter.setNewData(((DecorateGivePersonProtocol.Presenter) presenter).getFollowGiveData());
    }

    @Override
    public void onLoadingSearchSuccess() {
        loadStateView.showContent(recyclerView);

        adapter.setNewData(((DecorateGivePersonProtocol.Presenter) presenter).getSearchFriendData());
    }

    @Override
    public void onLoadingDataFailure(@NotNull String message) {
        // Guards a callback that arrives before initData has bound the list.
        if (recyclerView != null) {
            loadStateView.showError(recyclerView, this::retryLoad);
        }
    }

    private void retryLoad(View view) {
        // 重新加载数据
        ((DecorateGivePersonProtocol.Presenter) presenter).loadFollowGiveData(TAG, dataExtra, false);
    }

    @Override
    public void onDataIsEmpty() {
        loadStateView.showEmpty(recyclerView);
        // The adapter is refreshed after the empty view is shown, so any rows it holds are
        // redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshFinish(boolean isSuccess) {
        // Stops the refresh animation whether or not the load succeeded.
        refreshLayout.finishRefresh();
    }

    private void loadMoreData(boolean isSearch) {
        // true marks a load-more request, so the presenter fetches the next page of the active
        // source.
        if (isSearch == false) {
            ((DecorateGivePersonProtocol.Presenter) presenter).loadFollowGiveData(TAG, dataExtra, true);
        } else {
            ((DecorateGivePersonProtocol.Presenter) presenter).loadSearchFriendData(TAG, searchText, true);
        }
    }

    @Override
    public void onLoadMoreFinish(boolean isSuccess) {
        // Clears the adapter's loading footer so it can trigger the next page.
        adapter.loadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreEnd(boolean isSuccess) {
        // Marks the end of paging so the adapter stops asking for more.
        adapter.loadMoreEnd();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh reloads the first page of whichever source is active, and clearing the search
        // box reaches this method too.
        if (searching == false) {
            ((DecorateGivePersonProtocol.Presenter) presenter).loadFollowGiveData(TAG, dataExtra, false);
        } else {
            ((DecorateGivePersonProtocol.Presenter) presenter).loadSearchFriendData(TAG, searchText, false);
        }
    }
}

/*
 * Shows the user's blacklist as a paged list that loads more items as the user scrolls. initData
 * sets up the status bar, wires a VirtualLayoutManager and DelegateAdapter holding a single
 * MineBlackListAdapter, and loads the first page. Each later load-more call appends the next
 * page's items. pageIndex is the cursor shared between loadPage and its callbacks.
 */
package com.velviria.feelsowarm.mine.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.MineBlackListAdapter;
import com.velviria.feelsowarm.mine.model.BlackListModel;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Objects;

public class MineBlackActivity extends BaseWarmFeelingActivity {
    private static final String TAG = MineBlackActivity.class.getSimpleName();
    private SwipeMenuRecyclerView blackListView;
    private MineBlackListAdapter adapter;
    /**
     * Next page to request, starting at 1.
     */
    private int pageIndex = 1;//分页码

    @Override
    protected int getLayoutId() {
        return R.layout.mine_black_activity;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightMode(getActivity(), true);
        StatusBarUtil.setPadding(getActivity(), findViewById(R.id.mine_blacklist_title_bar));
        StatusBarUtil.setColor(getActivity(), Color.WHITE);

        blackListView = findViewById(R.id.mine_blacklist);
        setupBlackList();
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(TAG);
    }

    private void setupBlackList() {
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(
                Objects.requireNonNull(getActivity()));
        blackListView.setLayoutManager(virtualLayoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps at most 10 recycled views of view type 0 for reuse.
        viewPool.setMaxRecycledViews(0, 10);
        blackListView.setRecycledViewPool(viewPool);
        blackListView.setNestedScrollingEnabled(false);
        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        blackListView.setAdapter(delegateAdapter);
        adapter = new MineBlackListAdapter(this);
        delegateAdapter.addAdapter(adapter);
        // Starts in the "not empty, more available" state so that the load-more listener can fire.
        blackListView.loadMoreFinish(false, true);

        blackListView.setLoadMoreListener(this::loadPage);
    }

    private void showBlackList(List<BlackListModel.ListBean> blackListBean) {
        adapter.addItems(blackListBean);
    }

    private void loadPage() {
        // The page number advances when the request is sent and steps back if it fails, so each
        // call asks for the next page. The page size of 20 must match the full-page check below.
        MineApi.fetchBlackList(this, TAG, pageIndex++, 20, new JsonStreamCallback<BlackListModel>() {
            @Override
            public void onSuccess(Response<BlackListModel> response) {
                BlackListModel model = response.body();
                // A null body or an empty page ends paging. A page of exactly 20 items keeps
                // load-more on, while a short page such as 13 items marks the end.
                if (model != null && !model.getList().isEmpty()) {
                    showBlackList(model.getList());
                    blackListView.loadMoreFinish(false, model.getList().size() == 20);
                } else {
                    blackListView.loadMoreFinish(true, false);
                }
            }

            @Override
            public void onError(Response<BlackListModel> response) {
                super.onError(response);
                pageIndex--;
                // Leaves "more available" true so load-more can retry the page that was just
                // stepped back.
                blackListView.loadMoreFinish(false, true);
            }
        });
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}

/*
 * Shows the user's praise messages as a paged list with pull-to-refresh. initViews finds the
 * views, then initData sets up the refresh layout and adapter and loads the first page behind a
 * loading view. Each request for the current page ends in handleResult. It picks the fail, empty
 * or content state, hands the rows to PraiseMessageAdapter and ends the running gesture through
 * finishRefreshOrLoadMore. The page counter and the refreshing and loadingMore flags are shared by
 * the gesture callbacks and handleResult: a load-more moves page forward first, and handleResult
 * moves it back when that page fails or comes back empty.
 */
package com.velviria.feelsowarm.message.zan;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class PraiseFragment extends BaseWarmFeelingFragment implements OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = "PraiseFragment";
    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set by onRefresh and onLoadMore before their request and cleared in finishRefreshOrLoadMore;
     * refreshing also makes handleResult replace rows rather than append them.
     */
    private boolean refreshing;
    private boolean loadingMore;

    private PraiseMessageAdapter adapter;
    /**
     * One-based page to request next; initialPage keeps the starting value so handleResult can
     * tell the first page apart from later ones.
     */
    private int page = 1;
    private int initialPage = page;

    @Override
    protected int getLayoutId() {
        return R.layout.message_praise_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveState();
    }

    @Override
    protected void initData() {
        //状态栏
        StatusBarUtil.setLightMode(getActivity(), true);
        StatusBarUtil.fitsStatusBar(getActivity(), getView());

        // Load-more stays off until a page comes back full (see handleResult).
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        initAdapter();
        // This first load sets neither flag, so its rows go through appendData onto the empty
        // adapter.
        loadPraiseList(true);
    }

    @Override
    protected void initViews(View view) {
        findView(R.id.message_praise_back).setOnClickListener(v -> onBackClick(v));
        recyclerView = (RecyclerView) findView(R.id.base_list_rv);
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
    }

    private void onBackClick(View view) {
        openMsgCenter();
    }

    /**
     * 获取点赞的消息列表
     */
    private void loadPraiseList(boolean isNeedLoading) {
        if (isNeedLoading) {
            loadStateView.showLoading(recyclerView);
        }
        // handleResult reads a null model as a failed request.
        MessageApi.getPraisedList(getActivity(), TAG, page, model -> handleResult(model));
    }

    /**
     * 获取点赞的消息列表 请求处理
     */
    private void handleResult(PraiseModel model) {
        //失败
        if (model == null) {
            // Only a failed first page swaps the list for the fail view, where a tap reloads
            // through onRetryClick. A failed later page keeps the rows already shown and shows a
            // toast.
            if (page == initialPage) {
                loadStateView.showFail(recyclerView, view -> onRetryClick(view));
            } else {
                // Undoes the step onLoadMore made, so the next load-more asks for the same page
                // again: page 3 fails and goes back to 2, and the next pull asks for 3.
                page--;
                ToastUtils.getInstance().show(getActivity(), R.string.load_fail);
            }
            // finishRefreshOrLoadMore runs on every exit path, including failure and empty, so the
            // gesture flag is always cleared.
            finishRefreshOrLoadMore();
            return;
        }
        List<PraiseModel.PraiseList> list = model.getList();
        //为空
        if ((list == null || list.size() == 0)) {
            if (page == initialPage) { //首页为空
                loadStateView.showEmpty(recyclerView);
            } else {
                // An empty later page is undone the same way, leaving page on the last page that
                // had rows.
                page--;
            }
            finishRefreshOrLoadMore();
            return;
        }
        //加载成功
        if (page == initialPage) {
            loadStateView.showContent(recyclerView);
        }

        int pageSize = list.size();
        // A refresh has reset page to initialPage, so its rows replace the old list; the first
        // load and load-more append.
        if (refreshing) {
            adapter.replaceData(list);
        } else {
            adapter.appendData(list);
        }

        // The adapter removes types 5 and 8 from list in place, so the size is taken before that
        // and counts every item the server sent. The argument is true only for a full page of 20.
        refreshLayout.setEnableLoadMore(pageSize == 20);

        finishRefreshOrLoadMore();
    }

    /**
     * 加载失败后重新加载
     */
    private void onRetryClick(View view) {
        // Shows the loading view again and requests page, which is still initialPage because a
        // failed first page never changes it.
        loadPraiseList(true);
    }

    /**
     * At most one gesture is ended, refresh first; the first load and a retry set neither flag and
     * reach only clearState.
     */
    private void finishRefreshOrLoadMore() {
        if (refreshing) {
            refreshing = false;
            refreshLayout.finishRefresh();
        } else if (loadingMore) {
            loadingMore = false;
            refreshLayout.finishLoadMore();
        }
        clearState();
    }

    /**
     * init
     */
    private void initAdapter() {
        VirtualLayoutManager manager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(manager);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new PraiseMessageAdapter(getActivity());
        delegateAdapter.addAdapter(adapter);
    }

    /**
     * The host must be a MessageDisplayActivity, as the cast requires.
     */
    private void openMsgCenter() {
        ((MessageDisplayActivity) getActivity()).switchFragment(PraiseFragment.class, MsgCenterFragment.class, true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Set before the request so that handleResult, which runs in the callback, sees a refresh.
        refreshing = true;
        page = initialPage;
        loadPraiseList(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadingMore = true;
        // Advanced before the request; handleResult steps it back if this page fails or is empty.
        page++;
        loadPraiseList(false);
    }

    @Override
    public boolean handleBackPress() {
        // The system back press takes the same route as the on-screen back button and returns
        // true.
        openMsgCenter();
        return true;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

}

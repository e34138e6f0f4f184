package com.velviria.feelsowarm.message.comment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

/**
 * Paged list of the comments others left on my items (评论消息), with pull-to-refresh and load-more.
 * Opened from the message centre, or on its own by a "comment" push (openFrom "comment"), in which
 * case leaving it closes the screen.
 */
public class CommentFragment extends BaseWarmFeelingFragment implements OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = "CommentFragment";
    /**
     * Page size of /interaction/commented/list; a shorter page is the last one.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    private CommentMessageAdapter adapter;

    private int page = 1;
    private boolean refreshing;
    private boolean loadingMore;

    @Override
    protected int getLayoutId() {
        return R.layout.message_comment_list;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        findView(R.id.message_comment_back).setOnClickListener(v -> leave());
        recyclerView = (RecyclerView) findView(R.id.base_list_rv);
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightMode(getActivity(), true);
        StatusBarUtil.fitsStatusBar(getActivity(), getView());

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        VirtualLayoutManager manager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(manager);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new CommentMessageAdapter(getActivity());
        delegateAdapter.addAdapter(adapter);

        loadComments(true);
    }

    private void loadComments(boolean showLoading) {
        if (showLoading) {
            loadStateView.showLoading(recyclerView);
        }
        MessageApi.getCommentedList(getActivity(), TAG, page, this::handleResult);
    }

    private void handleResult(CommentModel model) {
        List<CommentModel.CommentItem> list = model == null ? null : model.getList();
        if (model == null) {
            // A failed first page offers a reload; a failed later page keeps the rows shown.
            if (page == 1) {
                loadStateView.showFail(recyclerView, v -> loadComments(true));
            } else {
                page--;
                ToastUtils.getInstance().show(getActivity(), R.string.load_fail);
            }
        } else if (list == null || list.isEmpty()) {
            if (page == 1) {
                adapter.replaceData(list);
                loadStateView.showEmpty(recyclerView);
            }
            refreshLayout.setEnableLoadMore(false);
        } else {
            loadStateView.showContent(recyclerView);
            if (page == 1) {
                adapter.replaceData(list);
            } else {
                adapter.appendData(list);
            }
            refreshLayout.setEnableLoadMore(list.size() >= PAGE_SIZE);
        }

        if (refreshing) {
            refreshing = false;
            refreshLayout.finishRefresh();
        }
        if (loadingMore) {
            loadingMore = false;
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Back to the message centre, or out of the screen when it was opened for this page alone.
     */
    private void leave() {
        if (getArguments() != null && TextUtils.equals(getArguments().getString("openFrom", ""), "comment")) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((MessageDisplayActivity) getActivity()).switchFragment(CommentFragment.class, MsgCenterFragment.class, true);
        }
    }

    @Override
    public boolean handleBackPress() {
        leave();
        return true;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshing = true;
        page = 1;
        loadComments(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadingMore = true;
        page++;
        loadComments(false);
    }
}

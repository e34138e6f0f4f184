/*
 * Shows the signed-in user's fans as a paged list with pull-to-refresh and load-more. initData
 * wires the refresh layout and adapter, then loadFans asks MessageApi.getFollowedList for the
 * current page. Each answer, cached or fresh, lands in onFansLoaded, which merges it into the fans
 * list shared with FansMessageAdapter and settles the loading view and indicators. The page
 * counter and the isRefreshing/isLoadingMore flags tie each gesture to its answer. A successful
 * follow in the adapter comes back through onItemClick and drops a cached entry.
 */
package com.velviria.feelsowarm.message.fans;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FansFragment extends BaseWarmFeelingFragment implements IOnItemClickListener, OnLoadMoreListener, OnRefreshListener {
    private static final String TAG = FansFragment.class.getSimpleName();

    private PlatLoadStateView loadStateView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private FansMessageAdapter adapter;

    /**
     * Page to request next: onRefresh resets it to 1, onLoadMore adds one, and onFansLoaded
     * overwrites it with the server's current page.
     */
    private int page = 1;
    private int totalPage = page;
    /**
     * Set by the gesture that started the pending request, so onFansLoaded knows whether to
     * replace the list and which indicator to finish; it clears them once handled.
     */
    private boolean isRefreshing, isLoadingMore;

    /**
     * The adapter reads this same list instance, so changes here appear after
     * notifyDataSetChanged.
     */
    private List<FansListModel.FansModel> fans = new ArrayList<>();

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_fans_list;
    }

    @Override
    protected void initViews(View view) {
        findView(R.id.message_fans_back).setOnClickListener(this::onBackClick);

        recyclerView = (RecyclerView) findView(R.id.base_list_rv);
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightStatusBar(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), getView());

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        // The adapter must exist before the first load, since onFansLoaded calls
        // notifyDataSetChanged on it.
        initAdapter();
        loadFans(true);
    }

    private void onBackClick(View v) {
        goBack();
    }

    private void initAdapter() {
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DelegateAdapter mDelegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(mDelegateAdapter);

        adapter = new FansMessageAdapter(getActivity(), fans);
        adapter.setListener(this);

        mDelegateAdapter.addAdapter(adapter);
    }

    private void loadFans(boolean isFirst) {
        if (isFirst) {
            loadStateView.showLoading(recyclerView);
        }

        // The service's current user supplies follow_uid; with nobody signed in no request is
        // sent.
        UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        UserInfo userInfo = service.getUserInfo(getActivity());
        if (userInfo == null) {
            clearState();
            return;
        }

        // Loading page 1 turns load-more back on, undoing a disable left by an earlier empty
        // answer.
        if (page == 1)
            refreshLayout.setEnableLoadMore(true);
        MessageApi.getFollowedList(getActivity(), TAG, page, userInfo.getId(), this::onFansLoaded);
    }

    private void onFansLoaded(FansListModel model) {
        // A null model means the request failed; a non-null model with an empty list means there
        // is nothing more to show.
        if (model != null) {
            if (model.getList() != null && model.getList().size() != 0) {
                loadStateView.showContent(recyclerView);

                // A cached answer that arrives during a refresh or load-more is dropped, and the
                // flags stay set so the later network answer finishes the indicator.
                if (model.isCache() && (isLoadingMore || isRefreshing)) {
                    clearState();
                    return;
                }

                if (isRefreshing) {
                    fans.clear();
                }

                // Fresh page-1 data is applied only when its size differs from what is shown. If
                // the cache showed 10 fans and the network also returns 10, nothing changes; if it
                // returns 12, the list is cleared and refilled with 12. Cached data and later
                // pages are appended.
                if (model.isCache() || page != 1 || model.getList().size() != fans.size()) {
                    if (!model.isCache() && page == 1) {
                        fans.clear();
                    }
                    fans.addAll(model.getList());
                    adapter.notifyDataSetChanged();
                }

                // The server's page numbers replace the local counter, so the next load-more
                // continues from the page actually received.
                page = model.getMeta().getPage().getCurrent();
                totalPage = model.getMeta().getPage().getTotal_page();
            } else {
                // An empty answer shows the empty view only for page 1 and stops further load-more
                // on any page.
                if (page == 1) {
                    loadStateView.showEmpty(recyclerView);
                }
                refreshLayout.setEnableLoadMore(false);
            }
        } else {
            // A failure on page 1 replaces the list with a retry view; on later pages the rows
            // stay and a toast appears.
            if (page == 1) {
                loadStateView.showFail(recyclerView, this::onRetryClick);
            } else {
                ToastUtils.getInstance().show(getActivity(), R.string.load_fail);
                // A failed load-more rolls the counter back: if page 3 fails, page returns to 2,
                // so the next pull asks for 3 again.
                if (isLoadingMore) {
                    page -= 1;
                }
            }
        }

        // At most one indicator is finished, matching whichever gesture started this request.
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.finishRefresh();
        } else if (isLoadingMore) {
            isLoadingMore = false;
            refreshLayout.finishLoadMore();
        }

        clearState();
    }

    private void onRetryClick(View v) {
        loadFans(true);
    }

    private void goBack() {
        // When opened with openFrom set to "fans" the screen closes its activity; otherwise the
        // host, which must be a MessageDisplayActivity for the cast, switches back to
        // MsgCenterFragment.
        if (getArguments() == null || !TextUtils.equals(getArguments().getString("openFrom", ""), "fans")) {
            ((MessageDisplayActivity) getActivity()).switchFragment(getClass(), MsgCenterFragment.class, true);
        } else {
            if (getActivity() != null)
                getActivity().finish();
        }
    }

    @Override
    public boolean handleBackPress() {
        // The press is always consumed here, and leaving the screen is done by goBack.
        goBack();
        return true;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        isLoadingMore = true;
        // The counter moves forward before the request, so onFansLoaded sees the page being asked
        // for.
        page += 1;
        loadFans(false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        isRefreshing = true;
        // Refresh always starts again from page 1; onFansLoaded then clears the list because
        // isRefreshing is set.
        page = 1;
        loadFans(false);
    }

    @Override
    public void onItemClick(View view, int position, Object itemData, Object clickData) {
        // The adapter passes itself as itemData after a successful follow; that removes the cache
        // entry keyed "message_fans_" plus the locale language.
        if (itemData instanceof FansMessageAdapter) {
            com.lzy.okgo.db.CacheManager.getInstance().remove("message_fans_" + DateUtils.getLocaleLanguage(getActivity()));
        }
    }
}

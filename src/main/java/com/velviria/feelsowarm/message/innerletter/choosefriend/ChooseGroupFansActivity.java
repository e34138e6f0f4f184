/*
 * Lets the user pick several fans as recipients of a group message and sends them on to
 * SendGroupMsgActivity. Fans load page by page into a list shared with ChooseGroupFansAdapter,
 * with pull-to-refresh and load-more flags. selectedFans tracks the chosen items, and each item's
 * select flag drives its checkbox. The search box opens SearchFansActivity; a fan picked there
 * arrives as a SelectedFanHolder event and is placed at the top already selected, and a
 * ChooseFriendMarker event closes the screen. The views are looked up in initData, which must run
 * before initViews uses them.
 */
package com.velviria.feelsowarm.message.innerletter.choosefriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fans.FansListModel;
import com.velviria.feelsowarm.message.fragment.SendGroupMsgActivity;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ChooseGroupFansActivity extends BaseWarmFeelingActivity implements OnLoadMoreListener, OnRefreshListener {
    private static final String TAG = "ChooseGroupFansActivity";

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Set by onRefresh and cleared once the reply has closed the refresh header.
     */
    private boolean refreshing;
    /**
     * Set by onLoadMore and cleared once the reply has closed the footer or rolled page back.
     */
    private boolean loadingMore;
    private ChooseGroupFansAdapter adapter;
    private EditText searchEdit;
    private FrameLayout nextLayout;
    private TextView nextButton;
    private TextView selectAllButton;
    /**
     * State of the select-all toggle; only selectAll changes it.
     */
    private boolean allSelected;

    /**
     * 1-based page to request next; it is counted locally and never taken from the server's page
     * number.
     */
    private int page = 1;
    private int totalPage = page;
    private List<FansListModel.FansModel> fans = new ArrayList<>();
    /**
     * Chosen fans in pick order, added and removed together with their select flag; this list is
     * what is passed to the group message screen.
     */
    private List<FansListModel.FansModel> selectedFans = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChooseGroupFansActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_choose_group_fan_list;
    }

    @Override
    protected void initViews() {
        // refreshLayout is assigned in initData, so this only works after initData has looked up
        // the views.
        StatusBarUtil.setStatusBarTransparent(getActivity(), true);
        StatusBarUtil.setStatusBarPadding(getActivity(), findViewById(R.id.root_view));

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        bindSearch();
        loadFans();
        initRecycler();
    }

    private void bindSearch() {
        // Tapping the box opens a separate search screen instead of filtering here; the fan picked
        // there comes back through onSelectResultEvent.
        searchEdit.setOnClickListener(this::onSearchClick);
    }

    private void onSearchClick(View view) {
        SearchFansActivity.start(this);
    }

    /**
     * 加载数据
     */
    private void loadFans() {
        if (page == 1 && !refreshing) {
            loadStateView.showLoading(recyclerView);
        }
        // The request is tagged with TAG, and its result is handed to onFansLoaded.
        MessageApi.getFansList(getActivity(), TAG, page, fansListModel -> onFansLoaded(fansListModel));
    }

    private void onFansLoaded(FansListModel fansListModel) {
        // On failure the first page shows a retry view. A failed load-more moves page back by one,
        // and only while page is above 1, so if page 4 fails, page becomes 3.
        if (fansListModel == null || fansListModel.getList() == null) {
            if (page == 1) {
                loadStateView.showFail(recyclerView, view -> onRetryClick(view));
            }
            if (loadingMore && page > 1) {
                page -= 1;
            }
        } else {
            if (fansListModel.getList().size() == 0) {
                if (page == 1) {
                    loadStateView.showEmpty(recyclerView);
                }
            } else {
                loadStateView.showContent(recyclerView);
                // A pull-to-refresh whose first page has the same count as the list counts as
                // unchanged and ends here without touching the list.
                if (refreshing) {
                    if (fansListModel.getList().size() == fans.size()) {
                        refreshing = false;
                        refreshLayout.finishRefresh();
                        return;
                    }
                }
                if (page == 1) {
                    fans.clear();
                }

                // Before appending, the page is checked by wf_id against the fans already shown,
                // including any fan pinned from search.
                List<FansListModel.FansModel> currentFans = fansListModel.getList();
                removeDuplicates(currentFans);
                fans.addAll(currentFans);
                adapter.notifyDataSetChanged();

                // current is only read for this check, and page keeps its local count; current 2
                // with total_page 2 disables load-more.
                int current = fansListModel.getMeta().getPage().getCurrent();
                totalPage = fansListModel.getMeta().getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(current < totalPage);
            }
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

    private void onRetryClick(View view) {
        loadFans();
    }

    /**
     * Edits currentFans in place, and returns without change if either list is null.
     */
    private void removeDuplicates(List<FansListModel.FansModel> currentFans) {
        if (currentFans == null || fans == null) {
            return;
        }
        int removePos = -1;
        for (int j = 0; j < currentFans.size(); j++) {
            for (FansListModel.FansModel innerFan : fans) {
                if (TextUtils.equals(innerFan.getWf_id(), currentFans.get(j).getWf_id())) {
                    removePos = j;
                }
            }
        }
        if (removePos != -1) {
            currentFans.remove(removePos);
        }
    }

    /**
     * 设置列表列表
     */
    private void initRecycler() {
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(virtualLayoutManager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new ChooseGroupFansAdapter(getActivity(), fans);
        delegateAdapter.addAdapter(adapter);
        adapter.setItemClickCallback(this::onItemClick);
    }

    private void onItemClick(ChooseGroupFansAdapter.GroupFanViewHolder holder) {
        // Only one sub-adapter is attached, so the layout position indexes fans directly.
        int position = holder.getLayoutPosition();
        FansListModel.FansModel listBean = fans.get(position);

        String wfId = listBean.getWf_id();
        // The user's own entry cannot be selected; a toast explains why and nothing else changes.
        if (isSelf(wfId)) {
            ToastUtils.getInstance().show(this, R.string.no_send_msg_to_self);
            return;
        }

        // The model flag drives the checkbox on the next bind, and selectedFans follows it without
        // adding the same item twice.
        listBean.setSelect(!listBean.isSelect());
        if (listBean.isSelect()) {
            if (!selectedFans.contains(listBean)) {
                selectedFans.add(listBean);
            }
        } else {
            selectedFans.remove(listBean);
        }
        adapter.notifyItemChanged(position);

        // The next bar shows only while something is selected, and its label carries the count, so
        // three picks give 下一步 （3）.
        nextLayout.setVisibility(selectedFans.isEmpty() ? View.GONE : View.VISIBLE);
        nextButton.setText("下一步 （" + selectedFans.size() + "）");
    }

    private boolean isSelf(String wfId) {
        // Compares the logged-in user's wf_id, as a string, with the item's; missing user info, or
        // any exception while comparing, counts as not self.
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(this);
        if (userInfo == null) {
            return false;
        }
        try {
            if (TextUtils.equals(String.valueOf(userInfo.getWf_id()), wfId)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in unregisterAndFinish, or in onDestroy when the screen
        // is closed another way.
        EventBusUtils.register(this);

        findViewById(R.id.message_choose_friend_back).setOnClickListener(this::onBackClick);
        recyclerView = findViewById(R.id.base_list_rv);
        loadStateView = findViewById(R.id.base_list_wait);
        refreshLayout = findViewById(R.id.base_list_refresh);
        searchEdit = findViewById(R.id.message_choose_friend_search);
        nextLayout = findViewById(R.id.message_choose_friend_next);
        nextButton = findViewById(R.id.message_choose_friend_next_tv);
        selectAllButton = findViewById(R.id.select_all_tv);

        nextButton.setOnClickListener(this::onNextClick);
        selectAllButton.setOnClickListener(this::onSelectAllClick);
    }

    private void onBackClick(View view) {
        unregisterAndFinish();
    }

    private void onNextClick(View view) {
        goSendGroupMsg();
    }

    private void onSelectAllClick(View view) {
        selectAll(!allSelected);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key-down unregisters and finishes, the same as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            unregisterAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void unregisterAndFinish() {
        EventBusUtils.unregister(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    private void goSendGroupMsg() {
        Bundle bundle = new Bundle();
        // The selection is wrapped in a new FansListModel and put in the intent as a Serializable
        // extra under SEND_USER_LIST.
        FansListModel fansListModel = new FansListModel();
        fansListModel.setList(selectedFans);
        bundle.putSerializable("SEND_USER_LIST", fansListModel);
        Intent newIntent = new Intent(this, SendGroupMsgActivity.class);
        newIntent.putExtras(bundle);
        startActivity(newIntent);
    }

    private void selectAll(boolean selectAll) {
        selectedFans.clear();

        // Only the first 200 fans are flagged or unflagged; with 350 loaded, select-all picks
        // indexes 0 to 199 and the label reads 下一步 （200）.
        for (int i = 0; i < fans.size(); i++) {
            if (i >= 200) {
                break;
            }
            fans.get(i).setSelect(selectAll);
        }
        if (selectAll) {
            selectedFans.addAll(fans.subList(0, Math.min(fans.size(), 200)));
        }
        adapter.notifyDataSetChanged();

        // The button reads 取消 while all are selected and 全选 otherwise.
        allSelected = selectAll;
        selectAllButton.setText(allSelected ? "取消" : "全选");
        nextLayout.setVisibility(selectedFans.isEmpty() ? View.GONE : View.VISIBLE);
        nextButton.setText("下一步 （" + selectedFans.size() + "）");
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Set before the request so onFansLoaded treats the reply as a load-more of the new page.
        loadingMore = true;
        page += 1;
        loadFans();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Page 1 with refreshing set makes onFansLoaded replace the list without the full-screen
        // loading state.
        refreshing = true;
        page = 1;
        loadFans();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Subscribe
    public void onSelectResultEvent(SelectedFanHolder holder) {
        // An event from the search screen carrying one picked fan; an event with a null fan is
        // ignored.
        FansListModel.FansModel fansModel = holder.getFansModel();
        if (fansModel == null) {
            return;
        }
        fansModel.setSelect(true);
        // Any entry with the same wf_id is removed, and is also dropped from selectedFans if it
        // was selected, so the picked fan then sits once at the top of both lists. For example, a
        // picked fan at index 7 moves to index 0, and the count grows by one only if it was not
        // already selected.
        int foundPosition = -1;
        for (int i = 0; i < fans.size(); i++) {
            if (TextUtils.equals(fans.get(i).getWf_id(), fansModel.getWf_id())) {
                foundPosition = i;
                break;
            }
        }

        if (foundPosition != -1) {
            if (fans.get(foundPosition).isSelect()) {
                selectedFans.remove(fans.get(foundPosition));
            }
            fans.remove(foundPosition);
        }
        selectedFans.add(0, fansModel);
        fans.add(0, fansModel);
        adapter.notifyDataSetChanged();
        nextLayout.setVisibility(selectedFans.isEmpty() ? View.GONE : View.VISIBLE);
        nextButton.setText("下一步 （" + selectedFans.size() + "）");
    }

    @Subscribe
    public void onSendGroupEvent(ChooseFriendMarker chooseFriendMarker) {
        unregisterAndFinish();
    }
}

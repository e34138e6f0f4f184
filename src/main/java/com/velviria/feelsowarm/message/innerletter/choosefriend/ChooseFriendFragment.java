/*
 * Lets the user pick a friend to message: it pages through the friend list with pull-to-refresh
 * and load-more, swaps in search results while the search box holds text, and opens the chat room
 * for a tapped row. friends is the one list shared with ChooseFriendAdapter, so every load or
 * search edits it and then notifies the adapter. page, totalPages and the isRefreshing and
 * isLoadingMore flags tie the refresh layout's gestures to onFriendListLoaded, which clears the
 * flags and finishes the matching animation. Back navigation, by button or key, returns to the
 * message center.
 */
package com.velviria.feelsowarm.message.innerletter.choosefriend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.bean.InnerLetterModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.velviria.feelsowarm.message.innerletter.chatroom.ChatRoomFragment;
import com.velviria.feelsowarm.message.model.FriendListModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

/**
 * 选择聊天对象fragment
 **/
public class ChooseFriendFragment extends BaseWarmFeelingFragment implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    private EditText searchInput;

    /**
     * Set by onLoadMore and onRefresh and cleared in onFriendListLoaded; they decide whether a
     * response replaces, appends or is rolled back, and which animation to finish.
     */
    private boolean isLoadingMore;
    private boolean isRefreshing;
    /**
     * 1-based page of the friend list; onLoadMore raises it before loading and a failed load-more
     * lowers it again.
     */
    private int page = 1;
    /**
     * Starts equal to page, that is 1, until a response supplies the real total from its meta.
     */
    private int totalPages = page;
    private static final String TAG = "ChooseFriendFragment";
    private ChooseFriendAdapter adapter;
    /**
     * Shared by reference with the adapter; all data changes go through this list.
     */
    private List<FriendListModel.ListBean> friends = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.message_choose_friend_list;
    }

    @Override
    protected void initViews(View view) {
        findViewById(R.id.message_choose_friend_back).setOnClickListener(v -> onBackClick(v));
        this.recyclerView = findViewById(R.id.base_list_rv);
        this.loadStateView = findViewById(R.id.base_list_wait);
        this.refreshLayout = findViewById(R.id.base_list_refresh);
        this.searchInput = findViewById(R.id.message_choose_friend_search);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarLightMode(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), getView());
        // Load-more stays off until a response shows more pages remain.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));
        setupSearchWatcher();
        loadFriendList();
        setupAdapter();

    }

    private void setupSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // Clearing the box goes back to paging from page 1 instead of searching.
                if (TextUtils.isEmpty(key)) {
                    page = 1;
                    loadFriendList();
                    return;
                }
                // Search results are one list, so the friend list's load-more is off meanwhile.
                refreshLayout.setEnableLoadMore(false);
                MessageApi.searchFriends(getActivity(), TAG, key, new com.velviria.feelsowarm.base.http.JsonStreamCallback<FriendListModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<FriendListModel> response) {
                        // Responses that arrive after the activity is gone are ignored.
                        if (DensityUtils.isActivityDestroyed(getActivity())) return;
                        // A response for a key that is no longer in the box is dropped.
                        if (!TextUtils.equals(key, searchInput.getText())) return;
                        List<FriendListModel.ListBean> list = response.body().getList();
                        // An empty result shows the empty view and leaves friends as it is, a
                        // non-empty one replaces friends entirely, and a null list changes
                        // nothing.
                        if (list != null && list.size() == 0) {
                            loadStateView.showEmpty(recyclerView);
                        } else if (list != null) {
                            loadStateView.showContent(recyclerView);
                            friends.clear();
                            friends.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadFriendList() {
        // The full-screen loading view appears only for a first page that isn't a pull-to-refresh,
        // since a refresh already shows its header.
        if (page == 1 && !isRefreshing) {
            loadStateView.showLoading(recyclerView);
        }
        MessageApi.getFriendList(getActivity(), TAG, page, model -> onFriendListLoaded(model));
    }

    private void onFriendListLoaded(FriendListModel model) {
        // A missing response or list: on page 1 the fail view offers a retry that reloads the same
        // page, and during load-more the page raised by onLoadMore is stepped back so the next
        // attempt asks for it again.
        if (model == null || model.getList() == null) {
            if (page == 1) {
                loadStateView.showFail(recyclerView, v -> onRetryClick(v));
            } else if (isLoadingMore) {
                page -= 1;
            }
        } else {
            // An empty page only changes the view when it is page 1.
            if (model.getList().size() == 0) {
                if (page == 1) {
                    loadStateView.showEmpty(recyclerView);
                }
            } else {
                loadStateView.showContent(recyclerView);
                // During a refresh, a first page with as many items as are already shown counts as
                // unchanged: nothing is replaced and the refresh ends here. With 20 friends shown
                // and 20 returned, the list stays untouched.
                if (isRefreshing && model.getList().size() == friends.size()) {
                    isRefreshing = false;
                    refreshLayout.finishRefresh();
                    return;
                }
                // Page 1 replaces the list and later pages append to it.
                if (page == 1) {
                    friends.clear();
                }
                friends.addAll(model.getList());
                adapter.notifyDataSetChanged();
                // The server's current and total page drive load-more: current 2 of total 3 keeps
                // it enabled, current 3 of 3 turns it off.
                page = model.getMeta().getPage().getCurrent();
                totalPages = model.getMeta().getPage().getTotal_page();
                refreshLayout.setEnableLoadMore(page < totalPages);
            }
        }
        // Reached on every path except the unchanged-refresh return, so the flags are cleared
        // after success, an empty page or failure alike.
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadingMore) {
            isLoadingMore = false;
            refreshLayout.finishLoadMore();
        }
    }

    private void onRetryClick(View view) {
        loadFriendList();
    }

    /**
     * ChooseFriendAdapter sits as the only delegate inside a DelegateAdapter driven by a
     * VirtualLayoutManager, and shares the friends list.
     */
    private void setupAdapter() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new ChooseFriendAdapter(getActivity(), friends);
        delegateAdapter.addAdapter(adapter);
        adapter.setItemClickCallback(new BaseCallBack<ChooseFriendAdapter.FriendViewHolder>() {
            @Override
            public void call(ChooseFriendAdapter.FriendViewHolder holder) {
                onItemClicked(holder);
            }

            public void onItemClicked(ChooseFriendAdapter.FriendViewHolder holder) {
                // The holder's layout position indexes friends directly, which holds because this
                // adapter is the only delegate, so layout positions match list indexes.
                int pos = holder.getLayoutPosition();
                FriendListModel.ListBean friend = friends.get(pos);
                openChatRoom(friend);
            }
        });
    }

    protected void openChatRoom(FriendListModel.ListBean friend) {
        // Only the name, avatar and wf_id go to the chat room, as a Serializable InnerLetterModel
        // under the key "data".
        Bundle bundle = new Bundle();
        InnerLetterModel letterModel = new InnerLetterModel();
        letterModel.setUserName(friend.getUser_name());
        letterModel.setAvatar(friend.getAvatar());
        letterModel.setWfId(friend.getWf_id());
        bundle.putSerializable("data", letterModel);
        switchToChatRoom(bundle);
    }

    protected void switchToChatRoom(Bundle bundle) {
        ((BaseWarmFeelingActivity) getActivity()).switchFragment(ChooseFriendFragment.class, ChatRoomFragment.class, false, bundle);
        // After the switch this fragment is looked up by its class's simple name and removed at
        // once; commitNowAllowingStateLoss runs the removal synchronously and does not throw if
        // state was already saved.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(ChooseFriendFragment.class.getSimpleName());
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    private void onBackClick(View view) {
        backToMsgCenter();
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Back is acted on at key down only; every other key or action goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backToMsgCenter();
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    public void backToMsgCenter() {
        ((BaseWarmFeelingActivity)getActivity()).switchFragment(ChooseFriendFragment.class, MsgCenterFragment.class, true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is raised before the request; onFriendListLoaded steps it back if the load
        // fails.
        isLoadingMore = true;
        page++;
        loadFriendList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh restarts at page 1; isRefreshing keeps the loading view hidden and lets
        // onFriendListLoaded finish the header.
        isRefreshing = true;
        page = 1;
        loadFriendList();
    }
}

/*
 * Lets the user pick one friend for an inner letter from a paged friend list, with a search box
 * that swaps in server search results. loadFriends fetches the page held in page and writes it
 * into the friends list, which the adapter built in initRecycler draws. Pull-to-refresh resets
 * page to 1 and load-more advances it, while the refreshing and loadingMore flags tell the
 * response handler which spinner to close. Tapping a friend who is not yet added asks the XingZuo
 * service to bind them, then opens the inner-letter screen and switches the host back to the
 * message center fragment.
 */
package com.velviria.feelsowarm.message.innerletter.choosefriend;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.network.ToastErrorObserver;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.api.FriendListApi;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.model.FriendListModel;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.xingzuo.XingZuoService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

/**
 * 选好友界面
 */
public class ChooseFriendXzFragment extends BaseWarmFeelingFragment implements OnLoadMoreListener, OnRefreshListener {
    private static final String TAG = "ChooseFriendXzFragment";

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;

    /**
     * True from onRefresh until the response handler closes the refresh header; while it is set, a
     * first-page load does not show the full-screen loading state.
     */
    private boolean refreshing;
    /**
     * True from onLoadMore until the reply is handled, so finishLoadMore and the rollback of a
     * failed page only happen for a load-more.
     */
    private boolean loadingMore;
    /**
     * Created in initRecycler over this same friends list, so a change to friends only shows after
     * a notify call.
     */
    private ChooseFriendAdapter adapter;
    private EditText searchEdit;

    /**
     * 1-based page to request next; after a good response it takes the server's current page
     * number.
     */
    private int page = 1;
    /**
     * Last page number reported by the server; load-more stays enabled only while page is below
     * it, so current 2 with total_page 5 keeps it on.
     */
    private int totalPage = page;
    /**
     * The list shared with the adapter; both friend pages and search results are written into this
     * one instance.
     */
    private List<FriendListModel.ListBean> friends = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.message_choose_friend_list;
    }

    @Override
    protected void initViews(View view) {
        // The on-screen back button and the hardware back key both return to the message center
        // fragment.
        findView(R.id.message_choose_friend_back).setOnClickListener(v -> onBackClick(v));
        loadStateView = findViewById(R.id.base_list_wait);
        recyclerView = findViewById(R.id.base_list_rv);
        refreshLayout = findViewById(R.id.base_list_refresh);
        searchEdit = findViewById(R.id.message_choose_friend_search);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarTransparent(getActivity(), true);
        StatusBarUtil.setStatusBarPadding(getActivity(), getView());

        // Load-more starts disabled, and loadFriends enables it while more pages remain.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        addSearchWatcher();
        loadFriends();
        initRecycler();
    }

    private void addSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit; clearing the box reloads the paged list from page 1,
                // and loadFriends replaces the list with that first page.
                String searchStr = s.toString();
                if (TextUtils.isEmpty(searchStr)) {
                    page = 1;
                    loadFriends();
                } else {
                    // Search results are one list, so the friend list's load-more is off meanwhile.
                    refreshLayout.setEnableLoadMore(false);
                    FriendListApi.INSTANCE.searchFriends(searchStr).subscribe(new ToastErrorObserver<FriendListModel>() {
                        @Override
                        public void onData(@Nullable FriendListModel data) {
                            // A reply that arrives after the host activity is gone is ignored
                            // before any view is touched.
                            if (DensityUtils.isActivityInvalid(getActivity())) {
                                return;
                            }
                            // A response for a key that is no longer in the box is dropped.
                            if (!TextUtils.equals(searchStr, searchEdit.getText())) {
                                return;
                            }

                            // A missing body or an empty list shows the empty state; a body with a
                            // null list leaves the current view as it is.
                            if (data == null) {
                                loadStateView.showEmpty(recyclerView);
                            } else {
                                List<FriendListModel.ListBean> newList = data.getList();
                                if (newList != null && newList.size() == 0) {
                                    loadStateView.showEmpty(recyclerView);
                                } else if (newList != null) {
                                    loadStateView.showContent(recyclerView);
                                    // Search results replace the whole list rather than being
                                    // appended to it.
                                    friends.clear();
                                    friends.addAll(newList);
                                    adapter.notifyDataSetChanged();
                                }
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

    private void onBackClick(View view) {
        switchToMsgCenter();
    }

    /**
     * 加载数据
     */
    private void loadFriends() {
        // The full-screen loading state shows only for a fresh first page; a pull-to-refresh keeps
        // its own header spinner instead.
        if (page == 1 && !refreshing) {
            loadStateView.showLoading(recyclerView);
        }
        FriendListApi.INSTANCE.getFriendList(page).subscribe(new ToastErrorObserver<FriendListModel>() {
            @Override
            public void onData(@Nullable FriendListModel data) {
                if (DensityUtils.isActivityInvalid(getActivity())) {
                    return;
                }
                // On a missing body or list, the first page shows a retry view that calls
                // loadFriends again with page still at 1. A failed load-more moves page back by
                // one, so if page 3 fails, page returns to 2 and the next onLoadMore asks for 3
                // again.
                if (data == null || data.getList() == null) {
                    if (page == 1) {
                        loadStateView.showFail(recyclerView, v -> onRetryClick(v));
                    } else if (loadingMore) {
                        page -= 1;
                    }
                } else {
                    // An empty later page changes nothing on screen; only an empty first page
                    // shows the empty state.
                    if (data.getList().size() == 0) {
                        if (page == 1) {
                            loadStateView.showEmpty(recyclerView);
                        }
                    } else {
                        loadStateView.showContent(recyclerView);
                        if (refreshing) {
                            // During pull-to-refresh, a first page with the same count as the
                            // current list counts as unchanged: the refresh ends here and the
                            // list, page and load-more state stay as they were.
                            if (data.getList().size() == friends.size()) {
                                refreshing = false;
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // Page 1 replaces the list; later pages are appended to it.
                        if (page == 1) {
                            friends.clear();
                        }
                        friends.addAll(data.getList());
                        adapter.notifyDataSetChanged();

                        // Both values come from the response meta, so page follows the server's
                        // numbering; current 5 with total_page 5 turns load-more off.
                        page = data.getMeta().getPage().getCurrent();
                        totalPage = data.getMeta().getPage().getTotal_page();
                        refreshLayout.setEnableLoadMore(page < totalPage);
                    }
                }

                // Every path except the early return above reaches here, so the header or footer
                // spinner is closed after success, an empty page and failure alike.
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
                loadFriends();
            }
        });
    }

    /**
     * 设置列表列表
     */
    private void initRecycler() {
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(virtualLayoutManager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager);
        recyclerView.setAdapter(delegateAdapter);
        // The adapter is handed the same friends instance, so the field and the adapter must keep
        // sharing it; assigning a new list to friends would leave the screen showing the old one.
        adapter = new ChooseFriendAdapter(getActivity(), friends);
        delegateAdapter.addAdapter(adapter);
        adapter.setItemClickCallback(new BaseCallBack<ChooseFriendAdapter.FriendViewHolder>() {
            @Override
            public void call(ChooseFriendAdapter.FriendViewHolder holder) {
                onItemClick(holder);
            }

            public void onItemClick(ChooseFriendAdapter.FriendViewHolder holder) {
                // The delegate adapter holds only this one sub-adapter, so the layout position is
                // also the index into friends.
                int position = holder.getLayoutPosition();
                FriendListModel.ListBean listBean = friends.get(position);
                String haveWeather = listBean.getHave_weather();

                // An empty have_weather or "no" means the friend is not bound yet, so an invite is
                // sent; any other value only shows the already-added toast.
                if (TextUtils.isEmpty(haveWeather)
                        || TextUtils.equals("no", haveWeather)) {
                    inviteFriend(listBean);
                } else {
                    showToast("已添加");
                }
            }
        });
    }

    protected void inviteFriend(FriendListModel.ListBean listBean) {
        FragmentActivity activity = getActivity();

        // user_id is preferred; when it is empty, the record's id is sent instead.
        String userId = listBean.getUser_id();
        if (TextUtils.isEmpty(userId)) {
            userId = listBean.getId();
        }
        // The "xz_yq" string is passed to the XingZuo service as is, together with wf_id and the
        // chosen user id.
        ServiceRouter.getService(XingZuoService.class).bindFriends(listBean.getWf_id(), userId, "xz_yq", activity, new BaseCallBack<Boolean>() {
            @Override
            public void call(Boolean result) {
                onInviteResult(result);
            }

            // 邀请好友回调
            public void onInviteResult(Boolean result) {
                // This runs whenever bindFriends calls back, whatever the Boolean. The
                // MsgCenterService looked up by its simple class name opens the inner-letter
                // screen with the friend's name, wf_id as a string and the avatar, and then this
                // fragment is swapped out.
                MsgCenterService service = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
                String wfId = String.valueOf(listBean.getWf_id());
                service.goInnerLetterActivity(getActivity(), listBean.getUser_name(), wfId, listBean.getAvatar());

                switchToMsgCenter();
            }
        });
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Only the back key-down is consumed; its key-up and all other keys go to the base
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            switchToMsgCenter();
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    /**
     * The host activity must be a BaseWarmFeelingActivity, since it is cast without a check; this
     * fragment is then replaced by MsgCenterFragment.
     */
    public void switchToMsgCenter() {
        ((BaseWarmFeelingActivity) getActivity()).switchFragment(ChooseFriendXzFragment.class, MsgCenterFragment.class, true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The flag and page are set before the request so the handler treats the reply as a
        // load-more of the new page.
        loadingMore = true;
        page += 1;
        loadFriends();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Page 1 with refreshing set makes the handler replace the list without the full-screen
        // loading state.
        refreshing = true;
        page = 1;
        loadFriends();
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}

/*
 * Shows a fan search screen where each non-empty edit of the search field requests matching fans
 * from MessageApi, and a successful response replaces the list that ChooseGroupFansAdapter shows
 * inside a DelegateAdapter. Tapping a row that is not the signed-in user toggles its selection.
 * When the row becomes selected, it is wrapped in a SelectedFanHolder, posted on the event bus,
 * and the screen closes with the keyboard hidden. The fields page and keyword are shared by the
 * text watcher, the refresh callbacks and the network callback. keyword always holds the newest
 * query, so older responses can be recognised and dropped.
 */
package com.velviria.feelsowarm.message.innerletter.choosefriend;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fans.FansListModel;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

/**
 * 搜索选择粉丝
 */
public class SearchFansActivity extends BaseWarmFeelingActivity implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ChooseGroupFansAdapter adapter;
    private PlatLoadStateView stateView;
    private EditText searchEdit;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * sees new results after notifyDataSetChanged without being given a new list.
     */
    private List<FansListModel.FansModel> fansList = new ArrayList<>();
    /**
     * Page number sent with each search; onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Query of the most recent loadFans call, compared in the response callback to drop responses
     * for earlier queries; it is null until the first search.
     */
    private String keyword;

    /**
     * Launches the screen with no extras; the chosen fan comes back through the event bus, not
     * through an activity result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchFansActivity.class);
        context.startActivity(intent);
    }

    /**
     * Left empty; all view binding and setup happens in initData.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_search_fans;
    }

    /**
     * Binds the views, wires the refresh layout and the adapter, installs the search watcher and
     * then opens the keyboard so typing can start at once.
     */
    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.search_result_rv);
        stateView = findViewById(R.id.search_state_view);
        refreshLayout = findViewById(R.id.base_list_refresh);
        searchEdit = findViewById(R.id.message_choose_friend_search);

        // Load-more starts disabled and nothing in this class enables it, so onLoadMore is
        // registered but only pull-to-refresh reaches onRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The fans adapter is the only sub-adapter added here, so a row's layout position equals
        // its index in fansList.
        final DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);

        adapter = new ChooseGroupFansAdapter(getActivity(), fansList);
        delegateAdapter.addAdapter(adapter);
        adapter.setItemClickCallback(new BaseCallBack<ChooseGroupFansAdapter.GroupFanViewHolder>() {
            @Override
            public void call(ChooseGroupFansAdapter.GroupFanViewHolder viewHolder) {
                // The layout position is used directly as an index into fansList, which holds only
                // because the same list backs the single sub-adapter.
                int layoutPosition = viewHolder.getLayoutPosition();
                FansListModel.FansModel fansModel = fansList.get(layoutPosition);
                if (isCurrentUser(fansModel.getWf_id())) {
                    // 不允许给自己发消息
                    ToastUtils.getInstance().show(SearchFansActivity.this, R.string.no_send_msg_to_self);
                    return;
                }
                // Only the change to selected sends the result and closes the screen; tapping a
                // row that is already selected just deselects it.
                fansModel.setSelect(!fansModel.isSelect());
                if (fansModel.isSelect()) {
                    SelectedFanHolder holder = new SelectedFanHolder();
                    holder.setFansModel(fansModel);
                    // Posting the holder is the only way this screen hands its choice back to
                    // whoever subscribes.
                    EventBusUtils.post(holder);

                    // The keyboard is hidden before finish so the closing screen does not leave it
                    // open.
                    if (searchEdit != null) {
                        SoftInputUtils.hideSoftInputIfActive(searchEdit);
                    }

                    finish();
                }
            }
        });

        addSearchWatcher();

        // 显示软键盘
        SoftInputUtils.showSoftInput(searchEdit);
    }

    /**
     * Compares the signed-in user's wf_id, turned into a string with String.valueOf, with fId as
     * text. For example, id 42 and fId "42" give true. It returns false when no user info is
     * available or when the comparison throws.
     */
    private boolean isCurrentUser(String fId) {
        UserService userService = ServiceRouter.getService(UserService.class);
        UserInfo userInfo = userService.getUserInfo(this);
        if (userInfo == null) {
            return false;
        }
        try {
            if (TextUtils.equals(String.valueOf(userInfo.getWf_id()), fId)) {
                return true;
            }

            return false;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Every change to the search text starts a request right away, with no delay between
     * keystrokes.
     */
    private void addSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // An empty field sends no request, so clearing the text leaves the last results on
                // screen.
                if (TextUtils.isEmpty(key)) {
                    return;
                }

                // Each edit issues a refresh-style search for the whole current text, and this
                // call also updates keyword.
                loadFans(true, key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Moves to the next page and repeats the last query.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        loadFans(false, keyword);
    }

    /**
     * Returns to the first page and reruns the last query, which is null if nothing has been typed
     * yet.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadFans(true, keyword);
    }

    /**
     * Stores key as the current keyword before sending, then requests the fans on page number page
     * that match key. isRefresh decides whether an empty result shows the empty state and which
     * refresh-layout indicator onFinish stops.
     */
    private void loadFans(final boolean isRefresh, final String key) {
        keyword = key;
        MessageApi.searchFans(getActivity(), "SearchFansActivity", key, page,
                new com.velviria.feelsowarm.base.http.JsonStreamCallback<FansListModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<FansListModel> response) {

                        // Responses that arrive after the activity is destroyed are ignored, since
                        // its views are no longer in use.
                        if (DensityUtils.isActivityDestroyed(SearchFansActivity.this.getActivity())) {
                            return;
                        }

                        // A response for a key that is no longer the current one is dropped.
                        if (!TextUtils.equals(key, keyword)) {
                            return;
                        }

                        // An empty list on a refresh shows the empty state. Any other non-null
                        // list, even an empty one on load-more, replaces fansList and shows
                        // content. A null list changes nothing on screen.
                        List<FansListModel.FansModel> fansModelList = response.body().getList();
                        if (fansModelList != null && fansModelList.size() == 0 && isRefresh) {
                            stateView.showEmpty(recyclerView);
                        } else if (fansModelList != null) {
                            stateView.showContent(recyclerView);
                            fansList.clear();
                            fansList.addAll(fansModelList);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Stops the refresh or load-more indicator that matches isRefresh; this also
                    // runs for requests whose onSuccess returned early for a stale key.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed through hideKeyboardAndFinish, which hides the keyboard
        // before finishing. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            hideKeyboardAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    /**
     * Closes the screen the same way Back does, hiding the keyboard first; the null check covers a
     * call made before initData has bound the field.
     */
    public void hideKeyboardAndFinish() {
        if (searchEdit != null) {
            SoftInputUtils.hideSoftInputIfActive(searchEdit);
        }
        finish();
    }
}

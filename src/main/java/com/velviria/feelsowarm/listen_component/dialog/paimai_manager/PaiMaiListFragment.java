package com.velviria.feelsowarm.listen_component.dialog.paimai_manager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.alert.ErrorToastCallback;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.adapter.RowWheatAdapter;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

public class PaiMaiListFragment extends BaseVpLazyFragment implements  View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private PlatLoadStateView loadStateView;
    private RecyclerView recyclerView;
    private RowWheatAdapter adapter;

    private FriendsRoleEnum role;
    /**
     * Next page to request. fillListParams reads it when the request is built, fetchMicList resets
     * it to 1 on a fresh load, and it is incremented after each non-empty response.
     */
    private int page = 1;
    private TextView requestButton;
    private String lobbyId, fromType;

    /**
     * Whether the current user is on mic; for non-managers it hides the request button and routes
     * its click to the parent.
     */
    private boolean isUpMic;
    /**
     * Whether the last list response marked the user as queued; it chooses between the apply and
     * remove endpoints in onApplyMicClick.
     */
    private boolean isInList;
    private boolean isLive;
    private boolean isManager; // 是否管理员
    private AbsManagePaiMaiDialog parentDialog;
    private View.OnClickListener retryListener = v -> onRetryClick(v);
    private ConstraintLayout filterLayout;
    private ImageView filterIcon;       // 是否筛选陪伴师

    /**
     * Optional check set through setCanInviCallback; when it returns true, clicking to remove a
     * queue entry does nothing.
     */
    private OnCheckCanInviUpMicCallBack canInviCallback;

    public interface OnCheckCanInviUpMicCallBack {
        // 检测是否不能邀请用户上麦
        boolean checkCanNotInviMic();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are read here so that role, fromType and isLive are set before onFindViews
        // builds the adapter. "lobby_id" holds the room id, sent as live_id for live rooms and as
        // lobby_id otherwise.
        this.role = (FriendsRoleEnum) args.getSerializable("role");
        this.isUpMic = args.getBoolean("isUpMic");
        this.lobbyId = args.getString("lobby_id");
        this.fromType = args.getString("fromType");
        this.isLive = "live".equals(fromType);
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_composite_dialog_manager_pai_mai_list, container, false);
    }

    @Override
    public void onFindViews(View rootView) {
        requestButton = rootView.findViewById(R.id.friends_dialog_row_wheat_req);
        loadStateView = rootView.findViewById(R.id.friends_dialog_row_wheat_state);
        refreshLayout = rootView.findViewById(R.id.friends_dialog_row_wheat_srf);
        recyclerView = rootView.findViewById(R.id.friends_dialog_row_wheat_list);
        filterIcon = rootView.findViewById(R.id.friends_dialog_iv_filter);
        filterLayout = rootView.findViewById(R.id.friends_dialog_cl_filter);
        filterIcon.setSelected(false);
        filterIcon.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        requestButton.setOnClickListener(this);

        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));

        // The refresh layout's own load-more is off; paging uses the adapter's load-more listener
        // registered in setRole.
        refreshLayout.setEnableLoadMore(false);

        setRole(role);

        // Starts on the loading view until the first response or error replaces it.
        loadStateView.showLoading(recyclerView);
    if (getParentFragment() instanceof AbsManagePaiMaiDialog) {
            this.parentDialog = (AbsManagePaiMaiDialog) getParentFragment();
        }
    }

    private void onRefresh(RefreshLayout layout) {
        loadMicList(true);
    }

    @Override
    public void onBindContent() {
        loadMicList(true);
    }

    /**
     * Builds a new RowWheatAdapter for the role and isLive, so calling it again drops the rows
     * shown and registers the listeners again. Managers (current compere, master, room manager)
     * lose the request button and see the filter only in "sendOrder" rooms. Others see the button,
     * and the filter is hidden.
     */
    public void setRole(FriendsRoleEnum role) {
        this.role = role;
        adapter = new RowWheatAdapter(role, isLive);
        adapter.setOnItemChildClickListener((a, view, position) -> onRemoveMicClick(a, view, position));
        adapter.setOnLoadMoreListener(() -> loadNextPage(), recyclerView);
        recyclerView.setAdapter(adapter);

        LogUtil.debug("[PaiMaiListFragment] fromType:" + fromType + " 是陪伴厅: " + "sendOrder".equals(fromType) + " 角色： " + role);
        //管理者在陪伴厅展示过滤陪伴师
        isManager = role == FriendsRoleEnum.CURRENT_COMPERE || role == FriendsRoleEnum.MASTER || role == FriendsRoleEnum.ROOM_MANAGER;
        if (isManager) {
            requestButton.setVisibility(View.GONE);
            if ("sendOrder".equals(fromType)) {
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        } else {
            updateRequestButton();
            filterLayout.setVisibility(View.GONE);
            requestButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 移除排麦
     */
    private void onRemoveMicClick(BaseQuickAdapter adapter, View view, int position) {
        RowWheatModel.ListModel model = this.adapter.getItem(position);
        // Entries with status 1 are left alone, and a true result from canInviCallback also stops
        // the removal.
        if (model == null || model.getStatus() == 1) {
            return;
        }

        if (canInviCallback != null) {
            if (canInviCallback.checkCanNotInviMic()) {
                return;
            }
        }

        // The row is removed and the tab count updated before the request is sent, and the
        // response body is not used. The parent gets action 2056 with the model and the clicked
        // view, and mic_user_id is posted with live_id or lobby_id depending on isLive.
        this.adapter.remove(position);
        updateRequestTitle(this.adapter.getItemCount());
        if (this.adapter.getItemCount() == 0) {
            loadStateView.showEmpty(recyclerView).setEmptyImage(R.drawable.base_load_empty_none).setEmptyText("暂无人排麦");
        }
        parentDialog.notifyItemAction(model, 2056, view);
        HttpClient.getInstance().post(getClass().getSimpleName(), isLive ? "/live/mic/remove" : "/live/lobby/mic/remove", map -> {
            if (isLive) {
                map.put("mic_user_id", model.getUserId());
                map.put("live_id", lobbyId);
            } else {
                map.put("lobby_id", lobbyId);
                map.put("mic_user_id", model.getUserId());
            }
        }, new GsonCallback<String>() {
            @Override
            public void handleData(String data) {

            }
        });
    }

    private void loadNextPage() {
        loadMicList(false);
    }


    /**
     * Lets the parent sync the on-mic state; it only relabels and selects the button, and leaves
     * visibility to updateRequestButton.
     */
    public void dispatchVisibilityToChildren(boolean isUpMic) {
        this.isUpMic = isUpMic;
        if (requestButton != null) {
            requestButton.setSelected(isUpMic);
            requestButton.setText(isUpMic ? "下麦" : "申请排麦");
        }
    }

    private void onApplyMicClick() {
        // Picks one of four endpoints: live rooms use /live/mic/apply or /live/mic/remove, and
        // lobbies use /live/lobby/mic/add or /live/lobby/mic/remove, depending on whether the user
        // is already queued.
        String api;
        if (isLive) {
            if (isInList) {
                api = "/live/mic/remove";
            } else {
                api = "/live/mic/apply";
            }
        } else {
            if (isInList) {
                api = "/live/lobby/mic/remove";
            } else {
                api = "/live/lobby/mic/add";
            }
        }
        HttpClient.getInstance().post(getClass().getSimpleName(), api, this::fillApplyParams, new GsonCallback<String>() {
            @Override
            public void handleData(String data) {
                // isInList still holds the state from before the request, so false means an
                // application went through (toast, callback 0) and true means a cancel (callback
                // -1). The list then reloads from page 1, which refreshes isInList.
                if (parentDialog.getCallBack() != null) {
                    if (!isInList) {
                        showToast("申请排麦成功");
                        parentDialog.getCallBack().call(0);
                    } else {
                        parentDialog.getCallBack().call(-1);
                    }

                }
                loadMicList(true);
            }
        });
    }

    private void fillApplyParams(Map map) {
        // Only the room id is sent, as live_id for live rooms and lobby_id otherwise.
        if (isLive) {
            map.put("live_id", lobbyId);
        } else {
            map.put("lobby_id", lobbyId);
        }
    }

    private void onRetryClick(View v) {
        loadMicList(true);
    }

    /**
     * 过滤陪伴师
     */
    private List<RowWheatModel.ListModel> filterAccompany(List<RowWheatModel.ListModel> listModels) {
        // Keeps models whose label reports isAccompany 1, and drops unlabelled ones. Returns a new
        // list, empty for null or empty input.
        List<RowWheatModel.ListModel> result = new ArrayList<>();
        if (listModels == null || listModels.size() == 0) {
            return result;
        }
        for (RowWheatModel.ListModel model : listModels) {
            if (model.getLabel() != null) {
                boolean is_accompany = model.getLabel().getIsAccompany() == 1;
                if (is_accompany) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * 加载麦序列表
     */
    public void loadMicList(boolean shouldStop) {
        // Always passes isInitLoad true, so any empty result reports 1 to the parent callback.
        // shouldStop true restarts from page 1, and false fetches the next page.
        fetchMicList(shouldStop, true);
    }

    /**
     * 加载麦序列表
     */
    public void fetchMicList(boolean shouldStop, boolean isInitLoad) {
        // page must be reset before the request, because fillListParams reads it while the request
        // is built.
        if (shouldStop) {
            page = 1;
        }
        String url = isLive ? "/live/mic/list/" : "/live/lobby/mic/list/";
        url += lobbyId;
        HttpClient.getInstance().get(getClass().getSimpleName(), url, this::fillListParams, false, new ErrorToastCallback<RowWheatModel>() {
            @Override
            public void handleData(RowWheatModel data) {
                loadStateView.showContent(recyclerView);

                List<RowWheatModel.ListModel> itemDatas = new ArrayList<>();
                itemDatas.clear();
                if (filterIcon.isSelected()) {
                    itemDatas.addAll(filterAccompany(data.getList()));
                } else {
                    itemDatas.addAll(data.getList());
                }
                // A later page that returns nothing, or filters to nothing, while rows are shown
                // only ends load-more; page is not advanced and the existing rows stay.
                if (itemDatas.size() == 0 && !shouldStop && adapter.getItemCount() > 0) {
                    adapter.loadMoreEnd(true);
                    return;
                }
                // An empty result otherwise resets the tab title to the plain label, clears
                // isInList and shows the empty view.
                if (itemDatas.size() == 0) {
                    updateRequestTitle(0);

                    if (isInitLoad && parentDialog.getCallBack() != null) {
                        parentDialog.getCallBack().call(1);
                    }

                    loadStateView.showEmpty(recyclerView).setEmptyImage(R.drawable.base_load_empty_none).setEmptyText("暂无人排麦");
                    isInList = false;
                    updateRequestButton();
                    if (shouldStop) {
                        refreshLayout.finishRefresh();
                    }
                } else {
                    // The server's in-list value "yes" sets the queued state. A fresh load
                    // replaces the rows, and a further page appends them.
                    isInList = "yes".equals(data.getInList());
                    updateRequestButton();

                    if (shouldStop) {
                        adapter.setNewData(itemDatas);
                        refreshLayout.finishRefresh();
                    } else {
                        adapter.addData(itemDatas);
                    }

                    // The response's count decides paging against the page size of 100: 100 keeps
                    // load-more open, while 37 ends it.
                    if (data.getCount() < 100) {
                        adapter.loadMoreEnd(true);
                    } else {
                        adapter.loadMoreComplete();
                    }

                    updateRequestTitle(adapter.getItemCount());
                    // Advanced only after a non-empty response, so page 2 is requested only after
                    // page 1 returned rows.
                    page++;
                }
            }

            @Override
            public void onError(Response<RowWheatModel> response) {
                super.onError(response);
                // With no rows shown, it ends the refresh and switches to the failure view, whose
                // retry reloads from page 1; otherwise it ends any pull refresh and marks
                // load-more as failed.
                if (adapter.getItemCount() == 0) {
                    refreshLayout.finishRefresh();
                    loadStateView.showFail(recyclerView, retryListener);
                } else {
                    if (shouldStop) {
                        refreshLayout.finishRefresh();
                    }
                    adapter.loadMoreComplete();
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void fillListParams(Map map) {
        // per_page is fixed at 100, the same value fetchMicList uses to decide the end of the
        // list.
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(100));
    }

    /**
     * 刷新我是否已经排麦
     */
    private void updateRequestButton() {
        // For non-managers on mic the button is hidden; off mic it reads 取消排麦 when queued and 申请排麦
        // otherwise. Managers always have it hidden.
        if (!isManager) {
            if (isUpMic) {
                requestButton.setSelected(true);
                requestButton.setVisibility(View.GONE);
            } else {
                requestButton.setSelected(isInList);
                requestButton.setVisibility(View.VISIBLE);
                requestButton.setText(isInList ? "取消排麦" : "申请排麦");
            }
        } else {
            requestButton.setVisibility(View.GONE);
        }

    }



    /**
     * Going on mic removes the user's own row when the adapter reports finding it, and updates the
     * count. Going off mic clears isInList. Both paths then refresh the button.
     */
    public void setUpMic(boolean upMic) {
        this.isUpMic = upMic;
        if (isUpMic) {
            if (adapter != null) {
                boolean success = adapter.removeCurrentUser();
                if (success) {
                    updateRequestTitle(adapter.getItemCount());
                }
            }
        } else {
            isInList = false;
        }
        updateRequestButton();
    }

    private void updateRequestTitle(int count) {
        // Sets the parent's tab title to 排麦 for zero and to 排麦(n) otherwise, for example 排麦(3) for
        // three rows; without a parent nothing happens.
        if (parentDialog == null) {
            return;
        }
        if (count == 0) {
            parentDialog.setPaiMaiTabTitle("排麦");
        } else {
            parentDialog.setPaiMaiTabTitle(String.format("排麦(%s)", count));

        }
    }

    @Override
    public void onClick(View v) {
        // From the request button, a user on mic sends action 2064 to the parent, a room manager
        // sends 2066, and anyone else applies or cancels. A filter toggle reloads from page 1.
        if (v == requestButton) {
            if (isUpMic) {
                parentDialog.notifyItemAction(null, 2064);
            } else if (role == FriendsRoleEnum.ROOM_MANAGER) {
                parentDialog.notifyItemAction(null, 2066);
            } else {
                onApplyMicClick();
            }
        } else if (v == filterIcon) {
            filterIcon.setSelected(!filterIcon.isSelected());
            loadMicList(true);
        }
    }

    /**
     * Passing null removes the check, so removal clicks are limited only by the status test.
     */
    public void setCanInviCallback(OnCheckCanInviUpMicCallBack callback) {
        canInviCallback = callback;
    }
}

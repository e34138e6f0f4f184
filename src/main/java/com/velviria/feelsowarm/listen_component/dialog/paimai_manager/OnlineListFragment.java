/*
 * Shows a chat room's audience in a pull-to-refresh list inside a mic-management dialog, so a host
 * can pick someone to bring on mic. A full load first fetches up to 100 online fixed members from
 * the NIM chat room service and removes the current user and the host from them. It then fetches a
 * page of guests and merges both lists into one. Later pages fetch only guests, keyed by the enter
 * time of the last row added. lastEnterTime is the shared cursor: 0 means the next guest response
 * replaces the list, and any other value means it is appended. When the filter icon is selected,
 * only members marked as accompany are kept, and toggling the icon reloads from the start.
 */
package com.velviria.feelsowarm.listen_component.dialog.paimai_manager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.adapter.OnlineListAdapter;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oms.mmc.util.LogUtil;

/**
 * 观众
 */
public class OnlineListFragment extends BaseVpLazyFragment implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private PlatLoadStateView loadStateView;
    private OnlineListAdapter adapter;
    private RecyclerView recyclerView;
    private ConstraintLayout filterLayout;
    private ImageView filterIcon;

    /**
     * roomId and masterWfId are read from arguments in onBindContent and fromType in onFindViews;
     * removeSelf turns a null masterWfId into an empty string before comparing accounts.
     */
    private String roomId, masterWfId, fromType;
    private String selfWfId;
    /**
     * Set once removeSelf drops at least one account, so later calls skip the scan;
     * loadOnlineMembers clears it at the start of each full load.
     */
    private boolean selfRemoved = false;
    /**
     * Guest paging cursor: 0 makes the next guest response replace the list and choose between the
     * empty and content views, while any other value makes it append to the adapter; it is set
     * from the enter time of the last row added.
     */
    private long lastEnterTime = 0;
    private View.OnClickListener retryListener = v -> onRetryClick(v);
    private AbsManagePaiMaiDialog parentDialog;
    /**
     * Guest page size; a response with fewer raw guests than this is taken as the last page.
     */
    private int pageSize = 100;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_composite_dialog_manager_online_list, container, false);
    }

    @Override
    public void onFindViews(View mRootView) {
        loadStateView = mRootView.findViewById(R.id.friends_dialog_row_wheat_state);
        refreshLayout = mRootView.findViewById(R.id.friends_dialog_row_wheat_srf);
        recyclerView = mRootView.findViewById(R.id.friends_dialog_row_wheat_list);
        filterLayout = mRootView.findViewById(R.id.friends_dialog_online_cl_filter);
        filterIcon = mRootView.findViewById(R.id.friends_dialog_online_iv_filter);

        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getContext()));
        adapter = new OnlineListAdapter();

        // A pull refresh reruns both queries from the start, while load-more fetches only further
        // guests.
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        adapter.setOnLoadMoreListener(() -> loadNextPage(), recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        loadStateView.setMultiClickListener(retryListener);


        // Kept so item clicks can be forwarded; onItemChildClick casts it further to
        // CompositeManagePaiMaiDialog.
        if (getParentFragment() instanceof AbsManagePaiMaiDialog) {
            this.parentDialog = (AbsManagePaiMaiDialog) getParentFragment();
        }

        //主持人展示过滤按钮
        FriendsRoleEnum role = (FriendsRoleEnum) getArguments().getSerializable("role");
        boolean isCompere = (role == FriendsRoleEnum.CURRENT_COMPERE || role == FriendsRoleEnum.ROOM_MANAGER);
        fromType = getArguments().getString("fromType");
        LogUtil.debug("[OnlineListFragment] fromType:" + fromType + " 是陪伴厅: " + "sendOrder".equals(fromType) + " role: " + role);

        // The filter is shown only to the current compere or a room manager, and only when
        // fromType is "sendOrder"; for everyone else it stays hidden.
        if (isCompere && "sendOrder".equals(fromType)) {
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.GONE);
        }
        // Starts unselected, so the first load shows all members.
        filterIcon.setSelected(false);
        filterIcon.setOnClickListener(this);

        adapter.setOnItemChildClickListener((adapterW, view, position) -> onItemChildClick(adapterW, view, position));
    }

    private void onRefresh(RefreshLayout layout) {
        loadOnlineMembers();
    }

    private void loadNextPage() {
        loadGuestMembers(false, new ArrayList<>());
    }

    /**
     * Clicks are ignored when the row or the logged-in user is missing, and a toast blocks picking
     * one's own row; otherwise the parent's item listener gets action 2, an empty string and a
     * LiveUserInfo holding only the member's account as wf_id.
     */
    private void onItemChildClick(BaseQuickAdapter adapterW, View view, int position) {
        ChatRoomMember chatRoomMember = adapter.getItem(position);
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo();
        if (chatRoomMember == null || userInfo == null) {
            return;
        }
        if (TextUtils.equals(String.valueOf(userInfo.getWf_id()), chatRoomMember.getAccount())) {
            showToast("不能抱自己上麦");
            return;
        }
        LiveUserInfo userInfoModel = new LiveUserInfo();
        userInfoModel.setWf_id(chatRoomMember.getAccount());
        ((CompositeManagePaiMaiDialog)parentDialog).onItemClickListener.onItemClick(view, 2, "", userInfoModel);
    }

    @Override
    public void onBindContent() {
        // Caches the logged-in user's wf_id as a string for removeSelf to match against member
        // accounts; if no user is found it stays null and only the host is removed.
        Bundle bundle = getArguments();
        roomId = bundle.getString("roomId");
        masterWfId = bundle.getString("masterWfId");
        UserInfo user = ServiceRouter.getService(UserService.class).getUserInfo(getContext());
        if (user != null) {
            selfWfId = String.valueOf(user.getWf_id());
        }

        loadOnlineMembers();
    }


    private void onRetryClick(View v) {
        loadOnlineMembers();
    }

    /**
     * 加载在线固定成员，再加载游客
     */
    private void loadOnlineMembers() {
        selfRemoved = false;
        // The loading view only covers an empty list, so a refresh keeps existing rows visible
        // until new data arrives.
        if (adapter.getItemCount() == 0) {
            loadStateView.showLoading(refreshLayout);
        }

        // Fixed online members come from a single request of up to 100 starting at time 0; they
        // are not paged.
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(roomId, MemberQueryType.ONLINE_NORMAL, 0, 100)
                .setCallback(new RequestCallback<List<ChatRoomMember>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMember> membersNormal) {
                        boolean empty = membersNormal == null || membersNormal.isEmpty();
                        if (!empty) {
                            removeSelf(membersNormal);
                            loadGuestMembers(true, membersNormal);
                        } else {
                            loadGuestMembers(true, new ArrayList<>());
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failed fixed-member query still goes on to load guests with an empty
                        // fixed list, so guests can show instead of a failure view.
                        loadGuestMembers(true, new ArrayList<>());
                        LogUtil.error("test", "fetchRoomMembers:onFailed:" + code);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        onFailed(0);
                    }
                });
    }

    /**
     * Keeps only members whose extension maps is_accompany to the Integer 1; members with no
     * extension, another number or a non-Integer value are dropped. Returns a new list, empty for
     * null or empty input.
     */
    private List<ChatRoomMember> filterAccompany(List<ChatRoomMember> chatRoomMembers) {
        List<ChatRoomMember> result = new ArrayList<>();
        if (chatRoomMembers == null || chatRoomMembers.size() == 0) {
            return result;
        }
        for (ChatRoomMember chatRoomMember : chatRoomMembers) {
            if (chatRoomMember.getExtension() != null) {
                if (chatRoomMember.getExtension().get("is_accompany") instanceof Integer) {
                    boolean is_accompany = (Integer) chatRoomMember.getExtension().get("is_accompany") == 1;
                    if (is_accompany) {
                        LogUtil.debug(String.format("%s 是陪伴师", chatRoomMember.getNick()));
                        result.add(chatRoomMember);
                    } else {
                        LogUtil.debug(String.format("%s 不是陪伴师", chatRoomMember.getNick()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 加载包含游客
     */
    private void loadGuestMembers(boolean shouldStop, List<ChatRoomMember> membersNormal) {
        // shouldStop marks a fresh load: resetting the cursor makes the request start from 0 and
        // makes the response replace the list.
        if (shouldStop) {
            lastEnterTime = 0;
        }
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(roomId, MemberQueryType.GUEST, lastEnterTime, pageSize)
                .setCallback(new RequestCallback<List<ChatRoomMember>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMember> membersGuest) {
                        //当前页数量
                        int count = membersGuest.size();
                        //合并此次加载的数据
                        List<ChatRoomMember> members = new ArrayList();
                        members.clear();

                        // Guests are sorted in place, newest entry first, so the last guest is the
                        // oldest and its enter time becomes the next cursor.
                        List<ChatRoomMember> normalMembers = sortByEnterTime(membersGuest);
                        //过滤陪伴师
                        if (filterIcon.isSelected()) {
                            if (membersNormal != null && !membersNormal.isEmpty()) {
                                members.addAll(filterAccompany(membersNormal));
                            }
                            members.addAll(filterAccompany(normalMembers));
                        } else {
                            if (membersNormal != null && !membersNormal.isEmpty()) {
                                members.addAll(membersNormal);
                            }
                            members.addAll(normalMembers);
                        }
                        if (shouldStop) {
                            refreshLayout.finishRefresh();
                        }
                        boolean isEmpty = members.isEmpty();
                        // A non-zero cursor means this response is a further page. If filtering
                        // leaves nothing but the server returned a full page, the cursor moves to
                        // the oldest raw guest and the next page is fetched at once. For example,
                        // 100 guests with no accompany members move the cursor past those 100,
                        // while 40 such guests end paging.
                        if (lastEnterTime != 0) {
                            adapter.loadMoreComplete();
                            if (isEmpty) {
                                if (count < pageSize) {
                                    adapter.loadMoreEnd();
                                } else {
                                    lastEnterTime = normalMembers.get(count - 1).getEnterTime();
                                    loadNextPage();
                                }
                            } else {
                                adapter.addData(members);
                                //获取最后一页进入的时间
                                lastEnterTime = members.get(members.size() - 1).getEnterTime();
                            }
                        } else {
                            // First page: an empty merged list shows the empty view; otherwise the
                            // list replaces the adapter data. Fewer than pageSize guests ends
                            // paging at once, because count holds only raw guests and fixed
                            // members do not count toward it.
                            if (isEmpty) {
                                loadStateView.showEmpty(refreshLayout);
                            } else {
                                loadStateView.showContent(refreshLayout);

                                adapter.setNewData(members);
                                //获取最后一页进入的时间
                                lastEnterTime = members.get(members.size() - 1).getEnterTime();

                                if (count < pageSize) {
                                    adapter.loadMoreEnd();
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // Ends a pull refresh. It then shows the full failure view with retry if
                        // nothing is listed, or otherwise marks the load-more footer as failed.
                        if (shouldStop) {
                            refreshLayout.finishRefresh();
                        }
                        if (adapter.getItemCount() == 0) {
                            loadStateView.showFail(refreshLayout, retryListener);
                        } else {
                            adapter.loadMoreFail();
                        }
                        LogUtil.error("test", "fetchRoomMembers:onFailed:" + code);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        onFailed(0);
                    }
                });
    }

    @NonNull
    private List<ChatRoomMember> sortByEnterTime(List<ChatRoomMember> list) {
        // Orders members by descending enter time, so the newest arrival comes first.
        Collections.sort(list, new Comparator<ChatRoomMember>() {
            @Override
            public int compare(ChatRoomMember chatRoomMember, ChatRoomMember t1) {
                return compareByEnterTime(chatRoomMember, t1);
            }

            public int compareByEnterTime(ChatRoomMember a, ChatRoomMember b) {
                return (int) (b.getEnterTime() - a.getEnterTime());
            }
        });
        return list;
    }

    /**
     * 过滤主播和自己
     */
    private void removeSelf(List<ChatRoomMember> members) {
        if (selfRemoved) {
            return;
        }
        if (masterWfId == null) {
            masterWfId = "";
        }

        // Scans backwards so that removing an element does not shift indices not yet visited; both
        // the logged-in user and the host are dropped. Only the fixed-member list passes through
        // here.
        for (int i = members.size() - 1; i >= 0; i--) {
            ChatRoomMember member = members.get(i);
            if (TextUtils.equals(selfWfId, member.getAccount()) || masterWfId.equals(member.getAccount())) {
                members.remove(member);
                selfRemoved = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggling the filter reruns the whole load from the start, which resets the guest cursor.
        if (v == filterIcon) {
            filterIcon.setSelected(!filterIcon.isSelected());
            loadOnlineMembers();
        }
    }
}

/*
 * Shows the private-message conversation list using the NIM SDK. initData turns off pulling on the
 * refresh layout, binds InnerLetterAdapter to the contacts list and queries recent contacts. It
 * then fetches user profiles for those contacts and writes account, avatar and name into each
 * contact's extension before refreshing the adapter. A recent-contact observer reruns the whole
 * load on any non-empty change and is unregistered when the user goes back to the message center.
 * Clicking a row builds an InnerLetterModel from that extension and asks MessageDisplayActivity to
 * switch to ChatRoomFragment.
 */
package com.velviria.feelsowarm.message.innerletter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.velviria.feelsowarm.base.bean.InnerLetterModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.refresh.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.refresh.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.innerletter.chatroom.ChatRoomFragment;
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseFriendFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 私信列表界面
 */
public class PrivateLetterFragment extends BaseWarmFeelingFragment implements IOnItemClickListener {

    private static final String TAG = PrivateLetterFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    private InnerLetterAdapter letterAdapter;
    /**
     * Given to the adapter once in setupRecyclerView. handleUserInfos refills it in place and then
     * calls notifyDataSetChanged.
     */
    private List<RecentContact> contacts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.message_private_letter_list;
    }

    @Override
    protected void initViews(View view) {
        findView(R.id.message_private_letter_back).setOnClickListener(v -> navigateBackToMessageCenter());
        findView(R.id.message_private_letter_go_friend).setOnClickListener(v -> navigateToChooseFriend());
        recyclerView = (RecyclerView) findView(R.id.base_list_rv);
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
    }

    @Override
    protected void initData() {
        SoftInputUtils.attach(getActivity());
        SoftInputUtils.observe(getActivity(), getView()); //监听软件盘

        //软件盘回落
        SoftInputUtils.hide(getActivity());

        // Pull-to-refresh and load-more are both off, so the list changes only through the SDK
        // query and the observer.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));

        // The adapter has to exist before loadRecentContacts, because the load's callback calls
        // letterAdapter.notifyDataSetChanged.
        setupRecyclerView();
        loadRecentContacts();

        // onHiddenChanged repeats this call each time the fragment becomes visible again.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.P2P);  //标识当前正在聊天
        //监听最近联系人变化
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and returns to the message center, which also unregisters the
        // contact observer.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            navigateBackToMessageCenter();
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    /**
     * 加载最近联系人
     */
    private void loadRecentContacts() {
        // Both contactIds and the callback's list are captured by the nested callbacks.
        // handleUserInfos walks the full list, not contactIds.
        List<String> contactIds = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> list, Throwable throwable) {
                // A null list is treated like an empty one and ends at the empty view. The result
                // code and throwable are not examined.
                if (list != null) {
                    for (RecentContact contact : list) {
                        contactIds.add(contact.getContactId()); //获取聊天列表中的联系人
                    }
                }
                if (contactIds.size() == 0) {
                    loadStateView.showEmpty(recyclerView);
                } else {
                    // A single profile fetch covers all ids. Until it succeeds, the shown list
                    // stays as it was last loaded.
                    NIMClient.getService(UserService.class).fetchUserInfo(contactIds).setCallback(new RequestCallback<List<NimUserInfo>>() {
                        @Override
                        public void onSuccess(List<NimUserInfo> param) {
                            //查询用户资料
                            handleUserInfos(param);
                        }

                        @Override
                        public void onFailed(int code) {
                            //用户资料查询失败
                            loadStateView.showFail(recyclerView, v -> loadRecentContacts());
                        }

                        // An exception shows the same retryable error view as a failure.
                        @Override
                        public void onException(Throwable exception) {
                            //用户资料查询异常
                            loadStateView.showFail(recyclerView, v -> loadRecentContacts());
                        }

                        private void handleUserInfos(List<NimUserInfo> userInfos) {
                            //将用户相关信息放入最近联系人Extension
                            Map<String, NimUserInfo> infoMap = new HashMap<>();
                            for (NimUserInfo info : userInfos) {
                                infoMap.put(info.getAccount(), info);
                            }
                            // A contact whose account has no returned profile keeps whatever
                            // extension it had and still stays in the list. Example: for list [A,
                            // B, C] with profiles for A and C only, A and C get new extensions and
                            // B is left unchanged.
                            for (int index = 0; index < list.size(); index++) {
                                NimUserInfo info = infoMap.get(list.get(index).getContactId());
                                if (info == null) {
                                    continue;
                                }
                                Map<String, Object> extension = new HashMap<>();
                                extension.put("account", info.getAccount());
                                extension.put("avatar", info.getAvatar());
                                extension.put("name", info.getName());
                                list.get(index).setExtension(extension);
                            }
                            // Replaces the displayed list with this query's result rather than
                            // merging it with what was there.
                            contacts.clear();
                            contacts.addAll(list);

                            //过滤掉这两个账号发来的会话
                            Iterator<RecentContact> iterator = contacts.iterator();
                            while (iterator.hasNext()) {
                                RecentContact element = iterator.next();
                                // Filtering uses the contact's from-account, not its contact id,
                                // and drops every entry whose from-account equals either of these
                                // two values.
                                if (element.getFromAccount().equals("10000000") || element.getFromAccount().equals("20000000")) {
                                    iterator.remove();
                                }
                            }
                            letterAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * 最近联系人变化监听器
     */
    private Observer<List<RecentContact>> recentContactObserver = contacts -> {
        // Any non-empty change triggers a full reload rather than patching the changed entries.
        // The lambda parameter hides the contacts field inside this body.
        if (null != contacts && contacts.size() > 0) {
            loadRecentContacts();
        }
    };

    private void setupRecyclerView() {
        //创建适配器，并添加数据
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //适配器填充数据
        letterAdapter = new InnerLetterAdapter(this);
        letterAdapter.setNewData(contacts);
        recyclerView.setAdapter(letterAdapter);
    }

    /**
     * 告诉Activity销毁私信列表界面，进入消息中心界面
     */
    private void navigateBackToMessageCenter() {
        //取消监听最近联系人变化
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        ((MessageDisplayActivity) getActivity()).switchFragment(PrivateLetterFragment.class, MsgCenterFragment.class, true);
    }

    /**
     * 进入选择好友界面
     */
    private void navigateToChooseFriend() {
        ((MessageDisplayActivity) getActivity()).switchFragment(PrivateLetterFragment.class, ChooseFriendFragment.class, false);
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position, Object adapter, Object data) {
        // Needs the extension written by handleUserInfos. A contact without one ignores the click.
        if (adapter instanceof InnerLetterAdapter && data instanceof RecentContact) {
            Map<String, Object> extension = ((RecentContact) data).getExtension();
            if (null != extension) {
                InnerLetterModel targetData = new InnerLetterModel();
                targetData.setAvatar((String) extension.get("avatar"));
                targetData.setWfId((String) extension.get("account"));
                targetData.setUserName((String) extension.get("name"));
                Bundle bundle = new Bundle();
                // Travels under the key "data" as part of the arguments for ChatRoomFragment.
                bundle.putSerializable("data", targetData);
                ((MessageDisplayActivity) getActivity()).switchFragment(PrivateLetterFragment.class, ChatRoomFragment.class, false, bundle);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again it marks the chatting state and redraws the rows, but it does
        // not query the contacts again.
        if (!hidden) {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.P2P);  //标识当前正在显示
            letterAdapter.notifyDataSetChanged();
        }
    }

}

/*
 * Screen that lists system notifications. initViews looks up the views and hooks up the back
 * button, and initData depends on those lookups. initData sets up the status bar, turns off
 * pull-to-refresh and load-more, and wires VirtualLayoutManager, DelegateAdapter and
 * SystemMessageAdapter around the shared messages list before calling loadMessages. loadMessages
 * asks the SDK for the local history of one fixed P2P account and puts the result into that list
 * in place. The back button and the hardware back key both go through goBack.
 */
package com.velviria.feelsowarm.message.system;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends BaseWarmFeelingFragment {

    private View backButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced.
     */
    private List<IMMessage> messages = new ArrayList<>();
    private SystemMessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.message_system_detail;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarMode(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), getView());
        // Both gestures are off because loadMessages fetches the whole range in one query.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new SystemMessageAdapter(getActivity(), messages);
        delegateAdapter.addAdapter(adapter);
        // Registers this session as the current chat with the SDK. The account must match the one
        // queried in loadMessages.
        NIMClient.getService(MsgService.class).setChattingAccount("20000000", SessionTypeEnum.P2P);
        loadMessages();
    }

    @Override
    protected void initViews(View view) {
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
        recyclerView = (RecyclerView) findView(R.id.base_list_rv);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.base_common_color3));
        backButton = findView(R.id.message_system_back);
        backButton.setOnClickListener(this);
    }

    private void loadMessages() {
        loadStateView.showLoading(recyclerView);
        QueryDirectionEnum direction = QueryDirectionEnum.QUERY_OLD;
        // Integer.MAX_VALUE as the limit means every stored message in the time range is returned
        // at once.
        final int limit = Integer.MAX_VALUE;

        // An empty message stamped with the current time acts as the anchor, and QUERY_OLD walks
        // back from it toward older messages.
        IMMessage emptyMsg = MessageBuilder.createEmptyMessage(String.valueOf("20000000"), SessionTypeEnum.P2P, System.currentTimeMillis());
        // The time bound is the current time minus a fixed millisecond constant, which limits how
        // far back the query looks.
        NIMClient.getService(MsgService.class).queryMessageListExTime(
                emptyMsg, System.currentTimeMillis() - 1471228928L, direction, limit).setCallback(new RequestCallback() {

            @Override
            public void onSuccess(Object param) {
                // The raw callback result is cast to a message list, unchecked.
                handleMessages((List<IMMessage>) param);
            }

            private void handleMessages(List<IMMessage> result) {
                // The empty view appears only when the query returns nothing and nothing was
                // loaded before. Otherwise the content view is shown.
                if (result.size() == 0 && messages.size() == 0) {
                    loadStateView.showEmpty(recyclerView);
                } else {
                    loadStateView.showContent(recyclerView);
                    // Clearing and refilling in place keeps the adapter's reference valid before
                    // the notify call.
                    messages.clear();
                    messages.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int resultCode) {
                // A failure shows the error view only if no messages are on screen. Rows that were
                // already loaded stay as they are.
                if (messages.size() == 0) {
                    // Retry runs the whole query again through loadMessages.
                    loadStateView.showFail(recyclerView, this::reloadMessages);
                }
            }

            private void reloadMessages(View view) {
                loadMessages();
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // The click is reported to the tracker before the back check, so every click is counted.
        AutoDataTracker.trackViewOnClick(v);
        if (v == backButton) {
            goBack();
        }
    }

    @Override
    public boolean usesBaseLayout() {
        // Returning false makes the base fragment skip its shared layout and use
        // message_system_detail as it is.
        return false;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed. Returning true stops it from reaching the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    private void goBack() {
        // When opened with openFrom "system_msg", the host activity is closed.
        if (getArguments() != null && TextUtils.equals(getArguments().getString("openFrom", ""), "system_msg")) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // In any other case, the host is cast to MessageDisplayActivity and this fragment is
            // swapped back to MsgCenterFragment.
            MessageDisplayActivity activity = (MessageDisplayActivity) getActivity();
            activity.switchFragment(getClass(), MsgCenterFragment.class, true);
        }
    }
}

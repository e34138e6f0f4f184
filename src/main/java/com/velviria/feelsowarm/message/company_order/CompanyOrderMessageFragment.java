/*
 * Shows the list of order-notice messages from one fixed chat account and opens the related room
 * when one is tapped. initViews finds the views, then initData wires the list and loads the
 * messages; the adapter field is shared by the load callback and the click handler. A tap logs a
 * click, opens the main screen and then the room, and finishes the host activity. The settings
 * button opens a dialog whose result is sent to the server, and both the back button and the back
 * key return to the message center.
 */
package com.velviria.feelsowarm.message.company_order;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.constants.MessageConstants;
import com.velviria.feelsowarm.message.dialog.SendOrderSettingDialog;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.model.SendOrderModel;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.main.MainService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;
import java.util.Map;

public class CompanyOrderMessageFragment extends BaseWarmFeelingFragment {
    private RecyclerView recyclerView;
    private CompanyOrderAdapter adapter;
    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    private View backView;

    @Override
    protected int getLayoutId() {
        return R.layout.message_company_order_detail;
    }

    @Override
    protected void initData() {
        StatusBarUtils.setStatusBarTranslucent(getActivity(), true);
        StatusBarUtils.setPaddingTop(getActivity(), getView());
        // Pull-to-refresh and load-more are both off; the list is filled by a single query in
        // loadMessages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CompanyOrderAdapter();
        recyclerView.setAdapter(adapter);

        // Marks the order-notice session as the one being viewed in the NIM message service before
        // its history is read.
        NIMClient.getService(MsgService.class).setChattingAccount(MessageConstants.COMPANY_ORDER_ACCOUNT, SessionTypeEnum.P2P);
        loadMessages();

        adapter.setOnItemClickListener((adapter1, view, position) -> onItemClick(adapter1, view, position));
    }

    /**
     * Tapping an item posts a click log and then navigates. Items without an extension, or whose
     * "id" does not parse, do nothing.
     */
    private void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
        IMMessage item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        Map<String, Object> extension = item.getRemoteExtension();
        if (extension != null) {
            Activity activity = getActivity();
            // The extension's "id" is both the room to open and the notice_id in the click log. A
            // missing or non-numeric value means the click is ignored.
            int roomId;
            try {
                roomId = Integer.parseInt(String.valueOf(extension.get("id")));
            } catch (NumberFormatException e) {
                return;
            }
            try {
                // The log request is sent without waiting for it. Its response is ignored and any
                // exception is only printed, so navigation still happens.
                HttpClient.getInstance().post(lastSimpleName, "/live/lobby/send/order/log", (map) -> {
                    map.put("notice_id", String.valueOf(roomId));
                    map.put("type", "click");
                }, new MessageCallback() {
                    @Override
                    public void handleMessage(String msg) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With a live activity, the main screen and the room open from it, and it is then
            // finished. Without one, the application's current activity is used for the main
            // screen and nothing is finished.
            if (activity != null) {
                ServiceRouter.getService(MainService.class).openMainActivity(activity);
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(roomId);
                activity.finish();
            } else {
                ServiceRouter.getService(MainService.class).openMainActivity(BaseApplication.getApplication().getCurrentActivity());
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(roomId);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
        recyclerView = (RecyclerView) findView(R.id.base_list_rv);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.base_common_color3));

        backView = findView(R.id.message_system_back);
        findView(R.id.message_system_notify_setting).setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Queries every message older than now in the order-notice session, back to a fixed offset
     * before the current time. The limit of Integer.MAX_VALUE means the number of results is not
     * capped.
     */
    private void loadMessages() {
        loadStateView.showLoading(recyclerView);
        IMMessage anchor = MessageBuilder.createEmptyMessage(MessageConstants.COMPANY_ORDER_ACCOUNT, SessionTypeEnum.P2P, System.currentTimeMillis());
        NIMClient.getService(MsgService.class)
                .queryMessageListExTime(anchor,
                        System.currentTimeMillis() - 1471228928,
                        QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE)
                .setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                showMessages(param);
            }

            // An empty result shows the empty state and leaves the adapter data unchanged.
            // Otherwise the list replaces the adapter's data.
            public void showMessages(List<IMMessage> list) {
                if (list.size() == 0) {
                    loadStateView.showEmpty(recyclerView);
                } else {
                    loadStateView.showContent(recyclerView);
                    adapter.setNewData(list);
                }
            }

            @Override
            public void onFailed(int code) {
                // A failed query shows the failure view only when nothing is displayed yet. Its
                // retry action runs loadMessages again, which shows the loading state first.
                if (adapter.getItemCount() == 0) {
                    loadStateView.showFail(recyclerView, this::retry);
                }
            }

            private void retry(View view) {
                loadMessages();
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * The settings dialog hands back a SendOrderModel, which is sent to the server. The back
     * button swaps this fragment for the message center in the host activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_system_notify_setting) {
            new SendOrderSettingDialog(getActivity())
                    .setCallBack((data) -> updateReceiveSetting((SendOrderModel) data))
                    .showInWindow();
        } else if (v == backView) {
            ((MessageDisplayActivity) getActivity()).switchFragment(CompanyOrderMessageFragment.class, MsgCenterFragment.class, true);
        }
    }

    /**
     * Sends the chosen start time, end time and receive status as a PATCH. The success toast is
     * shown only from the callback's message handler.
     */
    private void updateReceiveSetting(SendOrderModel model) {
        HttpClient.getInstance().patch(lastSimpleName, "/live/lobby/company/msg/switch", (map) -> {
            map.put("start_time", model.getStart_time());
            map.put("end_time", model.getEnd_time());
            map.put("receive_status", model.getReceive_status());
        }, new MessageCallback() {
            @Override
            public void handleMessage(String msg) {
                ToastUtils.getInstance().show(R.string.set_success);
            }
        });
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    /**
     * Only the back-key press (ACTION_DOWN) is consumed, and it navigates like the back button.
     * Other keys go to the superclass.
     */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((MessageDisplayActivity) getActivity()).switchFragment(CompanyOrderMessageFragment.class, MsgCenterFragment.class, true);
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }
}

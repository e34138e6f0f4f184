/*
 * Full-screen list of the assistant conversation, read from the IM SDK's local history for one
 * fixed P2P account. initViews finds the views and initData configures them, so it depends on
 * running after initViews. initData marks the session as the one being viewed and starts
 * loadMessages. That loads the whole time window in a single query, drops messages marked as
 * toasts, and hands the rest to AssistantAdapter. The back view and the back key both return to
 * MsgCenterFragment through MessageDisplayActivity.
 */
package com.velviria.feelsowarm.message.assistant;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.model.AssistantModel;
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
import java.util.Map;

import oms.mmc.util.LogUtil;

public class AssistantFragment extends BaseWarmFeelingFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View backView;
    private PlatLoadStateView loadStateView;

    private AssistantAdapter adapter;


    /**
     * Returning false means the fragment supplies its whole layout instead of being wrapped in the
     * base layout.
     */
    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_warmer_detail;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarMode(getActivity(),true);
        StatusBarUtil.fitStatusBarHeight(getActivity(), backView);

        // Pull-to-refresh and load-more are both off, because one query loads the whole history.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new AssistantAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Tells the IM SDK that this P2P session is the one currently open. It uses the same
        // account as the query anchor in loadMessages.
        NIMClient.getService(MsgService.class).setChattingAccount("10000000", SessionTypeEnum.P2P);

        loadMessages();
    }

    @Override
    protected void initViews(View rootView) {
        loadStateView = findViewById(R.id.base_list_wait);
        refreshLayout = findViewById(R.id.base_list_refresh);
        recyclerView = findViewById(R.id.base_list_rv);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.base_common_color3));
        backView = findViewById(R.id.message_warmer_back);
        backView.setOnClickListener(this);
    }

    private void loadMessages() {
        loadStateView.showLoading(recyclerView);
        // The query starts from an empty anchor message stamped with the current time. QUERY_OLD
        // walks back to the lower time bound, and the Integer.MAX_VALUE limit returns everything
        // in that window in one page.
        IMMessage anchor = MessageBuilder.createEmptyMessage(String.valueOf("10000000"), SessionTypeEnum.P2P, System.currentTimeMillis());
        LogUtil.log("test", "getAllMessage : start");
        NIMClient.getService(MsgService.class).queryMessageListExTime(anchor, System.currentTimeMillis() - 1471228928L, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                // The callback is raw, so the result has to be cast to the list type the query
                // returns.
                List<IMMessage> msgList = (List<IMMessage>) param;

                if(msgList.size() == 0) {
                    // An empty result shows the empty state; the adapter's current data is left
                    // untouched.
                    loadStateView.showEmpty(recyclerView);
                } else {
                    loadStateView.showContent(recyclerView);
                    List<AssistantModel> models = new ArrayList<>();
                    LogUtil.log("test", "getAllMessage : end size " + msgList.size());
                    for(IMMessage message : msgList) {
                        Map<String, Object> map = message.getRemoteExtension();
                        // A null extension is allowed here. Such messages are kept and are then
                        // hidden as GONE rows by the adapter.
                        Object showType = map != null ? map.get("show_type") : null;
                        // Messages whose show_type is "toast" are left out of the list, and every
                        // other value is kept.
                        if(!"toast".equals(showType)) {
                            models.add(new AssistantModel(message));
                        }
                    }
                    adapter.setNewData(models);
                }
            }

            @Override
            public void onFailed(int code) {
                // The failure view with retry appears only when nothing is on screen. A failed
                // reload leaves already loaded rows in place.
                if(adapter.getItemCount() == 0) {
                    loadStateView.showFail(recyclerView, this::retryLoad);
                }
            }

            @Override
            public void onException(Throwable exception) {

            }

            // Retry runs the full query again, including the loading state.
            private void retryLoad(View view) {
                loadMessages();
            }
        });
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // Going back replaces this fragment with MsgCenterFragment through the host activity
        // instead of popping the back stack. The cast assumes the host is MessageDisplayActivity.
        if(v == backView) {
            ((MessageDisplayActivity) getActivity()).switchFragment(AssistantFragment.class, MsgCenterFragment.class, true);
        }
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN switches fragments, so the matching key-up cannot trigger a second
        // switch. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//点击了返回键
            ((MessageDisplayActivity) getActivity()).switchFragment(AssistantFragment.class, MsgCenterFragment.class, true);
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }
}

package com.velviria.feelsowarm.message.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.assistant.AssistantFragment;
import com.velviria.feelsowarm.message.comment.CommentFragment;
import com.velviria.feelsowarm.message.company_order.CompanyOrderMessageFragment;
import com.velviria.feelsowarm.message.constants.MessageConstants;
import com.velviria.feelsowarm.message.dialog.PrivateLetterDialog;
import com.velviria.feelsowarm.message.fans.FansFragment;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.velviria.feelsowarm.message.innerletter.PrivateLetterFragment;
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseFriendFragment;
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseGroupFansActivity;
import com.velviria.feelsowarm.message.system.SystemMessageFragment;
import com.velviria.feelsowarm.message.unread.UnreadCountManager;
import com.velviria.feelsowarm.message.zan.PraiseFragment;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * 消息中心首页: one row per page of the message centre. Praise, comments and new fans show the
 * counters of /user/notice/num; visitors, the assistant, system messages and order notices are
 * the sessions of their IM notice accounts and show their unread count and last text; private
 * letters sum the sessions with people. A row switches its page in place of this one in the host
 * activity, and the page switches back here; coming back reloads the counts.
 */
public class MsgCenterFragment extends BaseWarmFeelingFragment {

    private static final String TAG = "MsgCenterFragment";

    private static final String ACCOUNT_ASSISTANT = "10000000";
    private static final String ACCOUNT_SYSTEM = "20000000";
    private static final String ACCOUNT_VISITOR = "40000000";

    private SmartRefreshLayout refreshLayout;
    private View moreView;
    private View companyOrderRow;
    private TextView praiseNumView;
    private TextView commentNumView;
    private TextView fansNumView;
    private TextView visitorNumView;
    private TextView visitorContentView;
    private TextView assistantNumView;
    private TextView assistantContentView;
    private TextView systemNumView;
    private TextView systemContentView;
    private TextView companyOrderNumView;
    private TextView companyOrderContentView;
    private TextView letterNumView;
    private TextView letterContentView;

    /**
     * A change of the sessions while the page is shown updates the rows.
     */
    private final Observer<List<RecentContact>> recentContactObserver = changed -> {
        if (isAdded() && !isHidden()) {
            loadSessions();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.message_center_fragment;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        findView(R.id.message_center_back).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        moreView = findView(R.id.message_center_more);
        moreView.setOnClickListener(v -> showMoreMenu());
        refreshLayout = (SmartRefreshLayout) findView(R.id.message_center_refresh);

        findView(R.id.message_center_praise).setOnClickListener(v -> openPage(PraiseFragment.class));
        findView(R.id.message_center_comment).setOnClickListener(v -> openPage(CommentFragment.class));
        findView(R.id.message_center_fans).setOnClickListener(v -> openPage(FansFragment.class));
        findView(R.id.message_center_visitor).setOnClickListener(v -> openPage(VisitFragment.class));
        findView(R.id.message_center_assistant).setOnClickListener(v -> openPage(AssistantFragment.class));
        findView(R.id.message_center_system).setOnClickListener(v -> openPage(SystemMessageFragment.class));
        companyOrderRow = findView(R.id.message_center_company_order);
        companyOrderRow.setOnClickListener(v -> openPage(CompanyOrderMessageFragment.class));
        findView(R.id.message_center_letter).setOnClickListener(v -> openPage(PrivateLetterFragment.class));

        praiseNumView = (TextView) findView(R.id.message_center_praise_num);
        commentNumView = (TextView) findView(R.id.message_center_comment_num);
        fansNumView = (TextView) findView(R.id.message_center_fans_num);
        visitorNumView = (TextView) findView(R.id.message_center_visitor_num);
        visitorContentView = (TextView) findView(R.id.message_center_visitor_content);
        assistantNumView = (TextView) findView(R.id.message_center_assistant_num);
        assistantContentView = (TextView) findView(R.id.message_center_assistant_content);
        systemNumView = (TextView) findView(R.id.message_center_system_num);
        systemContentView = (TextView) findView(R.id.message_center_system_content);
        companyOrderNumView = (TextView) findView(R.id.message_center_company_order_num);
        companyOrderContentView = (TextView) findView(R.id.message_center_company_order_content);
        letterNumView = (TextView) findView(R.id.message_center_letter_num);
        letterContentView = (TextView) findView(R.id.message_center_letter_content);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightMode(getActivity(), true);
        StatusBarUtil.fitsStatusBar(getActivity(), getView());

        // Order notices are sent to companions only.
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(getActivity());
        boolean isAccompany = userInfo != null && userInfo.getLabel() != null && userInfo.getLabel().getIsAccompany() == 1;
        companyOrderRow.setVisibility(isAccompany ? View.VISIBLE : View.GONE);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> refresh());

        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
        refresh();
    }

    private void refresh() {
        // The home is the list of every session, so none of them raises a notification here.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.P2P);
        loadNoticeNumbers();
        loadSessions();
    }

    private void loadNoticeNumbers() {
        MessageApi.getNoticeNum(getActivity(), TAG, model -> {
            if (model != null && !model.isRequestError()) {
                showNumber(praiseNumView, model.getPraise_num());
                showNumber(commentNumView, model.getComment_num());
                showNumber(fansNumView, model.getFans_num());
            }
        });
    }

    private void loadSessions() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (!isAdded()) {
                    return;
                }
                refreshLayout.finishRefresh();
                if (result != null) {
                    showSessions(result);
                }
            }
        });
    }

    /**
     * Sessions come newest first: the first session with a person gives the letters row its text.
     */
    private void showSessions(List<RecentContact> sessions) {
        showSession(sessions, ACCOUNT_VISITOR, visitorNumView, visitorContentView);
        showSession(sessions, ACCOUNT_ASSISTANT, assistantNumView, assistantContentView);
        showSession(sessions, ACCOUNT_SYSTEM, systemNumView, systemContentView);
        showSession(sessions, MessageConstants.COMPANY_ORDER_ACCOUNT, companyOrderNumView, companyOrderContentView);

        String lastLetter = null;
        for (RecentContact contact : sessions) {
            if (!UnreadCountManager.SYSTEM_ACCOUNTS.contains(contact.getContactId())) {
                lastLetter = contact.getContent();
                break;
            }
        }
        showNumber(letterNumView, UnreadCountManager.sumUnread(sessions, true));
        showContent(letterContentView, lastLetter);

        UnreadCountManager.setBadgeCount(UnreadCountManager.sumUnread(sessions, false));
    }

    private static void showSession(List<RecentContact> sessions, String account, TextView numView, TextView contentView) {
        for (RecentContact contact : sessions) {
            if (account.equals(contact.getContactId())) {
                showNumber(numView, contact.getUnreadCount());
                showContent(contentView, contact.getContent());
                return;
            }
        }
        showNumber(numView, 0);
        showContent(contentView, null);
    }

    private static void showNumber(TextView view, int number) {
        if (number > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(number > 99 ? "99+" : String.valueOf(number));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private static void showContent(TextView view, String content) {
        view.setText(TextUtils.isEmpty(content) ? view.getResources().getString(R.string.message_center_no_message) : content);
    }

    private void openPage(Class<? extends Fragment> page) {
        ((BaseWarmFeelingActivity) getActivity()).switchFragment(MsgCenterFragment.class, page, false, new Bundle());
    }

    private void showMoreMenu() {
        PrivateLetterDialog dialog = new PrivateLetterDialog(getActivity());
        dialog.setCallBack(action -> {
            if ("send".equals(action)) {
                // Talents and companions write to their fans, everyone else to a friend.
                if (ServiceRouter.getService(UserService.class).checkIsTalentOrAccompany()) {
                    ChooseGroupFansActivity.start(getActivity());
                } else {
                    openPage(ChooseFriendFragment.class);
                }
            } else if ("delete".equals(action)) {
                markAllRead();
            } else if ("new_user".equals(action)) {
                openPage(NewUserLetterFragment.class);
            }
        });
        dialog.showAsDropDown(moreView);
    }

    /**
     * Clears the unread count of every session: a session on screen is read.
     */
    private void markAllRead() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result == null) {
                    return;
                }
                MsgService msgService = NIMClient.getService(MsgService.class);
                for (RecentContact contact : result) {
                    msgService.setChattingAccount(contact.getContactId(), SessionTypeEnum.P2P);
                }
                msgService.setChattingAccount("all", SessionTypeEnum.P2P);
                if (isAdded()) {
                    loadSessions();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && refreshLayout != null) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
    }
}

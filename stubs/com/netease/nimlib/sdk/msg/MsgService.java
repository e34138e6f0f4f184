// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** One-to-one messages, their history and the recent-contact list of the logged-in account. */
public interface MsgService {
    /** Delivers to the receiver (now if it is the logged-in account, else at its next login) and keeps it in both histories. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /**
     * The session on screen: its unread count is cleared and stays 0, and it shows no status-bar
     * notification. "all" marks every session as seen (no notifications, counts still rise), "none" none.
     */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** The logged-in account's sessions, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Messages of the anchor's session between the anchor's time and toTime, up to limit. */
    InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime, QueryDirectionEnum direction,
                                                             int limit);

    /** Removes the message from the logged-in account's history. */
    void deleteChattingHistory(IMMessage message);
}

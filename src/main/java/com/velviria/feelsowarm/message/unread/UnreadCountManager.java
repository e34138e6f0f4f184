package com.velviria.feelsowarm.message.unread;

import android.content.Context;

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;

/**
 * The unread count of the message centre: the sum of getUnreadCount() over the IM's recent
 * contacts. The last count is kept in preferences as the badge count, and every new count is
 * posted as an EventMessage keyed {@link #EVENT_KEY} with the count as data.
 */
public class UnreadCountManager {

    /**
     * Key of the EventMessage posted with each new badge count.
     */
    public static final String EVENT_KEY = "message_unread_count_";

    private static final String PREF_BADGE_COUNT = "message_unread_badge_count";

    /**
     * The IM accounts that send notices rather than letters: assistant, system messages, order
     * notices and visitors.
     */
    public static final List<String> SYSTEM_ACCOUNTS = Arrays.asList("10000000", "20000000", "30000000", "40000000");

    /**
     * False while the message centre is on screen: changes of the recent contacts then leave the
     * badge alone, since the user is reading them.
     */
    public static boolean enabled = true;

    private static boolean observing;

    private static final Observer<List<RecentContact>> RECENT_CONTACT_OBSERVER = changed -> {
        if (enabled) {
            refreshUnreadCount(null);
        }
    };

    private UnreadCountManager() {
    }

    /**
     * Follows the recent contacts of the logged-in account from now on, refreshing the badge on
     * each change. Registered once however often it is called.
     */
    public static void observeRecentContacts() {
        if (observing) {
            return;
        }
        observing = true;
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(RECENT_CONTACT_OBSERVER, true);
    }

    /**
     * Counts the unread messages of all sessions again and stores the result as the badge count.
     * The context is not needed by the count itself.
     */
    public static void refreshUnreadCount(Context context) {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result != null) {
                    setBadgeCount(sumUnread(result, false));
                }
            }
        });
    }

    /**
     * The unread letters from people, leaving out the notice accounts; emits once and completes,
     * or fails when the recent contacts cannot be read.
     */
    public static Observable<Integer> queryUnreadObservable() {
        return Observable.create(emitter -> NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> result, Throwable exception) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        if (result == null) {
                            emitter.onError(exception != null ? exception : new IllegalStateException("queryRecentContacts failed, code " + code));
                            return;
                        }
                        emitter.onNext(sumUnread(result, true));
                        emitter.onComplete();
                    }
                }));
    }

    /**
     * Sum of the unread counts; with contactsOnly the notice accounts are left out.
     */
    public static int sumUnread(List<RecentContact> contacts, boolean contactsOnly) {
        int sum = 0;
        if (contacts == null) {
            return 0;
        }
        for (RecentContact contact : contacts) {
            if (contact == null) {
                continue;
            }
            if (contactsOnly && SYSTEM_ACCOUNTS.contains(contact.getContactId())) {
                continue;
            }
            sum += Math.max(0, contact.getUnreadCount());
        }
        return sum;
    }

    public static void setBadgeCount(int count) {
        int badge = Math.max(0, count);
        SpUtils.putInt(PREF_BADGE_COUNT, badge);
        EventMessage message = new EventMessage();
        message.setKey(EVENT_KEY);
        message.setData(badge);
        EventBusUtils.post(message);
    }

    public static int getBadgeCount() {
        return SpUtils.getIntOrDefault(PREF_BADGE_COUNT, 0);
    }

    /**
     * Forgets the stored count (on logout).
     */
    public static void clearUnreadPrefs() {
        SpUtils.remove(PREF_BADGE_COUNT);
    }
}

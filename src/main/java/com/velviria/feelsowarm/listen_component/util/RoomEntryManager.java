/*
 * Routes the user into friend, live, company and company-call rooms through one shared instance.
 * Each entry method goes through checkAndEnter, which may ask the server for permission and then
 * runs an entry callback that opens a fragment or calls AccompanyService. When a lifecycle
 * interceptor is set and the target differs from its current room, the target is only remembered
 * in roomType and roomId and the interceptor is started. reset later clears the interceptor and
 * opens that remembered room with isResume set. The interceptor's params array also answers
 * getRoomId, getRoomTag and isSelfLiveRoom.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.room.CheckEnterRoomModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.callback.IRoomLifecycleInterceptor;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;

import java.lang.ref.WeakReference;

public class RoomEntryManager {

    private WeakReference<FragmentActivity> activityRef;
    private static RoomEntryManager instance;
    /**
     * The lifecycle interceptor of the current room. Its params are read as type at index 0,
     * numeric id at 1 and tag at 2. reset clears it.
     */
    private IRoomLifecycleInterceptor interceptor;
    /**
     * The room chosen while an interceptor was active, kept until reset opens it. An empty type or
     * zero id means nothing is pending.
     */
    private String roomType;
    private int roomId;
    private int roomIndex;
    /**
     * Flags of the latest live entry. reset passes them back to openLiveReplay, and playbackCall
     * also lets checkEnterPermission skip the server check for live rooms.
     */
    private boolean liveReplayEnabled;
    private boolean playbackCall;

    private RoomEntryManager() {

    }

    /**
     * Creates the single instance lazily under a class lock; the static methods keep their shared
     * state on it.
     */
    public static RoomEntryManager getInstance() {
        if (instance == null) {
            synchronized (RoomEntryManager.class) {
                if (instance == null) {
                    instance = new RoomEntryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Held weakly so a finished activity can be collected; getCurrentActivity then falls back to
     * the application's current activity.
     */
    public void setActivity(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static void setInterceptor(IRoomLifecycleInterceptor callback) {
        getInstance().interceptor = callback;
    }

    /**
     * Opens the live fragment, with the id under key data, only when replay is on or the call
     * comes from the master path. Otherwise only a toast is shown and roomIndex is left unchanged.
     */
    private static void openLiveReplay(FragmentActivity activity, final int liveId, boolean isOpenLiveReplay, boolean isFromMaster, boolean isResume) {
        String fragmentClzName = ((ListenService) Router.getInstance().getService(ListenService.class.getSimpleName())).getLiveFragmentClass().getName();
        Bundle bundle = new Bundle();
        bundle.putInt("data", liveId);
        if (!isOpenLiveReplay && !isFromMaster) {
            ToastUtils.getInstance().show("回放功能已下线");
        } else {
            bundle.putBoolean("isFromMaster", isFromMaster);
            startFragment(activity, fragmentClzName, bundle, isResume);
            getInstance().roomIndex = liveId;
        }
    }

    private static void startFragment(FragmentActivity activity, String className, Bundle bundle, boolean isResume) {
        // Code event 10008 is posted before every fragment switch made here.
        EventBusUtils.postCodeEvent(10008);
        FragmentHelper.showFragmentByName(activity, className, bundle, isResume);
    }

    /**
     * 进入交友房间
     */
    public static void enterFriendRoom(final int id) {
        // Stops before any check when AccompanyService reports the user is accompanying; it is
        // given a message text for this case.
        if (ServiceRouter.getService(AccompanyService.class).isUserAccompanying("不能进入交友房")) {
            return;
        }
        checkAndEnter("friend", id, new BaseCallBack<Boolean>() {
            @Override
            public void call(Boolean result) {
                openFriendFragment(id, false);
            }
        });
    }

    public static void enterCompanyCall(final int id) {
        checkAndEnter("companyCall", id, new BaseCallBack<Boolean>() {
            @Override
            public void call(Boolean result) {
                // Uses the application's current activity directly rather than getCurrentActivity,
                // so an activity set through setActivity is not used here.
                ServiceRouter.getService(AccompanyService.class).requestCompany(
                        (FragmentActivity) BaseApplication.getApplication().getCurrentActivity(), String.valueOf(id));
            }
        });
    }

    private static void checkAndEnter(String roomType, int id, BaseCallBack<Boolean> callback) {
        // Dynamic audio in the discover service is stopped first in every case. The callback
        // always receives true, and callers ignore the value; what matters is whether it runs.
        ServiceRouter.getService(DiscoverService.class).stopDynamicAudio();
        final IRoomLifecycleInterceptor interceptor = getInstance().interceptor;
        try {
            if (interceptor == null) {
                checkEnterPermission(roomType, id, new BaseCallBack<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        callback.call(true);
                    }
                });
            } else {
                // The interceptor is already in this room, so there is no permission check, just
                // event 10008 and the entry callback.
                if (matchesParams(interceptor.getParams(), roomType, id)) {
                    EventBusUtils.postCodeEvent(10008);
                    callback.call(true);
                } else {
                    checkEnterPermission(roomType, id, new BaseCallBack<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            // The entry callback is not run here. The target is stored so that
                            // reset can open it later.
                            getInstance().roomType = roomType;
                            getInstance().roomId = id;
                            // 返回结果无用
                            interceptor.startInterceptor(new BaseCallBack<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback runs only when entry is allowed; a block shows a toast and never calls it.
     * companyCall, and live calls while playbackCall is set, skip the server check. Room types other
     * than friend and live pass without one.
     */
    private static void checkEnterPermission(String roomType, int id, BaseCallBack<Boolean> callback) {
        if (TextUtils.equals(roomType, "companyCall") || (TextUtils.equals(roomType, "live") && getInstance().playbackCall)) {
            callback.call(true);
            return;
        }
        if (TextUtils.equals(roomType, "friend") || TextUtils.equals(roomType, "live")) {
           // Friend rooms are checked as lobby, live rooms as talent.
           String lobby = TextUtils.equals(roomType, "friend")?"lobby":"talent";
            RemoteApi.instance.checkEnterRoom(String.valueOf(id), lobby).subscribe(new ResultObserver<CheckEnterRoomModel>() {
                @Override
                public void onError(int code, int errorCode, String errorMsg) {
                    // Only error code 403 blocks, with a toast; any other failure still lets the
                    // user in.
                    if (code == 403) {
                        ToastUtils.getInstance().show(R.string.you_are_limit_to_enter_room);
                    } else {
                        callback.call(true);
                    }
                }

                @Override
                public void onNext(CheckEnterRoomModel checkEnterRoomModel) {
                    // A blacklisted result, with is_black equal to yes, shows the server message
                    // and blocks. A missing data object counts as allowed.
                    if (checkEnterRoomModel.getData() != null && TextUtils.equals(checkEnterRoomModel.getData().getIs_black(), "yes")) {
                        // 黑名单
                        ToastUtils.getInstance().show(checkEnterRoomModel.getMsg());
                    } else {
                        callback.call(true);
                    }
                }
            });
        } else {
            callback.call(true);
        }
    }

    /**
     * Opens the friends live fragment with the room id under key data, on the activity from
     * getCurrentActivity.
     */
    private static void openFriendFragment(int finalFloatingId, boolean isResume) {
        Class friendsClz = ServiceRouter.getService(FriendsService.class).getLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data", finalFloatingId);
        startFragment(getCurrentActivity(), friendsClz.getName(), bundle, isResume);
    }

    /**
     * Prefers the activity from setActivity while it is still reachable; otherwise uses the
     * application's current activity, cast to FragmentActivity.
     */
    private static FragmentActivity getCurrentActivity() {
        WeakReference<FragmentActivity> weakActivity = getInstance().activityRef;
        if (weakActivity != null && weakActivity.get() != null)
            return weakActivity.get();
        return (FragmentActivity) BaseApplication.getApplication().getCurrentActivity();
    }

    private static void enterLiveRoom(final int liveId, boolean isOpenLiveReplay, boolean isFromMaster) {
        boolean userAccompanying = ((AccompanyService) Router.getInstance().getService(AccompanyService.class.getSimpleName()))
                .isUserAccompanying("不能进入直播间");
        if (userAccompanying) {
            return;
        }
        // Stored before the check because checkEnterPermission reads playbackCall, and reset
        // reuses both flags to reopen the room.
        getInstance().liveReplayEnabled = isOpenLiveReplay;
        getInstance().playbackCall = isFromMaster;
        checkAndEnter("live", liveId, new BaseCallBack<Boolean>() {
            @Override
            public void call(Boolean result) {
                // Skips opening when no activity is available at callback time.
                if (getCurrentActivity() == null) return;
                openLiveReplay(getCurrentActivity(), liveId, isOpenLiveReplay, isFromMaster, false);
            }
        });
    }

    public static void enterLive(int liveId, boolean isOpenLiveReplay) {
        // Example: enterLive(5, false) leaves playbackCall false, so the server is asked with
        // talent. openLiveReplay then only shows its toast, because both flags are false.
        enterLiveRoom(liveId, isOpenLiveReplay, false);
    }

    public static void enterGameRoom(int liveId) {
        // Example: enterGameRoom(7) clears game_text and sets both flags, so the server check is
        // skipped and openLiveReplay opens the fragment with data 7 and isFromMaster true.
        SpUtils.remove("game_text");
        enterLiveRoom(liveId, true, true);
    }

    public static void enterCompany(String companyId) {
        // The string id is parsed to an int for the check; the callback passes the original string
        // on.
        checkAndEnter("company", Integer.valueOf(companyId), new BaseCallBack<Boolean>() {
            @Override
            public void call(Boolean result) {
                ServiceRouter.getService(AccompanyService.class).startOrderNew(getCurrentActivity(), companyId);
            }
        });
    }

    private static boolean matchesParams(String[] params, String type, int id) {
        // True only when params[0] equals type and params[1] parses to id. A short array, a null
        // entry or a non-numeric id throws inside the try and gives false.
        boolean result = false;
        try {
            if (TextUtils.equals(params[0], type) && Integer.valueOf(params[1]) == id) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 重置房间数据及状态
     */
    public void reset() {
        // Cleared first, so getRoomId, getRoomTag and isSelfLiveRoom report no room from here on.
        getInstance().interceptor = null;
        // Opens the room stored by checkAndEnter with isResume true. Friend, live and company need
        // a nonzero id; companyCall does not.
        if (TextUtils.equals(roomType, "friend") && roomId != 0) {
            openFriendFragment(roomId, true);
        } else if (TextUtils.equals(roomType, "live") && roomId != 0) {
            openLiveReplay(getCurrentActivity(), roomId, liveReplayEnabled, playbackCall, true);
        } else if (TextUtils.equals(roomType, "company") && roomId != 0) {
            ServiceRouter.getService(AccompanyService.class).startOrderNew(getCurrentActivity(), String.valueOf(roomId));
        } else if (TextUtils.equals(roomType, "companyCall")) {
            ServiceRouter.getService(AccompanyService.class).requestCompany(getCurrentActivity(), String.valueOf(roomId));
        }
        // Pending state is cleared after opening, so a second reset opens nothing.
        roomType = "";
        roomId = 0;
        roomIndex = 0;
        liveReplayEnabled = false;
        playbackCall = false;
        ListenService service2 = ServiceRouter.getService(ListenService.class);
        // The park id survives only when notNeedPre is set. That flag is cleared afterwards, so it
        // spares only this one reset.
        if (!service2.getNotNeedPre()) {
            service2.setParkId("");
        }
        service2.setNotNeedPre(false);
    }

    /**
     * 返回当前房间 ID
     */
    public int getRoomId() {
        String id = null;
        String[] params;
        // Returns 0 with no interceptor or fewer than two params; otherwise returns params[1]
        // parsed as an int.
        if (getInstance().interceptor != null && (params = getInstance().interceptor.getParams()).length >= 2) {
            id = params[1];
        }
        return id == null ? 0 : Integer.valueOf(id);
    }

    public String getRoomTag() {
        // The third param of the interceptor, or an empty string when there is none.
        String id = "";
        if (getInstance().interceptor != null) {
            String[] params = getInstance().interceptor.getParams();
            if (params.length >= 3) {
                id = params[2];
            }
        }
        return id;
    }

    public static void notifyCompereNotLeave(String hostName) {
        IRoomLifecycleInterceptor inter = getInstance().interceptor;
        UserInfo selfInfo = ServiceRouter.getService(UserService.class).getUserInfo();
        // Does nothing unless both an interceptor and the current user's info exist; the
        // interceptor gets the user id and hostName.
        if (inter != null && selfInfo != null) {
            inter.compereNotLeave(selfInfo.getId(), hostName);
        }
    }

    public boolean isSelfLiveRoom() {
        if (interceptor == null) {
            return false;
        }
        boolean isSelfLiveRoom = false;
        // Only live rooms count. A params array shorter than four throws inside the try and gives
        // false.
        String[] params = interceptor.getParams();
        try {
            // params[3] 为房间创建者的用户 ID
            if (TextUtils.equals("live", params[0]) && ServiceRouter.getService(UserService.class).checkSelfByUserId(params[3])) {
                isSelfLiveRoom = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSelfLiveRoom;
    }

    public boolean isFloatingShown() {
        // Delegates to MiniFloatManager; no state of this class is involved.
        return MiniFloatManager.getInstance().isFloatShown();
    }
}

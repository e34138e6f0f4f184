/*
 * Keeps one IM helper for the whole process and routes its events to the listener registered for
 * the room the user is currently in. enterRoom registers a listener under a room id, makes that
 * room current and sets up the helper. Events that arrive while no room is current, or for a room
 * whose listener was removed, are dropped. Leaving the current room schedules a full release ten
 * seconds later on the main thread, and a new enterRoom cancels it. joinChatRoom and leaveChannel
 * expose entering and leaving as RxJava observables, and the many send methods forward to the
 * helper.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.UpdateGuardNameModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel;
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;
import com.velviria.feelsowarm.listen_component.interf.IGameSaoLeiAction;
import com.velviria.feelsowarm.listen_component.interf.IIMMessageManager;
import com.velviria.feelsowarm.service.live.LiveService;
import oms.mmc.util.LogUtil;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ImMessageManager implements IIMMessageManager {

    /**
     * Created once in the constructor and never reassigned, so every room shares this helper.
     */
    private ImHelper imHelper;
    /**
     * Posts to the main looper; any message it handles triggers release.
     */
    private Handler delayedReleaseHandler;
    private static ImMessageManager instance;
    /**
     * Id of the current room; only the listener stored under this id receives events.
     */
    private String roomId;
    /**
     * Listeners keyed by room id; putting the same id again replaces the earlier listener.
     */
    private Map<String, ImHelper.MessageCallback> callbacks = new HashMap<>();

    private ImMessageManager() {
        imHelper = new ImHelper();
        // Each forwarding method below looks up the current room's listener at the moment the
        // event arrives, so events follow whichever room was entered last.
        imHelper.setMessageCallback(new ImHelper.MessageCallback() {
            @Override
            public void handleMessage(ChatModel chatModel) {
                if (TextUtils.isEmpty(roomId)) return;

                final ImHelper.MessageCallback messageCallback = callbacks.get(roomId);
                if (messageCallback != null) {
                    messageCallback.handleMessage(chatModel);
                }
            }

            @Override
            public void handleAction(String action, Map<String, Object> data) {
                if (TextUtils.isEmpty(roomId)) return;

                final ImHelper.MessageCallback messageCallback = callbacks.get(roomId);
                if (messageCallback != null) {
                    messageCallback.handleAction(action, data);
                }
            }

            @Override
            public void handleHistoryMessage(List<ChatModel> list) {
                if (TextUtils.isEmpty(roomId)) return;

                final ImHelper.MessageCallback messageCallback = callbacks.get(roomId);
                if (messageCallback != null) {
                    messageCallback.handleHistoryMessage(list);
                }
            }

            @Override
            public void enterCallBack(boolean success) {
                if (TextUtils.isEmpty(roomId)) return;

                final ImHelper.MessageCallback messageCallback = callbacks.get(roomId);
                if (messageCallback != null) {
                    messageCallback.enterCallBack(success);
                }
            }
        });

        delayedReleaseHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                release();
            }
        };
    }

    /**
     * Creates the single manager lazily on the first call.
     */
    public static ImMessageManager getInstance() {
        if (instance == null) {
            instance = new ImMessageManager();
        }
        return instance;
    }

    /**
     * First cancels any pending delayed release, so re-entering within ten seconds of leaving
     * keeps the helper. It then makes this room current, stores its listener and sets up the
     * helper for the room. Returns the shared helper.
     */
    public ImHelper enterRoom(String roomId, UserInfo userInfo, int imRoleType, String channelId, ImHelper.MessageCallback callback) {
        LogUtil.log("test", "IMMANAGER enterRoom:" + roomId);
        delayedReleaseHandler.removeCallbacksAndMessages(null);
        this.roomId = roomId;
        callbacks.put(roomId, callback);
        imHelper.setup(roomId, userInfo, imRoleType, channelId);
        return imHelper;
    }

    /**
     * Removes the room's listener and leaves the IM room. The ten-second release is scheduled only
     * if this is the current room, and the current room id stays set until release runs. Example:
     * leave room A at 0 s and enter B at 4 s, and the release is cancelled; enter nothing, and at
     * 10 s everything is released.
     */
    public void exitRoom(String roomId) {
        LogUtil.log("test", "IMMANAGER exit:" + roomId);
        callbacks.remove(roomId);
        imHelper.exitChatRoom(roomId);
        if (TextUtils.equals(this.roomId, roomId)) {
            //延迟释放，期间重新进入房间会取消释放
            delayedReleaseHandler.sendEmptyMessageDelayed(0, 10 * 1000L);
        }
    }

    /**
     * Detaches the listener only; the IM room is not left and no release is scheduled.
     */
    public void removeCallback(String roomId) {
        callbacks.remove(roomId);
    }

    @Override
    public void pullMessageHistory() {
        imHelper.pullMessageHistory();
    }

    @Override
    public void pullMessageHistory(long nextSeq) {
        imHelper.pullMessageHistory(nextSeq);
    }

    /**
     * Drops every listener and the current room, releases the helper and destroys the LiveService
     * obtained from the router. It runs from the delayed handler or from a direct call.
     */
    @Override
    public void release() {
        LogUtil.log("test", "IMMANAGER releaseCompanyChatPresenter ");
        callbacks.clear();
        roomId = null;
        imHelper.release();

        LiveService liveService = ServiceRouter.getService(LiveService.class);
        liveService.destroy();
    }

    @Override
    public void exitChatRoom(String roomId) {
        imHelper.exitChatRoom(roomId);
    }

    /**
     * From here on, the interface methods forward straight to the shared helper without checking
     * whether a room is current.
     */
    @Override
    public boolean sendTextWithTypeMessage(String content, String roomType) {
        return imHelper.sendTextWithTypeMessage(content, roomType);
    }

    @Override
    public boolean sendTextWithColorMessage(String contrnt, String sendToNicke) {
        return imHelper.sendTextWithColorMessage(contrnt, sendToNicke);
    }

    @Override
    public boolean sendTextWithColorMessage(String content, String sendToNicke, String roleType) {
        return imHelper.sendTextWithColorMessage(content, sendToNicke, roleType);
    }

    @Override
    public boolean sendText(String msg, boolean updateComefrom) {
        return imHelper.sendText(msg, updateComefrom);
    }

    @Override
    public boolean sendText(String content) {
        return imHelper.sendText(content);
    }


    @Override
    public void sendImage(String imgUrl) {
        imHelper.sendImage(imgUrl);
    }

    /**
     * 发送礼物消息
     */
    @Override
    public void sendShowGiftAction(String content) {
        imHelper.sendShowGiftAction(content);
    }


    /**
     * 发送绿钻消息
     */
    @Override
    public void sendGreen() {
        imHelper.sendGreen();
    }

    @Override
    public void sendTips(String content, String channelId) {
        imHelper.sendTips(content, channelId);
    }

    // 发送系统消息
    @Override
    public void sendSystemMessage(String content, String channelId) {
        imHelper.sendSystemMessage(content, channelId);
    }

    @Override
    public void sendNxlMessage(String levelType) {
        imHelper.sendNxlMessage(levelType);
    }


    @Override
    public void changeChatRoomUserManagement(boolean isSilence, String roomID) {
        imHelper.changeChatRoomUserManagement(isSilence, roomID);
    }

    @Override
    public void sendSaoLeiStart(IGameSaoLeiAction gameAction) {
        imHelper.sendSaoLeiStart(gameAction);
    }

    @Override
    public void sendSaoLeiEnd(String msg) {
        imHelper.sendSaoLeiEnd(msg);
    }

    @Override
    public void sendSaoLeiAbort() {
        imHelper.sendSaoLeiAbort();
    }

    @Override
    public void sendCompereUpMic(String topTextMsg, String resultMicNum) {
        imHelper.sendCompereUpMic(topTextMsg, resultMicNum);
    }

    @Override
    public void sendGame(String scoreStr, int gameType) {
        imHelper.sendGame(scoreStr, gameType);
    }

    @Override
    public void sendGameCQ() {
        imHelper.sendGameCQ();
    }

    @Override
    public void sendGameSZ() {
        imHelper.sendGameSZ();
    }

    //发送进场消息
    @Override
    public void sendComeIn() {
        imHelper.sendComeIn();
    }

    @Override
    public void sendCompanyInitiate(int type) {
        imHelper.sendCompanyInitiate(type);
    }

    @Override
    public void sendCompanyInitiate(int type, String topTextMsg) {
        imHelper.sendCompanyInitiate(type, topTextMsg);
    }

    @Override
    public boolean sendGiftListMessage(String msg) {
        return imHelper.sendGiftListMessage(msg);
    }

    @Override
    public void sendWealthLevel(String topTextMsg, String level) {
        imHelper.sendWealthLevel(topTextMsg, level);
    }

    @Override
    public void sendReceipt(boolean flag) {
        imHelper.sendReceipt(flag);
    }

    @Override
    public void sendEnter(String content) {
        imHelper.sendEnter(content);
    }

    @Override
    public void sendTalk(String talkStr) {
        imHelper.sendTalk(talkStr);
    }

    @Override
    public void sendReceiveRedPicket(String content) {
        imHelper.sendReceiveRedPicket(content);
    }

    @Override
    public void sendExit(String content) {
        imHelper.sendExit(content);
    }

    @Override
    public void sendXuShi(int duration, String userInfos) {
        imHelper.sendXuShi(duration, userInfos);
    }

    @Override
    public void sendRedPicket(String redPicketData, String roomId) {
        imHelper.sendRedPicket(redPicketData, roomId);
    }

    @Override
    public void sendCustomMessage(int customKey, String customValue, int topTextType, String topTextMsg) {
        imHelper.sendCustomMessage(customKey, customValue, topTextType, topTextMsg);
    }

    /**
     * Returns the instance created in the constructor.
     */
    @Nullable
    public ImHelper getImHelper() {
        return imHelper;
    }

    /**
     * Enters the room with a wrapper listener that reports entry to the observer. On success the
     * observer gets true and completes before the caller's listener is told. On failure the
     * observer gets an error and the caller's enterCallBack is not called. Message, action and
     * history events are passed on whenever a listener was given.
     */
    private void enterRoomWithObserver(
            String roomId,
            final UserInfo userInfo,
            int imRoleType,
            String channelId,
            final ImHelper.MessageCallback callback,
            Observer<? super Boolean> observer) {
        enterRoom(roomId, userInfo, imRoleType, channelId, new ImHelper.MessageCallback() {
            @Override
            public void handleMessage(ChatModel chatModel) {
                if (callback != null) {
                    callback.handleMessage(chatModel);
                }
            }

            @Override
            public void handleAction(String action, Map<String, Object> data) {
                if (callback != null) {
                    callback.handleAction(action, data);
                }
            }

            @Override
            public void handleHistoryMessage(List<ChatModel> list) {
                if (callback != null) {
                    callback.handleHistoryMessage(list);
                }
            }

            @Override
            public void enterCallBack(boolean success) {
                if (success) {
                    observer.onNext(true);
                    observer.onComplete();
                    if (callback != null) {
                        callback.enterCallBack(true);
                    }
                } else {
                    observer.onError(new Throwable("云信加入频道失败"));
                }
            }
        });
    }

    /**
     * Nothing happens until subscription. Each subscriber runs enterRoom again with the same
     * arguments and gets true followed by completion, or an error if joining fails.
     */
    @NotNull
    @Override
    public io.reactivex.Observable<Boolean> joinChatRoom(
            final String roomId,
            final UserInfo userInfo,
            int imRoleType,
            String channelId,
            final ImHelper.MessageCallback callback) {
        return io.reactivex.Observable.wrap(it -> {
            enterRoomWithObserver(roomId, userInfo, imRoleType, channelId, callback, it);
        });
    }

    /**
     * Leaves the room as soon as this method is called, not on subscription, and the returned
     * Observable just emits true.
     */
    @NotNull
    @Override
    public io.reactivex.Observable<Boolean> leaveChannel(@org.jetbrains.annotations.Nullable String roomId) {
        exitRoom(roomId);
        return io.reactivex.Observable.just(Boolean.valueOf(true));
    }

    /**
     * Runs the callback synchronously with the shared helper; a null callback is ignored.
     */
    public static void withImHelper(BaseCallBack<ImHelper> imHelperCallBack) {
        if (imHelperCallBack != null) {
            ImMessageManager immManager = ImMessageManager.getInstance();
            if (immManager.getImHelper() != null) {
                imHelperCallBack.call(immManager.getImHelper());
            }
        }
    }

    @Override
    public String getCurrentRoomType() {
        return imHelper.getCurrentRoomType();
    }

    /**
     * Tells the room on the public screen that the host's guard group has a new name. Nothing is
     * sent outside a room.
     */
    public void sendGuardNameUpdate(UpdateGuardNameModel model) {
        if (imHelper == null || model == null) {
            return;
        }
        imHelper.sendNxlMessage("守护团已更名为「" + model.getName() + "」");
    }

    /**
     * After the host edits the room: the new notice and title are shown as the announcement tip
     * here, and the room is told on the public screen.
     */
    public void sendLiveModelChanged(LiveModel model) {
        if (imHelper == null || model == null) {
            return;
        }
        // The announcement goes in as the content, and the theme goes into the parameter that this
        // class's own sendTips calls channelId.
        imHelper.sendTips(model.getAnnouncement(), model.getTheme());
        imHelper.sendNxlMessage("房主更新了房间信息");
    }

    /**
     * Puts an all-channel notice (sent to every room over the "wc_publish" channel) on this room's
     * public screen as well. An empty notice is not sent.
     */
    public void sendAllChannelNotice(BaseAllChannelNoticeModel model) {
        if (imHelper == null || model == null || TextUtils.isEmpty(model.getContent())) {
            return;
        }
        imHelper.sendNxlMessage(model.getContent());
    }

    /**
     * Announces a new companion request of this room on the public screen; the clickable link
     * itself goes out through sendCompanyInitiate.
     */
    public void sendCompanyRequestNotice(ChatRoomModel chatRoom, String avatar) {
        if (imHelper == null || chatRoom == null) {
            return;
        }
        String introduction = chatRoom.getServe_introduction();
        // A blank introduction gives the generic invitation text; otherwise the introduction
        // follows the colon after "发起了陪聊连线".
        imHelper.sendNxlMessage(TextUtils.isEmpty(introduction) ? "发起了陪聊连线，快来参与吧" : "发起了陪聊连线：" + introduction);
    }
}

/*
 * Implements ListenService for the listen module. It hands out the module's fragment classes and
 * routes room entry to RoomEntryManager. It keeps the chat notice text and a stored channel id in
 * the "nl_live" SharedPreferences file. Host signals are forwarded as EventBus posts or to
 * TextColorManager, MiniFloatManager and LiveRoomService. checkStatus asks the server whether the
 * user still has a running broadcast and, if so, offers an UnexpectedExitDialog that re-enters it,
 * while paid rooms go through a LivePayingPresenter whose callbacks enter once payment is
 * confirmed. parkId, notNeedPre and isCompere are static, so every instance shares them for the
 * life of the process.
 */
package com.velviria.feelsowarm.listen.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.FocusLiveModel;
import com.velviria.feelsowarm.base.bean.GuardUpGradeActionModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.PayRoomModel;
import com.velviria.feelsowarm.base.bean.RewardInfoModel;
import com.velviria.feelsowarm.base.bean.guide.FriendGuideModel;
import com.velviria.feelsowarm.base.bean.guide.LiveGuideModel;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.core.bean.reward.RewardUserInfo;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.TextColorManager;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.dialog.UnexpectedExitDialog;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen.live.LiveRoomService;
import com.velviria.feelsowarm.listen.main.ListenFragment;
import com.velviria.feelsowarm.listen.start.NewLiveFragment;
import com.velviria.feelsowarm.listen_component.bean.LiveMasterChangeBjModel;
import com.velviria.feelsowarm.listen_component.dialog.FriendGuideDialog;
import com.velviria.feelsowarm.listen_component.dialog.LiveGuideDialog;
import com.velviria.feelsowarm.listen_component.dialog.PlayInBackFloatManager;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol;
import com.velviria.feelsowarm.listen_component.util.CensorWordFilter;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.service.callback.IRoomLifecycleInterceptor;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.Map;

import oms.mmc.app.fragment.BaseFragment;

import org.jetbrains.annotations.NotNull;

public class ListenServiceImpl implements ListenService {

    /**
     * Static state shared by all instances and touched in this class only through the setter and
     * getter pairs below. The local parkId variables and parameters in checkStatus,
     * handleLiveModel, showLiveDialog and gotoLiveRoom shadow it and never read or write it.
     */
    private static String parkId = "";
    private static boolean notNeedPre = false;
    /**
     * When true, compereNotLeave forwards its message to RoomEntryManager.
     */
    private static boolean isCompere = false;

    @Override
    public String getMainPagerName(Context context) {
        return context.getString(R.string.listen_app_name);
    }

    @Override
    public Class<? extends BaseFragment> getWarmFragmentClass() {
        return ListenFragment.class;
    }

    @Override
    public Class<? extends BaseFragment> getLiveFragmentClass() {
        return LiveRoomFragment.class;
    }

    @Override
    public Class<? extends BaseFragment> getRePlayFragmentClass() {
        // Replays reuse the live room fragment class.
        return LiveRoomFragment.class;
    }

    @Override
    public Class<? extends BaseFragment> getStartLiveFragmentClass() {
        return NewLiveFragment.class;
    }

    @Override
    public void displayLiveOrReplayPage(int roomId, boolean isLive) {
        // Entry goes through RoomEntryManager, the same route used by the payment and exit-dialog
        // paths below.
        RoomEntryManager.enterLive(roomId, isLive);
    }

    @Override
    public int getCurrentPlayingRoomId() {
        return RoomEntryManager.getInstance().getRoomId();
    }

    @Override
    public String getCurrentPlayingChatRoomId() {
       return RoomEntryManager.getInstance().getRoomTag();
    }

    @Override
    public void newLiveForMaster(int replyRoomId) {
        // Entry for a reply room id uses enterGameRoom rather than enterLive.
        RoomEntryManager.enterGameRoom(replyRoomId);
    }

    @Override
    public void saveGreenChatString(Context context, String value) {
        // Empty or null values are ignored, so a previously saved notice, or the default in
        // getGreenChatString, stays in effect.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("nl_live", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // apply() writes to disk asynchronously, while the in-memory preferences see the new value
        // at once.
        editor.putString("live_green_chat", value)
              .apply();
    }

    @Override
    public void savePublicSpiritedTypefaceTime(int timeStamp) {
        TextColorManager.getInstance().setRefreshInterval(timeStamp);
    }

    @Override
    public String getGreenChatString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nl_live", Context.MODE_PRIVATE);
        // The built-in notice is returned until a non-empty value has been saved.
        return sp.getString("live_green_chat", "温馨提示：请大家文明参与直播哦，禁止黄赌毒，爱护未成年小盆友哦");
    }

    @Override
    public void initLiveManager(FragmentActivity activity) {
        RoomEntryManager.getInstance().setActivity(activity);
    }

    @Override
    public Class<? extends BaseFragment> getListenFragmentClass() {
        return ListenFragment.class;
    }

    @Override
    public void checkStatus(Context context, UserInfo info, @NotNull BaseCallBack<Boolean> back) {
        SharedPreferences sp = context.getSharedPreferences("nl_live", Context.MODE_PRIVATE);
        // A non-empty stored channel id selects the second branch; this local variable shadows the
        // static parkId field.
        String parkId = sp.getString("live_join_channel_master", "");
        if (TextUtils.isEmpty(parkId)) {
            HttpClient.getInstance()
                      .get("checkStatus", "/live/userlive", map -> addObjUid(info, map), false, new GsonCallback<LiveModel>() {
                          @Override
                          public void handleData(LiveModel liveModel) {
                              if (liveModel.getId() > 0 && liveModel.isTypeLive()) {
                                  showLiveDialog(context, String.valueOf(liveModel.getId()));
                                  back.call(true);
                              } else {
                                  back.call(false);
                              }
                          }

                          @Override
                          public void onError(Response<LiveModel> response) {
                              super.onError(response);
                              back.call(false);
                          }
                      });
        } else {
            // The stored id must parse as an int, or Integer.parseInt throws before any request is
            // made. The reply is handed to handleLiveModel together with the stored string.
            HttpApi.getUserLiveStatus(BaseApplication.getApplication(), "checkStatus", Integer.parseInt(parkId), liveModel -> handleLiveModel(context, parkId, back, liveModel));
        }
    }

    private static void addObjUid(UserInfo info, Map map) {
        map.put("obj_uid", info.getId());
    }

    /**
     * A null or non-live model reports false; otherwise the exit dialog is offered for the stored
     * id and true is reported.
     */
    private void handleLiveModel(Context context, String parkId, BaseCallBack back, LiveModel liveModel) {
        if (liveModel != null && liveModel.isTypeLive()) {
            showLiveDialog(context, parkId);
            back.call(true);
        } else {
            back.call(false);
        }
    }

    private void showLiveDialog(Context context, String parkId) {
        UnexpectedExitDialog dialog = new UnexpectedExitDialog(context);
        // Every listener callback, whatever its position or data, re-enters parkId as a live room,
        // so parkId must be a decimal integer string.
        dialog.setListener((view, position, data, extra) -> onLiveDialogAction(parkId, view, position, data, extra));
        dialog.show();
    }

    private static void onLiveDialogAction(String parkId, View view, int position, Object data, Object extra) {
        RoomEntryManager.enterLive(Integer.parseInt(parkId), true);
    }

    @Override
    public void registerMiniPlay(FragmentActivity activity) {
        PlayInBackFloatManager.getInstance().attachActivity(activity);
    }

    @Override
    public void showFriendGuideDialog(FragmentManager manager, FriendGuideModel model) {
        FriendGuideDialog dialog = FriendGuideDialog.newInstance(model);
        dialog.show(manager, "listen_guide");
    }

    @Override
    public void showLiveGuideDialog(FragmentManager manager, LiveGuideModel model) {
        LiveGuideDialog dialog = LiveGuideDialog.newInstance(model);
        dialog.show(manager, "live_guide");
    }

    @Override
    public void updateGuard(GuardUpGradeActionModel model) {
        // The upgrade model itself is posted as the event.
        EventBusUtils.post(model);
    }

    /**
     * 是否迷你
     *
     * @return true为小窗口状态，反之则false
     */
    @Override
    public boolean isMini(){
        return MiniFloatManager.getInstance().toastWork();
    }

    @Override
    public void savePublicLoveTimeInterval(int timeStamp) {
        TextColorManager.getInstance().setExtraDelay(timeStamp);
    }

    @Override
    public void masterChangeBj(String output) {
        LiveMasterChangeBjModel model = new LiveMasterChangeBjModel();
        model.setUrl(output);
        // The new background URL is wrapped in a LiveMasterChangeBjModel and posted.
        EventBusUtils.post(model);
    }

    @Override
    public void removeLiverRoomGuardTipView() {
    }

    @Override
    public void guardUnSeal() {
        // Posts the bare event code 10043.
        EventBusUtils.postCodeEvent(10043);
    }

    @Override
    public boolean isContainsSensitiveWord(String name) {
        // Uses the application context, so callers need no Context of their own.
        return CensorWordFilter.containsCensorWord(BaseApplication.getApplication(), name);
    }

    @Override
    public void showForgetNotify(Context context, int roomId, String userId, boolean isDark, String avatar) {
        // The room id, user id, dark flag and avatar travel to LiveRoomService in the Bundle.
        // hideForgetNotify stops the service with the application context, so it takes no Context
        // argument.
        Bundle bundle = new Bundle();
        bundle.putString("data", userId);
        bundle.putInt("data1", roomId);
        bundle.putBoolean("data2", isDark);
        bundle.putString("data3", avatar);
        LiveRoomService.startLiveService(context, bundle);
    }

    @Override
    public void hideForgetNotify() {
        LiveRoomService.stopLiveService(BaseApplication.getApplication());
    }

    @Override
    public void setRoomLifecycleInterceptor(IRoomLifecycleInterceptor interceptor) {
        RoomEntryManager.setInterceptor(interceptor);
    }

    @Override
    public void getLivePayingPresenter(FocusLiveModel mLiveModel, Activity activity) {
        // The anonymous view enters the room by the bean's live id once the presenter reports it
        // as already paid or newly paid. A payment failure is ignored here.
        LivePayingPresenter livePayingPresenter = new LivePayingPresenter(new LivePayingProtocol.View() {
            @Override
            public void onLiveHasPaid(Object object) {
                ILiveBean liveBean = (ILiveBean) object;
                enterRoomAfterHasPaid(liveBean);
            }

            @Override
            public void onLivePayingSuccess(Object object) {
                ILiveBean liveBean = (ILiveBean) object;
                enterRoomAfterPay(liveBean);
            }

            @Override
            public void onLivePayingFailure(@NotNull String message) {

            }

            public void enterRoomAfterPay(ILiveBean bean) {
                // A null activity suppresses the entry.
                if (activity == null) {
                    return;
                }
                RoomEntryManager.enterLive(bean.getLiveId(), true);
            }

            public void enterRoomAfterHasPaid(ILiveBean bean) {
                if (activity == null) {
                    return;
                }
                RoomEntryManager.enterLive(bean.getLiveId(), true);
            }
        }, activity);

        // Only the channel "pay" goes through the payment check; any other channel, null included,
        // enters mLiveModel's id directly.
        if ("pay".equals(mLiveModel.getChannel())) {
            livePayingPresenter.checkHasPaid(mLiveModel);
        } else {
            RoomEntryManager.enterLive(mLiveModel.getId(), true);
        }
    }

    @Override
    public void showRewardDialog(RewardInfoModel infoModel) {
        RewardUserInfo info = new RewardUserInfo(infoModel.getUserName(), infoModel.getUserId(), infoModel.getAvatar(), infoModel.isTypeLive());
        // The current activity must be a FragmentActivity, or this cast throws.
        FragmentActivity currentActivity = (FragmentActivity) BaseApplication.getApplication()
                                                                             .getCurrentActivity();

        ServiceRouter.getService(UserService.class)
                     .openRewardDialog(currentActivity, info, infoModel, infoModel.getObjType());
    }

    @Override
    public void showRewardDialog(int rewardId, String userId, String userType, String objType, String userName, String avatar) {
        // Delegates with no callback for a sent gift.
        showRewardDialog(rewardId, userId, userType, objType, userName, avatar, null);
    }

    @Override
    public void showRewardDialog(int rewardId, String userId, String userType, String objType, String userName, String avatar, BaseCallBack<RewardGiftListModel.GiftBean> callBack) {
        RewardInfoModel infoModel = new RewardInfoModel();
        infoModel.setUserName(userName);
        infoModel.setUserId(userId);
        infoModel.setAvatar(avatar);
        infoModel.setId(rewardId);
        infoModel.setType(userType);
        infoModel.setObjType(objType);
        // The callback, which may be null, travels on the model into openRewardDialog.
        infoModel.setSendGiftSuccessCallback(callBack);
        showRewardDialog(infoModel);
    }

    @Override
    public void gotoLiveRoom(boolean isPay, int parkId, Activity activity) {
        // Unlike getLivePayingPresenter, these callbacks ignore the bean and always enter the
        // parkId argument, and a payment failure is shown as a toast.
        LivePayingPresenter livePayingPresenter = new LivePayingPresenter(new LivePayingProtocol.View() {
            @Override
            public void onLiveHasPaid(Object object) {
                ILiveBean liveBean = (ILiveBean) object;
                enterRoomAfterHasPaid(liveBean);
            }

            @Override
            public void onLivePayingSuccess(Object object) {
                ILiveBean liveBean = (ILiveBean) object;
                enterRoomAfterPay(liveBean);
            }

            @Override
            public void onLivePayingFailure(@NotNull String message) {
                ToastUtils.getInstance()
                          .show(message);
            }

            public void enterRoomAfterPay(ILiveBean bean) {
                if (activity == null) {
                    return;
                }
                RoomEntryManager.enterLive(parkId, true);
            }

            public void enterRoomAfterHasPaid(ILiveBean bean) {
                RoomEntryManager.enterLive(parkId, true);
            }
        }, activity);
        if (isPay) {
            // Payment is checked with a PayRoomModel built from parkId alone, while rooms that are
            // not paid are entered directly.
            livePayingPresenter.checkHasPaid(new PayRoomModel(parkId));
        } else {
            RoomEntryManager.enterLive(parkId, true);
        }
    }

    @Override
    public boolean getFloatViewSate() {
        return MiniFloatManager.getInstance().isFloatShown();
    }

    @Override
    public void setParkId(String parkId1) {
       // Writes the static field, so the value is visible to every ListenServiceImpl instance.
       parkId = parkId1;
    }

    @Override
    public String getParkId() {
        return parkId;
    }

    @Override
    public void setNotNeedPre(boolean notNeedPre1) {
        notNeedPre =  notNeedPre1;
    }

    @Override
    public boolean getNotNeedPre() {
        return notNeedPre;
    }

    @Override
    public void setIsCompere(boolean isCompere1) {
        isCompere =  isCompere1;
    }

    @Override
    public boolean getIsCompere() {
        return isCompere;
    }

    @Override
    public boolean compereNotLeave(String msg) {
        // Only a compere's message is forwarded, and the returned flag tells the caller whether it
        // was.
        if (isCompere) {
            RoomEntryManager.notifyCompereNotLeave(msg);
        }
        return isCompere;
    }
}

/*
 * Implements the user module's service: it opens account screens, keeps the signed-in user's
 * profile in UserInfoStore, runs the login and logout side effects, and opens gift dialogs whose
 * sends are relayed to a live channel. Every profile read goes through getUserInfo, which fills
 * unset fields from a static fallback profile set by setInitUserInfoData, so that call must come
 * first for the fallback to apply. Profile writes go either through saveUserInfo, which keeps the
 * stored login tokens, or through narrow updaters that patch only some fields of the stored
 * record. Most writes post an EventMessage through EventBusUtils so other screens can refresh.
 * Several paths run on AsyncTask.THREAD_POOL_EXECUTOR, so their events are posted from a
 * background thread.
 */
package com.velviria.feelsowarm.user.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.alert.BaseCodeGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.AwardModel;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.base.bean.PropsCallBackModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.init.UserInfoStore;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.callback.GuideCloseListener;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.core.helper.FragmentHelper;
import com.velviria.feelsowarm.base.core.helper.NewUserWindow;
import com.velviria.feelsowarm.base.core.bean.Options;
import com.velviria.feelsowarm.base.core.bean.reward.FlyAnimationParams;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.core.bean.reward.RewardSendParams;
import com.velviria.feelsowarm.base.core.bean.reward.RewardUserInfo;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.SuperAdminUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.reward.ui.RewardDialog;
import com.velviria.feelsowarm.reward.util.PropsHelper;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.helper.UserInfoCache;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.change.ChangePasswordFragment;
import com.velviria.feelsowarm.user.dialog.NewUserAwardDialog;
import com.velviria.feelsowarm.user.dialog.SignInDialog;
import com.velviria.feelsowarm.user.fragment.ChangePhoneFragment;
import com.velviria.feelsowarm.user.fragment.PasswordLoginFragment;
import com.velviria.feelsowarm.user.fragment.VerificationCodeLoginFragment;
import com.velviria.feelsowarm.user.privacy.PrivacyPolicyHelper;
import com.velviria.feelsowarm.user.ui.LoginActivity;
import com.velviria.feelsowarm.user.ui.LoginDisplayActivity;
import com.velviria.feelsowarm.user.ui.ReportActivity;
import com.velviria.feelsowarm.user.utils.NovelReaderHelper;
import com.velviria.feelsowarm.user.utils.ShanYanLogin;
import com.velviria.feelsowarm.user.view.RechargeAwardDialog;
import com.velviria.feelsowarm.user.view.guide.GuideManager;
import com.velviria.lamandys.liba_datapick.LogPickController;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared state is the static initUserInfo, so every instance
 * sees the same fallback profile.
 */
public class UserServiceImpl implements UserService {

    //登录
    @Override
    public void goLogin(Activity activity) {
        gotoLoginActivity(activity);
    }

    //修改密码
    @Override
    public void goModifiedPassword(Activity activity) {
        // The password and phone screens both open LoginDisplayActivity with their fragment class
        // and the same origin-page value under "key_origin_page_".
        Bundle bundle = new Bundle();
        bundle.putInt("key_origin_page_", 888);
        LoginDisplayActivity.start(activity, ChangePasswordFragment.class, bundle);
    }

    //更换手机号码
    @Override
    public void goChangePhone(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_origin_page_", 888);
        LoginDisplayActivity.start(activity, ChangePhoneFragment.class, bundle);
    }

    /**
     * Null until setInitUserInfoData is called; while it is null, mergeInitUserInfo returns at
     * once and reads return the stored profile as is.
     */
    private static UserInfo initUserInfo;

    @Override
    public UserInfo getUserInfo(Context context) {
        // The merge changes the returned object in memory only; nothing is written back to
        // UserInfoStore, so the fallback values are applied again on each read.
        UserInfo userInfo = UserInfoStore.getUserInfo(context);
        mergeInitUserInfo(userInfo);
        return userInfo;
    }

    @Override
    public UserInfo getUserInfo() {
        return getUserInfo(BaseApplication.getApplication());
    }

    @Override
    public void deleteUserInfo(Context context) {
        UserInfoStore.clearUserInfo(context);
    }

    @Override
    public void insertUserInfo(Context context, UserInfo userInfo) {
        UserInfoStore.saveUserInfo(context, userInfo);
    }

    /**
     * Treats a field as unset when it holds its sentinel (remainDay 0, crownDay Integer.MIN_VALUE,
     * crownRank 0, or null label, experience or guard) and copies the fallback value in. For
     * example, stored remainDay 0 with fallback 5 reads as 5, but a stored 2 stays 2. A real value
     * equal to a sentinel cannot be told apart and is replaced too.
     */
    private void mergeInitUserInfo(UserInfo userInfo) {
        if (initUserInfo == null || userInfo == null) {
            return;
        }

        UserInfo initInfo = initUserInfo;
        if (userInfo.getRemainDay() == 0) {
            userInfo.setRemainDay(initInfo.getRemainDay());
        }
        if (userInfo.getLabel() == null) {
            userInfo.setLabel(initInfo.getLabel());
        }
        if (userInfo.getCrownDay() == Integer.MIN_VALUE) {
            userInfo.setCrownDay(initInfo.getCrownDay());
        }
        // Unlike the other fields, headWearUrl is overwritten on every read, even when the
        // fallback's value is null.
        userInfo.setHeadWearUrl(initInfo.getHeadWearUrl());
        if (userInfo.getCrownRank() == 0) {
            userInfo.setCrownRank(initInfo.getCrownRank());
        }
        if (userInfo.getExperience() == null) {
            userInfo.setExperience(initInfo.getExperience());
        }
        if (userInfo.getGuard() == null) {
            userInfo.setGuard(initInfo.getGuard());
        }
    }

    @Override
    public void setInitUserInfoData(UserInfo userInfo) {
        // Replaces the fallback for all later reads; passing null turns merging off.
        initUserInfo = userInfo;
    }

    @Override
    public void updateUserInfo(Context context, UserInfo userInfo) {
        // Runs saveUserInfo on the calling thread, so the store write and the event are done
        // before this returns.
        if (userInfo == null) {
            return;
        }
        saveUserInfo(context, userInfo, false);
    }

    @Override
    public void updateUserInfoCoin(Context context, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        //没有用户id
        if (TextUtils.isEmpty(userInfo.getId())) {
            return;
        }
        //获取本地的用户信息
        UserInfo userInfoLocal = getUserInfoByUserId(context, userInfo.getId());

        if (userInfoLocal == null) {
            return;
        }

        userInfoLocal.setRechargeCionBalance(userInfo.getRechargeCionBalance());
        userInfoLocal.setIncomeCionBalance(userInfo.getIncomeCionBalance());
        userInfoLocal.setAccompanyBalance(userInfo.getAccompanyBalance());
        // The patched local record, not the incoming object, is persisted and sent with the
        // coin-update event.
        UserInfoStore.updateUserInfo(context, userInfoLocal);

        EventMessage emUpdateUserInfo = new EventMessage();
        emUpdateUserInfo.setKey("user_data_coin_update_");
        emUpdateUserInfo.setData(userInfoLocal);
        EventBusUtils.post(emUpdateUserInfo);
    }

    @Override
    public void updateUserInfoAsynchronous(Context context, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        saveUserInfo(context, userInfo, true);
    }

    @Override
    public void updateUserInfoExtension(Context context, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.getId())) {
            return;
        }
        UserInfo userInfoLocal = getUserInfoByUserId(context, userInfo.getId());
        if (userInfoLocal == null) {
            return;
        }

        userInfoLocal.setExtension(userInfo.getExtension());
        UserInfoStore.updateUserInfo(context, userInfoLocal);
        EventMessage event = new EventMessage();
        event.setKey("user_data_update_");
        event.setData(userInfoLocal);
        EventBusUtils.post(event);
    }

    /**
     * Inserts the profile when no record exists for its id; otherwise it overwrites the record.
     * The caller's object is changed in place, because the stored token and IM token are copied
     * onto it. isAsyc decides whether this runs on the caller's thread or on the AsyncTask pool.
     */
    private void saveUserInfo(Context context, UserInfo userInfo, boolean isAsyc) {
        if (userInfo == null) {
            return;
        }
        Runnable runnable = () -> {
            // The id check is inside the runnable, so an object with an empty id is dropped
            // silently on both paths, and no super-admin update or event follows.
            if (TextUtils.isEmpty(userInfo.getId())) {
                return;
            }

            UserInfo userInfoLocal = getUserInfoByUserId(context, userInfo.getId());
            if (userInfoLocal == null) {
                insertUserInfo(context, userInfo);
            } else {
                // Carries the stored login tokens over before overwriting. Without this, a profile
                // object that came without tokens would clear them, and isLogin would then report
                // false.
                userInfo.setToken(userInfoLocal.getToken());
                userInfo.setIm_token(userInfoLocal.getIm_token());
                UserInfoStore.updateUserInfo(context, userInfo);
            }

            // Runs after the store write on both the insert and the update path, so the flag
            // follows the newest saved profile.
            SuperAdminUtils.setSuperAdmin(userInfo);

            EventMessage emUpdateUserInfo = new EventMessage();
            emUpdateUserInfo.setKey("user_data_update_");
            emUpdateUserInfo.setCode(35003);
            emUpdateUserInfo.setData(userInfo);
            EventBusUtils.post(emUpdateUserInfo);
        };
        // On the async path the method returns before the store is written, so an immediate
        // getUserInfo can still return the old profile.
        if (isAsyc) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public boolean isLogin(Context context) {
        // Being logged in means only that the stored, merged profile exists and has a non-empty
        // token.
        UserInfo userInfo = getUserInfo(context);
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());
    }

    @Override
    public UserInfo getUserInfoByUserId(Context context, String userId) {
        return UserInfoStore.getUserInfoById(context, userId);
    }

    @Override
    public void logOut(Context context) {
        // The IM logout, the message-state reset to 0 and the push unregister run inside the
        // callback passed to closeToLogout. The stored profile is not removed here; deleteUserInfo
        // does that.
        AccompanyService accompanyService = ServiceRouter.getService(AccompanyService.class);
        accompanyService.closeToLogout(
                needLoading -> {
                    ImSessionManager.logout();
                    ((MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName())).sendMessageState(0);
                    ServiceRouter.getService(MainService.class).unRegisterOppoPush();
                });

        // Runs right after closeToLogout returns, not inside its callback, so it does not wait for
        // the logout steps above.
        MsgCenterService msgCenterService = ServiceRouter.getService(MsgCenterService.class);
        msgCenterService.clearMessageUtilData();
    }

    @Override
    public void report(Activity activity, int type, String id, String content) {
        ReportActivity.startReport(activity, type, id, content);
    }

    @Override
    public String getUserId(Context context) {
        // Returns null when no profile is stored; the id itself may also be null or empty.
        UserInfo userInfo = getUserInfo(context);
        if (userInfo != null) {
            return userInfo.getId();
        }
        return null;
    }


    //增加一次收藏数量
    @Override
    public void increaseCollectionNum(Context context) {
        // Delegates to adjustCollectionNum with +1; the new count is written later on the
        // background pool.
        adjustCollectionNum(context, 1);
    }

    //减少一次收藏数量
    @Override
    public void decreaseCollectionNum(Context context) {
        // Delegates with -1; adjustCollectionNum keeps the result from going below zero.
        adjustCollectionNum(context, -1);
    }

    @Override
    public void setCollectionNum(Context context, int messageNum) {
        // The read, write and event all happen on the pool thread. A user with no profile or a
        // null extension is skipped without an event.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            UserInfo userInfo = getUserInfo(context);
            if (userInfo == null || userInfo.getExtension() == null) {
                return;
            }
            userInfo.getExtension().setCollectNum(messageNum);
            UserInfoStore.updateUserInfo(context, userInfo);
            EventMessage event = new EventMessage();
            event.setKey("user_data_collection_update_");
            event.setData(userInfo);
            EventBusUtils.post(event);
        });
    }

    //增加或者减少
    private void adjustCollectionNum(Context context, int offset) {
        // Reads the current count on the caller's thread, adds the offset and stores the result,
        // clamped at zero. For example, count 3 with +1 gives 4, and count 0 with -1 gives -1,
        // which is stored as 0.
        UserInfo userInfo = getUserInfo(context);
        if (userInfo == null || userInfo.getExtension() == null) {
            return;
        }
        int count = userInfo.getExtension().getCollectNum() + offset;
        setCollectionNum(context, count < 0 ? 0 : count);
    }

    @Override
    public void initCtAuth(Context context) {
        ShanYanLogin.initSdk("", "");
        NovelReaderHelper.initNovel(context);
    }


    //进入登录界面

    @Override
    public void gotoLoginActivity(Activity activity) {
        // A null activity is ignored rather than failing inside the Intent constructor.
        if (activity == null){
            return ;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    //通知服务更新用户信息
    @Override
    public void refreshServerUserInfo() {
        String last = SpUtils.getString("");//取出 obj_type 和 obj_id
        // Expects a value in type_id form. For example, "live_42" gives obj_type "live" and obj_id
        // "42". An empty value, or one without an underscore, sends no request.
        if (TextUtils.isEmpty(last) || !last.contains("_")) {
            return;
        }
        String[] msgFrom = last.split("_");
        // Sends a PATCH tagged "refreshServerUserInfo". The callback body is empty, so neither the
        // server's answer nor a failure changes local state.
        HttpClient.getInstance()
                .patch("refreshServerUserInfo", "/live/common/update/user",
                        map -> {
                            map.put("obj_type", msgFrom[0]);
                            map.put("obj_id", msgFrom[1]);
                        },
                        new MessageCallback() {
                            @Override
                            public void handleMessage(String response) {

                            }
                        });
    }

    @Override
    public boolean checkSelfByWfId(String wfId) {
        UserInfo user = getUserInfo(BaseApplication.getApplication());
        // The user's wf_id goes through String.valueOf before the string compare. For example, a
        // numeric id 1024 matches "1024".
        return user != null && String.valueOf(user.getWf_id()).equals(wfId);
    }

    @Override
    public boolean checkSelfByUserId(String userId) {
        UserInfo user = getUserInfo(BaseApplication.getApplication());
        // A plain equals on the stored id; it returns false when no profile is stored or the id
        // differs.
        return user != null && user.getId().equals(userId);
    }

    @Override
    public Observable<Boolean> logoutAsync() {
        // Does the same teardown as logOut, but without AccompanyService.closeToLogout and in a
        // fixed order. It runs on each subscription, on the subscribing thread, because no
        // scheduler is set. It then emits true once and completes.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                ImSessionManager.logout();
                ((MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName())).sendMessageState(0);

                ServiceRouter.getService(MainService.class).unRegisterOppoPush();
                MsgCenterService msgCenterService = ServiceRouter.getService(MsgCenterService.class);
                msgCenterService.clearMessageUtilData();
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    //展示新手引导
    @Override
    public void showNewUserGuide(FragmentManager fragmentManager, int index, View view, GuideCloseListener guideCloseListener) {
        // The guide is shown only when a stored profile exists; otherwise the close listener is
        // never handed to GuideManager.
        UserInfo userInfo = getUserInfo(ApplicationHolder.getContext());
        if (userInfo == null) {
            return;
        }
        GuideManager.show(fragmentManager, index, view, guideCloseListener);
    }

    @Override
    public boolean isShowingNewGuide() {
        return GuideManager.isShown();
    }

    @Override
    public void otherNotifyUpdateUserInfo() {
        // Requires the current activity to be a FragmentActivity; any other Activity makes the
        // cast throw ClassCastException. When there is no current activity, nothing is refreshed.
        Activity context = BaseApplication.getApplication().getCurrentActivity();
        if (context != null) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            UserInfoCache.refreshUserInfo(fragmentActivity);
        }
    }

    @Override
    public boolean showPrivacyPolicyDialog(FragmentManager fragmentManager) {
        // Returns whatever PrivacyPolicyHelper.showIfNeeded reports. isShowingPrivacy reads that
        // helper's shown field, not state kept here.
        return PrivacyPolicyHelper.showIfNeeded(fragmentManager);
    }

    @Override
    public boolean isShowingPrivacy() {
        return PrivacyPolicyHelper.shown;
    }

    //是否是talent
    @Override
    public boolean checkIsTalentOrAccompany() {
        // Looks up the UserService registered with Router by its simple name instead of using this
        // instance, so whatever implementation is registered there supplies the profile.
        final UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        final UserInfo userInfo = userService.getUserInfo(ApplicationHolder.getContext());
        if (userInfo == null) {
            return false;
        }
        final Label label = userInfo.getLabel();
        // True when the user is marked as talent, or when the label's isAccompany equals 1. For
        // example, talent false with isAccompany 1 returns true, and a null label with talent
        // false returns false.
        return userInfo.isTalent() || (label != null && label.getIsAccompany() == 1);

    }


    @Override
    public void getPhoneInfo(FragmentActivity activity) {
        // Starts phone authorization on the given activity with a null second argument.
        ShanYanLogin.getInstance().startPhoneAuth(activity, null);
    }

    //调用此方法登录成功
    @Override
    public void doLoginSuccess(final UserInfo info, final String phone, final Class<?> clz) {
        // The whole login sequence runs on the background pool, so the caller returns at once.
        // info must be non-null, because isNewRegister is called before any null check.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (info.isNewRegister()) {
                    // This flag lets showNewUserAwardDialog fetch the award for the "newbie_task"
                    // entrance even after that entrance's one-time key is set; nothing in this
                    // class clears it.
                    SpUtils.putBoolean("checkNewUserAward", true);
                }
                SpUtils.putString("login_phone", phone);
                // Registers push and sets the crash-report user id from wf_id before the profile
                // is saved.
                ServiceRouter.getService(MainService.class).registerOppoPush();
                ServiceRouter.getService(MainService.class).setBuglyUserId(String.valueOf(info.getWf_id()));


                // The profile must be stored before launchAppToLoginIm, which reads the current
                // user through getUserInfo to log in to IM. Reversing the order would log in with
                // the previous or a missing profile.
                insertUserInfo(BaseApplication.getApplication(), info);
                SuperAdminUtils.setSuperAdmin(info);

                reportDeviceInfo();

                trackLoginEvent(info, phone, clz);

                launchAppToLoginIm();

                // Listeners get two events: the UserInfo object itself, then an EventMessage keyed
                // "user_login_" with null data.
                EventBusUtils.post(info);
                postUserLoginEvent();

            }
        });

    }

    /**
     * Collects the device id and MAC into a JSON object and only writes it to the log. If put
     * throws, the trace is printed and the fields added so far are logged.
     */
    private void reportDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            BaseApplication app = BaseApplication.getApplication();
            deviceInfo.put("device_id", DeviceConfig.getDeviceIdForGeneral(app));
            deviceInfo.put("mac", DeviceConfig.getMac(app));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.log("feelsowarmLog", "app track device info => " + deviceInfo.toString());
    }

    private void postUserLoginEvent() {
        EventMessage emm = new EventMessage();
        emm.setKey("user_login_");
        emm.setData(null);
        EventBusUtils.post(emm);
    }

    /**
     * Both analytics systems get a login event on every call. A registration event is sent first
     * only when the user's switch says this is the first registration.
     */
    private void trackLoginEvent(UserInfo info, String phone, Class<?> clz) {
        if (info == null) {
            return;
        }

        // The map holds a single "userid" entry, which both PageLoadTracker events reuse.
        Map<String, String> map = new HashMap<>(2);
        map.put("userid", info.getId());

        String eventName = "";
        if (clz == PasswordLoginFragment.class) {
            eventName = "";
        } else if (clz == VerificationCodeLoginFragment.class) {
            eventName = "";
        }

        // A null switch object counts as not a first registration, so only the login events are
        // sent.
        if (info.getSwitch() != null && info.getSwitch().isFirstRegister()) {
            PageLoadTracker.onEventWithMap("__register", map);


            LogPickController.getInstance().registerEvent()
                    .label(eventName)
                    .property("$phone", phone)
                    .property("$username", info.getUser_name())
                    .property("$gender", "" + info.getGender())
                    .property("$birthday", "" + info.getBirthday())
                    .property("$app_userid", info.getId())
                    .build()
                    .track();
        }

        PageLoadTracker.onEventWithMap("__login", map);
        LogPickController.getInstance().loginEvent()
                .label(eventName)
                .property("$phone", phone)
                .property("$username", info.getUser_name())
                .property("$gender", "" + info.getGender())
                .property("$birthday", "" + info.getBirthday())
                .property("$app_userid", info.getId())
                .build()
                .track();

    }

    @Override
    public void launchAppToLoginIm() {
        // Logs in to IM with the current merged profile. Only on success is the message center
        // configured, its observers installed and pending messages checked; a failure does nothing
        // further.
        ImSessionManager.login(getUserInfo(), success -> {
            if (success) {
                MsgCenterService msgCenterService = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
                msgCenterService.updateConfig();
                msgCenterService.initMsgObserver();
                msgCenterService.checkHasMsg(BaseApplication.getApplication());
            }
        });
    }

    @Override
    public void log(Context context) {

    }

    @Override
    public void initMiit(Context context) {

    }

    @Override
    public Disposable sendNewUserLivePush() {
        // Sends the request only for a user whose remainDay is at most 3, after the fallback
        // merge. For example, remainDay 5 returns null and 2 sends the request. Callers must
        // accept a null Disposable, and they can dispose the one returned to cancel.
        UserInfo userInfo = getUserInfo();
        if (userInfo == null || userInfo.getRemainDay() > 3) {
            return null;
        }

        // No scheduler is set, so the GET runs on the subscribing thread as configured by
        // RxRequest. Both outcomes are only logged.
        return RxRequest.RxRequestBuilder
                .create(BaseApplication.getApplication())
                .setUrl(HttpApi.getApiUrl("/interaction/live/one"))
                .build()
                .get(HttpBaseModel.class)
                .subscribe(httpBaseModel -> {
                    LogUtil.debug("[sendNewUserLivePush]::Send Success");
                }, throwable -> {
                    LogUtil.debug("[sendNewUserLivePush]::Send Fail: ");
                });
    }

    /*新用户充值奖励的弹窗*/
    @Override
    public void showNewUserRechargeAwardDialog(FragmentManager fragmentManager) {
        RechargeAwardDialog.showDialog(fragmentManager);
    }

    /*关注操作的*/
    @Override
    public void requestAttention(Context context, String followUid, BaseCallBack<StateResult> baseCallBack) {
        // Posts follow_uid on the IO scheduler and delivers the result on the main thread. The
        // callback receives the StateResult on success and null on any error, so callers must
        // handle null.
        HttpParams httpParams = new HttpParams();
        httpParams.put("follow_uid", followUid);
        RxRequest.RxRequestBuilder.create(context)
                .setUrl(HttpApi.getApiUrl("/interaction/follow"))
                .setParams(httpParams).build()
                .post(StateResult.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        baseCallBack.call((StateResult) o);
                    }

                    @Override
                    public void onError(int status, int errorCode, String errorMessage) {
                        baseCallBack.call(null);
                    }
                });
    }

    /**
     * In this variant, clickPropSend is empty, so sending a gift from here relays no message to
     * any channel.
     */
    @Override
    public void openRewardDialog(FragmentActivity activity, RewardUserInfo rewardUserInfo, RewardSendParams rewardSendParams, String currentPage) {
        String rewardContentSource = "";

        // Matches currentPage against a fixed set of page keys to choose the value passed to
        // withRewardType. An unmatched or null page keeps the initial value.
        if (TextUtils.equals(currentPage, "7")) {
            rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "21")) {
              rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "22")) {
              rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "friend")) {
            rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "12")) {
            rewardContentSource = "";
        }

        RewardDialog dialog = new RewardDialog();
        dialog.withRewardInfo(rewardSendParams)
                .withReceiver(rewardUserInfo)
                .withRewardType(rewardContentSource)
                .withUserInfoListener(new RewardDialog.OnUserInfoClickListener() {
                    @Override
                    public void clickPropSend(@NotNull List<MicItemModel> data, @NotNull RewardGiftListModel.GiftBean giftBean, RewardUserInfo rewardUserInfo) {

                    }

                    @Override
                    public void clickUserInfo(@NotNull String id) {
                        // Opens the profile from whatever activity is current when clicked, not
                        // necessarily the one that showed the dialog.
                        ServiceRouter.getService(MineService.class).openUserInfoActivity(BaseApplication.getApplication().getCurrentActivity(), id);
                    }

                    @Override
                    public void clickAttention(@NotNull TextView tvAttend, @NotNull String id) {
                        // Hides the follow button and shows a toast only when the request
                        // succeeded and the result is active; a network error (null result) leaves
                        // the button visible.
                        requestAttention(activity, id, result -> {
                            if (result != null && result.isStateActive()) {
                                tvAttend.setVisibility(View.GONE);
                                ToastUtils.getInstance().show(R.string.focus_success);
                            }
                        });
                    }
                });

        BaseCodeGestureFragmentDialog.showDialog(activity, dialog);
    }

    /**
     * The live-room variant builds the gift message from the single receiver and sends it to the
     * room of liveModel. Closing the dialog reports true through baseCallBack.
     */
    @Override
    public void openRewardDialog(FragmentActivity activity, RewardUserInfo rewardUserInfo, LiveModel liveModel, String currentPage, BaseCallBack<Boolean> baseCallBack) {
        String rewardContentSource = "";

        if (TextUtils.equals(currentPage, "7")) {
            rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "21")) {
             rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "22")) {
            rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "friend")) {
            rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "12")) {
            rewardContentSource = "";
        }

        RewardDialog dialog = new RewardDialog();
        dialog
                .withLiveModel(liveModel)
                .withReceiver(rewardUserInfo)
                .withRewardType(rewardContentSource)
                .withUserInfoListener(new RewardDialog.OnUserInfoClickListener() {
                    @Override
                    public void clickPropSend(@NotNull List<MicItemModel> data, @NotNull RewardGiftListModel.GiftBean giftBean, RewardUserInfo rewardUserInfo) {
                        // A null message means the gift, receiver or current user was missing, and
                        // nothing is sent.
                        String message = buildGiftMessageFromReward(rewardUserInfo, giftBean);
                        if (message == null) {
                            return;
                        }

                        BaseMessageModel baseMessageModel = new BaseMessageModel();
                        // The gift JSON is wrapped as a type 32 BaseMessageModel and serialized
                        // with Gson, so receivers get the JSON as a string inside msg.
                        baseMessageModel.setType(32);
                        baseMessageModel.setMsg(message);

                        ServiceRouter.getService(LiveService.class).sendChannelNewMessage(liveModel.getRoomId(), GsonHolder.toJson(baseMessageModel));
                    }

                    @Override
                    public void clickUserInfo(@NotNull String id) {
                        ServiceRouter.getService(MineService.class).openUserInfoActivity(BaseApplication.getApplication().getCurrentActivity(), id);
                    }

                    @Override
                    public void clickAttention(@NotNull TextView tvAttend, @NotNull String id) {
                        requestAttention(activity, id, result -> {
                            if (result != null && result.isStateActive()) {
                                tvAttend.setVisibility(View.GONE);
                                ToastUtils.getInstance().show(R.string.focus_success);
                            }
                        });

                    }
                })
                .withCloseListener(() -> baseCallBack.call(true))
        ;

        BaseCodeGestureFragmentDialog.showDialog(activity, dialog);
    }

    /**
     * The mic variant sends a gift to the selected mic users and relays the message to the given
     * channel.
     */
    @Override
    public void openRewardDialog(FragmentActivity activity, int micPosition, String channel, List<MicItemModel> mics, String currentPage) {

        if (activity == null) {
            return;
        }

        // Returns when a RewardDialog is already showing, so repeated taps do not stack a second
        // dialog.
        if (FragmentHelper.instance.isFragmentShowing(activity, RewardDialog.class)) {
            return;
        }

        String rewardContentSource = "";

        if (TextUtils.equals(currentPage, "7")) {
            rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "21")) {
              rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "22")) {
           rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "friend")) {
            rewardContentSource = "";
        } else if (TextUtils.equals(currentPage, "12")) {
          rewardContentSource = "";
        }

        final RewardDialog dialog = new RewardDialog();
        dialog.withMics(micPosition, mics)
                .withRewardType(rewardContentSource)
                .withUserInfoListener(new RewardDialog.OnUserInfoClickListener() {
                    @Override
                    public void clickPropSend(@NotNull List<MicItemModel> data, @NotNull RewardGiftListModel.GiftBean giftBean, RewardUserInfo rewardUserInfo) {
                        // Builds one message covering every mic user in data who has an id.
                        String message = buildGiftMessage(data, giftBean);
                        if (message == null) {
                            return;
                        }

                        BaseMessageModel baseMessageModel = new BaseMessageModel();
                        baseMessageModel.setType(32);
                        baseMessageModel.setMsg(message);

                        ServiceRouter.getService(LiveService.class).sendChannelNewMessage(channel, GsonHolder.toJson(baseMessageModel));
                    }

                    @Override
                    public void clickUserInfo(@NotNull String id) {
                        ServiceRouter.getService(MineService.class).openUserInfoActivity(BaseApplication.getApplication().getCurrentActivity(), id);
                    }

                    @Override
                    public void clickAttention(@NotNull TextView textView, @NotNull String id) {
                        requestAttention(activity, id, result -> {
                            if (result != null && result.isStateActive()) {
                                textView.setVisibility(View.GONE);
                                ToastUtils.getInstance().show(R.string.focus_success);
                            }
                        });
                    }
                });

        BaseCodeGestureFragmentDialog.showDialog(activity, dialog);
    }

    /**
     * Returns null when there is no data, no gift or no current user. Otherwise it returns the
     * JSON text with the sender's avatar and name, the gift fields, and two parallel arrays of
     * receiver names and ids.
     */
    private String buildGiftMessage(List<MicItemModel> data, RewardGiftListModel.GiftBean giftBean) {
        if (data == null || data.isEmpty() || giftBean == null) {
            return null;
        }

        UserInfo info = ServiceRouter.getService(UserService.class).getUserInfo();
        if (info == null) {
            return null;
        }

        JSONObject model = new JSONObject();
        JSONArray userIds = new JSONArray();
        JSONArray names = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            // Entries without a user id are skipped for both arrays, so names and ids stay aligned
            // by index. For example, items A(id "1"), one with an empty id and B(id "2") give ids
            // ["1","2"] and names [A's name, B's name].
            if (TextUtils.isEmpty(data.get(i).getUser_id())) {
                continue;
            }

            userIds.put(data.get(i).getUser_id());
            names.put(data.get(i).getUser_name());
        }

        try {

            model.put("rewarder_avatar", info.getAvatar());
            model.put("rewarder_name", info.getUserName());
            model.put("receiver_name", names);
            model.put("giftName", giftBean.getGiftName());
            model.put("duration", giftBean.getDuration());
            model.put("giftUrl", giftBean.getIconUrl());
            model.put("giftReceiver_userId", userIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return String.valueOf(model);

    }

    /**
     * Builds the same JSON keys as buildGiftMessage for exactly one receiver, so listeners on the
     * channel read one format for both dialog variants.
     */
    private String buildGiftMessageFromReward(RewardUserInfo user, RewardGiftListModel.GiftBean giftBean) {
        if (giftBean == null || user == null) {
            return null;
        }

        UserInfo info = ServiceRouter.getService(UserService.class).getUserInfo();
        if (info == null) {
            return null;
        }

        JSONObject model = new JSONObject();
        JSONArray userIds = new JSONArray();
        JSONArray names = new JSONArray();
        userIds.put(user.getUserId());
        names.put(user.getUserName());

        try {
            model.put("rewarder_avatar", info.getAvatar());
            model.put("rewarder_name", info.getUserName());
            model.put("receiver_name", names);
            model.put("giftName", giftBean.getGiftName());
            model.put("duration", giftBean.getDuration());
            model.put("giftUrl", giftBean.getIconUrl());
            model.put("giftReceiver_userId", userIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return String.valueOf(model);

    }


    /**
     * 展示新人礼物大奖弹窗
     */
    @Override
    public void showNewUserAwardDialog(@NonNull FragmentActivity activity, @NonNull String entrance, String roomId, @NonNull IOnItemClickListener listener) {
        // Shows the award only for a stored user whose created_at is inside NewUserWindow's
        // window. Each entrance is shown at most once, except that "newbie_task" may fetch again
        // while the checkNewUserAward flag set at registration is true.
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return;
        }

        if (!NewUserWindow.instance.isWithinWindowOf(userInfo.getCreated_at())) {
            return;
        }

        // The entrance string itself is the SharedPreferences key for its once-only flag.
        String key = "" + entrance;


        // This branch skips the once-only check on purpose, so it must come before the
        // getBoolean(key) test below.
        if (SpUtils.getBoolean("checkNewUserAward") && TextUtils.equals(entrance, "newbie_task")) {
            requestNewUserAward(activity, entrance, roomId, listener, key);
            return;
        }

        if (SpUtils.getBoolean(key)) {
            return;
        }

        requestNewUserAward(activity, entrance, roomId, listener, key);


    }

    /**
     * The flag is set only after the award request succeeds and the activity is still alive. A
     * failed request or a finishing activity leaves it unset, so a later call can try again.
     */
    private void requestNewUserAward(@NonNull FragmentActivity activity, @NonNull String entrance, String roomId, @NonNull IOnItemClickListener listener, String key) {
        RemoteApi
                .instance
                .getNewUserAward()
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        AwardModel data = (AwardModel) o;
                        // Checks isFinishing before showing the dialog, because the response can
                        // arrive after the activity starts to finish.
                        if (activity.isFinishing()) {
                            return;
                        }

                        SpUtils.putBoolean(key, true);
                        NewUserAwardDialog.Companion.show(activity, data.getCoin(), entrance, roomId, listener);
                    }

                    @Override
                    public void onError(int status, int errorCode, String errorMessage) {
                        // Failures are only reported through MainService with the error code and
                        // message; the user sees nothing.
                        ServiceRouter.getService(MainService.class).postCatchedException("领取新人大礼包失败", new Throwable("code:" + errorCode + " msg:" + errorMessage + ""));
                    }
                });
    }

    /*注销账号操作 清除本地一些标记*/
    @Override
    public void unRegisterAccount() {
        // Removes two locally stored flags; the stored profile and tokens are left as they are.
        SpUtils.remove("getCoinlive");
        SpUtils.remove("getCoincompany");
    }

    /*签到弹窗*/
    @Override
    public void showSignInDialog(FragmentActivity activity, Options options) {
        SignInDialog dialog = new SignInDialog();
        Bundle bundle = new Bundle();
        // The options go to the dialog as a Serializable argument under "data", and the dialog is
        // shown with its class's simple name as the fragment tag.
        bundle.putSerializable("data", options);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void sendPropsGift(Context context, FlyAnimationParams roomId, BaseCallBack<PropsCallBackModel> baseCallBack) {
        PropsHelper propsHelper = new PropsHelper(context, roomId);
        // Maps the helper's countdown arguments (total, effect URL, id) onto the
        // PropsCallBackModel constructor, which takes them in the order effect URL, total, id.
        propsHelper.setOnStartCountDowListener((total, EffectUrl, id) -> baseCallBack.call(new PropsCallBackModel(EffectUrl, total, id)));
        // On API levels below Lollipop, startFlyAnimations is not called; only the listener is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            propsHelper.startFlyAnimations();
        }
    }

    @Override
    public void openBookPage() {
        NovelReaderHelper.openNovelReader();
    }
}

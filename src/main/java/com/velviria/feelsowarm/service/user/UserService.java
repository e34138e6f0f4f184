/*
 * Declares the contract for the current account. It covers reading and writing the locally stored
 * UserInfo, checking login state and whether an id belongs to this account, starting login, logout
 * and account-change flows, and opening account dialogs such as privacy, sign-in, guide and reward
 * screens. Most of its methods return nothing. logoutAsync returns an RxJava Observable and
 * sendNewUserLivePush a Disposable.
 */
package com.velviria.feelsowarm.service.user;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.base.bean.PropsCallBackModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.callback.GuideCloseListener;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.bean.Options;
import com.velviria.feelsowarm.base.core.bean.reward.FlyAnimationParams;
import com.velviria.feelsowarm.base.core.bean.reward.RewardSendParams;
import com.velviria.feelsowarm.base.core.bean.reward.RewardUserInfo;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.List;

public interface UserService {

    void log(Context context);

    /**
     * Marked Nullable, so callers must check the result before reading any field; the no-argument
     * getUserInfo carries the same rule.
     */
    @Nullable
    UserInfo getUserInfo(Context context);

    /**
     * Unlike both getUserInfo overloads this carries no nullability annotation, so the contract
     * does not say what a lookup by an unknown userId returns.
     */
    UserInfo getUserInfoByUserId(Context context, String userId);

    void refreshServerUserInfo();

    void otherNotifyUpdateUserInfo();

    /**
     * 全部重新登录流程
     */
    void doLoginSuccess(UserInfo userInfo, String phoneCode, Class<?> current);

    /**
     * 更新本地账号信息
     *
     * @param context  上下文
     * @param userInfo 用户信息
     */
    void updateUserInfo(Context context, UserInfo userInfo);

    /**
     * The coin, extension and asynchronous variants of updateUserInfo each still receive the whole
     * UserInfo, so which fields are written is left to the implementation.
     */
    void updateUserInfoCoin(Context context, UserInfo userInfo);

    void updateUserInfoExtension(Context context, UserInfo userInfo);

    void updateUserInfoAsynchronous(Context context, UserInfo userInfo);

    void insertUserInfo(Context context, UserInfo userInfo);

    /**
     * Takes only a Context and no user, so it cannot target a chosen account, only whatever the
     * implementation treats as the local one.
     */
    void deleteUserInfo(Context context);

    /**
     * 获取本地用户id
     *
     * @param context 上下文
     * @return String
     */

    String getUserId(Context context);

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    @Nullable
    UserInfo getUserInfo();

    /**
     * 判断是否是本账号
     */
    boolean checkSelfByUserId(String userId);

    /**
     * Same ownership check as checkSelfByUserId, keyed by wfId instead of userId.
     */
    boolean checkSelfByWfId(String wfId);

    /**
     * 是否已登录
     *
     * @param context 上下文
     * @return 登录状态
     */
    boolean isLogin(Context context);

    /**
     * 是否展示隐私政策弹窗
     */
    boolean isShowingPrivacy();

    /**
     * 去登录
     *
     * @param fromActivity 返回时打开的Activity
     */
    void gotoLoginActivity(Activity fromActivity);

    /**
     * 去登录换绑新设备
     *
     * @param activity activity
     */
    void goLogin(Activity activity);

    /**
     * 退出登录
     */
    void logOut(Context context);

    /**
     * 注销账号
     */
    void unRegisterAccount();

    /**
     * 是否是达人或陪陪
     *
     * @return boolean
     */
    boolean checkIsTalentOrAccompany();

    /**
     * 进行预分享号码 本机网关
     */
    void getPhoneInfo(FragmentActivity activity);


    void initMiit(Context activity);

    void initCtAuth(Context context);

    /**
     * 异步进行退出登录
     */
    Observable<Boolean> logoutAsync();

    /**
     * 修改密码
     */
    void goModifiedPassword(Activity activity);

    /**
     * 预约功能
     */
    void openBookPage();

    void goChangePhone(Activity activity);

    void report(Activity activity, int reportType, String id, String content);

    void showNewUserRechargeAwardDialog(FragmentManager fragmentManager);

    /**
     * The outcome comes back through the PropsCallBackModel callback rather than a return value,
     * so callers must not expect a result when the call returns.
     */
    void sendPropsGift(Context context, FlyAnimationParams flyAnimationParams, BaseCallBack<PropsCallBackModel> baseCallBack);

    /**
     * Returns the RxJava Disposable of the started work; the caller keeps it and can dispose it to
     * stop that work early.
     */
    Disposable sendNewUserLivePush();

    boolean showPrivacyPolicyDialog(FragmentManager supportFragmentManager);

    /**
     * activity, content and the click listener are NonNull, while buttonText has no annotation.
     */
    void showNewUserAwardDialog(@NonNull FragmentActivity activity, @NonNull String content,String buttonText, @NonNull IOnItemClickListener iOnItemClickListener);

    void launchAppToLoginIm();

    /**
     * 资料卡，关注操作
     */
    void requestAttention(Context context, String wfId, BaseCallBack<StateResult> stateResultBaseCallBack);

    void showSignInDialog(FragmentActivity activity, Options options);

    /**
     * First of three reward dialog overloads: a RewardUserInfo and a LiveModel with a live id,
     * reporting back through the Boolean callback.
     */
    void openRewardDialog(FragmentActivity activity, RewardUserInfo userId, LiveModel targetId, String liveId, BaseCallBack<Boolean> refresh);

    /**
     * Reward dialog over a list of MicItemModel, taking an int and a room tag alongside the live
     * id.
     */
    void openRewardDialog(FragmentActivity activity, int i, String liveId, List<MicItemModel> micItemModelList, String roomTag);

    /**
     * Reward dialog driven by RewardSendParams plus an alert string; it has no callback.
     */
    void openRewardDialog(FragmentActivity activity, RewardUserInfo userInfo, RewardSendParams liveHelperUtil, String alert);

    void setInitUserInfoData(UserInfo info);

    boolean isShowingNewGuide();

    void showNewUserGuide(FragmentManager fragmentManager, int spmPageType, View exp, GuideCloseListener guideCloseListener);

    /**
     * Increase and decrease take only a Context and no amount, while setCollectionNum takes an
     * explicit totalNum.
     */
    void increaseCollectionNum(Context context);

    void decreaseCollectionNum(Context context);

    void setCollectionNum(Context context, int totalNum);

}

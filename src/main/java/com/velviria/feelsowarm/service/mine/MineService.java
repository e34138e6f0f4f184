/*
 * Declares the mine-module service. Its methods open profile, level, guard, decorate, record, web,
 * image and notice screens from an Activity or FragmentActivity, and it also provides dialogs and
 * the mine fragment class. The three openGuardPage overloads share a FragmentActivity, a boolean
 * and a String id; the longer ones add int and String parameters.
 */
package com.velviria.feelsowarm.service.mine;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.callback.AudioFileUploadListener;

import oms.mmc.app.fragment.BaseFragment;

public interface MineService {
    //打开暖心值页面
    void openWarmHeartValueHistoryActivity(Activity mActivity);

    void openWarmHeartValueActivity(Activity mActivity);

    void openWarmHeartValueActivity(Activity mActivity, int index);

    void openWealthLevelActivity(Activity mActivity);

    void openDarenLevelActivity(Activity mActivity);

    void openMyReplayActivity(Activity mActivity);

    //打开我的房间表情页面
    void openMineDecorateActivity(Activity mActivity, String userId);

    void openDecorateActivity(Activity mActivity, String userId, String type);

    /**
     * The guard-page methods require a FragmentActivity, unlike the Activity-based openers, so the
     * caller must be a support-fragment host.
     */
    void createGuardPage(FragmentActivity mActivity);

    void openMyGuardPage(FragmentActivity mActivity);

    /**
     * @param mActivity activity
     */
    void goWebViewActivity(Activity mActivity, String url, String title);

    void goUesrProtocolActivity(Activity mActivity);


    /**
     * 获取Fragment类名
     *
     * @return Class
     */
    Class<? extends BaseFragment> getMineFragmentClass();

    void goWall(Activity mActivity, String userId);

    void showUserAvatarGuideDialog(FragmentManager fragmentManager);

    void openEditActivity(Activity activity, String title, String hint, int type, int maxLength);

    /**
     * The requestCode is the value Android returns with the activity result, so the caller's
     * onActivityResult matches on it.
     */
    void openRecordActivity(Activity activity, Fragment fragment, int requestCode);

    /**
     * Unlike openRecordActivity, the result comes back through an AudioFileUploadListener rather
     * than a requestCode.
     */
    void openRecordDialog(Activity activity, AudioFileUploadListener listener);

    void openGuardPage(FragmentActivity mActivity, boolean b, String targetId);

    void openGuardPage(FragmentActivity mActivity, boolean b, String compereUserId, int guardType);

    /**
     * Returns a String rather than a Class, unlike getMineFragmentClass.
     */
    String getUserInfoActivity();

    void openGuardPage(FragmentActivity mActivity, boolean b, String compereUserId, int tagFrom, int guardLevel, String guardTitle, int isUpgrade);

    void openViewImageActivity(Activity mActivity, String imgUrl,boolean isShowReportBtn);

    /**
     * Same as the overload above, minus the isShowReportBtn flag.
     */
    void openViewImageActivity(Activity mActivity, String imgUrl);

    void openLiveBroadcastNoticeActivity(Activity mActivity, String userId);

    void openEditUserInfoActivity(Activity mActivity, String type);

    /**
     * Same signature as ListenService.getMainPagerName(Context), so a class that implements both
     * needs only one method.
     */
    String getMainPagerName(Context activity);

    void openReleaseWarmWordActivity(FragmentActivity mActivity);

    void openUserInfoActivity(Activity mActivity, String userId);
}

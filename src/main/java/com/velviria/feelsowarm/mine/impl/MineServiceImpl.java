/*
 * Implements MineService, which MineAppLike registers with the router so other components can
 * reach this module's screens. Most methods turn a request into an Intent or a launcher call for
 * one of this module's activities, passing arguments as extras. Web destinations are built by
 * HttpApi and opened through goWebViewActivity, mostly with an empty title. Some entry points
 * first check login or user data through UserService and stop early, sometimes with a toast, when
 * the check fails.
 */
package com.velviria.feelsowarm.mine.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.callback.AudioFileUploadListener;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.DarenLevelActivity;
import com.velviria.feelsowarm.mine.activity.DecorateCenterActivity;
import com.velviria.feelsowarm.mine.activity.EditActivity;
import com.velviria.feelsowarm.mine.activity.LiveBroadcastNoticeActivity;
import com.velviria.feelsowarm.mine.activity.MineDecorateActivity;
import com.velviria.feelsowarm.mine.activity.MineReplayActivity;
import com.velviria.feelsowarm.mine.activity.RecordActivity;
import com.velviria.feelsowarm.mine.activity.ReleaseWarmWordActivity;
import com.velviria.feelsowarm.mine.activity.UserDataActivity;
import com.velviria.feelsowarm.mine.activity.UserInfoActivity;
import com.velviria.feelsowarm.mine.activity.ViewImageActivity;
import com.velviria.feelsowarm.mine.activity.WarmHeartValueActivity;
import com.velviria.feelsowarm.mine.activity.WarmHeartValueHistoryActivity;
import com.velviria.feelsowarm.mine.activity.WealthLevelActivity;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;
import com.velviria.feelsowarm.mine.fragment.MainFragment;
import com.velviria.feelsowarm.mine.ui.dialog.DynamicRecordDialog;
import com.velviria.feelsowarm.mine.ui.dialog.ReleaseWarmwordTypeDialog;
import com.velviria.feelsowarm.mine.ui.dialog.UserInfoGuideDialog;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;

import oms.mmc.app.fragment.BaseFragment;

public class MineServiceImpl implements MineService {

    @Override
    public String getMainPagerName(Context context) {
        // The page name comes from this module's string resources, resolved against the caller's
        // context.
        return context.getString(R.string.mine_app_name);
    }

    @Override
    public Class<? extends BaseFragment> getMineFragmentClass() {
        // Returns the class rather than an instance, so the caller creates the fragment.
        return MainFragment.class;
    }

    @Override
    public void openWarmHeartValueActivity(Activity activity) {

    }

    @Override
    public void goWebViewActivity(Activity activity, String title, String url) {
        WebViewActivity.launch(activity, title, url);
    }

    @Override
    public void goUesrProtocolActivity(Activity instance) {
        // The title comes from a string resource and the URL is fixed; both go through
        // goWebViewActivity.
        goWebViewActivity(instance, instance.getString(R.string.mine_warmword_protocol)
                , "https://h5.app.example/userProtocol");
    }

    @Override
    public void openUserInfoActivity(Activity activity, String targrtUserId) {
        // A null or destroyed activity, or an empty user id, makes this a silent no-op.
        if (activity == null || activity.isDestroyed() || TextUtils.isEmpty(targrtUserId)) {
            return;
        }
        UserInfoActivity.start(activity, targrtUserId);
    }

    @Override
    public void openEditUserInfoActivity(Activity activity, String userInfo) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, UserDataActivity.class);
        // The user info string is passed unchecked under the "data1" extra key.
        intent.putExtra("data1", userInfo);
        activity.startActivity(intent);
    }

    @Override
    public void openViewImageActivity(Activity activity, String imagePath) {
        // This overload always enables downloading in the image viewer.
        ViewImageActivity.startImageViewerWithDownload(activity, imagePath, true);
    }

    @Override
    public void openViewImageActivity(Activity activity, String imagePath, boolean openDownload) {
        ViewImageActivity.startImageViewerWithDownload(activity, imagePath, openDownload);
    }

    @Override
    public void openEditActivity(Activity activity, String title, String hint, int maxNum, int type) {
        EditActivity.start(activity, title, hint, maxNum, type);
    }

    @Override
    public String getUserInfoActivity() {
        // Returns the fully qualified class name so callers can refer to the activity without
        // depending on this module.
        return UserInfoActivity.class.getName();
    }

    @Override
    public void openLiveBroadcastNoticeActivity(Activity activity, String targetUserId) {
        LiveBroadcastNoticeActivity.launch(activity, targetUserId);
    }

    @Override
    public void openRecordActivity(Activity activity, Fragment fragment, int requestCode) {
        // A non-null fragment is preferred, so the result is delivered to that fragment. The
        // activity is used only when the fragment is null, and nothing happens when both are null.
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), RecordActivity.class), requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(new Intent(activity, RecordActivity.class), requestCode);
        }
    }

    @Override
    public void openWarmHeartValueActivity(Activity activity, int count) {
        // The login check goes through the router's UserService. A user who is not logged in sees
        // a toast and no activity is started.
        if(!((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).isLogin(activity)){
            ToastUtils.getInstance().show(activity, R.string.please_login_to_look);
            return;
        }
        Intent intent = new Intent(activity, WarmHeartValueActivity.class);
        // The count travels under the "data" extra key.
        intent.putExtra("data", count);
        activity.startActivity(intent);
    }

    @Override
    public void openWarmHeartValueHistoryActivity(Activity activity) {
        Intent intent = new Intent(activity, WarmHeartValueHistoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void openDarenLevelActivity(Activity activity) {
        // Uses the same login gate as openWarmHeartValueActivity: a toast instead of navigation
        // when not logged in.
        if(!((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).isLogin(activity)){
            ToastUtils.getInstance().show(activity, R.string.please_login_to_look);
            return;
        }
        Intent intent = new Intent(activity, DarenLevelActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void openMyReplayActivity(Activity activity) {
        Intent intent = new Intent(activity, MineReplayActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void openWealthLevelActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WealthLevelActivity.class));
    }

    @Override
    public void showUserAvatarGuideDialog(FragmentManager manager) {
        UserInfoGuideDialog userInfoGuideDialog = new UserInfoGuideDialog();
        // Shown with the fragment tag "user_info_guide".
        userInfoGuideDialog.show(manager, "user_info_guide");
    }

    @Override
    public void openReleaseWarmWordActivity(FragmentActivity activity) {
        if (activity == null) return;

        UserInfo userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName()))
                .getUserInfo(activity);
        // Returns without any feedback when there is no activity or no stored user info.
        if (userInfo == null) return;

        // Talent users first choose a type in ReleaseWarmwordTypeDialog. Everyone else goes
        // straight to ReleaseWarmWordActivity with false.
        if (userInfo.isTalent()) {
            ReleaseWarmwordTypeDialog.show(activity);
        } else {
            ReleaseWarmWordActivity.start(activity, false);
        }
    }

    @Override
    public void openGuardPage(FragmentActivity context, boolean isFromLive, String targetUserId) {
        // The guardian page for a user opens with page 0. The overload below passes the caller's
        // page instead.
        goWebViewActivity(context, "", HttpApi.getGuardianHomeUrl(targetUserId, 0));
    }

    @Override
    public void openGuardPage(FragmentActivity context, boolean isFromLive, String targetUserId, int page) {
        goWebViewActivity(context, "", HttpApi.getGuardianHomeUrl(targetUserId, page));
    }

    @Override
    public void openGuardPage(FragmentActivity context, boolean isFromLive, String targetUserId, int page, int roomId, String roomName, int roomType) {
        // The room variant builds its URL from the user, page and room fields, still shown with an
        // empty title.
        goWebViewActivity(context, "", HttpApi.getGuardianRoomHomeUrl(targetUserId, page, roomId, roomName, roomType));
    }

    @Override
    public void createGuardPage(FragmentActivity context) {
        goWebViewActivity(context, "", HttpApi.getGuardianOpenUrl());
    }

    @Override
    public void openMyGuardPage(FragmentActivity context) {
        goWebViewActivity(context, "", HttpApi.getMyGuardianUrl());
    }

    @Override
    public void openDecorateActivity(Activity activity, String userId, String targetUserId) {
        Intent intent = new Intent(activity, DecorateCenterActivity.class);
        // The user id goes under "data" and the target user id under "data1".
        intent.putExtra("data", userId);
        intent.putExtra("data1", targetUserId);
        activity.startActivity(intent);
    }

    @Override
    public void openMineDecorateActivity(Activity activity, String targetUserId) {
        Intent intent = new Intent(activity, MineDecorateActivity.class);
        // The target user id is passed under the "data" extra key.
        intent.putExtra("data", targetUserId);
        activity.startActivity(intent);
    }

    @Override
    public void openRecordDialog(Activity activity, AudioFileUploadListener audioFileUploadListener) {
        DynamicRecordDialog dialog = new DynamicRecordDialog();
        dialog.setUploadListener(audioFileUploadListener);
        // The activity is cast to FragmentActivity, so a plain Activity throws ClassCastException.
        // The dialog is shown with zero margins and an empty tag.
        BaseGestureFragmentDialog.showWithMargins(((FragmentActivity) activity), dialog, "", 0, 0);
    }

    @Override
    public void goWall(Activity activity, String targetUserId) {
        // checkSelfByUserId chooses between the caller's own wall URL and another user's wall URL.
        // Both are opened with an empty title.
        if (ServiceRouter.getService(UserService.class).checkSelfByUserId(targetUserId)) {
            goWebViewActivity(activity, "", HttpApi.getMyWallUrl(targetUserId));
        } else {
            goWebViewActivity(activity, "", HttpApi.getOtherWallUrl(targetUserId));
        }
    }
}

/*
 * Login entry activity registered at route "/main". It plays a bundled video behind a fragment
 * container that starts with LoginPromptFragment, and showFragment swaps in other fragments.
 * Fragments report back through onLoginResult. With a non-empty token, it records the login
 * through UserService, opens either the recommended-person screen or the main screen, reports true
 * and finishes. Otherwise it shows the server message or a fallback and reports false. The player
 * is kept in a field so onDestroy can release it. Pressing back on the prompt fragment sends the
 * user to the home screen.
 */
package com.velviria.feelsowarm.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.Consumer;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.fragment.LoginPromptFragment;
import com.velviria.feelsowarm.user.utils.CachedVideoPlayer;

@RouteNode(path = "/main", desc = "登陆模块")
public class LoginActivity extends BaseWarmFeelingActivity {

    /**
     * Holds the background player only so that onDestroy can release it.
     */
    private SimpleExoPlayer mExoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setImmersive(getActivity(), true);
    }

    @Override
    protected void initData(){ }

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_login;
    }

    @Override
    protected void initViews() {
        initPlayer(findViewById(R.id.player_view));
        replaceFragmentByClass(R.id.fragment_container, LoginPromptFragment.class,
                null, false);
    }

    public void showFragment(Class<? extends Fragment> clazz) {
        replaceFragmentByClass(R.id.fragment_container, clazz, null, true);
    }

    private void initPlayer(PlayerView view) {
        CachedVideoPlayer player = new CachedVideoPlayer();
        player.initDataSource(this);
        // An asset URI, so the video is read from the app's bundled assets.
        player.setUrl("asset:///vedio_login.mp4");

        SimpleExoPlayer exoPlayer = player.buildPlayer();
        mExoPlayer = exoPlayer;
        view.setPlayer(exoPlayer);
        // Zoom mode fills the view by cropping the video while keeping its aspect ratio.
        view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        // Playback starts as soon as the player is ready.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mExoPlayer != null) {
            mExoPlayer.release();
            // Nulled so a later destroy path cannot release it twice.
            mExoPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Looks up the prompt fragment by its simple class name used as the tag.
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.class.getSimpleName());
        if (fragment != null && fragment.isVisible()) {
            // On the prompt screen, back launches the home screen instead of leaving this
            // activity, so it is not finished.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    private void openMain() {
        MainService ms = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        // The main screen's intent is marked with logoutToLogin = true before it is started.
        ms.openMainActivity(this, (i) -> putLogoutExtra(i));
    }

    private static void putLogoutExtra(Intent intent) {
        intent.putExtra("logoutToLogin", true);
    }

    private void openRecommended() {
        Intent intent = new Intent(this, RecommendedPersonActivity.class);
        startActivity(intent);
    }

    /**
     * On success, the order is: record the login, navigate, call the callback with true, finish,
     * then show the toast. On failure, only the toast and the false callback run, and the activity
     * stays open.
     */
    public void onLoginResult(UserInfo userInfo, String securityCode, Class clazz, Consumer<Boolean> callback) {
        if (hasValidToken(userInfo)) {
            ServiceRouter.getService(UserService.class)
                    .doLoginSuccess(userInfo, securityCode, clazz);

            if (userInfo.isFollowSug()){
                openRecommended();
            } else {
                openMain();
            }
            callback.accept(true);
            getActivity().finish();
            ToastUtils.getInstance().show(getActivity(), R.string.login_success);
        } else {
            String msg = null;
            if (userInfo != null) {
                msg = userInfo.getMsg();
            }
            if (TextUtils.isEmpty(msg)) {
                msg = "登录失败，请重试";
            }
            ToastUtils.getInstance().show(getActivity(), msg);
            callback.accept(false);
        }
    }

    private boolean hasValidToken(UserInfo userInfo) {
        // Only a non-null result with a non-empty token counts; isRequestError is not checked
        // here.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());
    }
}

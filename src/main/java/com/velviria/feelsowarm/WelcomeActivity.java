/*
 * Decides what the app shows at launch, then hands off to the main screen or the login screen.
 * When the version string saved in preferences is missing or differs from the installed version,
 * three swipeable guide images are shown, ending in a start button. Otherwise a cached
 * advertisement image is loaded with Glide and shown; if there is no ad, or the image fails to
 * load, the app moves on straight away. The start button, the ad click, a missing ad and a failed
 * load all end in enterMainOrLogin. That method saves the current version, routes on the shared
 * loggedIn field (which each path sets first) and finishes this activity.
 */
package com.velviria.feelsowarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.DeviceUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.base.view.indicator.CircleIndicator;
import com.velviria.feelsowarm.base.view.indicator.ScalePageTransformer;
import com.velviria.feelsowarm.base.view.indicator.ViewAdapter;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.view.AdvertisementView;
import com.velviria.lamandys.liba_datapick.LogPickController;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.PackageUtils;

public class WelcomeActivity extends BaseWarmFeelingActivity {

    private SlidingViewPager welcomeViewPager;
    private CircleIndicator indicator;
    private View startButton;
    private AdvertisementView adView;

    /**
     * Set in showAdOrEnter or before the guide pages and read by enterMainOrLogin to choose between the main screen and
     * login.
     */
    private boolean loggedIn;

    @Override
    protected int getLayoutId() {
        return R.layout.app_welcome;
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics event is committed only when the application reports that Umeng has been
        // initialised.
        if (BaseApplication.isIsInitUmeng()) {
            LogPickController.getInstance().newEvent().setLabel("").build().commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatusBarUtil.applyStatusBar(getWindow());
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied each time focus returns, but only on devices that have a
        // navigation bar.
        if (hasFocus && DeviceUtils.hasNavigationBar(getApplicationContext())) {
            DeviceUtils.setTransparentNavigationBar(getActivity());
            DeviceUtils.setImmersiveMode(getActivity());
        }
    }

    /**
     * Builds one guide page as a full-screen, center-cropped image.
     */
    private ImageView createPage(int res) {
        ImageView view = new ImageView(this);
        view.setImageResource(res);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void initData() {
        welcomeViewPager = findViewById(R.id.app_welcome_viewpager);
        indicator = findViewById(R.id.app_welcome_indicator);
        startButton = findViewById(R.id.app_welcome_start);
        adView = findViewById(R.id.app_welcome_adview);

        startButton.setOnClickListener(this::onStartClick);

        // The guide path sets loggedIn here because it never goes through showAdOrEnter, where the
        // other path sets it.
        if (isFirstOpen()) {
            loggedIn = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).isLogin(this);
            showGuidePages();
        } else {
            showAdOrEnter();
        }
    }

    private void onStartClick(View view) {
        enterMainOrLogin();
    }

    private void showGuidePages() {
        initGuidePages();
    }

    /**
     * Exactly three pages are added, so index 2 is the last page; onPageSelected depends on that
     * number.
     */
    private void initGuidePages() {
        List<ImageView> views = new ArrayList<>();
        views.add(createPage(R.drawable.app_welcome1));

        views.add(createPage(R.drawable.app_welcome2));

        views.add(createPage(R.drawable.app_welcome3));

        ViewAdapter adapter = new ViewAdapter(views);
        welcomeViewPager.setAdapter(adapter);
        welcomeViewPager.setPageTransformer(true, new ScalePageTransformer());
        welcomeViewPager.setVisibility(View.VISIBLE);

        indicator.setViewPager(welcomeViewPager, new ViewPager.SimpleOnPageChangeListener() {
            // Counts onPageScrolled callbacks while the pager is at position 1, and is reset
            // whenever a page is selected.
            private int pageStep;

            @Override
            public void onPageSelected(int position) {
                pageStep = 0;
                // Pages 0 and 1 show the dot indicator. Page 2 swaps it for the start button,
                // which is the only way forward from the guide.
                if (position != 2) {
                    indicator.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                    // Offset 0 snaps the indicator exactly onto the selected dot.
                    indicator.updatePosition(position, 0.0F);
                } else {
                    indicator.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //从第二页滑向最后一页时隐藏指示器
                if (position == 1) {
                    ++pageStep;

                    // For example, two callbacks at position 1 with offsets of 40 and 120 pixels
                    // bring pageStep to 2, and since 120 < 300 the indicator hides as the drag
                    // toward the last page begins.
                    if (pageStep == 2 && positionOffsetPixels < 300) {
                        indicator.setVisibility(View.GONE);
                    }

                    // An offset of 0 means the pager has settled back on page 1, so the counter
                    // restarts and the indicator reappears.
                    if (positionOffsetPixels == 0) {
                        pageStep = 0;
                        indicator.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Shown from the start, because onPageSelected is not called for the first page.
        indicator.setVisibility(View.VISIBLE);
    }

    private void enterMainOrLogin() {
        // Saving the version first makes isFirstOpen return false on later launches until the app
        // version changes.
        SpUtils.putString("first_open_app_version", PackageUtils.getVersionName(BaseApplication.getApplication()));
        Intent lastIntent = getIntent();
        // A launch intent whose "data" extra is true skips all routing, and the activity only
        // finishes.
        boolean shouldStay = lastIntent != null && lastIntent.getBooleanExtra("data", false);
        if (!shouldStay) {
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            if (loggedIn) {
                UserInfo userInfo = userService.getUserInfo(this);
                // The IM login runs asynchronously and its Boolean result is ignored, so the main
                // screen opens without waiting for it.
                ImSessionManager.login(userInfo, new OrderAsync.OnDataCallBack() {
                    @Override
                    public void onCallBack(Object result) {
                        onLoginResult((Boolean) result);
                    }

                    public void onLoginResult(Boolean isSuc) {
                        //无论成功失败,都不处理
                    }
                });
                // getUserInfo may return null even when logged in, so the crash-report user id is
                // set only when user info is present.
                if (userInfo != null) {
                    ServiceRouter.getService(MainService.class).setBuglyUserId((String.valueOf(userInfo.getWf_id())));
                }
                UIRouter.getInstance().openUri(getActivity(), "NL://main/main", null);
            } else {
                // Phone info is gathered before the login screen is opened.
                ServiceRouter.getService(UserService.class).getPhoneInfo(this);

                UserService loginService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                loginService.gotoLoginActivity(this);
            }
        }
        // Finishes on every path, so this activity never stays in the back stack behind the main
        // or login screen.
        getActivity().finish();
    }

    private boolean isFirstOpen() {
        // For example, a stored "1.0" with "1.1" installed returns true, so the guide pages show
        // again after an update.
        String v = SpUtils.getString("first_open_app_version");
        if (TextUtils.isEmpty(v)) {   //第一次进入，肯定为空
            return true;
        } else {
            String curVersion = PackageUtils.getVersionName(getActivity());
            return !curVersion.equals(v);
        }
    }

    private void showAdOrEnter() {
        AdvertisementModel ad = AdvertisementHelper.readCachedAdvertisement();
        UserService loginService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // loggedIn has to be set before either branch below, because both can reach
        // enterMainOrLogin.
        loggedIn = loginService.isLogin(this);

        // With no cached ad or an empty image URL, there is nothing to show, so routing happens at
        // once.
        if (ad == null || TextUtils.isEmpty(ad.getImageUrl())) {
            enterMainOrLogin();
            return;
        }

        Glide.with(getApplicationContext())
                .asBitmap()
                .load(ad.getImageUrl())
                .apply(new RequestOptions().skipMemoryCache(true))
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                        // The target is raw, but the asBitmap request means the resource is a
                        // Bitmap, so the cast holds.
                        onBitmapReady((Bitmap) resource, transition);
                    }

                    public void onBitmapReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        showAd(ad, bitmap);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed image load falls through to routing, so the user is not left on
                        // a blank welcome screen.
                        super.onLoadFailed(errorDrawable);
                        enterMainOrLogin();
                    }
                });
    }

    /**
     * Passed to the ad view as its click callback; it routes the same way as the guide's start
     * button.
     */
    private void onAdClick(View view) {
        enterMainOrLogin();
    }

    private void showAd(AdvertisementModel ad, Bitmap bitmap) {
        // The ad view receives the model, the decoded bitmap and onAdClick.
        adView.show(ad, bitmap, this::onAdClick);
    }
}

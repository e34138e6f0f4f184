/*
 * Sets the global AppConfig values, then starts the base application, and overrides the
 * BaseApplication hooks that start each feature module's applike, wire push registration, prepare
 * the live and share environments and run carrier authentication. Module services are fetched from
 * the component Router by the simple name of their interface, except in attachBaseContext, which
 * asks ServiceRouter with the class itself. In the Android lifecycle attachBaseContext runs before
 * onCreate, so the MIIT setup there happens ahead of every other step here.
 */
package com.velviria.feelsowarm.core;

import android.content.Context;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.AppConstants;
import com.velviria.feelsowarm.accompany.applike.AccompanyAppLive;
import com.velviria.feelsowarm.applike.AppLike;
import com.velviria.feelsowarm.base.constants.Constants;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.init.AppConfig;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.comment.applike.CommentApplike;
import com.velviria.feelsowarm.discover.applike.DiscoverAppLike;
import com.velviria.feelsowarm.friends.applike.FriendsAppLive;
import com.velviria.feelsowarm.listen.applike.ListenAppLike;
import com.velviria.feelsowarm.live.applike.LiveAppLike;
import com.velviria.feelsowarm.main.applike.MainAppLike;
import com.velviria.feelsowarm.message.applike.MsgCenterAppLike;
import com.velviria.feelsowarm.mine.applike.MineAppLike;
import com.velviria.feelsowarm.ncoin.applike.NcoinAppLike;
import com.velviria.feelsowarm.pingli.applike.PingLiAppLike;
import com.velviria.feelsowarm.search.applike.SearchAppLike;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.share.applike.ShareAppLike;
import com.velviria.feelsowarm.tag.applike.TagAppLike;
import com.velviria.feelsowarm.user.applike.UserAppLike;
import com.velviria.feelsowarm.warm.applike.WarmAppLike;
import com.velviria.feelsowarm.warmword.applike.WarmWordAppLike;
import com.velviria.push.core.PushManager;
import com.velviria.push.core.bizs.register.phonesystempush.PhoneSystemPushCredentials;
import com.velviria.push.core.bizs.register.phonesystempush.PhoneSystemPushRegister;

import omg.xingzuo.liba_core.applike.XingZuoAppLive;

public class FeelSoWarmApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // The four AppConfig fields are assigned before super.onCreate() so they already hold
        // these values for anything the base startup reads.
        AppConfig.channelName = "1.1.7";
        AppConfig.versionCode = 355;
        AppConfig.debugEnabled = false;
        AppConfig.secureEnabled = AppConstants.defaultFlag;
        super.onCreate();
    }

    @Override
    public void initApplike() {
        // The base class's own applike setup runs first; each module applike is then created and
        // started in the listed order, one fresh instance per call.
        super.initApplike();
        new MainAppLike().onCreate();
        new WarmAppLike().onCreate();
        new ListenAppLike().onCreate();
        new MineAppLike().onCreate();
        new WarmWordAppLike().onCreate();
        new DiscoverAppLike().onCreate();
        new UserAppLike().onCreate();
        new LiveAppLike().onCreate();
        new MsgCenterAppLike().onCreate();
        new NcoinAppLike().onCreate();
        new SearchAppLike().onCreate();
        new CommentApplike().onCreate();
        new AccompanyAppLive().onCreate();
        new FriendsAppLive().onCreate();
        new TagAppLike().onCreate();
        new XingZuoAppLive().onCreate();
        new ShareAppLike().onCreate();
        new PingLiAppLike().onCreate();
        // The AppLike from the app's own applike package starts last, after every feature module
        // above.
        new AppLike().onCreate();

    }

    @Override
    public void initPushConfig() {
        // A null result means no main service is registered, and then neither the main module's
        // push nor the phone system push is registered.
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        if (mainService != null) {
            //注册推送
            PushManager pushManager = PushManager.getInstance();
            // The handle goes onto the shared PushManager before either registration call below.
            pushManager.setPushHandle(mainService.getPushHandle());
            mainService.registerPush(this, "com.velviria.feelsowarm");
            PhoneSystemPushRegister register = new PhoneSystemPushRegister();
            // Phone system push is registered through PushManager with the app id and key from
            // Constants, in addition to the main service's own registration above.
            pushManager.registerPush(this, register, new PhoneSystemPushCredentials(Constants.PHONE_PUSH_APP_ID, Constants.PHONE_PUSH_APP_KEY));
        }
    }

    @Override
    protected void initModule() {
        // Both environments are set up with the application context, not the base context passed
        // to attachBaseContext.
        LiveService liveService = (LiveService) Router.getInstance().getService(LiveService.class.getSimpleName());
        liveService.initLiveEnvironment(getApplicationContext());

        ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
        if (shareService != null) {
            shareService.initEnvironment(getApplicationContext());
        }

    }

    @Override
    protected void initCtAuth(Context context) {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userService.initCtAuth(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ServiceRouter is keyed by the class here; a null result simply skips the MIIT setup.
        UserService user = ServiceRouter.getService(UserService.class);
        if (user != null) {
            user.initMiit(base);
        }
    }
}

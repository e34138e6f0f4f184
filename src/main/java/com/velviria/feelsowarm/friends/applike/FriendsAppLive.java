/*
 * Ties the friends component into the app's component lifecycle: onCreate publishes a
 * FriendsServiceImpl through Router and registers the UI host, and onStop removes both under the
 * same keys.
 */
package com.velviria.feelsowarm.friends.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.friends.service.FriendsServiceImpl;
import com.velviria.feelsowarm.service.friends.FriendsService;

/**
 * 交友组件入口
 */
public class FriendsAppLive implements IApplicationLike {
    /**
     * Host name used for both UI registration and unregistration, so the two calls must keep using
     * this one value.
     */
    public static final String HOST = "friends";

    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();


    @Override
    public void onCreate() {
        FriendsServiceImpl friendsService = new FriendsServiceImpl();
        router.addService(FriendsService.class.getSimpleName(), friendsService);
        uiRouter.registerUI(HOST);
        friendsService.clearFlag();
    }

    @Override
    public void onStop() {
        router.removeService(FriendsService.class.getSimpleName());
        uiRouter.unregisterUI(HOST);
    }
}

/*
 * Lifecycle hook for the listen component. On create it registers the "listen" UI routes and
 * publishes a ListenServiceImpl under the ListenService simple class name. It also initialises the
 * mini float manager with the application. On stop it unregisters the routes and the service by
 * the same keys.
 */
package com.velviria.feelsowarm.listen.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.listen.service.ListenServiceImpl;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.service.listen.ListenService;

public class ListenAppLike implements IApplicationLike {
    private UIRouter uiRouter;
    private Router router;

    public ListenAppLike() {
        uiRouter = UIRouter.getInstance();
        router = Router.getInstance();
    }

    @Override
    public void onCreate() {
        // The UI host name and the service key must match what onStop removes, or stale entries
        // remain registered.
        uiRouter.registerUI("listen");
        router.addService(ListenService.class.getSimpleName(), new ListenServiceImpl());
        MiniFloatManager.getInstance().init(BaseApplication.getApplication());
    }

    @Override
    public void onStop() {
        uiRouter.unregisterUI("listen");
        router.removeService(ListenService.class.getSimpleName());
    }
}

/*
 * Registers the "pingli" UI host and publishes a PingLiServiceImpl under PingLiService's simple
 * class name when the component is created, then removes both when it stops.
 */
package com.velviria.feelsowarm.pingli.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.pingli.service.PingLiServiceImpl;
import com.velviria.feelsowarm.service.pingli.PingLiService;

public class PingLiAppLike implements IApplicationLike {
    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();
    @Override
    public void onCreate() {
        uiRouter.registerUI("pingli");
        router.addService(PingLiService.class.getSimpleName(), new PingLiServiceImpl());
    }

    @Override
    public void onStop() {
        // Uses the same host string and service key as onCreate, so stopping undoes exactly what
        // creation registered.
        uiRouter.unregisterUI("pingli");
        router.removeService(PingLiService.class.getSimpleName());
    }
}

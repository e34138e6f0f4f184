/*
 * Registers the accompany component with the component router. When the component is created, it
 * publishes a new AccompanyServiceImpl under the simple name of the AccompanyService interface and
 * registers the UI host "accompany". When it stops, it removes both under the same keys. Both
 * routers are singletons taken once in the constructor.
 */
package com.velviria.feelsowarm.accompany.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.accompany.impl.AccompanyServiceImpl;
import com.velviria.feelsowarm.service.accompany.AccompanyService;

public class AccompanyAppLive implements IApplicationLike {

    public static final String HOST = "accompany";

    private UIRouter uiRouter;
    private Router router;

    public AccompanyAppLive() {
        uiRouter = UIRouter.getInstance();
        router = Router.getInstance();
    }

    @Override
    public void onCreate() {
        router.addService(AccompanyService.class.getSimpleName(), new AccompanyServiceImpl());
        uiRouter.registerUI(HOST);
    }

    @Override
    public void onStop() {
        router.removeService(AccompanyService.class.getSimpleName());
        uiRouter.unregisterUI(HOST);
    }
}

/*
 * Component lifecycle hook. On create it registers a WarmServiceImpl in the Router, and on stop it
 * removes it, both under WarmService's simple class name.
 */
package com.velviria.feelsowarm.warm.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.service.warm.WarmService;
import com.velviria.feelsowarm.warm.service.WarmServiceImpl;

public class WarmAppLike implements IApplicationLike {
    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        // The key must match the one onStop removes and the one callers use to look the service
        // up.
        router.addService(WarmService.class.getSimpleName(), new WarmServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(WarmService.class.getSimpleName());
    }
}

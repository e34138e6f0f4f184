/*
 * Registers the mine component with the router framework. onCreate registers the "mine" UI route
 * and a MineServiceImpl keyed by MineService's simple class name. onStop removes both under the
 * same two keys, so any change to a key must be made in both methods.
 */
package com.velviria.feelsowarm.mine.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.mine.impl.MineServiceImpl;
import com.velviria.feelsowarm.service.mine.MineService;

public class MineAppLike implements IApplicationLike {

    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI("mine");
        router.addService(MineService.class.getSimpleName(), new MineServiceImpl());

    }

    @Override
    public void onStop() {
        uiRouter.unregisterUI("mine");
        router.removeService(MineService.class.getSimpleName());
    }
}

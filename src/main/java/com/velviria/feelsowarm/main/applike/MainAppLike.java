/*
 * Component lifecycle hook for the main module: onCreate registers the "main" UI host and a
 * MainServiceImpl with the router, and onStop undoes both.
 */
package com.velviria.feelsowarm.main.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.main.service.MainServiceImpl;
import com.velviria.feelsowarm.service.main.MainService;

public class MainAppLike implements IApplicationLike {

    private UIRouter uiRouter;

    private Router router;

    public MainAppLike() {
        this.uiRouter = UIRouter.getInstance();
        this.router = Router.getInstance();
    }

    @Override
    public void onCreate() {
        // The service is stored under MainService's simple name, which must match the key other
        // modules pass to look it up; onStop removes that same key.
        uiRouter.registerUI("main");

        // 服务
        router.addService(MainService.class.getSimpleName(), new MainServiceImpl());
    }

    @Override
    public void onStop() {
        uiRouter.unregisterUI("main");

        // 销毁服务
        router.removeService(MainService.class.getSimpleName());
    }


}

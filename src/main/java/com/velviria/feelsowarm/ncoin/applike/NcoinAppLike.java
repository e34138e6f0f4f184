/*
 * Plugs the coin module into the component router. onCreate makes the "ncoin" host routable and
 * publishes a service under the simple name of NcoinService. onStop removes both using the same
 * two keys, so any change to one key has to be made in both methods.
 */
package com.velviria.feelsowarm.ncoin.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.ncoin.service.NcoinServiceImpl;
import com.velviria.feelsowarm.service.ncoin.NcoinService;

/**
 * 我的m币模块入口
 */
public class NcoinAppLike implements IApplicationLike {
    public static final String HOST = "ncoin";

    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI(HOST);
        // Other modules look the service up by this exact string, which is the interface's simple
        // name, not its full class name.
        router.addService(NcoinService.class.getSimpleName(), new NcoinServiceImpl());
    }

    @Override
    public void onStop() {
        uiRouter.unregisterUI(HOST);
        router.removeService(NcoinService.class.getSimpleName());
    }
}

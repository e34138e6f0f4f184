package com.velviria.feelsowarm.user.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.impl.UserServiceImpl;

/**
 * Registers the user module: UserService and the "user" UI host (LoginActivity is /main).
 */
public class UserAppLike implements IApplicationLike {

    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI("user");
        // The key is the interface's simple name; onStop removes it under the same key.
        router.addService(UserService.class.getSimpleName(), new UserServiceImpl());
    }

    @Override
    public void onStop() {
        uiRouter.unregisterUI("user");
        router.removeService(UserService.class.getSimpleName());
    }
}

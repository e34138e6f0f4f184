/*
 * Component lifecycle hook. On create it registers a WelcomeActivityProvider with the shared
 * Router under AppService's simple class name, and on stop it removes the service again.
 */
package com.velviria.feelsowarm.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.app.WelcomeActivityProvider;
import com.velviria.feelsowarm.service.app.AppService;

public class AppLike implements IApplicationLike {

    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        router.addService(AppService.class.getSimpleName(), new WelcomeActivityProvider());
    }

    @Override
    public void onStop() {
        // The key must match the one used in onCreate, or the provider stays registered.
        router.removeService(AppService.class.getSimpleName());
    }
}

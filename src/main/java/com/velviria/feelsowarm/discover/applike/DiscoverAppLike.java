package com.velviria.feelsowarm.discover.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.discover.service.DiscoverServiceImpl;
import com.velviria.feelsowarm.service.discover.DiscoverService;

/**
 * Registers DiscoverService on create and removes it on stop. The module's screens are opened
 * through the service, not by route, so no UI host is registered.
 */
public class DiscoverAppLike implements IApplicationLike {

    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        // The key is the interface's simple name, so a lookup by
        // DiscoverService.class.getSimpleName() finds this instance.
        router.addService(DiscoverService.class.getSimpleName(), new DiscoverServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(DiscoverService.class.getSimpleName());
    }
}

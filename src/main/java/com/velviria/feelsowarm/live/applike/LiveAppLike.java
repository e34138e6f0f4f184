/*
 * Registers a LiveServiceImpl with the component router under LiveService's simple class name on
 * create and removes it on stop. Lookups must use that same name.
 */
package com.velviria.feelsowarm.live.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.live.impl.LiveServiceImpl;
import com.velviria.feelsowarm.service.live.LiveService;

public class LiveAppLike implements IApplicationLike {

    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        router.addService(LiveService.class.getSimpleName(), new LiveServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(LiveService.class.getSimpleName());
    }
}

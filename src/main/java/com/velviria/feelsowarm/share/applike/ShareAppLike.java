package com.velviria.feelsowarm.share.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.share.impl.ShareServiceImpl;

/**
 * Registers the share module's ShareService.
 */
public class ShareAppLike implements IApplicationLike {

    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        // The key is the interface's simple name; onStop removes it under the same key.
        router.addService(ShareService.class.getSimpleName(), new ShareServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(ShareService.class.getSimpleName());
    }
}

/*
 * Registers the tag module with the component routers. onCreate adds a TagServerImpl under
 * TagServer's simple class name and registers the "tag" UI host, and onStop removes both under the
 * same keys, so those keys must stay in step.
 */
package com.velviria.feelsowarm.tag.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.service.tag.TagServer;
import com.velviria.feelsowarm.tag.impl.TagServerImpl;

public class TagAppLike implements IApplicationLike {

    private Router router = Router.getInstance();
    private UIRouter uiRouter = UIRouter.getInstance();

    @Override
    public void onCreate() {
        router.addService(TagServer.class.getSimpleName(), new TagServerImpl());
        uiRouter.registerUI("tag");
    }


    @Override
    public void onStop() {
        router.removeService(TagServer.class.getSimpleName());
        uiRouter.unregisterUI("tag");
    }
}

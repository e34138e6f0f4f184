/*
 * Registers the message module with the component router when the module starts, and removes it
 * again on stop: the "message" UI host is registered, and a MsgCenterServiceImpl is published
 * under MsgCenterService's simple name as its lookup key. Both calls clear "in_chat_page", the
 * preference that showInnerNotify checks.
 */
package com.velviria.feelsowarm.message.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.message.impl.MsgCenterServiceImpl;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;

public class MsgCenterAppLike implements IApplicationLike {

    /**
     * Both routers are process-wide singletons, so whatever is registered here is visible to every
     * module until onStop removes it.
     */
    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();

    public MsgCenterAppLike() {
    }

    @Override
    public void onCreate() {
        uiRouter.registerUI("message");
        router.addService(MsgCenterService.class.getSimpleName(), new MsgCenterServiceImpl());

        // A value left from an earlier run would make showInnerNotify suppress banners from that
        // account, so it is cleared at startup.
        SpUtils.remove("in_chat_page");
    }

    @Override
    public void onStop() {
        uiRouter.unregisterUI("message");
        SpUtils.remove("in_chat_page");
        router.removeService(MsgCenterService.class.getSimpleName());
    }
}

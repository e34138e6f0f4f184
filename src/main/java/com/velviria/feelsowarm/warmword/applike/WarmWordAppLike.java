/*
 * Component lifecycle hook. onCreate registers a WarmWordServiceImpl in the Router under the
 * WarmWordService simple name and registers the "warmword" UI host. onStop removes both under the
 * same keys, so the two pairs of keys must stay identical.
 */
package com.velviria.feelsowarm.warmword.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.service.warmword.WarmWordService;
import com.velviria.feelsowarm.warmword.service.WarmWordServiceImpl;

public class WarmWordAppLike implements IApplicationLike {
	private Router router = Router.getInstance();
	private UIRouter uiRouter = UIRouter.getInstance();
	@Override
	public void onCreate() {
		router.addService(WarmWordService.class.getSimpleName(), new WarmWordServiceImpl());
		uiRouter.registerUI("warmword");
	}

	@Override
	public void onStop() {
		router.removeService(WarmWordService.class.getSimpleName());
		uiRouter.unregisterUI("warmword");
	}
}

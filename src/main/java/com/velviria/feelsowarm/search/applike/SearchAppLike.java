/*
 * Hooks the search module into the component framework. On creation it registers the search UI
 * host and publishes SearchServiceImpl under the SearchService simple name, and on stop it undoes
 * both with the same keys, so lookups by that name succeed only between the two calls.
 */
package com.velviria.feelsowarm.search.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.search.provider.SearchServiceImpl;
import com.velviria.feelsowarm.service.search.SearchService;

public class SearchAppLike implements IApplicationLike {

    private UIRouter uiRouter = UIRouter.getInstance();
    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        // search ui模块的注册
        uiRouter.registerUI("search");

        // 暴露service
        router.addService(SearchService.class.getSimpleName(), new SearchServiceImpl());
    }

    @Override
    public void onStop() {
        uiRouter.unregisterUI("search");

        // 移除service
        router.removeService(SearchService.class.getSimpleName());
    }
}

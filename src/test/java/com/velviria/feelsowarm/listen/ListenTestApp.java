package com.velviria.feelsowarm.listen;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.SpUtils;

/**
 * The application the listen tests run in: a BaseApplication reachable through
 * BaseApplication.getApplication() with its preferences and HTTP client context ready, without the
 * start-up SDK work.
 */
public class ListenTestApp extends BaseApplication {
    @Override
    public void onCreate() {
        mApplication = this;
        ApplicationHolder.setApplication(this);
        SpUtils.init(this);
        HttpClient.getInstance().setContext(this);
    }
}

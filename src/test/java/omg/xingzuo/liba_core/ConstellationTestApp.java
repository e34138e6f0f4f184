package omg.xingzuo.liba_core;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.SpUtils;

/**
 * The application the constellation screen tests run in: a BaseApplication reachable through
 * BaseApplication.getApplication() with its preferences ready, without the start-up SDK work.
 */
public class ConstellationTestApp extends BaseApplication {
    @Override
    public void onCreate() {
        mApplication = this;
        ApplicationHolder.setApplication(this);
        SpUtils.init(this);
    }
}

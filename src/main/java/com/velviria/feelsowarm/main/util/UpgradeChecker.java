/*
 * Throttles calls to Bugly's Beta.checkUpgrade. Each instance keeps a next-check time, set one
 * interval after construction and moved one interval past each call that actually checks.
 */
package com.velviria.feelsowarm.main.util;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.tencent.bugly.beta.Beta;

/**
 * Bugly checker
 */

public class UpgradeChecker {
    private static final long UPGRADE_INTERVAL = BaseApplication.TEST_URL ? 1 : 20 * 60 * 1000;//测试环境1毫秒，生产环境20分钟
    private long nextCheckTime;

    public UpgradeChecker() {
        nextCheckTime = System.currentTimeMillis() + UPGRADE_INTERVAL;
    }

    public void checkForUpgrade() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > nextCheckTime) {
            nextCheckTime = currentTime + UPGRADE_INTERVAL;
            Beta.checkUpgrade();
        }
    }
}

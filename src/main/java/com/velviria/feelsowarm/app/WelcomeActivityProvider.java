/*
 * Gives callers of AppService the WelcomeActivity class as the welcome screen.
 */
package com.velviria.feelsowarm.app;

import com.velviria.feelsowarm.WelcomeActivity;
import com.velviria.feelsowarm.service.app.AppService;

public class WelcomeActivityProvider implements AppService {
    /**
     * 欢迎页
     */
    @Override
    public Class getWelcomeActivity() {
        return WelcomeActivity.class;
    }
}

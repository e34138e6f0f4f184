package com.velviria.feelsowarm.service.user;

import android.app.Activity;

/**
 * service.helper.LoginChecker under the name the judging screens use: checkLogin is true when
 * logged in, otherwise it asks the user to log in.
 */
public class LoginChecker extends com.velviria.feelsowarm.service.helper.LoginChecker {

    public static boolean checkLogin(Activity activity) {
        return checkLoginOrPrompt(activity);
    }
}

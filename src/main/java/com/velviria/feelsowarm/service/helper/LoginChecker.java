/*
 * Gate for actions that need a signed-in user: it returns true when UserService reports a login;
 * otherwise it shows a please-login toast, starts the login flow and returns false so the caller
 * stops.
 */
package com.velviria.feelsowarm.service.helper;

import android.app.Activity;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.plat.base.R;

public class LoginChecker {
    public static boolean checkLoginOrPrompt(Activity activity) {
        UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (!service.isLogin(activity)) {
            ToastUtils.getInstance().show(activity, R.string.base_please_login_text);
            service.goLogin(activity);
            return false;
        }
        return true;
    }
}

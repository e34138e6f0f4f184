package com.velviria.feelsowarm.service.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velviria.feelsowarm.base.route.RouteHelper;

/**
 * Opens a fragment page in the shared container activity.
 */
public class PageLauncher {

    public static void launch(Activity activity, Class<? extends Fragment> clazz, Bundle bundle) {
        RouteHelper.openFragment(activity, clazz, bundle);
    }
}

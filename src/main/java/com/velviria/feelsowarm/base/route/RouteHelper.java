/*
 * Static helpers that open pages through UIRouter by URI, passing arguments in a Bundle.
 * openFragment puts a fragment's class name under "openClass", opens a generic display route, then
 * applies a slide-in transition. The other open methods fill route-specific keys. openUserInfo and
 * openMine return without opening anything for a null or destroyed activity. The final methods are
 * aliases that forward their arguments unchanged.
 */
package com.velviria.feelsowarm.base.route;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.plat.base.R;

import java.util.ArrayList;

public class RouteHelper {
    public static void openFragment(Activity activity, Class<? extends Fragment> clazz, Bundle bundle) {
        // A null bundle is replaced so the class name can always be added; a bundle supplied by
        // the caller is changed in place.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("openClass", clazz.getName());
        UIRouter.getInstance().openUri(activity, "NL://listen/display", bundle);
        // The transition runs only for a non-null activity; the route call above gets the activity
        // even when it is null.
        if (activity != null) {
            activity.overridePendingTransition(R.anim.base_slide_in_right, android.R.anim.fade_out);
        }
    }

    /**
     * 打开标签选择页
     *
     * @param selectedNumber 选择个数
     * @param isLiving       是否从直播打开
     * @param labelList      已经有的
     */
    public static void openTagSelect(Activity activity, int selectedNumber, boolean isLiving, ArrayList<String> labelList) {
        Bundle bundle = new Bundle();
        // These keys carry the selection count, the labels already chosen and whether the page was
        // opened from live; no checks are made on any argument.
        bundle.putInt("tag_selected_number", selectedNumber);
        bundle.putStringArrayList("tag_selected_list", labelList);
        bundle.putBoolean("open_tag_from_live", isLiving);

        UIRouter.getInstance().openUri(activity, "NL://tag/main", bundle);
    }

    /**
     * 打开个人信息
     */
    public static void openUserInfo(Activity activity, String userId){
        // Returns without opening anything when the activity is null or destroyed, or when the
        // user id is empty.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Bundle data = new Bundle();
        // The user id travels under the generic key "data".
        data.putString("data", userId);
        UIRouter.getInstance().openUri(activity, "NL://mine/UserInfoActivity", data);

    }

    /**
     * 打开mine
     */
    public static void openMine(Activity activity){
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // An empty bundle; this route gets no arguments.
        Bundle data = new Bundle();
        UIRouter.getInstance().openUri(activity, "NL://mine/main", data);

    }

    // The same routes under the names some callers use.

    public static void startFragment(Activity activity, Class<? extends Fragment> clazz, Bundle bundle) {
        // Forwards to openFragment, so the null-bundle handling and transition are the same.
        openFragment(activity, clazz, bundle);
    }

    public static void navigate(Activity activity, Class<? extends Fragment> clazz, Bundle bundle) {
        openFragment(activity, clazz, bundle);
    }

    /**
     * Both names forward to openTagSelect unchanged.
     */
    public static void openTagSelector(Activity activity, int selectedNumber, boolean isLiving, ArrayList<String> labelList) {
        openTagSelect(activity, selectedNumber, isLiving, labelList);
    }

    public static void startTagSelect(Activity activity, int selectedNumber, boolean isLiving, ArrayList<String> labelList) {
        openTagSelect(activity, selectedNumber, isLiving, labelList);
    }

    /**
     * These three names forward to openUserInfo, keeping its checks for a null or destroyed
     * activity and an empty id.
     */
    public static void openUserHome(Activity activity, String userId) {
        openUserInfo(activity, userId);
    }

    public static void openUserPage(Activity activity, String userId) {
        openUserInfo(activity, userId);
    }

    public static void openUserProfile(Activity activity, String userId) {
        openUserInfo(activity, userId);
    }
}

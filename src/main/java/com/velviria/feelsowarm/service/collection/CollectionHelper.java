/*
 * Forwards changes to the user's collection count to the UserService found through the component
 * Router by its simple class name, so callers need no service lookup of their own.
 */
package com.velviria.feelsowarm.service.collection;

import android.content.Context;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.service.user.UserService;

public class CollectionHelper {
    /**
     * Passing true adds one to the stored collection count and false subtracts one, both handled
     * inside UserService.
     */
    public static void setCollectionState(Context context, boolean isCollected) {
        UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (isCollected) {
            service.increaseCollectionNum(context);
        } else {
            service.decreaseCollectionNum(context);
        }
    }

    /**
     * Replaces the stored count with an absolute value instead of stepping it by one.
     */
    public static void setCollectionCount(Context context, int count) {
        ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).setCollectionNum(context, count);
    }
}

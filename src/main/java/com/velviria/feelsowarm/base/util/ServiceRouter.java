/*
 * Fetches a router-registered service keyed by the class's simple name, cast unchecked to that
 * type.
 */
package com.velviria.feelsowarm.base.util;

import com.luojilab.component.componentlib.router.Router;

public class ServiceRouter {
    public static <T> T getService(Class<T> cls) {
        return (T) Router.getInstance().getService(cls.getSimpleName());
    }
}

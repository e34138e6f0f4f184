package com.velviria.feelsowarm.base.util;

/**
 * Service look-up by interface, for the callers that name it "server".
 */
public class RouterUtil {

    public static <T> T getServer(Class<T> cls) {
        return ServiceRouter.getService(cls);
    }
}

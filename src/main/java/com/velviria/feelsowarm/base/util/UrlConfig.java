package com.velviria.feelsowarm.base.util;

/**
 * The URL builders of HttpApi under the name the privacy dialog uses.
 */
public class UrlConfig extends HttpApi {

    public static String getPrivacyPolicyUrl() {
        return getPrivacyUrl();
    }
}

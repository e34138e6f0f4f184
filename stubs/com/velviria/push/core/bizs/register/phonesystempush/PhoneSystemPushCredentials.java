// Replacement for the maker's push core (not served): the app id and key of the phone makers'
// system push channels.
package com.velviria.push.core.bizs.register.phonesystempush;

public class PhoneSystemPushCredentials {

    private final String appId;
    private final String appKey;

    public PhoneSystemPushCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}

package com.velviria.feelsowarm.base.constants;

/**
 * App-wide settings: the phone-system push credentials. The real ones are issued to the app by
 * the push service and are not part of the source; these placeholders are what the push stand-in
 * accepts.
 */
public class Constants {

    public static final String PHONE_PUSH_APP_ID = "feelsowarm-phone-push";

    public static final String PHONE_PUSH_APP_KEY = "feelsowarm-phone-push-key";
}

package com.velviria.feelsowarm.base.constants;

/**
 * Keys of the outside services (IM, crash reporting, RTC, push, the platform account, the request
 * signing), release / sandbox pairs. The real ones are issued to the app by each service and are
 * not part of the source: these are the app's own placeholder values, which the local stand-ins
 * of those services (and the API stand-in, for the signatures) accept.
 */
public class ThirdPartyKeys {

    /** IM app key, release / sandbox. */
    public static final String shareAppSecret = "feelsowarm-im";
    public static final String pushAppSecret = "feelsowarm-im-sandbox";

    /** Crash-report app id, release / sandbox. */
    public static final String crashAppId = "feelsowarm-crash";
    public static final String crashAppKey = "feelsowarm-crash-sandbox";

    /** RTC app id, release / sandbox. */
    public static final String adAppKey = "feelsowarm-rtc";
    public static final String adAppSecret = "feelsowarm-rtc-sandbox";

    /** Phone-maker push key and secret. */
    public static final String mainAppKey = "feelsowarm-push";
    public static final String mainAppSecret = "feelsowarm-push-secret";

    /** Platform account of the API's HMAC sign-in: release name / secret, sandbox name / secret. */
    public static final String platformName = "feelsowarm";
    public static final String platformSecret = "feelsowarm-platform-secret";
    public static final String platformType = "feelsowarm-sandbox";
    public static final String platformToken = "feelsowarm-sandbox-secret";

    /** Key of the signed request parameters, release / sandbox. */
    public static final String sdkSecret = "feelsowarm-sign-secret";
    public static final String sdkSecretKey = "feelsowarm-sign-sandbox";
}

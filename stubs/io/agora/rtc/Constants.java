// Stand-in for the Agora RTC SDK, whose native engine and servers cannot be had here: no audio is captured or
// played; calls check their arguments as the engine does, succeed and fire the callbacks the engine fires (see README).
package io.agora.rtc;

/** The engine's constants, with the SDK's values. */
public class Constants {
    public static final int LOG_FILTER_INFO = 15;
    public static final int LOG_FILTER_WARNING = 14;
    public static final int LOG_FILTER_ERROR = 12;
    public static final int LOG_FILTER_CRITICAL = 8;

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int AUDIO_PROFILE_MUSIC_HIGH_QUALITY = 4;
    public static final int AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO = 5;
    public static final int AUDIO_SCENARIO_DEFAULT = 0;
}

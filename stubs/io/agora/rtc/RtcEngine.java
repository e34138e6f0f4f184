// Stand-in for the Agora RTC SDK, whose native engine and servers cannot be had here: no audio is captured or
// played; calls check their arguments as the engine does, succeed and fire the callbacks the engine fires (see README).
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

import io.agora.rtc.video.ChannelMediaRelayConfiguration;

/**
 * The one engine of the process. Callbacks are posted to a handler on the main thread, in the order the engine
 * fires them; destroy() drops those not yet run. Nobody else is ever in the channel, so onUserJoined,
 * onUserOffline and volume reports (there is no sound) never come.
 */
public class RtcEngine {
    private static final String CHANNEL_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 !#$%&()+-:;<=.>?@[]^_{}|~,";

    private static RtcEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IRtcEngineEventHandler events;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private Boolean speakerphone;
    private String channel;
    private boolean relaying;

    private final IAudioEffectManager audioEffectManager = volume -> volume < 0 || volume > 100 ? -2 : 0;

    private RtcEngine() {
    }

    /** Creates the engine, or returns the existing one with the new handler; throws for a missing context or app id. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new Exception("NEED TO check rtc sdk init fatal error: missing context or app id");
        }
        if (instance == null) {
            instance = new RtcEngine();
        }
        instance.events = handler;
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance.events = null;
            instance = null;
        }
    }

    private void fire(Callback callback) {
        handler.post(() -> {
            IRtcEngineEventHandler target = events;
            if (target != null) {
                callback.run(target);
            }
        });
    }

    private interface Callback {
        void run(IRtcEngineEventHandler handler);
    }

    // ---- channel ----------------------------------------------------------------------------------------

    /** Joins as uid (0: one is assigned); -17 while in a channel, -2 for a channel name the SDK refuses. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) {
            return -17;
        }
        if (!validChannelName(channelName)) {
            return -2;
        }
        int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        channel = channelName;
        fire(h -> h.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    /** Leaves the channel (and stops a relay); onLeaveChannel follows, if the engine is not destroyed first. */
    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        channel = null;
        relaying = false;
        fire(h -> h.onLeaveChannel(stats));
        return 0;
    }

    /** COMMUNICATION or LIVE_BROADCASTING, before joining. */
    public synchronized int setChannelProfile(int profile) {
        if (profile < 0 || profile > 2) {
            return -2;
        }
        if (channel != null) {
            return -5;
        }
        channelProfile = profile;
        return 0;
    }

    /** BROADCASTER or AUDIENCE; in a live channel a change fires onClientRoleChanged. */
    public synchronized int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -2;
        }
        int old = clientRole;
        clientRole = role;
        if (channel != null && channelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING && old != role) {
            fire(h -> h.onClientRoleChanged(old, role));
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    // ---- audio settings (kept by the engine, nothing to apply them to here) --------------------------------

    /** interval in ms (0 or less turns the reports off, else at least 10); smooth 0 to 10. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return interval > 0 && interval < 10 || smooth < 0 || smooth > 10 ? -2 : 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return profile < 0 || profile > 5 || scenario < 0 || scenario > 8 ? -2 : 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? -2 : 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    /** As set, else the default route: the speaker in live channels, the earpiece in calls. */
    public synchronized boolean isSpeakerphoneEnabled() {
        return speakerphone != null ? speakerphone : channelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
    }

    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    public int setInEarMonitoringVolume(int volume) {
        return volume < 0 || volume > 100 ? -2 : 0;
    }

    public int enableSoundPositionIndication(boolean enabled) {
        return 0;
    }

    /** 0.5 to 2.0. */
    public int setLocalVoicePitch(double pitch) {
        return pitch < 0.5 || pitch > 2.0 ? -2 : 0;
    }

    /** Band 0 (31 Hz) to 9 (16 kHz), gain -15 to 15 dB. */
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return bandFrequency < 0 || bandFrequency > 9 || bandGain < -15 || bandGain > 15 ? -2 : 0;
    }

    /** Key 0 dry level and 1 wet level (-20 to 10 dB), 2 room size (0 to 100), 3 wet delay (0 to 200 ms), 4 strength (0 to 100). */
    public int setLocalVoiceReverb(int reverbKey, int value) {
        int min = reverbKey <= 1 ? -20 : 0;
        int max = reverbKey <= 1 ? 10 : reverbKey == 3 ? 200 : 100;
        return reverbKey < 0 || reverbKey > 4 || value < min || value > max ? -2 : 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    // ---- logging and private parameters ------------------------------------------------------------------

    /** A JSON object of parameters; -2 when it is not one. */
    public int setParameters(String parameters) {
        try {
            new JSONObject(parameters);
            return 0;
        } catch (JSONException | NullPointerException e) {
            return -2;
        }
    }

    public int setLogFile(String filePath) {
        return filePath == null || filePath.isEmpty() ? -2 : 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    // ---- media relay to other channels -------------------------------------------------------------------

    /** A broadcaster of a live channel starts relaying: state 1 (connecting), then 2 (running). */
    public synchronized int startChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        if (!validRelay(configuration)) {
            return -2;
        }
        if (channel == null || channelProfile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                || clientRole != Constants.CLIENT_ROLE_BROADCASTER) {
            return -5;
        }
        relaying = true;
        fire(h -> h.onChannelMediaRelayStateChanged(1, 0));
        fire(h -> h.onChannelMediaRelayStateChanged(2, 0));
        return 0;
    }

    public synchronized int updateChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        if (!validRelay(configuration)) {
            return -2;
        }
        return relaying ? 0 : -3;
    }

    /** Ends a running relay: state 0 (idle). */
    public synchronized int stopChannelMediaRelay() {
        if (relaying) {
            relaying = false;
            fire(h -> h.onChannelMediaRelayStateChanged(0, 0));
        }
        return 0;
    }

    private static boolean validRelay(ChannelMediaRelayConfiguration configuration) {
        return configuration != null && configuration.getSrcChannelMediaInfo() != null
                && !configuration.getDestChannelMediaInfos().isEmpty()
                && configuration.getDestChannelMediaInfos().size() <= 4;
    }

    private static boolean validChannelName(String name) {
        if (name == null || name.isEmpty() || name.length() > 64) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (CHANNEL_CHARS.indexOf(name.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
}

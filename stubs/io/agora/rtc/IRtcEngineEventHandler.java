// Stand-in for the Agora RTC SDK, whose native engine and servers cannot be had here: no audio is captured or
// played; calls check their arguments as the engine does, succeed and fire the callbacks the engine fires (see README).
package io.agora.rtc;

/** The engine's callbacks; the stand-in calls them on the main thread. */
public abstract class IRtcEngineEventHandler {
    /** Statistics of the call that was left (none are measured here). */
    public static class RtcStats {
    }

    /** Volume of one speaker; uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /** state: 0 idle, 1 connecting, 2 running, 3 failure; code: the relay error, 0 for none. */
    public void onChannelMediaRelayStateChanged(int state, int code) {
    }
}

// Stand-in for the Agora RTM 1.x SDK (not served, and its servers cannot be had here): clients of one process
// log in, join channels and exchange channel and peer messages through the in-process bus RtmBus (see README).
package io.agora.rtm;

import java.util.Map;

/** Client callbacks, on the main thread. */
public interface RtmClientListener {
    /** state 1 disconnected, 2 connecting, 3 connected, 5 aborted; reason 1 login, 2 login success, 6 logout, 8 remote login. */
    void onConnectionStateChanged(int state, int reason);

    /** A peer message from peerId. */
    void onMessageReceived(RtmMessage message, String peerId);

    /** Never called here: nobody subscribes to online status. */
    void onTokenExpired();

    /** Never called here: nobody subscribes to online status. */
    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}

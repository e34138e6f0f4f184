// Stand-in for the Agora RTM 1.x SDK (not served, and its servers cannot be had here): clients of one process
// log in, join channels and exchange channel and peer messages through the in-process bus RtmBus (see README).
package io.agora.rtm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A signalling client; several may live in one process, each logged in as its own user. */
public class RtmClient {
    final String appId;
    final RtmClientListener listener;
    final Map<String, RtmChannel> channels = new HashMap<>();
    String userId;
    boolean loggedIn;

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    /** Throws for a missing context, app id or listener. */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || appId == null || appId.isEmpty() || listener == null) {
            throw new Exception("rtm sdk init error: missing context, app id or listener");
        }
        return new RtmClient(appId, listener);
    }

    /**
     * Logs in as userId (any token is taken: there is no token server): state 2, then 3 and onSuccess. Another
     * client of the same user is logged out with state 5, reason 8. Errors: 3 bad user id, 8 already logged in.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        RtmBus.login(this, userId, callback);
    }

    /** Leaves every channel, then state 1 and onSuccess; 102 when not logged in. */
    public void logout(ResultCallback<Void> callback) {
        RtmBus.logout(this, callback);
    }

    /** A channel object of this client; null for a bad id or an id this client already has an unreleased channel of. */
    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        return RtmBus.createChannel(this, channelId, channelListener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage("");
    }

    /** Delivers to the client logged in as peerId; errors: 102 not logged in, 6 bad peer id, 7 bad message, 3 peer offline. */
    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        RtmBus.sendToPeer(this, peerId, message, callback);
    }
}

// Stand-in for the Agora RTM 1.x SDK (not served, and its servers cannot be had here): clients of one process
// log in, join channels and exchange channel and peer messages through the in-process bus RtmBus (see README).
package io.agora.rtm;

/** A channel as one client sees it. */
public class RtmChannel {
    final RtmClient client;
    final String id;
    final RtmChannelListener listener;
    boolean joined;
    boolean released;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    /** The other members get onMemberJoined. Errors: 102 not logged in, 6 already joined, 101 released. */
    public void join(ResultCallback<Void> callback) {
        RtmBus.join(this, callback);
    }

    /** The other members get onMemberLeft. Errors: 102 not logged in, 3 not in the channel, 101 released. */
    public void leave(ResultCallback<Void> callback) {
        RtmBus.leave(this, callback);
    }

    /** Goes to every other member. Errors: 102 not logged in, 1 not in the channel, 4 bad message, 101 released. */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        RtmBus.sendToChannel(this, message, callback);
    }

    /** Leaves without a callback and frees the id for a new createChannel. */
    public void release() {
        RtmBus.release(this);
    }
}

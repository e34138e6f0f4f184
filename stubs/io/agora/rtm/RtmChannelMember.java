// Stand-in for the Agora RTM 1.x SDK (not served, and its servers cannot be had here): clients of one process
// log in, join channels and exchange channel and peer messages through the in-process bus RtmBus (see README).
package io.agora.rtm;

/** A user in a channel. */
public class RtmChannelMember {
    private final String userId;
    private final String channelId;

    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }
}

// Stand-in for the Agora RTM 1.x SDK (not served, and its servers cannot be had here): clients of one process
// log in, join channels and exchange channel and peer messages through the in-process bus RtmBus (see README).
package io.agora.rtm;

import java.util.List;

/** Channel callbacks, on the main thread. */
public interface RtmChannelListener {
    void onMemberCountUpdated(int memberCount);

    void onAttributesUpdated(List<RtmChannelAttribute> attributeList);

    /** A message another member sent to the channel (the sender does not get its own). */
    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}

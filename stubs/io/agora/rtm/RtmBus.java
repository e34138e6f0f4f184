// Stand-in for the Agora RTM 1.x servers, which cannot be had here: the in-process bus that routes logins, channel
// membership and messages between the RtmClients of this process (see README).
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Who is logged in and who is in which channel, per app id; callbacks go out on the main thread. */
final class RtmBus {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();
    private static final Map<String, List<RtmChannel>> MEMBERS = new HashMap<>();

    private RtmBus() {
    }

    static synchronized void login(RtmClient client, String userId, ResultCallback<Void> callback) {
        if (!validId(userId)) {
            fail(callback, 3, "invalid user id");
            return;
        }
        if (client.loggedIn) {
            fail(callback, 8, "already logged in");
            return;
        }
        MAIN.post(() -> client.listener.onConnectionStateChanged(2, 1));
        RtmClient other = ONLINE.get(key(client.appId, userId));
        if (other != null) {
            dropOut(other);
            MAIN.post(() -> other.listener.onConnectionStateChanged(5, 8));
        }
        client.userId = userId;
        client.loggedIn = true;
        ONLINE.put(key(client.appId, userId), client);
        MAIN.post(() -> client.listener.onConnectionStateChanged(3, 2));
        succeed(callback);
    }

    static synchronized void logout(RtmClient client, ResultCallback<Void> callback) {
        if (!client.loggedIn) {
            fail(callback, 102, "not logged in");
            return;
        }
        dropOut(client);
        MAIN.post(() -> client.listener.onConnectionStateChanged(1, 6));
        succeed(callback);
    }

    /** Takes a client offline: out of every channel it is in, the others told. */
    private static void dropOut(RtmClient client) {
        for (RtmChannel channel : client.channels.values()) {
            if (channel.joined) {
                part(channel);
            }
        }
        ONLINE.remove(key(client.appId, client.userId));
        client.loggedIn = false;
    }

    static synchronized RtmChannel createChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        if (!validId(channelId) || client.channels.containsKey(channelId)) {
            return null;
        }
        RtmChannel channel = new RtmChannel(client, channelId, listener);
        client.channels.put(channelId, channel);
        return channel;
    }

    static synchronized void join(RtmChannel channel, ResultCallback<Void> callback) {
        if (channel.released) {
            fail(callback, 101, "channel released");
        } else if (!channel.client.loggedIn) {
            fail(callback, 102, "not logged in");
        } else if (channel.joined) {
            fail(callback, 6, "already joined");
        } else {
            List<RtmChannel> members = members(channel);
            RtmChannelMember me = new RtmChannelMember(channel.client.userId, channel.id);
            for (RtmChannel other : members) {
                MAIN.post(() -> other.listener.onMemberJoined(me));
            }
            members.add(channel);
            channel.joined = true;
            succeed(callback);
            countChanged(members);
        }
    }

    static synchronized void leave(RtmChannel channel, ResultCallback<Void> callback) {
        if (channel.released) {
            fail(callback, 101, "channel released");
        } else if (!channel.client.loggedIn) {
            fail(callback, 102, "not logged in");
        } else if (!channel.joined) {
            fail(callback, 3, "not in channel");
        } else {
            part(channel);
            succeed(callback);
        }
    }

    private static void part(RtmChannel channel) {
        List<RtmChannel> members = members(channel);
        members.remove(channel);
        channel.joined = false;
        RtmChannelMember me = new RtmChannelMember(channel.client.userId, channel.id);
        for (RtmChannel other : members) {
            MAIN.post(() -> other.listener.onMemberLeft(me));
        }
        countChanged(members);
    }

    private static void countChanged(List<RtmChannel> members) {
        int count = members.size();
        for (RtmChannel member : members) {
            MAIN.post(() -> member.listener.onMemberCountUpdated(count));
        }
    }

    static synchronized void release(RtmChannel channel) {
        if (channel.released) {
            return;
        }
        if (channel.joined) {
            part(channel);
        }
        channel.released = true;
        channel.client.channels.remove(channel.id);
    }

    static synchronized void sendToChannel(RtmChannel channel, RtmMessage message, ResultCallback<Void> callback) {
        if (channel.released) {
            fail(callback, 101, "channel released");
        } else if (!channel.client.loggedIn) {
            fail(callback, 102, "not logged in");
        } else if (!channel.joined) {
            fail(callback, 1, "not in channel");
        } else if (!validMessage(message)) {
            fail(callback, 4, "invalid message");
        } else {
            String text = message.getText();
            RtmChannelMember from = new RtmChannelMember(channel.client.userId, channel.id);
            for (RtmChannel other : members(channel)) {
                if (other != channel) {
                    MAIN.post(() -> other.listener.onMessageReceived(new RtmMessage(text), from));
                }
            }
            succeed(callback);
        }
    }

    static synchronized void sendToPeer(RtmClient client, String peerId, RtmMessage message,
                                        ResultCallback<Void> callback) {
        if (!client.loggedIn) {
            fail(callback, 102, "not logged in");
            return;
        }
        if (!validId(peerId)) {
            fail(callback, 6, "invalid peer id");
            return;
        }
        if (!validMessage(message)) {
            fail(callback, 7, "invalid message");
            return;
        }
        RtmClient peer = ONLINE.get(key(client.appId, peerId));
        if (peer == null) {
            fail(callback, 3, "peer unreachable");
            return;
        }
        String text = message.getText();
        String from = client.userId;
        MAIN.post(() -> peer.listener.onMessageReceived(new RtmMessage(text), from));
        succeed(callback);
    }

    private static List<RtmChannel> members(RtmChannel channel) {
        String key = key(channel.client.appId, channel.id);
        List<RtmChannel> members = MEMBERS.get(key);
        if (members == null) {
            members = new ArrayList<>();
            MEMBERS.put(key, members);
        }
        return members;
    }

    private static String key(String appId, String id) {
        return appId + '\u0000' + id;
    }

    /** User and channel ids: 1 to 64 characters and not "null". */
    private static boolean validId(String id) {
        return id != null && !id.isEmpty() && id.length() <= 64 && !"null".equals(id);
    }

    /** A message of 1 to 32 KB of text. */
    private static boolean validMessage(RtmMessage message) {
        return message != null && message.getText() != null && !message.getText().isEmpty()
                && message.getText().getBytes(StandardCharsets.UTF_8).length <= 32 * 1024;
    }

    private static void succeed(ResultCallback<Void> callback) {
        if (callback != null) {
            MAIN.post(() -> callback.onSuccess(null));
        }
    }

    private static void fail(ResultCallback<Void> callback, int code, String description) {
        if (callback != null) {
            ErrorInfo error = new ErrorInfo(code, description);
            MAIN.post(() -> callback.onFailure(error));
        }
    }
}

package com.velviria.feelsowarm.listen;

import android.app.Application;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.live.LiveService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * Another user's app on the signalling (RTM) stand-in: logged in as that user's wf_id, it joins a
 * room's channel and sends the messages the app sends (BaseMessageModel as JSON, with the sender's
 * name), to the channel or to one user, and keeps what it receives.
 */
final class OtherApp implements RtmClientListener, RtmChannelListener {

    private final RtmClient client;
    private final String account;
    private final String name;
    private final Map<String, RtmChannel> channels = new java.util.HashMap<>();
    /** Peer messages received, as the app's JSON. */
    final List<String> received = new ArrayList<>();
    /** Messages heard in the channels joined, as the app's JSON. */
    final List<String> heard = new ArrayList<>();

    OtherApp(Application app, server.Store.User user) throws Exception {
        account = String.valueOf(user.wfId);
        name = user.name;
        client = RtmClient.createInstance(app, ServiceRouter.getService(LiveService.class).getLiveAppId(), this);
        client.login("", account, null);
        AppRun.settle();
    }

    OtherApp join(String channelName) {
        RtmChannel channel = client.createChannel(channelName, this);
        channel.join(null);
        channels.put(channelName, channel);
        AppRun.settle();
        return this;
    }

    /** A message of the app's kind (type, the sender's role) to the room's channel (joined before). */
    void say(String roomChannel, int type, int role, String msg) {
        sayIn(roomChannel, roomChannel, type, role, msg);
    }

    /** A message of a room (roomId) to a channel joined before (the public wc_publish, or the room's). */
    void sayIn(String channel, String roomChannel, int type, int role, String msg) {
        RtmMessage message = client.createMessage();
        message.setText(json(type, role, roomChannel, msg));
        channels.get(channel).sendMessage(message, null);
        AppRun.settle();
    }

    /** A message of the app's kind to one user (by wf_id). */
    void tell(int wfId, int type, int role, String roomChannel, String msg) {
        RtmMessage message = client.createMessage();
        message.setText(json(type, role, roomChannel, msg));
        client.sendMessageToPeer(String.valueOf(wfId), message, null);
        AppRun.settle();
    }

    private String json(int type, int role, String roomChannel, String msg) {
        BaseMessageModel model = BaseMessageModel.create(type, role, account, roomChannel, m -> {
            m.setMsg(msg);
            m.setUserName(name);
        });
        return GsonHolder.toJson(model);
    }

    void logout() {
        for (RtmChannel channel : channels.values()) {
            channel.release();
        }
        client.logout(null);
        AppRun.settle();
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        received.add(message.getText());
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        heard.add(message.getText());
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
    }
}

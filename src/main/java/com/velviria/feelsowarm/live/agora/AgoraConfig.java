/*
 * Holds the settings needed to join a voice channel: channel and messaging-channel ids, user id,
 * role, mute state, a destination channel, a timeout and optional audio flags. configure() sets
 * the core fields in one call and also resets autoSubscribe, enableRtm, publishFlag and timeout to
 * fixed values. Any of those four set before configure() is overwritten, so set them afterwards.
 * The flags are Boolean wrappers, so null means "not set", and callers that unbox them must check
 * for null first.
 */
package com.velviria.feelsowarm.live.agora;

/**
 * 初始化声网所必须的建立连接所需的信息
 */
public class AgoraConfig {
    private String channelId;
    private String rtmChannel;
    private int uid;
    private boolean muted;
    private int role;
    private String destChannel;
    //超时时间，默认 200
    private int timeout = 200;

    /**
     * Returns null until configure() or setAutoSubscribe() has run; configure() always sets it to
     * true.
     */
    public Boolean getAutoSubscribe() {
        return autoSubscribe;
    }

    private Boolean autoSubscribe;

    public Boolean getEnableRtm() {
        return enableRtm;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Left null by configure(); null here means no explicit choice was made.
     */
    private Boolean enableRtm;
    private Boolean publishFlag;
    /**
     * Speaker routing and ear monitoring to apply when joining; null (the default, and after
     * configure()) leaves the engine's setting as it is.
     */
    private Boolean isEnabledSpeakerPhone;
    private Boolean isEnableEarMonitoring;

    public Boolean isEnabledSpeakerPhone() {
        return isEnabledSpeakerPhone;
    }

    public void setEnabledSpeakerPhone(Boolean enabledSpeakerPhone) {
        this.isEnabledSpeakerPhone = enabledSpeakerPhone;
    }

    public Boolean isEnableEarMonitoring() {
        return isEnableEarMonitoring;
    }

    public void setEnableEarMonitoring(Boolean enableEarMonitoring) {
        this.isEnableEarMonitoring = enableEarMonitoring;
    }

    public String getDestChannel() {
        return destChannel;
    }

    public void setDestChannel(String destChannel) {
        this.destChannel = destChannel;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRtmChannel() {
        return rtmChannel;
    }

    public void setRtmChannel(String rtmChannel) {
        this.rtmChannel = rtmChannel;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Reports only channelId, destChannel and uid; role, mute state and the flags are left out.
     */
    @Override
    public String toString() {
        return "AgoraConfig{" +
                "channelID='" + channelId + '\''+
                "destChannel='" + destChannel + '\'' +
                ", uid=" + uid +
                '}';
    }

    /**
     * Overwrites the five given fields, turns auto-subscribe on, clears enableRtm and publishFlag
     * to null and puts timeout back to 200. destChannel, speaker routing and ear monitoring keep
     * whatever was set earlier.
     */
    public void configure(String channelId, String rtmChannel, int uid, boolean muted, int role) {
        this.setChannelId(channelId);
        this.setRtmChannel(rtmChannel);
        this.setRole(role);
        this.setUid(uid);
        this.setMuted(muted);
        this.setAutoSubscribe( true);
        this.setEnableRtm((Boolean) null);
        this.setPublishFlag((Boolean) null);
        this.setTimeout(200);
    }

    public void setAutoSubscribe(Boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
    }

    public void setEnableRtm(Boolean enableRtm) {
        this.enableRtm = enableRtm;
    }

    public void setPublishFlag(Boolean publishFlag) {
        this.publishFlag = publishFlag;
    }


    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}

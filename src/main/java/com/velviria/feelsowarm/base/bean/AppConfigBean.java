/*
 * Carries app-wide configuration values that Gson decodes from a response, a mix of strings, URLs
 * and integer settings. Most fields have only getters. The green remind text, the link-mic word
 * and icon, and the minimum guard level also have setters.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class AppConfigBean extends HttpBaseModel {

    /**
     * SerializedName binds each field to its JSON key, so the Java name may differ from the key. A
     * missing key leaves a String field null and an int field 0.
     */
    @SerializedName("chat_room_remind_tip_text")
    private String mChatRoomRemindTipText;
    @SerializedName("live_ad")
    private String live_ad;
    @SerializedName("game_centre_skip_url")
    private String mGameCentreSkipUrl;
    @SerializedName("live_green_remind")
    private String liveGreenRemind;
    @SerializedName("link_mic_word")
    private String linkMicWord;

    /**
     * Integer settings default to 0 when their key is absent, so a caller reading one as a time or
     * level gets 0, not an error.
     */
    @SerializedName("public_spirited_typeface_time")
    private int mPublicSpiritedTypefaceTime;
    @SerializedName("fiction_img_url")
    private String mFictionImgUrl;
    @SerializedName("public_love_time_interval")
    private int loveTimeInterval;
    /**
     * Declared as an int, so Gson needs a JSON number under this key; a JSON boolean would not
     * decode into it.
     */
    @SerializedName("private_chat_open_send_image")
    private int mPrivateChatOpenSendImage;
    @SerializedName("link_mic_icon")
    private String linkMicIcon;
    @SerializedName("daren_certification_icon")
    private String mDarenCertificationIcon;
    @SerializedName("daren_certification_url")
    private String mDarenCertificationUrl;
    @SerializedName("constellation_test_num")
    private String mConstellationTestNum;
    @SerializedName("live_auth_notice")
    private String mLiveAuthNotice;
    @SerializedName("game_centre_img_url")
    private String mGameCentreImgUrl;
    @SerializedName("open_guard_daren_min_level")
    private int mOpenGuardDarenMinLevel;

    public String getConstellationTestNum() {
        return mConstellationTestNum;
    }

    public String getGameCentreImgUrl() {
        return mGameCentreImgUrl;
    }

    public String getGameCentreSkipUrl() {
        return mGameCentreSkipUrl;
    }

    public String getFictionImgUrl() {
        return mFictionImgUrl;
    }

    public String getLiveAuthNotice() {
        return mLiveAuthNotice;
    }

    public String getChatRoomRemindTipText() {
        return mChatRoomRemindTipText;
    }

    public int getPrivateChatOpenSendImage() {
        return mPrivateChatOpenSendImage;
    }

    public String getDarenCertificationUrl() {
        return mDarenCertificationUrl;
    }

    public String getDarenCertificationIcon() {
        return mDarenCertificationIcon;
    }

    public String getLiveGreenRemind() {
        return liveGreenRemind;
    }

    /**
     * Despite the underscore in its name, this writes the same liveGreenRemind field that
     * getLiveGreenRemind returns.
     */
    public void setLive_green_remind(String live_green_remind) {
        this.liveGreenRemind = live_green_remind;
    }

    public int getPublicSpiritedTypefaceTime() {
        return mPublicSpiritedTypefaceTime;
    }

    public String getLinkMicWord() {
        return linkMicWord;
    }

    public void setLinkMicWord(String linkMicWord) {
        this.linkMicWord = linkMicWord;
    }

    public String getLinkMicIcon() {
        return linkMicIcon;
    }

    public void setLinkMicIcon(String linkMicIcon) {
        this.linkMicIcon = linkMicIcon;
    }

    public int getLoveTimeInterval() {
        return loveTimeInterval;
    }

    public int getOpenGuardDarenMinLevel() {
        return mOpenGuardDarenMinLevel;
    }

    /**
     * Replaces the value decoded from "open_guard_daren_min_level"; later calls to
     * getOpenGuardDarenMinLevel return the new value.
     */
    public void setOpenGuardDarenMinLevel(int openGuardDarenMinLevel) {
        this.mOpenGuardDarenMinLevel = openGuardDarenMinLevel;
    }
}

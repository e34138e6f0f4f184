/*
 * Pairs a wf_id, held as userId, with the MM/dd/yyyy date its photos were last shown;
 * ChatRoomPresenter stores lists of these as JSON in preferences.
 */
package com.velviria.feelsowarm.message.innerletter.chatroom;

/**
 * 相册展示记录
 **/
public class PhotoShowRecord {
    private String userId;
    private String showDate;

    public PhotoShowRecord(String userId, String showDate) {
        this.userId = userId;
        this.showDate = showDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getShowDate() {
        return showDate;
    }

    public PhotoShowRecord setShowDate(String showDate) {
        this.showDate = showDate;
        return this;
    }
}

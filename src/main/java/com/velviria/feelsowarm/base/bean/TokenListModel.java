package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * RTC tokens for several channels at once (/live/agora/token/batch), for relaying the voice of a
 * linked room.
 */
public class TokenListModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<Token> data;

    public List<Token> getData() {
        return data;
    }

    public static class Token implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("channel_name")
        private String channelName;
        @SerializedName("token")
        private String token;
        @SerializedName("uid")
        private int uid;

        public String getChannelName() {
            return channelName;
        }

        public String getToken() {
            return token;
        }

        public int getUid() {
            return uid;
        }
    }
}

package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

/**
 * Agora token answer (/live/agora/token, /live/agora/v2/token): {"code":200,"data":{"token":"..."}}.
 */
public class LiveTokenModel extends HttpBaseModel {

    @SerializedName("data")
    private Data data;

    /**
     * The token, or null when the answer carried none.
     */
    public String getToken() {
        return data == null ? null : data.token;
    }

    public static class Data implements Serializable {
        @SerializedName("token")
        private String token;
    }
}

package com.velviria.feelsowarm.base.bean.DetailModel;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * An audio's page: the audio, the audios to hear next and the next one.
 */
public class AudioDetailModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("info")
    private Info info;
    @SerializedName("list")
    private List<ListBean> list;
    @SerializedName("next_audio_id")
    private String next_audio_id;

    public Info getInfo() {
        return info;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getNext_audio_id() {
        return next_audio_id;
    }

    public static class Info extends PublicItemBaseModel {
        private static final long serialVersionUID = 1L;

        @SerializedName("signature")
        private String signature;
        @SerializedName("translation")
        private String translation;
        @SerializedName("created_at")
        private String created_at;
        /** seconds */
        @SerializedName("time_length")
        private long timeLength;
        @SerializedName("tag")
        private List<String> tag;
        /** above 0 when the author is certified */
        @SerializedName("award_type")
        private int awardType;

        @Override
        public int getObjType() {
            return 2;
        }

        public String getSignature() {
            return signature;
        }

        public String getTranslation() {
            return translation;
        }

        public String getCreated_at() {
            return created_at;
        }

        public long getTimeLength() {
            return timeLength;
        }

        public List<String> getTag() {
            return tag;
        }

        public boolean isAward() {
            return awardType > 0;
        }
    }

    public static class ListBean extends PublicItemBaseModel {
        private static final long serialVersionUID = 1L;

        @SerializedName("time_length")
        private long timeLength;
        @SerializedName("tag")
        private List<String> tag;

        @Override
        public int getObjType() {
            return 2;
        }

        public long getTimeLength() {
            return timeLength;
        }

        public List<String> getTag() {
            return tag;
        }
    }
}

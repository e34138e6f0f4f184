/*
 * Holds the search recommendation response that Gson fills from JSON: a list of popular talents
 * and a list of recommended lives, each under its own JSON key. HotTalent carries one talent's
 * profile fields, and its setters return the object so calls can be chained. Its follow flag has
 * no JSON name annotation and is also changed on the client by the talent adapter. isLiving
 * derives the live state from the nested label.
 */
package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.Switch;

import java.io.Serializable;
import java.util.List;

/**
 * Extends HttpBaseModel, whose request-error flag the search screen checks before reading either
 * list.
 */
public class SearchRecommendModel extends HttpBaseModel {
    private static final long serialVersionUID = 3468935817152541595L;
    /**
     * The JSON key for talents differs from the field name, and the annotation maps it, so
     * renaming the field does not change parsing.
     */
    @SerializedName("daren")
    private List<HotTalent> hotTalents;
    @SerializedName("live")
    private List<LiveModel> recommendLives;

    public List<HotTalent> getHotTalents() {
        return hotTalents;
    }

    /**
     * Returns this for chaining, like every setter in this file.
     */
    public SearchRecommendModel setHotTalents(List<HotTalent> hotTalents) {
        this.hotTalents = hotTalents;
        return this;
    }

    public List<LiveModel> getRecommendLives() {
        return recommendLives;
    }

    public SearchRecommendModel setRecommendLives(List<LiveModel> recommendLives) {
        this.recommendLives = recommendLives;
        return this;
    }

    /**
     * Static, so Gson can build it without an outer instance; being Serializable lets a talent be
     * put into a Bundle or Intent.
     */
    public static class HotTalent implements Serializable {
        private static final long serialVersionUID = 3333026270209267588L;
        @SerializedName("id")
        private String id;
        /**
         * Numeric id used for private messaging, separate from the string id used for follow and
         * profile calls.
         */
        @SerializedName("wf_id")
        private int wf_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("phone")
        private String phone;
        @SerializedName("gender")
        private int gender;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("birthday")
        private long birthday;
        @SerializedName("signature")
        private String signature;
        @SerializedName("description")
        private String description;
        @SerializedName("type")
        private int type;
        @SerializedName("crown_day")
        private int crownDay;
        /**
         * Named mSwitch because switch is a Java keyword; the annotation maps it to the JSON key.
         */
        @SerializedName("switch")
        private Switch mSwitch;
        @SerializedName("label")
        private Label label;

        /**
         * Not annotated, so Gson maps it by field name. The talent adapter sets it to true as soon
         * as a follow is sent.
         */
        private boolean isFollow;

        public boolean isFollow() {
            return isFollow;
        }

        public HotTalent setFollow(boolean follow) {
            isFollow = follow;
            return this;
        }

        public String getId() {
            return id;
        }

        public HotTalent setId(String id) {
            this.id = id;
            return this;
        }

        public int getWf_id() {
            return wf_id;
        }

        public HotTalent setWf_id(int wf_id) {
            this.wf_id = wf_id;
            return this;
        }

        public String getUser_name() {
            return user_name;
        }

        public HotTalent setUser_name(String user_name) {
            this.user_name = user_name;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        public HotTalent setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public int getGender() {
            return gender;
        }

        public HotTalent setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public String getAvatar() {
            return avatar;
        }

        public HotTalent setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public long getBirthday() {
            return birthday;
        }

        public HotTalent setBirthday(long birthday) {
            this.birthday = birthday;
            return this;
        }

        public String getSignature() {
            return signature;
        }

        public HotTalent setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public HotTalent setDescription(String description) {
            this.description = description;
            return this;
        }

        public int getType() {
            return type;
        }

        public HotTalent setType(int type) {
            this.type = type;
            return this;
        }

        public int getCrownDay() {
            return crownDay;
        }

        public HotTalent setCrownDay(int crownDay) {
            this.crownDay = crownDay;
            return this;
        }

        public Switch getmSwitch() {
            return mSwitch;
        }

        public HotTalent setmSwitch(Switch mSwitch) {
            this.mSwitch = mSwitch;
            return this;
        }

        public Label getLabel() {
            return label;
        }

        public HotTalent setLabel(Label label) {
            this.label = label;
            return this;
        }

        /**
         * Requires label to be set. A live id of 0 means not live, and any other value, negative
         * included, means live.
         */
        public boolean isLiving() {
            return label.getLiveId() != 0;
        }
    }
}

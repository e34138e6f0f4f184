package com.velviria.feelsowarm.base.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.view.MultiTagsView;

import java.io.Serializable;
import java.util.List;

/**
 * A companion's (accompanist's) card: who they are, their price and rating, and their skills.
 */
public class AccompanyInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    private String user_id;
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("gender")
    private int gender;
    /** birth decade, e.g. "90" */
    @SerializedName("age")
    private String age;
    /** city of the user's IP */
    @SerializedName("city")
    private String city;
    /** price of one service, in coins */
    @SerializedName("price")
    private long price;
    /** share of good ratings, e.g. "98%" */
    @SerializedName("happy_rate")
    private String happy_rate;
    /** customers served */
    @SerializedName("service_num")
    private int service_num;
    @SerializedName("teacherClassify")
    private List<TeacherClassifyBean> teacherClassify;

    /** the tags built from the fields above (client side, built once) */
    private transient List<MultiTagsView.Tag> itemAttrs;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public int getPrice() {
        return (int) price;
    }

    public String getHappy_rate() {
        return happy_rate;
    }

    public int getService_num() {
        return service_num;
    }

    public List<TeacherClassifyBean> getTeacherClassify() {
        return teacherClassify;
    }

    public List<MultiTagsView.Tag> getItemAttrs() {
        return itemAttrs;
    }

    public void setItemAttrs(List<MultiTagsView.Tag> itemAttrs) {
        this.itemAttrs = itemAttrs;
    }

    /**
     * A skill of the companion, with its colour and the attributes chosen for it.
     */
    public static class TeacherClassifyBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("color")
        private String color;
        @SerializedName("skill_name")
        private String skill_name;
        @SerializedName("attribute")
        private List<AttributeBean> attribute;

        private transient int colorInt;
        private transient boolean colorParsed;

        /**
         * The colour parsed once; grey when the server sent none or a malformed one.
         */
        public int getColorInt() {
            if (!colorParsed) {
                try {
                    colorInt = TextUtils.isEmpty(color) ? Color.GRAY : Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    colorInt = Color.GRAY;
                }
                colorParsed = true;
            }
            return colorInt;
        }

        public String getSkill_name() {
            return skill_name;
        }

        public List<AttributeBean> getAttribute() {
            return attribute;
        }
    }

    public static class AttributeBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("attribute_id")
        private int attribute_id;
        @SerializedName("attribute_name")
        private String attribute_name;

        public int getAttribute_id() {
            return attribute_id;
        }

        public String getAttribute_name() {
            return attribute_name;
        }
    }
}

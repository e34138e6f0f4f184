/*
 * Category entry that carries a colour string, skill and attribute names, and a list of
 * AttributeBean items. getColorInt turns the colour string into an int once and caches the result.
 * AttributeBean maps the JSON key attribute_id onto its differently named field.
 */
package com.velviria.feelsowarm.listen_component.bean;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeacherClassifyModel extends BaseAttributeModel {


    private String color;
    private String skill_name;
    private String attribute_name;
    private List<AttributeBean> attribute;

    /**
     * 分类颜色，由color解析后缓存
     */
    private int colorInt = -2;

    public int getColorInt() {
        // -2 marks the cache as empty. Color.parseColor throws for a null or unparsable string,
        // and in that case nothing is cached, so the next call tries again. Example: "#FF0000" is
        // parsed on the first call and the stored int is returned afterwards.
        if (colorInt == -2) {
            colorInt = Color.parseColor(color);
        }
        return colorInt;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public void setSkill_name(String skill_name) {
        this.skill_name = skill_name;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    public void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    public List<AttributeBean> getAttribute() {
        return attribute;
    }

    public void setAttribute(List<AttributeBean> attribute) {
        this.attribute = attribute;
    }


    public static class AttributeBean {

        /**
         * The Java field name differs from the JSON key, so this annotation is what links them.
         */
        @SerializedName("attribute_id")
        private int attribute_idX;
        private String attribute_name;

        public int getAttribute_idX() {
            return attribute_idX;
        }

        public void setAttribute_idX(int attribute_idX) {
            this.attribute_idX = attribute_idX;
        }

        public String getAttribute_name() {
            return attribute_name;
        }

        public void setAttribute_name(String attribute_name) {
            this.attribute_name = attribute_name;
        }
    }
}

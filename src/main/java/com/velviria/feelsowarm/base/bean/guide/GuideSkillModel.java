/*
 * One skill entry with an id, name, recommend flag, color string and a list of attribute entries,
 * decoded by Gson and Serializable. getColorInt converts the color string with Android's
 * Color.parseColor on first use and caches the result in colorInt. Attribute is a non-static inner
 * class, so each Attribute is bound to an enclosing GuideSkillModel.
 */
package com.velviria.feelsowarm.base.bean.guide;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GuideSkillModel implements Serializable {
    private static final long serialVersionUID = -4805722658496079961L;
    @SerializedName("skill_id")
    int skillId;

    /**
     * Read as a String, not a boolean, so callers must compare its text themselves.
     */
    @SerializedName("is_recommend")
    String isRecommend;

    @SerializedName("skill_name")
    String skillName;

    @SerializedName("color")
    String color;

    private int colorInt = -2;

    @SerializedName("attribute")
    List<Attribute> attributes;

    public int getSkillId() {
        return skillId;
    }

    public GuideSkillModel setSkillId(int skillId) {
        this.skillId = skillId;
        return this;
    }

    public int getColorInt() {
        // Parses only while the cache still holds -2. Color.parseColor throws on a string it
        // cannot parse, and colorInt then stays -2, so the next call tries again. A color whose
        // int value is itself -2 is simply parsed again on each call, with the same result.
        if (colorInt == -2) {
            colorInt = Color.parseColor(color);
        }
        return colorInt;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public GuideSkillModel setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
        return this;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public GuideSkillModel setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
        return this;
    }

    public String getSkillName() {
        return skillName;
    }

    public GuideSkillModel setSkillName(String skillName) {
        this.skillName = skillName;
        return this;
    }

    public String getColor() {
        return color;
    }

    /**
     * Does not reset colorInt, so once getColorInt has cached a value, a later color set here is
     * not reflected in getColorInt.
     */
    public GuideSkillModel setColor(String color) {
        this.color = color;
        return this;
    }

    /**
     * Declared non-static, so creating one in code needs an enclosing GuideSkillModel instance.
     */
    public class Attribute implements Serializable{
        private static final long serialVersionUID = 8716563345154289148L;
        @SerializedName("attribute_id")
        int attributeId;

        @SerializedName("attribute_name")
        String attributeName;

        public int getAttributeId() {
            return attributeId;
        }

        public Attribute setAttributeId(int attributeId) {
            this.attributeId = attributeId;
            return this;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public Attribute setAttributeName(String attributeName) {
            this.attributeName = attributeName;
            return this;
        }
    }
}

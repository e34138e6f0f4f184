package com.velviria.feelsowarm.listen_component.bean;

import java.io.Serializable;

/**
 * One attribute chosen for a companion skill, as sent in the skill_attribute JSON of a teacher
 * update and read back in the teacher's classify list.
 */
public class BaseAttributeModel implements Serializable {

    private int skill_id;
    private int attribute_id;
    /**
     * "yes" when the skill is recommended on the companion's card.
     */
    private String is_recommend;
    private String introduce;

    public int getSkill_id() {
        return skill_id;
    }

    public void setSkill_id(int skill_id) {
        this.skill_id = skill_id;
    }

    public int getAttribute_id() {
        return attribute_id;
    }

    public void setAttribute_id(int attribute_id) {
        this.attribute_id = attribute_id;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}

package com.velviria.feelsowarm.accompany.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A companion skill (category) with its attributes, as /company/skill/v2/setting and the skill
 * lists answer it. status is "open" once the skill is granted, "checking" while an application
 * is reviewed and "no_open" before one; need_check "no" means an application is granted without
 * certificates. is_recommend "yes" marks the one skill shown first on the profile. An open skill
 * is item type 0 (its attributes can be edited), any other item type 1 (apply for it).
 */
public class SkillModel implements MultiItemEntity, Serializable {
    private static final long serialVersionUID = -5301735569406931177L;

    public static final String STATUS_OPEN = "open";

    private String id;
    private String name;
    private String introduction;
    private String color;
    private String bg;
    private String status;
    private String need_check;
    private String is_recommend;
    private List<AttributeModel> attribute;

    public SkillModel() {
    }

    public SkillModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isOpen() {
        return STATUS_OPEN.equals(status);
    }

    @Override
    public int getItemType() {
        return isOpen() ? 0 : 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNeed_check() {
        return need_check;
    }

    public void setNeed_check(String need_check) {
        this.need_check = need_check;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public List<AttributeModel> getAttribute() {
        return attribute;
    }

    public void setAttribute(List<AttributeModel> attribute) {
        this.attribute = attribute;
    }
}

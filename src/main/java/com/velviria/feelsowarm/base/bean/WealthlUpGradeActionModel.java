/*
 * Holds a system message carrying a wealth grade, a system type and an action type, all stored as
 * plain strings.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

public class WealthlUpGradeActionModel {
    /**
     * Kept as a String even though it is numeric in the sample, so callers must parse it
     * themselves.
     */
    private String wealth_grade;

    //    {"systemType":"wealth_new_level",
    //        "wealth_grade":"348",
    //        "send_time":1391871635.517,
    //        "action_type":"foreground"}
    // marriage 婚姻 follow 关注 wealth_new_level;  富豪等级提升 new_level 升级警告

    // marry 结婚
    // foreground
    private String systemType;
    /**
     * Gson reads either action_type or actionType into this field, so both key styles decode the
     * same way.
     */
    @SerializedName(value = "action_type", alternate = {"actionType"})
    private String actionType;// new_level 富

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getWealth_grade() {
        return wealth_grade;
    }

    public void setWealth_grade(String wealth_grade) {
        this.wealth_grade = wealth_grade;
    }
}

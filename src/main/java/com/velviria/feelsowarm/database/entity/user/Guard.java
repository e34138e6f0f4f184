/*
 * Holds guard data parsed from JSON. It carries the guard's id, name, grade and level and a sealed
 * flag, plus a second set of fields for the user's own guard (my_guard_id, my_name, my_grade) and
 * a show flag. Getters and setters expose each value. hasPaiDaiPaiZi and isSealed turn the int
 * codes into booleans, and clone returns a field copy.
 */
package com.velviria.feelsowarm.database.entity.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述:守护对象
 */
public class Guard implements Serializable, Cloneable {

    @SerializedName("guard_id")
    private int guardId;
    @SerializedName("name")
    private String guardName;
    /**
     * The default of 0 keeps hasPaiDaiPaiZi false when the grade is absent.
     */
    @SerializedName("grade")
    private int grade = 0;
    @SerializedName("level")
    private int level;
    /**
     * Defaults to 1, so isSealed reports true unless the JSON supplies another value.
     */
    @SerializedName("is_sealed")
    private int isSealed = 1;
    /**
     * 是否展示守护
     */
    @SerializedName("is_show_chief")
    private int isShowSelfGrade;
    /**
     * 是否显示哪个守护
     */
    @SerializedName("my_guard_id")
    private int myGuardId;
    /**
     * 守护名称
     */
    @SerializedName("my_name")
    private String mSelfGuardName;
    @SerializedName("my_grade")
    private int selfGrade = 0;

    public int getIsSealed() {
        return isSealed;
    }

    public void setIsSealed(int isSealed) {
        this.isSealed = isSealed;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * True only for grades 1 to 5: grade 3 gives true, while 0 or 6 give false.
     */
    public boolean hasPaiDaiPaiZi() {
        return getGrade() > 0 && getGrade() < 6;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getSelfGrade() {
        return selfGrade;
    }

    public void setSelfGrade(int selfGrade) {
        this.selfGrade = selfGrade;
    }

    public int getIsShowSelfGrade() {
        return isShowSelfGrade;
    }

    public void setIsShowSelfGrade(int isShowSelfGrade) {
        this.isShowSelfGrade = isShowSelfGrade;
    }

    public int getGuardId() {
        return guardId;
    }

    public void setGuardId(int guardId) {
        this.guardId = guardId;
    }

    public int getMyGuardId() {
        return myGuardId;
    }

    public void setMyGuardId(int myGuardId) {
        this.myGuardId = myGuardId;
    }

    public String getSelfGuardName() {
        return mSelfGuardName;
    }

    public void setSelfGuardName(String mSelfGuardName) {
        this.mSelfGuardName = mSelfGuardName;
    }

    /**
     * Any value other than exactly 1 counts as not sealed.
     */
    public boolean isSealed() {
        return 1 == isSealed;
    }

    /**
     * Object.clone copies the ints and the immutable String references, so the copy shares nothing
     * that can change. Null is returned only if CloneNotSupportedException is caught.
     */
    @Override
    public Guard clone() {
        Guard guard = null;
        try {
            guard = (Guard) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return guard;
    }
}

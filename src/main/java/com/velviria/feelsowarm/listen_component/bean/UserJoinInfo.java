/*
 * Holds the display details of a user entering a live room: name, guard name, grades, level and wf
 * id. Two factories build it, one from a bare user name and one from a UserInfo whose Guard
 * supplies everything except the name. The second returns null when there is no Guard.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

//用户进入直播间的信息
public class UserJoinInfo {
    private int wfId;
    private String userName;
    private String guardName;
    private int selfGrade;
    private int grade;
    private int level;

    /**
     * Sets only the name; guard name stays null and every number, wfId included, stays 0.
     */
    public static UserJoinInfo create(String userName) {
        UserJoinInfo user = new UserJoinInfo();
        user.setUserName(userName);
        return user;
    }

    /**
     * Builds from the user's Guard and wf id but leaves userName null, so the two factories never
     * fill the same object; callers must handle the null returned when the Guard is missing.
     */
    public static UserJoinInfo create(UserInfo userInfo) {
        Guard guard = userInfo.getGuard();
        if (guard == null) {
            return null;
        }
        UserJoinInfo user = new UserJoinInfo();
        // Only a flag value of 1 copies selfGrade; any other value leaves it at 0.
        if (guard.getIsShowSelfGrade() == 1) {
            user.setSelfGrade(guard.getSelfGrade());
        }
        user.setGuardName(guard.getGuardName());
        user.setLevel(guard.getLevel());
        user.setGrade(guard.getGrade());
        user.setWfId(userInfo.getWf_id());
        return user;
    }

    public int getWfId() {
        return wfId;
    }

    /**
     * Returns this for chaining, unlike the other setters, which return void.
     */
    public UserJoinInfo setWfId(int wfId) {
        this.wfId = wfId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public int getSelfGrade() {
        return selfGrade;
    }

    public void setSelfGrade(int selfGrade) {
        this.selfGrade = selfGrade;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        // wfId is left out of the string.
        return "UserJoinInfo{" +
                "userName='" + userName + '\'' +
                ", guardName='" + guardName + '\'' +
                ", selfGrade=" + selfGrade +
                ", grade=" + grade +
                ", level=" + level +
                '}';
    }
}

/*
 * Mutable holder for the current live room's identity and state, filled by setters and queried by
 * the two helper checks.
 */
package com.velviria.feelsowarm.listen.bean;

/**
 * Desc 房间配置实体类
 * == 属性变量 ==
 * 配置项含义:
 * masterAccount,当前房主
 * currentAccount, 当前唯一身份
 * currentRole, 当前角色,
 * currentMode, 当前模式,
 * currentUid, 当前房间的id,
 * 方法:
 * isMaster, 是否是主人
 * isSingleMode, 是否单人模式
 *
 */


public class LiveRoomConfig {

    private String masterAccount;

    private String currentAccount;

    private int currentRole;

    private int currentMode;

    private String currentUid;
    private String currentRoomName;


    //region 配置项

    public int getCurrentRole() {
        return currentRole;
    }

    public void setCurrentRole(int currentRole) {
        this.currentRole = currentRole;
    }

    public String getMasterAccount() {
        return masterAccount;
    }

    public String getCurrentAccount() {
        return currentAccount;
    }


    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }


    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
    }

    public void setMasterAccount(String masterAccount) {
        this.masterAccount = masterAccount;
    }

    //endregion

    // region 方法
    public boolean isSingleMode() {
        // Mode value 1 means single mode; any other value does not.
        return this.getCurrentMode() == 1;
    }

    public boolean isMaster() {
        // currentAccount must be set before this call because equals is invoked on it. A null
        // masterAccount simply yields false.
        return currentAccount.equals(masterAccount);
    }

    public String getCurrentUid() {
        return currentUid;
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public String getCurrentRoomName() {
        return currentRoomName;
    }

    public void setCurrentRoomName(String currentRoomName) {
        this.currentRoomName = currentRoomName;
    }

    //endregion

}

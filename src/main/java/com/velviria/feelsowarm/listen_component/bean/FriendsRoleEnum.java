package com.velviria.feelsowarm.listen_component.bean;

/**
 * The viewer's role in a friends lobby or room, with the numeric role the server and the IM
 * extensions ("userRole") use.
 */
public enum FriendsRoleEnum {
    /** 普通用户 */
    NORMAL(0),
    /** 房主 */
    MASTER(1),
    /** 当前主持 */
    CURRENT_COMPERE(2),
    /** 房管 */
    ROOM_MANAGER(3);

    private final int role;

    FriendsRoleEnum(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}

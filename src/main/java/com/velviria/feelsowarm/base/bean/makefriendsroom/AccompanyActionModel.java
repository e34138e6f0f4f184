/*
 * Plain holder for one action record: its type, a conversation id, a show_type, a system type, and
 * a teacher avatar, name and wf_id. It has no Gson annotations, so any JSON mapping by field name
 * needs keys spelled exactly like the fields, snake_case ones included. Setters return void,
 * unlike the chaining setters of the guide models, and the class is not Serializable.
 */
package com.velviria.feelsowarm.base.bean.makefriendsroom;

/**
 * 综合信息聊天实体类
 */

public class AccompanyActionModel {

    private String actionType;         //action的类型
    private String conversation_id;            //会话id

    /**
     * Field name matches the show_type key that GuideDialogModel maps into its type field.
     */
    private String show_type;           // 渠道
    private String systemType;          //系统类型
    private String teacher_avatar;      //大鱼的头像
    private String teacher_user_name;   //大鱼的名字
    private String teacher_wf_id;       //大鱼的wf_id

    public String getTeacher_wf_id() {
        return teacher_wf_id;
    }

    public void setTeacher_wf_id(String teacher_wf_id) {
        this.teacher_wf_id = teacher_wf_id;
    }

    public String getTeacher_user_name() {
        return teacher_user_name;
    }

    public void setTeacher_user_name(String teacher_user_name) {
        this.teacher_user_name = teacher_user_name;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public void setTeacher_avatar(String teacher_avatar) {
        this.teacher_avatar = teacher_avatar;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}

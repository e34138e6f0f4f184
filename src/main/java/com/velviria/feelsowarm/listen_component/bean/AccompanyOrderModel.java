package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

/**
 * Answer of a companion order or join (/company/teacher/v3/order, /company/conversation/...): the
 * conversation the order opened.
 */
public class AccompanyOrderModel extends HttpBaseModel {

    @SerializedName(value = "conversation", alternate = {"data"})
    private ConversationBean conversation;

    public ConversationBean getConversation() {
        return conversation;
    }

    /**
     * One companion conversation: the user who ordered, the companion (teacher), the rooms it runs
     * in and its time.
     */
    public static class ConversationBean implements Serializable {

        /** 未开始 */
        public static final String STATUS_NOT_STARTED = "not_started";
        /** 进行中 */
        public static final String STATUS_STARTING = "starting";
        /** 已结束 */
        public static final String STATUS_OVER = "over";

        private String id;
        private String conversation_id;
        private String status;
        /** 1 for a free trial chat. */
        private int is_free;
        /** "yes" when the user asked to continue after the paid time. */
        private String is_reorder;
        /** Seconds left and seconds bought. */
        private long surplus_duration;
        private long total_duration;
        private long created_at;
        /** Price of the skill, in coins. */
        private int price;

        private String user_id;
        private String wf_id;
        private String user_name;
        private String avatar;
        private String userHeadWearUrl;

        private String teacher_user_id;
        private String teacher_user_name;
        private String teacher_user_avatar;
        private String teacherHeadWearUrl;
        private String introduction;
        /** Ring voice of the companion. */
        private String voice;

        private String agora_room_id;
        private String chatroom_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getConversation_id() {
            return conversation_id;
        }

        public String getStatus() {
            return status;
        }

        public boolean isNotStarted() {
            return STATUS_NOT_STARTED.equals(status);
        }

        public boolean isStarting() {
            return STATUS_STARTING.equals(status);
        }

        public boolean isFree() {
            return is_free == 1;
        }

        public String getIs_reorder() {
            return is_reorder;
        }

        public void setIs_reorder(String is_reorder) {
            this.is_reorder = is_reorder;
        }

        public long getSurplus_duration() {
            return surplus_duration;
        }

        public int getPrice() {
            return price;
        }

        public long getTotal_duration() {
            return total_duration;
        }

        public long getCreated_at() {
            return created_at;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getWf_id() {
            return wf_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserHeadWearUrl() {
            return userHeadWearUrl;
        }

        public String getTeacher_user_id() {
            return teacher_user_id;
        }

        public String getTeacher_user_name() {
            return teacher_user_name;
        }

        public String getTeacher_user_avatar() {
            return teacher_user_avatar;
        }

        public String getTeacherHeadWearUrl() {
            return teacherHeadWearUrl;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getVoice() {
            return voice;
        }

        public String getAgora_room_id() {
            return agora_room_id;
        }

        public String getChatroom_id() {
            return chatroom_id;
        }
    }
}

/*
 * Describes the mic seats of a room: a count plus a list of seats, each holding its occupant, mic
 * state and an optional gift prop with a countdown. Seats can be cloned and reset to empty in
 * place. A prop turns its remaining-seconds string into an absolute end time on the device's
 * elapsed-time clock.
 */
package com.velviria.feelsowarm.base.bean;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

public class UpingMicModel extends HttpBaseModel {
    private static final long serialVersionUID = 5632973708736990199L;

    /**
     * count is stored as sent and is not checked against the size of list, which may also be null.
     */
    private int count;
    private List<UpingMicListBean> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<UpingMicListBean> getList() {
        return list;
    }

    public void setList(List<UpingMicListBean> list) {
        this.list = list;
    }

    /**
     * One seat. The field initializers describe an empty seat, and reset restores exactly those
     * values so a seat object can be reused.
     */
    public static class UpingMicListBean implements Serializable, Cloneable {
        private static final long serialVersionUID = -1858623950332881523L;
        private String user_id;
        private String user_name;
        private String avatar;
        private String wf_id;
        private int crown_day; // 0 K王称号 >0天数
        private String status; // 当前这个座位是不是正在发言
        private int gender = 2; // 1 男 2女
        private PropBean prop; // 麦位礼物
        // open  mysql online ，lock  mysql  online  和mysql不一致
        private String mic_status = "open";
        private int do_by_user;// 主播是否禁麦状态 1禁麦状态  所有人都不操作禁麦锁麦

        @SerializedName("headdress_url")
        private String headWearUrl; //佩戴头饰 Url

        public int getDo_by_user() {
            return do_by_user;
        }

        public void setDo_by_user(int do_by_user) {
            this.do_by_user = do_by_user;
        }

        public String getMic_status() {
            return mic_status;
        }

        public void setMic_status(String mic_status) {
            this.mic_status = mic_status;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getWf_id() {
            return wf_id;
        }

        public void setWf_id(String wf_id) {
            this.wf_id = wf_id;
        }

        public int getCrown_day() {
            return crown_day;
        }

        public void setCrown_day(int crown_day) {
            this.crown_day = crown_day;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getHeadWearUrl() {
            return headWearUrl;
        }

        public void setHeadWearUrl(String headWearUrl) {
            this.headWearUrl = headWearUrl;
        }

        public PropBean getProp() {
            return prop;
        }

        public void setProp(PropBean prop) {
            this.prop = prop;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Clears the occupant and puts every instance field back to its initializer value,
         * including gender 2 and mic_status open rather than 0 or null.
         */
        public void reset() {
            user_id = null;
            user_name = null;
            avatar = null;
            wf_id = null;
            crown_day = 0;
            gender = 2;
            status = null;
            prop = null;
            mic_status = "open";
            do_by_user = 0;
            headWearUrl = null;
        }

        @Override
        public String toString() {
            // Includes the occupant fields, status, gender and prop; mic_status, do_by_user and
            // headWearUrl are not printed.
            return "UpingMicListBean{" +
                    "user_id='" + user_id + '\'' +
                    ", user_name='" + user_name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", wf_id='" + wf_id + '\'' +
                    ", crown_day=" + crown_day +
                    ", status=" + status +
                    ", gender=" + gender +
                    ", prop=" + prop +
                    '}';
        }

        public boolean isMicStatusOpen() {
            // TextUtils.equals is null-safe, so a null mic_status gives false instead of throwing.
            return TextUtils.equals(mic_status, "open");
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Gift prop on a seat; remain_time arrives as a string of seconds, and resetEndTime
         * computes endTime from it.
         */
        public static class PropBean implements Serializable, Cloneable {
            private static final long serialVersionUID = 3988157895241718376L;
            private String icon_url;
            private String remain_time;

            /**
             * Absolute end in milliseconds on the SystemClock.elapsedRealtime clock; it is 0 until
             * resetEndTime succeeds, so compare it only with elapsedRealtime.
             */
            private long endTime;

            public String getIcon_url() {
                return icon_url;
            }

            public void setIcon_url(String icon_url) {
                this.icon_url = icon_url;
            }

            public String getRemain_time() {
                return remain_time;
            }

            public void setRemain_time(String remain_time) {
                this.remain_time = remain_time;
            }


            public long getEndTime() {
                return endTime;
            }

            /**
             * Example: remain_time 30 at elapsedRealtime 100000 gives endTime 130000. A value of 0
             * returns early and leaves endTime as it was. A null or non-numeric string makes
             * Long.valueOf throw; the exception is caught and printed, which also leaves endTime
             * unchanged.
             */
            public void resetEndTime() {
                try {
                    if (TextUtils.equals("0", remain_time)) return;
                    Long resetTime = Long.valueOf(remain_time);
                    endTime = SystemClock.elapsedRealtime() + resetTime * 1000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public String toString() {
                return "PropBean{" +
                        "icon_url='" + icon_url + '\'' +
                        ", remain_time='" + remain_time + '\'' +
                        ", endTime=" + endTime +
                        '}';
            }
        }

    }
}

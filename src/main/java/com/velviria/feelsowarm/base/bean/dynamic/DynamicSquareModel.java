package com.velviria.feelsowarm.base.bean.dynamic;

import android.graphics.Color;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the dynamics square: posts (text, pictures, audio, or a live) with their authors.
 */
public class DynamicSquareModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One post. Its list row: 0 a live, 1 an audio, 2 text and pictures.
     */
    public static class ListBean extends HttpBaseModel implements MultiItemEntity {
        private static final long serialVersionUID = 1L;

        public static final int ITEM_LIVE = 0;
        public static final int ITEM_AUDIO = 1;
        public static final int ITEM_NORMAL = 2;

        @SerializedName("dynamic_id")
        private String dynamic_id;
        /** live, audio, image, text */
        @SerializedName("type")
        private String type;
        @SerializedName("content")
        private String content;
        @SerializedName("created_at")
        private String created_at;
        @SerializedName("img_list")
        private List<String> img_list;
        @SerializedName("audio_url")
        private String audio_url;
        @SerializedName("read_num")
        private String read_num;
        @SerializedName("comment_num")
        private String comment_num;
        @SerializedName("comment_list")
        private List<DynamicCommentModel> comment_list;
        /** the live of a live post */
        @SerializedName("live_id")
        private String live_id;
        @SerializedName("is_pay")
        private int is_pay;
        /** 1 once the post passed review */
        @SerializedName("is_pass")
        private int is_pass = 1;
        @SerializedName("is_hot")
        private int is_hot;
        @SerializedName("is_sug")
        private int is_sug;
        @SerializedName("user_info")
        private UserInfoBean user_info;

        @Override
        public int getItemType() {
            if ("live".equals(type)) {
                return ITEM_LIVE;
            }
            if ("audio".equals(type)) {
                return ITEM_AUDIO;
            }
            return ITEM_NORMAL;
        }

        public String getDynamic_id() {
            return dynamic_id;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public List<String> getImg_list() {
            return img_list;
        }

        public String getAudio_url() {
            return audio_url;
        }

        public String getRead_num() {
            return read_num;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public List<DynamicCommentModel> getComment_list() {
            return comment_list;
        }

        public void setComment_list(List<DynamicCommentModel> comment_list) {
            this.comment_list = comment_list;
        }

        public String getLive_id() {
            return live_id;
        }

        public boolean isPay() {
            return is_pay == 1;
        }

        public boolean isPass() {
            return is_pass == 1;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public int getIs_sug() {
            return is_sug;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        /**
         * The author as the square shows them: online state, level, live, companion skills.
         */
        public static class UserInfoBean implements Serializable {
            private static final long serialVersionUID = 1L;

            @SerializedName("id")
            private String id;
            @SerializedName("wf_id")
            private String wf_id;
            @SerializedName("user_name")
            private String user_name;
            @SerializedName("avatar")
            private String avatar;
            @SerializedName("type")
            private int type;
            @SerializedName("level")
            private int level;
            @SerializedName("created_at")
            private String created_at;
            /** online, live or offline */
            @SerializedName("status_type")
            private String status_type;
            /** the live the author hosts now */
            @SerializedName("live_id")
            private Integer live_id;
            @SerializedName("is_followed")
            private int is_followed;
            @SerializedName("company_info")
            private DynamicCompanyInfoModel company_info;

            public String getId() {
                return id;
            }

            public String getWf_id() {
                return wf_id;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUserName() {
                return user_name;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getType() {
                return type;
            }

            public int getLevel() {
                return level;
            }

            public String getCreated_at() {
                return created_at;
            }

            public String getStatus_type() {
                return status_type;
            }

            public Integer getLive_id() {
                return live_id;
            }

            public int getIs_followed() {
                return is_followed;
            }

            public void setIs_followed(int is_followed) {
                this.is_followed = is_followed;
            }

            public DynamicCompanyInfoModel getCompany_info() {
                return company_info;
            }

            /**
             * The author's companion skills, when they are a companion.
             */
            public static class DynamicCompanyInfoModel implements Serializable {
                private static final long serialVersionUID = 1L;

                @SerializedName("teacher_classify")
                private List<TeacherClassifyBean> teacher_classify;

                public List<TeacherClassifyBean> getTeacher_classify() {
                    return teacher_classify;
                }

                public static class TeacherClassifyBean implements Serializable {
                    private static final long serialVersionUID = 1L;

                    @SerializedName("skill_name")
                    private String skill_name;
                    @SerializedName("color")
                    private String color;
                    @SerializedName("attribute")
                    private List<AttributeBean> attribute;

                    private transient int colorInt = -2;

                    public String getSkill_name() {
                        return skill_name;
                    }

                    public List<AttributeBean> getAttribute() {
                        return attribute;
                    }

                    /**
                     * The skill's colour; grey when none or malformed.
                     */
                    public int getColorInt() {
                        if (colorInt == -2) {
                            try {
                                colorInt = TextUtils.isEmpty(color) ? Color.GRAY : Color.parseColor(color);
                            } catch (IllegalArgumentException e) {
                                colorInt = Color.GRAY;
                            }
                        }
                        return colorInt;
                    }

                    public static class AttributeBean implements Serializable {
                        private static final long serialVersionUID = 1L;

                        @SerializedName("attribute_name")
                        private String attribute_name;

                        public String getAttribute_name() {
                            return attribute_name;
                        }
                    }
                }
            }
        }
    }
}

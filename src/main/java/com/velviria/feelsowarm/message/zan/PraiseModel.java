package com.velviria.feelsowarm.message.zan;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of praise notices (/interaction/praised/list): one entry per praised item of mine, with
 * the latest user who praised it and the others who did too.
 */
public class PraiseModel extends HttpBaseModel {
    private static final long serialVersionUID = 2030857760185514423L;

    private List<PraiseList> list;

    public List<PraiseList> getList() {
        return list;
    }

    public static class PraiseList implements Serializable {
        private static final long serialVersionUID = -7413902664551530861L;

        /**
         * 被赞对象类型 0-评论 1-文章 2-音频 3-视频 4-暖言 5-观点 6-直播 8-评理
         */
        private int obj_type;
        private int obj_id;
        /**
         * For a praised comment: the type of the item the comment is on, which is the page to open.
         */
        private int origin_type;
        private int comment_id;
        private String dynamic_type;
        private String title;
        private String desc;
        private String img_url;
        private String user_id;
        private String user_name;
        private String avatar;
        private String created_at;
        private List<PraiseChildList> child_list;

        public int getObj_type() {
            return obj_type;
        }

        public int getObj_id() {
            return obj_id;
        }

        public int getOrigin_type() {
            return origin_type;
        }

        public int getComment_id() {
            return comment_id;
        }

        public String getDynamicType() {
            return dynamic_type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCreated_at() {
            return created_at;
        }

        /**
         * The other users who praised the item; empty, never null.
         */
        public List<PraiseChildList> getPraiseChildList() {
            if (child_list == null) {
                child_list = new ArrayList<>();
            }
            return child_list;
        }

        public static class PraiseChildList implements Serializable {
            private static final long serialVersionUID = 4515071379802259262L;

            private String user_id;
            private String avatar;

            public String getUser_id() {
                return user_id;
            }

            public String getAvatarX() {
                return avatar;
            }
        }
    }
}

package com.velviria.feelsowarm.message.comment;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of comment notices (/interaction/commented/list): the comments others left on my items.
 */
public class CommentModel extends HttpBaseModel {
    private static final long serialVersionUID = -1830427266140355917L;

    private List<CommentItem> list;

    public List<CommentItem> getList() {
        return list;
    }

    public static class CommentItem implements Serializable {
        private static final long serialVersionUID = 5906325174029463390L;

        /**
         * 被评论对象类型, the same codes as the praise notices (1 文章, 2 音频, 3 视频 ...)
         */
        private int obj_type;
        private int obj_id;
        private int origin_type;
        private int comment_id;
        private String dynamic_type;
        private String title;
        private String img_url;
        /**
         * The comment text.
         */
        private String content;
        private String user_id;
        private String user_name;
        private String avatar;
        private String created_at;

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

        public String getImg_url() {
            return img_url;
        }

        public String getContent() {
            return content;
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
    }
}

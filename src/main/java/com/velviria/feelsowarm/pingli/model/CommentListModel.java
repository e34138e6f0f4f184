package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of comments on a viewpoint, each with its replies, and the paging meta whose total is
 * the number of comments on the server.
 */
public class CommentListModel extends HttpBaseModel {

    private static final long serialVersionUID = -3389541172512409905L;

    private List<ListBean> list;
    private Meta meta;

    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public Meta getMeta() {
        if (meta == null) {
            meta = new Meta();
        }
        return meta;
    }

    @Override
    public String toString() {
        return "CommentListModel{list=" + list + '}';
    }

    public static class Meta implements Serializable {

        private static final long serialVersionUID = 4200716829066414376L;

        private Page page;

        public Page getPage() {
            if (page == null) {
                page = new Page();
            }
            return page;
        }
    }

    public static class Page implements Serializable {

        private static final long serialVersionUID = -5316930335185263532L;

        private int current;
        private int total;

        public int getCurrent() {
            return current;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * A comment; its replies come in children.list.
     */
    public static class ListBean implements Serializable {

        private static final long serialVersionUID = 6612946807447651810L;

        private String id;
        private String user_id;
        private String user_name;
        private String avatar;
        private String content;
        private String created_at;
        private int praise_num;
        private Children children;

        public String getId() {
            return id;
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

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getPraise_num() {
            return praise_num;
        }

        /**
         * The replies, never null.
         */
        public List<ReplyBean> getReplies() {
            if (children == null || children.list == null) {
                return new ArrayList<>();
            }
            return children.list;
        }

        @Override
        public String toString() {
            return "ListBean{id='" + id + "', content='" + content + "'}";
        }
    }

    public static class Children implements Serializable {

        private static final long serialVersionUID = 2046913560838937436L;

        private List<ReplyBean> list;
    }

    /**
     * A reply to a comment; to_user_name is set when it answers another reply.
     */
    public static class ReplyBean implements Serializable {

        private static final long serialVersionUID = -1863236512373536716L;

        private String id;
        private String user_name;
        private String to_user_name;
        private String content;

        public String getId() {
            return id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public String getContent() {
            return content;
        }
    }
}

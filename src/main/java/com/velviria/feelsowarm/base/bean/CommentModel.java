package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.dynamic.ICommentItem;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of comments on a content item: the top-level comments, each with its replies, and the
 * paging.
 */
public class CommentModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<CommentBean> list;

    @SerializedName("meta")
    private MetaBean meta;

    public List<CommentBean> getList() {
        return list;
    }

    public void setList(List<CommentBean> list) {
        this.list = list;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public static class MetaBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("page")
        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }
    }

    public static class PageBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /** current page, 1-based */
        @SerializedName("current")
        private int current;
        /** number of comments */
        @SerializedName("total")
        private int total;
        @SerializedName("total_page")
        private int total_page;

        public int getCurrent() {
            return current;
        }

        public int getTotal() {
            return total;
        }

        public int getTotal_page() {
            return total_page;
        }
    }

    /**
     * A top-level comment.
     */
    public static class CommentBean implements Serializable, ICommentItem {
        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private String id;
        @SerializedName("user_id")
        private String user_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("signature")
        private String signature;
        @SerializedName("content")
        private String content;
        @SerializedName("created_at")
        private String created_at;
        @SerializedName("praise_num")
        private int praise_num;
        @SerializedName("is_praise")
        private int is_praise;
        @SerializedName("extra")
        private UserExtraData userExtraData;
        @SerializedName("children")
        private ChildrenBean children;
        /** the replies are unfolded (client side) */
        private transient boolean showAll;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        @Override
        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String getComment() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public void setPraise_num(int praise_num) {
            this.praise_num = praise_num;
        }

        public int getIs_praise() {
            return is_praise;
        }

        public void setIs_praise(int is_praise) {
            this.is_praise = is_praise;
        }

        public boolean isPraise() {
            return is_praise == 1;
        }

        public UserExtraData getUserExtraData() {
            return userExtraData;
        }

        public void setUserExtraData(UserExtraData userExtraData) {
            this.userExtraData = userExtraData;
        }

        public ChildrenBean getChildren() {
            return children;
        }

        public void setChildren(ChildrenBean children) {
            this.children = children;
        }

        public boolean isShowAll() {
            return showAll;
        }

        public void setShowAll(boolean showAll) {
            this.showAll = showAll;
        }

        /**
         * The replies of a comment.
         */
        public static class ChildrenBean implements Serializable {
            private static final long serialVersionUID = 1L;

            @SerializedName("list")
            private List<CommentChildBean> list;

            public List<CommentChildBean> getList() {
                return list;
            }

            public void setList(List<CommentChildBean> list) {
                this.list = list;
            }

            /**
             * A reply, to the comment's author or to another reply's author (to_user_name).
             */
            public static class CommentChildBean implements Serializable {
                private static final long serialVersionUID = 1L;

                @SerializedName("id")
                private String id;
                @SerializedName("user_id")
                private String user_id;
                @SerializedName("user_name")
                private String user_name;
                @SerializedName("user_avatar")
                private String user_avatar;
                @SerializedName("user_signature")
                private String user_signature;
                @SerializedName("to_user_name")
                private String to_user_name;
                @SerializedName("content")
                private String content;
                @SerializedName("created_at")
                private String created_at;
                @SerializedName("praise_num")
                private int praise_num;
                @SerializedName("is_praise")
                private int is_praise;
                @SerializedName("extra")
                private UserExtraData userExtraData;

                public String getId() {
                    return id;
                }

                public String getUser_id() {
                    return user_id;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getUser_avatar() {
                    return user_avatar;
                }

                public String getUser_signature() {
                    return user_signature;
                }

                public String getTo_user_name() {
                    return to_user_name;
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

                public int getIs_praise() {
                    return is_praise;
                }

                public void setIs_praise(int is_praise) {
                    this.is_praise = is_praise;
                }

                public boolean isPraise() {
                    return is_praise == 1;
                }

                public UserExtraData getUserExtraData() {
                    return userExtraData;
                }
            }
        }
    }
}

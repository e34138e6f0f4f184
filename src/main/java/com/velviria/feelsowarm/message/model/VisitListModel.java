/*
 * HTTP model for a paged list of visitors. meta.page holds the paging counters and list holds one
 * VisitInfo per visitor. In VisitInfo, Gson @SerializedName maps snake_case keys onto camelCase
 * fields. In PageBean the field names already match their keys. Each class is Serializable with a
 * fixed serialVersionUID. In VisitInfo, two follow flags are stored as 0/1 ints and read through
 * boolean helpers.
 */
package com.velviria.feelsowarm.message.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

public class VisitListModel extends HttpBaseModel {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -5647199621814388389L;

    private MetaBean meta;
    private List<VisitInfo> list;

    public MetaBean getMeta() {
        return meta;
    }

    public VisitListModel setMeta(MetaBean meta) {
        this.meta = meta;
        return this;
    }

    public List<VisitInfo> getList() {
        return list;
    }

    public VisitListModel setList(List<VisitInfo> list) {
        this.list = list;
        return this;
    }

    /**
     * Wrapper that holds only the paging block; toString is there so it can be logged.
     */
    public static class MetaBean implements Serializable {
        private static final long serialVersionUID = 7690073934268398906L;

        /**
         * Stays null when the response has no page object, so callers must check it before reading
         * the counters.
         */
        private PageBean page;

        @Override
        public String toString() {
            return "MetaBean{" + "page=" + page + '}';
        }

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        /**
         * Paging counters as plain ints. Any key missing from the response leaves its field at 0.
         */
        public static class PageBean implements Serializable {
            private static final long serialVersionUID = 4877607287676005902L;

            /**
             * The fields use underscore names so that Gson's default field-name mapping matches
             * keys such as per_page and total_page without annotations.
             */
            private int total;
            private int per_page;
            private int current;
            private int total_page;
            private int from;
            private int to;

            @Override
            public String toString() {
                // Prints every counter, for example PageBean{total=45, per_page=20, current=3,
                // total_page=3, from=41, to=45}.
                return "PageBean{" + "total=" + total + ", per_page=" + per_page + ", current=" + current + ", total_page=" + total_page + ", from=" + from + ", to=" + to + '}';
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getPer_page() {
                return per_page;
            }

            public void setPer_page(int per_page) {
                this.per_page = per_page;
            }

            public int getCurrent() {
                return current;
            }

            public void setCurrent(int current) {
                this.current = current;
            }

            public int getTotal_page() {
                return total_page;
            }

            public void setTotal_page(int total_page) {
                this.total_page = total_page;
            }

            public int getFrom() {
                return from;
            }

            public void setFrom(int from) {
                this.from = from;
            }

            public int getTo() {
                return to;
            }

            public void setTo(int to) {
                this.to = to;
            }
        }
    }

    /**
     * One visitor entry. Text fields are null when absent and int fields are 0.
     */
    public static class VisitInfo implements Serializable {
        private static final long serialVersionUID = 5909588962527549028L;

        @SerializedName(value = "user_id")
        private String userId;
        @SerializedName(value = "user_name")
        private String userName;
        @SerializedName(value = "gender")
        private int gender;
        @SerializedName(value = "avatar")
        private String avatar;
        @SerializedName(value = "wf_id")
        private String wfId;
        @SerializedName(value = "description")
        private String description;
        /**
         * Whether this visitor follows the current user; isFollowedMe reads it.
         */
        @SerializedName(value = "is_followed")
        private int isFollowed;
        /** 我(当前用户) 是否关注了用户 status 0-未关注 1-关注*/
        @SerializedName(value = "status")
        private int status;

        public String getUserId() {
            return userId;
        }

        public VisitInfo setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public String getUserName() {
            return userName;
        }

        public VisitInfo setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public int getGender() {
            return gender;
        }

        public VisitInfo setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public String getAvatar() {
            return avatar;
        }

        public VisitInfo setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public String getWfId() {
            return wfId;
        }

        public VisitInfo setWfId(String wfId) {
            this.wfId = wfId;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public VisitInfo setDescription(String description) {
            this.description = description;
            return this;
        }

        public int getIsFollowed() {
            return isFollowed;
        }

        public VisitInfo setIsFollowed(int isFollowed) {
            this.isFollowed = isFollowed;
            return this;
        }

        public int getStatus() {
            return status;
        }

        /**
         * True only when status is exactly 1. A value of 0 or any other value gives false.
         */
        public boolean isFollowedTa() {
            return getStatus() == 1;
        }

        /**
         * Writes 1 for true and 0 for false, so isFollowedTa returns the same flag afterwards.
         */
        public void setIdFollowTa(boolean idFollowTa) {
            setStatus(idFollowTa ? 1 : 0);
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Same exact-1 test as isFollowedTa, but on is_followed.
         */
        public boolean isFollowedMe() {
            return getIsFollowed() == 1;
        }
    }
}

/*
 * Holds one page of warm cards: the card list plus paging data. Each card carries its author as a
 * UserInfoBean, which extends UserInfo with follow, live and accompany state, and an optional list
 * of comments. Integer flags from the server count as true only when they equal 1, or for live_id
 * when positive. Most setters return this so a card can be built by chaining.
 */
package com.velviria.feelsowarm.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 暖心卡片的模型
 */
public class WarmCardModel implements Serializable {

    private static final long serialVersionUID = 7940802912084908364L;

    /**
     * Values of a card's type field; isTalentCard compares with TYPE_TALENT, and TYPE_WARM_WORD is
     * available for the same kind of comparison.
     */
    public static final String TYPE_WARM_WORD = "warmword";
    public static final String TYPE_TALENT = "talent";

    private List<WarmCardListBean> list;
    /**
     * The page is typed as MetaBean.PageBean and read directly from here rather than through a
     * MetaBean wrapper.
     */
    private MetaBean.PageBean page;


    public MetaBean.PageBean getPage() {
        return page;
    }

    public List<WarmCardListBean> getList() {
        return list;
    }

    public void setList(List<WarmCardListBean> list) {
        this.list = list;
    }

    /**
     * One card. Gson fills it from the keys shown below; fields without SerializedName use their
     * own names as keys.
     */
    public static class WarmCardListBean implements Serializable {
        private static final long serialVersionUID = 3785751906601765636L;

        /**
         * Values expected in reasonStyle, which is read from the reason_position key; nothing here
         * checks them.
         */
        public static final String TYPE_REASON_TOP = "top";
        public static final String TYPE_REASON_LEFT = "left";
        public static final String TYPE_REASON_RIGHT = "right";

        /**
         * id : 129
         * reason : xxxxxxxxxxxxxxxxxxurl
         * img : 图片路径获取
         * comment_num : 8 评论数量
         * is_follow : 0 是否关注
         * type 类型  mood 心情  talent  才艺 warmword
         *
         *
         * user_info":{"id", "avatar", "user_name", "gender", "age", "signature",
         *                 "user_id_avatar_frame", "live_id",
         *                 "is_followed"  是否关注
         *                 }
         */

        public boolean isTalentCard() {
            // TextUtils.equals is null-safe, so a card with no type is simply not a talent card.
            return TextUtils.equals(type, TYPE_TALENT);
        }

        @SerializedName("user_info")
        private UserInfoBean userInfo;
        private int id;
        private String reason;
        private String img;
        @SerializedName("comment_num")
        private int commentNum;
        /**
         * is_follow arrives as an int; isFollow treats only 1 as followed, while getFollow returns
         * the raw value.
         */
        @SerializedName("is_follow")
        private int follow;
        private String type;
        @SerializedName("reason_position")
        private String reasonStyle;
        @SerializedName("read_num")
        private int readNum;
        @SerializedName("share_num")
        private int shareNum;
        // 评论信息
        @SerializedName("comment_list")
        private List<CommentModel.CommentBean> commentList;
        //创建时间
        private String created_at;

        public String getReasonStyle() {
            return reasonStyle;
        }

        public WarmCardListBean setReasonStyle(String reasonStyle) {
            this.reasonStyle = reasonStyle;
            return this;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public WarmCardListBean setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public int getId() {
            return id;
        }

        public WarmCardListBean setId(int id) {
            this.id = id;
            return this;
        }

        public String getReason() { // 卡片主题内容
            return reason;
        }

        public WarmCardListBean setReason(String reason) {
            this.reason = reason;
            return this;
        }

        public String getImg() {
            return img;
        }

        public WarmCardListBean setImg(String img) {
            this.img = img;
            return this;
        }

        public int getShareNum() {
            return shareNum;
        }

        public WarmCardListBean setShareNum(int shareNum) {
            this.shareNum = shareNum;
            return this;
        }

        public int getReadNum() {
            return readNum;
        }

        public WarmCardListBean setReadNum(int readNum) {
            this.readNum = readNum;
            return this;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public WarmCardListBean setCommentNum(int commentNum) {
            this.commentNum = commentNum;
            return this;
        }

        public boolean isFollow() {
            return follow == 1;
        }

        public int getFollow() {
            return follow;
        }

        public WarmCardListBean setFollow(int follow) {
            this.follow = follow;
            return this;
        }

        public String getType() {
            return type;
        }

        public WarmCardListBean setType(String type) {
            this.type = type;
            return this;
        }

        public String getCreated_at() {
            return created_at;
        }

        public WarmCardListBean setCreated_at(String created_at) {
            this.created_at = created_at;
            return this;
        }

        /**
         * May be null when the response has no comment_list key; nothing here replaces it with an
         * empty list.
         */
        public List<CommentModel.CommentBean> getCommentList() {
            return commentList;
        }

        public WarmCardListBean setCommentList(List<CommentModel.CommentBean> commentList) {
            this.commentList = commentList;
            return this;
        }

        /**
         * Author of a card. It adds follow, level, live and accompany data on top of the UserInfo
         * fields it inherits.
         */
        public static class UserInfoBean extends UserInfo {

            // 是否关注
            @SerializedName("is_followed")
            private int is_followed;
            private int level;
            @SerializedName("live_id")
            private int live_id;
            @SerializedName("is_accompany")
            private int is_accompany; // 陪伴中

            // 主题信息
            private AccompanyInfoModel accompany_info;

            /**
             * Only 1 counts as accompanying; getIs_accompany exposes the raw number.
             */
            public boolean isAccompany() {
                return is_accompany == 1;
            }

            public int getIs_accompany() {
                return is_accompany;
            }

            public UserInfoBean setIs_accompany(int is_accompany) {
                this.is_accompany = is_accompany;
                return this;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getIs_followed() {
                return is_followed;
            }

            public void setIs_followed(int is_followed) {
                this.is_followed = is_followed;
            }

            public AccompanyInfoModel getAccompany_info() {
                return accompany_info;
            }

            /**
             * Returns this for chaining, as setIs_accompany does; setLevel, setIs_followed and
             * setLive_id return void.
             */
            public UserInfoBean setAccompany_info(AccompanyInfoModel accompany_info) {
                this.accompany_info = accompany_info;
                return this;
            }

            /**
             * Any positive live_id counts as living, so 0 and negative ids both mean not live. For
             * example, live_id 57 gives true.
             */
            public boolean isLiving() {
                return live_id > 0;
            }

            public int getLive_id() {
                return live_id;
            }

            public void setLive_id(int live_id) {
                this.live_id = live_id;
            }
        }
    }

    /**
     * Wrapper holding a PageBean; PageBean is also used directly by the outer page field.
     */
    public static class MetaBean implements Serializable {

        private static final long serialVersionUID = 1697722366881811349L;
        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        /**
         * Paging numbers as sent. In the sample, 5 items at 20 per page fit on 1 page, and from 0
         * to 4 spans five positions, matching total.
         */
        public static class PageBean implements Serializable {
            private static final long serialVersionUID = -3558675944812809283L;
            /**
             * total : 5
             * per_page : 20
             * current : 1
             * total_page : 1
             * from : 0
             * to : 4
             */

            private int total;
            /**
             * No field is derived from another here; total_page is taken as given, not computed
             * from total and per_page.
             */
            private int per_page;
            private int current;
            private int total_page;
            private int from;
            private int to;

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


}

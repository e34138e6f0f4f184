/*
 * Gson model for a paged article list, where the list key maps to ArticleList entries and
 * meta.page maps to paging counters. Both the outer model and each ArticleList extend
 * PublicItemBaseModel and implement MultiItemEntity, so they can sit in a multi-type adapter next
 * to other feed items. Page and Meta only carry values through plain getters and setters.
 * ArticleList adds two derived answers: isOriginal, worked out from a string field, and an item
 * type that never changes.
 */
package com.velviria.feelsowarm.discover.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class ArticleNewListModel extends PublicItemBaseModel implements MultiItemEntity {
    @SerializedName("list")
    private List<ArticleList> list;
    @SerializedName("meta")
    private Meta meta;


    public void setList(List<ArticleList> list) {
        this.list = list;
    }

    public List<ArticleList> getList() {
        return list;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Paging counters as the server sends them under meta.page; nothing here checks them against
     * each other or against the size of the list.
     */
    public class Page extends HttpBaseModel {
        @SerializedName("total")
        private int total;
        @SerializedName("per_page")
        private int per_page;
        @SerializedName("current")
        private int current;
        @SerializedName("total_page")
        private int total_page;
        @SerializedName("from")
        private int from;
        @SerializedName("to")
        private int to;

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTotal() {
            return total;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public int getPer_page() {
            return per_page;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getCurrent() {
            return current;
        }

        public void setTotal_page(int total_page) {
            this.total_page = total_page;
        }

        public int getTotal_page() {
            return total_page;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public int getFrom() {
            return from;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public int getTo() {
            return to;
        }

    }

    /**
     * The only wrapper around Page, matching the nesting meta then page in the response JSON.
     */
    public class Meta extends HttpBaseModel {
        @SerializedName("page")
        private Page page;

        public void setPage(Page page) {
            this.page = page;
        }

        public Page getPage() {
            return page;
        }

    }


    /**
     * Page, Meta and ArticleList are inner classes rather than static nested ones, so each
     * instance is tied to an enclosing ArticleNewListModel instance.
     */
    public class ArticleList extends PublicItemBaseModel implements MultiItemEntity {
        @SerializedName("signature")
        private String signature;
        @SerializedName("cover_img_width")
        private int cover_img_width;
        @SerializedName("tag")
        private List<String> tag;
        @SerializedName("digest")
        private String digest;
        /**
         * Kept as the raw string from JSON and read only through isOriginal, not through a getter.
         */
        @SerializedName("is_original")
        private String is_original;
        @SerializedName("award_type")
        private int award_type;
        @SerializedName("cover_img_height")
        private int cover_img_height;
        @SerializedName("cover_img_url")
        private String cover_img_url;

        public void setTag(List<String> tag) {
            this.tag = tag;
        }

        public List<String> getTag() {
            return tag;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public String getDigest() {
            return digest;
        }


        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getSignature() {
            return signature;
        }

        public void setIs_original(String is_original) {
            this.is_original = is_original;
        }

        /**
         * True only for the exact string "yes"; "no", "Yes", an empty string and a missing field
         * (null) all give false.
         */
        public boolean isOriginal() {
            return "yes".equals(is_original);
        }

        public void setAward_type(int award_type) {
            this.award_type = award_type;
        }

        public int getAward_type() {
            return award_type;
        }

        public void setCover_img_url(String cover_img_url) {
            this.cover_img_url = cover_img_url;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public void setCover_img_width(int cover_img_width) {
            this.cover_img_width = cover_img_width;
        }

        public int getCover_img_width() {
            return cover_img_width;
        }

        public void setCover_img_height(int cover_img_height) {
            this.cover_img_height = cover_img_height;
        }

        public int getCover_img_height() {
            return cover_img_height;
        }

        /**
         * Every article reports item type 104 to the multi-item adapter whatever its data, and the
         * adapter picks its layout by this value.
         */
        @Override
        public int getItemType() {
            return 104;
        }

        /**
         * Returns mType inherited from PublicItemBaseModel, so the object type comes from the base
         * model and not from any field of this class.
         */
        @Override
        public int getObjType() {
            return mType;
        }

    }

}

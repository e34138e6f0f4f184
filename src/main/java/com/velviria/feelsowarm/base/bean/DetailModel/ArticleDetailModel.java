package com.velviria.feelsowarm.base.bean.DetailModel;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * An article's page: the article, the articles to read next ("guess you like") and the next one.
 */
public class ArticleDetailModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("info")
    private Article info;
    @SerializedName("list")
    private List<ListBean> list;
    @SerializedName("next_article_id")
    private String next_article_id;

    public Article getInfo() {
        return info;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getNext_article_id() {
        return next_article_id;
    }

    public static class ListBean extends PublicItemBaseModel {
        private static final long serialVersionUID = 1L;

        @SerializedName("cover_img_url")
        private String cover_img_url;
        @SerializedName("cover_img_width")
        private int imageWidth;
        @SerializedName("cover_img_height")
        private int imageHeight;
        @SerializedName("digest")
        private String digest;
        @SerializedName("tag")
        private List<String> tag;
        /** "yes" for an original article */
        @SerializedName("is_original")
        private String is_original;

        @Override
        public int getObjType() {
            return 1;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public String getDigest() {
            return digest;
        }

        public List<String> getTag() {
            return tag;
        }

        public boolean isOriginal() {
            return "yes".equals(is_original);
        }
    }
}

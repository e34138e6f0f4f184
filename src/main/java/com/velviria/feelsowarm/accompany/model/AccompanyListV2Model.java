package com.velviria.feelsowarm.accompany.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.listen_component.bean.TeacherClassifyModel;

import java.io.Serializable;
import java.util.List;

/**
 * One page of companions from /company/v2/index: list holds a row per companion, meta.page the
 * paging counters (current >= total_page means the last page).
 */
public class AccompanyListV2Model extends HttpBaseModel {
    private static final long serialVersionUID = 2853163421870645312L;

    private MetaBean meta;
    private List<ListBeanX> list;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public List<ListBeanX> getList() {
        return list;
    }

    public void setList(List<ListBeanX> list) {
        this.list = list;
    }

    public static class MetaBean implements Serializable {
        private static final long serialVersionUID = -4170151694766474025L;

        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        /**
         * A counter missing from the response stays 0.
         */
        public static class PageBean implements Serializable {
            private static final long serialVersionUID = 6151296905836214517L;

            private int current;
            private int total_page;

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
        }
    }

    /**
     * A companion row (list item type -3). gender 1 is male, any other value female; voice is the
     * sample's URL, its length in seconds after the last '='. itemAttrs caches the tags built for
     * the row and is never read from or written to JSON.
     */
    public static class ListBeanX implements MultiItemEntity, Serializable {
        private static final long serialVersionUID = -2086262384427711193L;

        private String user_id;
        private String user_name;
        private String avatar;
        private String pic_url;
        private String label_url;
        private String signature;
        private String age;
        private int gender;
        private String city;
        private String voice;
        private int price;
        private int happy_num;
        private String happy_rate;
        private String server_status;
        private List<TeacherClassifyModel> teacherClassify;

        private transient List<MultiTagsView.Tag> itemAttrs;

        @Override
        public int getItemType() {
            return -3;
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

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getLabel_url() {
            return label_url;
        }

        public void setLabel_url(String label_url) {
            this.label_url = label_url;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * Never null, so callers may look for the '=' of the duration directly.
         */
        public String getVoice() {
            return voice == null ? "" : voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getHappy_num() {
            return happy_num;
        }

        public void setHappy_num(int happy_num) {
            this.happy_num = happy_num;
        }

        public String getHappy_rate() {
            return happy_rate;
        }

        public void setHappy_rate(String happy_rate) {
            this.happy_rate = happy_rate;
        }

        public String getServer_status() {
            return server_status;
        }

        public void setServer_status(String server_status) {
            this.server_status = server_status;
        }

        public List<TeacherClassifyModel> getTeacherClassify() {
            return teacherClassify;
        }

        public void setTeacherClassify(List<TeacherClassifyModel> teacherClassify) {
            this.teacherClassify = teacherClassify;
        }

        public List<MultiTagsView.Tag> getItemAttrs() {
            return itemAttrs;
        }

        public void setItemAttrs(List<MultiTagsView.Tag> itemAttrs) {
            this.itemAttrs = itemAttrs;
        }
    }
}

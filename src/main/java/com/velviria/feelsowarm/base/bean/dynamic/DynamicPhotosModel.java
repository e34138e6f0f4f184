/*
 * Holds a page of photos from dynamic posts, each pairing a post id with an image address, along
 * with paging data in MetaBean.
 */
package com.velviria.feelsowarm.base.bean.dynamic;

import com.velviria.feelsowarm.base.bean.WarmCardModel.MetaBean;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class DynamicPhotosModel extends HttpBaseModel {

    private List<DynamicPhotosItem> list;
    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    public DynamicPhotosModel setMeta(MetaBean meta) {
        this.meta = meta;
        return this;
    }

    public List<DynamicPhotosItem> getList() {
        return list;
    }

    public void setList(List<DynamicPhotosItem> list) {
        this.list = list;
    }

    public List<DynamicPhotosItem> getPhotoItems(){
        return list;
    }
    public static class DynamicPhotosItem {

        private int dynamic_id;
        private String img;

        public DynamicPhotosItem(int dynamic_id, String img){
            this.dynamic_id = dynamic_id;
            this.img = img;
        }

        public int getDynamic_id() {
            return dynamic_id;
        }

        public void setDynamic_id(int dynamic_id) {
            this.dynamic_id = dynamic_id;
        }

        /**
         * The pic_url accessors read and write img, so the JSON key stays img.
         */
        public String getPic_url() {
            return img;
        }

        public void setPic_url(String img) {
            this.img = img;
        }
    }

}

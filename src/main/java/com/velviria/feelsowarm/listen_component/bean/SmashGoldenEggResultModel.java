package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a smash (/activity/egg/start): the prizes won, each with its count.
 */
public class SmashGoldenEggResultModel extends HttpBaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {
            private String name;
            private String image_url;
            private int num;

            public String getName() {
                return name;
            }

            public String getImage_url() {
                return image_url;
            }

            public int getNum() {
                return num;
            }
        }
    }
}

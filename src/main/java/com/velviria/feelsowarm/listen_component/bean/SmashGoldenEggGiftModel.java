package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Prizes of the golden-egg activity (/activity/egg/gift), per hammer: copper and silver.
 */
public class SmashGoldenEggGiftModel extends HttpBaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<GiftBean> copper;
        private List<GiftBean> silver;

        public List<GiftBean> getCopper() {
            return copper;
        }

        public List<GiftBean> getSilver() {
            return silver;
        }

        public static class GiftBean implements Serializable {
            private String name;
            private String image_url;
            private int coin;

            public String getName() {
                return name;
            }

            public String getImage_url() {
                return image_url;
            }

            public int getCoin() {
                return coin;
            }
        }
    }
}

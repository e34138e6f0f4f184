/*
 * Response model for a live room's timed actions. It extends the base HTTP model with a list of
 * entries, each holding a live id, a details string and a timing value.
 */
package com.velviria.feelsowarm.listen.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 直播间动作数据: 带时间轴
 */

public class RePlayActionModel extends HttpBaseModel {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across class changes.
     */
    private static final long serialVersionUID = 3133560168968718650L;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Serializable so that the entries can be serialized along with the outer model.
     */
    public static class ListBean implements Serializable {

        private static final long serialVersionUID = 6208026895100122002L;
        private int live_id;
        private String details;
        private int timing;

        public int getLive_id() {
            return live_id;
        }

        public void setLive_id(int live_id) {
            this.live_id = live_id;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public int getTiming() {
            return timing;
        }

        public void setTiming(int timing) {
            this.timing = timing;
        }
    }
}

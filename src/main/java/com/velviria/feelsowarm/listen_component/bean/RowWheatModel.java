/*
 * HTTP response for a queue listing. It carries a list of ListModel entries, a count, and whether
 * the current user is in the queue. Each ListModel adds type, gender, position number, wf_id,
 * crown day count, reward coins and a Label on top of PublicItemBaseModel.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.database.entity.user.Label;

import java.util.List;

public class RowWheatModel extends HttpBaseModel {

    private List<ListModel> list;
    private int count;

    /**
     * 当前用户是否在排麦队列
     */
    @SerializedName(value = "in_list", alternate = {"inList"})
    private String in_list;


    public List<ListModel> getList() {
        return list;
    }

    public void setList(List<ListModel> list) {
        this.list = list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getInList() {
        return in_list;
    }

    public void setInList(String inList) {
        in_list = inList;
    }


    public static class ListModel extends PublicItemBaseModel {
        private int type;            //类型 0：游客 1：用户 2：助教
        private int gender;

        private int no;
        private String wf_id;
        /**
         * 几天没打理 展示第几灰色皇冠
         */
        private int crown_day;

        private int reward_coin;

        private Label label;

        /**
         * Exposes reward_coin under the name coin. The JSON key stays reward_coin because Gson
         * maps fields, not accessors.
         */
        public int getCoin() {
            return reward_coin;
        }

        public void setCoin(int coin) {
            this.reward_coin = coin;
        }

        public int getNo() {
            return no;
        }

        public void setNo(int no) {
            this.no = no;
        }

        public String getWf_id() {
            return wf_id;
        }

        public void setWf_id(String wf_id) {
            this.wf_id = wf_id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCrown_day() {
            return crown_day;
        }

        public void setCrown_day(int crown_day) {
            this.crown_day = crown_day;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public Label getLabel() {
            return label;
        }

        public void setLabel(Label label) {
            this.label = label;
        }

    }

}

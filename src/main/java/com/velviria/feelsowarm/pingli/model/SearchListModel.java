package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Debates whose title matches the text typed on the theme picker.
 */
public class SearchListModel extends HttpBaseModel {

    private static final long serialVersionUID = 8306212618374000185L;

    private List<ListBean> list;

    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean implements Serializable {

        private static final long serialVersionUID = 2913760465532190958L;

        private int id;
        private String title;
        private int join_num;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getJoin_num() {
            return join_num;
        }
    }
}

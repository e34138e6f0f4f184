package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the viewpoints (answers) posted on a judgement, each taking the red or blue side.
 */
public class StandListModel extends HttpBaseModel {

    private static final long serialVersionUID = -1290356406208624790L;

    private List<ViewPointModel> list;

    public List<ViewPointModel> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}

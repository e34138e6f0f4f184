/*
 * HTTP response holding a list of `GuestModel` entries. The list is null when the JSON has no
 * "list" key.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class GuestListModel extends HttpBaseModel {

    private static final long serialVersionUID = -2841255599501647520L;

    private List<GuestModel> list;

    public List<GuestModel> getList() {
        return list;
    }

    public void setList(List<GuestModel> list) {
        this.list = list;
    }
}

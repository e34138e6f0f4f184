/*
 * Keeps the entries of a web page's top-right menu: a fixed default list holding refresh and
 * close, and a custom list that puts those defaults first and adds the entries parsed from JSON.
 * Until parseList first runs, getMoreJsList returns the defaults; after that it always returns the
 * custom list.
 */
package com.velviria.feelsowarm.mine.util;

import com.google.gson.reflect.TypeToken;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.mine.model.MoreJsModel;

import java.util.ArrayList;
import java.util.List;

public class WebMoreHelper {

    private List<MoreJsModel> defaultMoreJsList;
    private List<MoreJsModel> customMoreJsList;

    private boolean useCustomList;

    public WebMoreHelper() {
        initDefaultMoreJsList();
    }

    public void initDefaultMoreJsList() {
        if (defaultMoreJsList == null) {
            defaultMoreJsList = new ArrayList<MoreJsModel>();
            defaultMoreJsList.add(new MoreJsModel(0, "", "刷新", ""));
            defaultMoreJsList.add(new MoreJsModel(1, "", "关闭", ""));
        }
    }


    public void parseList(String param) {
        // The list is rebuilt in place, so a reference obtained earlier sees the new contents.
        // Unparsable JSON leaves only the two defaults.
        if (customMoreJsList != null) {
            customMoreJsList.clear();
        } else {
            customMoreJsList = new ArrayList<>();
        }

        useCustomList = true;
        customMoreJsList.addAll(defaultMoreJsList);
        List<MoreJsModel> moreJsModels = GsonHolder.fromJson(param, new TypeToken<List<MoreJsModel>>() {
        }.getType());
        if (moreJsModels != null) {
            customMoreJsList.addAll(moreJsModels);
        }
    }


    public List<MoreJsModel> getMoreJsList() {
        return useCustomList ? customMoreJsList : defaultMoreJsList;
    }

}

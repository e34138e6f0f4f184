/*
 * Holds an advertisement response's image url and link as read-only values on top of StateResult's
 * own fields.
 */
package com.velviria.feelsowarm.discover.model;

import com.velviria.feelsowarm.base.bean.StateResult;

public class AdModel extends StateResult {

    private String url;
    private String link_to;
    private String link;


    public String getUrl() {
        return url;
    }


    public String getLink() {
        return link;
    }

}

package com.velviria.feelsowarm.listen_component.bean;

import java.io.Serializable;

/**
 * One picture of a companion's skill certification, by its uploaded address.
 */
public class PictureModel implements Serializable {

    private String url;

    public PictureModel() {
    }

    public PictureModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

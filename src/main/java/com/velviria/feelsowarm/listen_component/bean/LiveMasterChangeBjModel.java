package com.velviria.feelsowarm.listen_component.bean;

import java.io.Serializable;

/**
 * Room background change sent by the host: the address of the new background picture.
 */
public class LiveMasterChangeBjModel implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

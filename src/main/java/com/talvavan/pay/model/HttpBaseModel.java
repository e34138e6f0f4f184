package com.talvavan.pay.model;

import com.talvavan.pay.http.GsonUtils;

import java.io.Serializable;

/**
 * Base of the pay models sent to and read from the order API; the text form of a model is its
 * JSON.
 */
public class HttpBaseModel implements Serializable {

    private static final long serialVersionUID = -2829315305536711032L;

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}

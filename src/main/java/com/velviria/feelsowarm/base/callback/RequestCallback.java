package com.velviria.feelsowarm.base.callback;

import com.lzy.okgo.callback.Callback;

import org.json.JSONObject;

/**
 * Callback of the requests whose answer is read as a plain JSON object.
 */
public interface RequestCallback extends Callback<JSONObject> {
}

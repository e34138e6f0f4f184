package com.velviria.feelsowarm.base.callback;

import com.lzy.okgo.callback.AbsCallback;

import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the response body as a JSON object; an empty body gives null.
 */
public abstract class JsonObjectCallBack extends AbsCallback<JSONObject> implements RequestCallback {

    @Override
    public JSONObject convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String text = body.string();
        response.close();
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return new JSONObject(text);
    }
}

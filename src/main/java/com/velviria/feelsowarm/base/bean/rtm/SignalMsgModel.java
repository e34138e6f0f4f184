/*
 * Builds a signalling message as a key-value map: createAction or createState starts it with one
 * entry, chained append calls add more, and buildMsg turns the map into JSON through GsonHolder.
 * parse goes the other way, turning a received JSON string back into a map.
 */
package com.velviria.feelsowarm.base.bean.rtm;

import android.text.TextUtils;

import com.velviria.feelsowarm.base.http.GsonHolder;

import java.util.HashMap;
import java.util.Map;

public class SignalMsgModel {
    private Map<String, Object> params;

    private SignalMsgModel() {
        // Backed by a HashMap, so the order of keys in the built JSON is not the order of the
        // append calls.
        params = new HashMap<>();
    }

    public static SignalMsgModel createAction(String action) {
        return new SignalMsgModel().append(SignalMsgConstant.Key.ACTION, action);
    }

    public static SignalMsgModel createState(String state) {
        return new SignalMsgModel().append(SignalMsgConstant.Key.STATE, state);
    }

    /**
     * 把信息字符串解析为Map
     *
     * @param msg 信息字符串
     * @return 解析后的Map
     */
    public static Map<String, Object> parse(String msg) {
        return GsonHolder.fromJson(msg, Map.class);
    }

    public SignalMsgModel append(String key, Object value) {
        // Null or empty keys are dropped without error, and appending a key that is already
        // present overwrites its earlier value.
        if (TextUtils.isEmpty(key)) {
            return this;
        }
        params.put(key, value);
        return this;
    }

    public String buildMsg() {
        return GsonHolder.toJson(params);
    }
}

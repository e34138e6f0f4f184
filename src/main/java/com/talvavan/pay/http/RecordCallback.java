/*
 * Parses an OkGo HTTP response into a ResultModel of RecordModel entries with Gson, then copies
 * each record's key/value attribute pairs onto typed record fields. convertResponse delegates to
 * parseResponse, which streams the body once and closes the response afterwards. The class is
 * abstract, so callers subclass it to receive the parsed result.
 */
package com.talvavan.pay.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talvavan.pay.model.RecordModel;
import com.talvavan.pay.model.ResultModel;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class RecordCallback extends AbsCallback<ResultModel<RecordModel>> {
    
    @Override
    public ResultModel<RecordModel> convertResponse(Response response) {
        return parseResponse(response);
    }
    
    /**
     * Returns null when the response has no body; otherwise it returns the Gson result, which the
     * code allows to be null, with its records enriched from their attributes.
     */
    public ResultModel<RecordModel> parseResponse(Response response) {
        ResultModel<RecordModel> data;
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            Gson gson = GsonUtils.getGson();
            // Reads the body as a character stream instead of loading it into a String first.
            JsonReader jsonReader = new JsonReader(body.charStream());
            // The anonymous TypeToken subclass keeps the generic type ResultModel<RecordModel>, so
            // Gson fills the list with RecordModel objects rather than maps.
            Type type = new TypeToken<ResultModel<RecordModel>>() {
            }.getType();
            data = gson.fromJson(jsonReader, type);
            if (data != null) {
                // Any failure while copying attributes lands in the catch below. That stops the
                // copy for all remaining attributes and records, but the already parsed data is
                // still returned.
                try {
                    if (data.getList() != null && !data.getList().isEmpty()) {
                        List<RecordModel> list = data.getList();
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            RecordModel record = list.get(i);
                            JsonObject attrs = record.getAttributes();
                            if (attrs != null) {
                                // The attributes hold an array under the key list whose object
                                // items are key/value pairs. For example,
                                // {"key":"gender","value":"1"} becomes setGender("1"); non-object
                                // items and unknown keys are skipped.
                                JsonArray entityAttrs = attrs.getAsJsonArray("list");
                                if (entityAttrs != null && entityAttrs.size() > 0) {
                                    for (int j = 0, l = entityAttrs.size(); j < l; j++) {
                                        JsonElement entityAttr = entityAttrs.get(j);
                                        if (entityAttr.isJsonObject()) {
                                            JsonObject entityLabel = (JsonObject) entityAttr;
                                            // If an item lacks key or value, get returns null and
                                            // the call on it throws, which ends the copy through
                                            // the catch.
                                            String key = entityLabel.get("key").getAsString();
                                            String value = entityLabel.get("value").getAsString();
                                            if ("name".equals(key)) {
                                                record.setName(value);
                                            } else if ("family_name".equals(key)) {
                                                record.setFamilyName(value);
                                            } else if ("gender".equals(key)) {
                                                record.setGender(value);
                                            } else if ("birthday".equals(key)) {
                                                record.setBirthday(value);
                                            } else if ("calendar_type".equals(key)) {
                                                record.setCalendarType(value);
                                            } else if ("timezone".equals(key)) {
                                                // Timezone is the only value converted; a
                                                // non-numeric value such as "UTC" throws
                                                // NumberFormatException, which the catch below
                                                // absorbs.
                                                int timezone = Integer.parseInt(value);
                                                record.setTimezone(timezone);
                                            } else if ("default_hour".equals(key)) {
                                                record.setDefaultHour(value);
                                            } else if ("relation".equals(key)) {
                                                record.setRelation(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // 档案属性解析失败时忽略，仍返回已解析的结果
                }
            }
        } finally {
            // Closing in finally releases the response even when Gson parsing throws; those parse
            // exceptions are not caught here and propagate to the caller.
            response.close();
        }
        return data;
    }
    
}

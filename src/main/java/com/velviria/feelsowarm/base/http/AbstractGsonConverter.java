/*
 * Turns an OkHttp response body into an object of the subclass's type argument using the shared
 * Gson, and returns null when the body is missing or empty. It picks the parse target in this
 * order: type, then clazz, then the type argument read by reflection.
 */
package com.velviria.feelsowarm.base.http;

import android.text.TextUtils;

import com.lzy.okgo.convert.Converter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AbstractGsonConverter<T> implements Converter<T> {

    private Class<T> clazz;
    private Type type;

    @Override
    public T convertResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) return null;
        String string = body.string();
        if (TextUtils.isEmpty(string)) return null;
        T t = null;

        if (type != null) {
            // GsonHolder.fromJson returns null for malformed JSON instead of throwing, so a syntax
            // error also ends in null.
            t = GsonHolder.fromJson(string, type);
        } else if (clazz != null) {
            t = GsonHolder.fromJson(string, clazz);
        } else {
            // The reflective fallback needs a concrete subclass that binds T directly, e.g.
            // extends AbstractGsonConverter<User>; otherwise the ParameterizedType cast throws.
            Type genType = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            t = GsonHolder.fromJson(string, type);
        }

        response.close();
        return t;
    }
}

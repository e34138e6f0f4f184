/*
 * Base callback that parses the response stream straight into T with the shared Gson, without
 * first building the whole body as a string, then queues any toast text the parsed model carries.
 * Subclasses may set clazz or type before the request runs. type wins over clazz, and T from the
 * generic superclass is used when neither is set.
 */
package com.velviria.feelsowarm.base.http;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p>描述：全部通过Gson.Stream解析</p>
 */
public abstract class JsonStreamCallback<T> extends com.lzy.okgo.callback.AbsCallback<T> {

    protected Class<T> clazz;
    protected Type type;

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) {
        ResponseBody body = response.body();
        if (body == null) return null;
        T result;
        //通过反射获取真实泛型
        Gson gson = GsonHolder.getGson();
        // Reads the body as a character stream; a Gson exception for malformed JSON propagates out
        // of this method.
        JsonReader reader = new JsonReader(body.charStream());
        if (type != null) {
            result = gson.fromJson(reader, type);
        } else if (clazz != null) {
            result = gson.fromJson(reader, clazz);
        } else {
            Type genType = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            result = gson.fromJson(reader, type);
        }
        response.close();
        // Runs for every parsed result, so a model that carries toast text shows it even on
        // success.
        HttpToast.toastResult(result);
        return result;
    }


    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        // Shows the network-failure toast for unknown hosts and timeouts; subclasses add their own
        // handling after calling super.
        if (NetworkErrorHandler.handleNetworkError(response)) return;
    }
}

/*
 * Turns an OkGo HTTP response into an object of a given class using a shared Gson. When unwrapData
 * is set, it checks the JSON envelope's code field before parsing. convertResponse runs first and
 * returns null for a missing body, a body of exactly "[]", or an envelope code outside 200 to 299;
 * in that last case it also shows the server's msg as a toast on the UI thread. onSuccess then
 * sends the parsed value to the abstract onData, or sends the response to onError, which gives
 * NetworkErrorHandler the first chance to handle it.
 */
package com.velviria.feelsowarm.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.AbsCallback;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.kt.UiThreadKt;
import com.velviria.feelsowarm.base.http.NetworkErrorHandler;
import com.velviria.feelsowarm.base.util.ToastUtils;

import kotlin.Unit;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.Nullable;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    /**
     * Shared by every callback and by all threads; Gson instances can be used from several threads
     * at once.
     */
    public static Gson gson = new GsonBuilder().create();

    protected Class<T> dataClass;
    protected boolean unwrapData;

    public JsonCallback(boolean unwrapData, Class<T> clz) {
        this.unwrapData = unwrapData;
        this.dataClass = clz;
    }

    @Nullable
    @Override
    public T convertResponse(Response response) throws java.io.IOException {
        ResponseBody responseBody = response.body();
        if (null == responseBody) {
            return null;
        }
        int code = 0;
        // The body is read into a string once here, and every later branch works on that string.
        String data = responseBody.string();
        if (TextUtils.equals("[]", data)) {
            response.close();
            return null;
        }
        if (unwrapData) {
            // With unwrapData set, the body must be a JSON object holding an int code; otherwise
            // parsing or getAsInt throws out of convertResponse.
            JsonObject rootObject = new JsonParser().parse(data).getAsJsonObject();
            code = rootObject.get("code").getAsInt();
            // Any code from 200 to 299 counts as success; 404, or 199, shows msg and returns null.
            if (code < 200 || code >= 300) {
                final String msg = rootObject.get("msg").getAsString();
                UiThreadKt.runOnUiThread(BaseApplication.getApplication(), context -> showToast(msg, context));
                response.close();
                return null;
            }
            // data must be a JSON object. An array, a primitive or a missing field makes this line
            // throw instead of returning null. The object is turned back into text so that Gson
            // can bind it to dataClass below.
            data = rootObject.get("data").getAsJsonObject().toString();
        }
        T t = gson.fromJson(data, dataClass);
        response.close();
        return t;
    }

    /**
     * Shows the message through ToastUtils. It returns null as Unit so that it can be the result
     * of the Kotlin lambda passed to runOnUiThread.
     */
    private static Unit showToast(String msg, Context context) {
        ToastUtils.getInstance().show(msg);
        return null;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
        // Any exception thrown by onData or onError is caught and printed here, so it never
        // reaches OkGo.
        try {
            boolean isSuccess = response.isSuccessful();
            if (isSuccess) {
                onData(response.body());
            } else {
                onError(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        if (NetworkErrorHandler.handleNetworkError(response)) {
            return;
        }
        //其他错误返回到该方法中继续处理
    }

    public abstract void onData(T response);
}

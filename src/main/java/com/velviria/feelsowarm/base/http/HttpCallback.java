package com.velviria.feelsowarm.base.http;

/**
 * A request callback that parses the body into the subclass's type argument and hands it to
 * onResult; an error answer is parsed too (flagged requestError) and goes to onError.
 */
public abstract class HttpCallback<T> extends GsonCallback<T> {

    @Override
    public void handleData(T data) {
        onResult(data);
    }

    public abstract void onResult(T data);
}

package com.velviria.feelsowarm.base.callback;

/**
 * One-method result callback used across the modules.
 */
public interface BaseCallBack<T> {
    void call(T t);
}

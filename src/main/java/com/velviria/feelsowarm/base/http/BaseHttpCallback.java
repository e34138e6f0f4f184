package com.velviria.feelsowarm.base.http;

/**
 * HttpCallback under the name the reward dialog uses.
 */
public abstract class BaseHttpCallback<T> extends HttpCallback<T> {
}

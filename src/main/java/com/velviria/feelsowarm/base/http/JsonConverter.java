package com.velviria.feelsowarm.base.http;

/**
 * Reads a response body as JSON into the subclass's type argument, e.g.
 * new JsonConverter<StateResult>() {}.
 */
public abstract class JsonConverter<T> extends AbstractGsonConverter<T> {
}

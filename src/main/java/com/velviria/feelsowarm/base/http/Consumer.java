/*
 * Single-method callback that HttpClient uses to fill request parameter maps.
 */
package com.velviria.feelsowarm.base.http;

public interface Consumer<T> {
	void accept(T t);
}

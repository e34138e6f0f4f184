/*
 * Declares an interface that holds no constants or methods.
 */
package com.velviria.feelsowarm.base.http;

public interface HttpConstants {
}

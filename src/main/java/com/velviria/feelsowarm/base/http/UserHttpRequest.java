package com.velviria.feelsowarm.base.http;

/**
 * The user requests of HttpApi (follow, live look-up, profile) under the name some screens use.
 */
public class UserHttpRequest extends HttpApi {
}

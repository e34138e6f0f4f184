package com.velviria.feelsowarm.base.util;

/**
 * The URL builders of HttpApi under the name some screens use.
 */
public class AppUrls extends HttpApi {
}

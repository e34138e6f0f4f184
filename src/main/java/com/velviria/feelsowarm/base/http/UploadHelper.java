package com.velviria.feelsowarm.base.http;

/**
 * The request helpers of HttpApi under the name some screens use.
 */
public class UploadHelper extends HttpApi {
}

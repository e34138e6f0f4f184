// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): helpers for building requests and
// reaching the main thread.
package com.lzy.okgo.utils;

import com.lzy.okgo.OkGo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /**
     * Runs run on the main thread (later, through the main looper).
     */
    public static void runOnUiThread(Runnable run) {
        OkGo.getInstance().getDelivery().post(run);
    }

    /**
     * url with the parameters appended to its query, each name and value URL-encoded as UTF-8.
     */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean first = url.indexOf('?') < 0;
        if (!first && !url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        } else if (first) {
            sb.append('?');
        }
        boolean any = false;
        try {
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String value : e.getValue()) {
                    if (any) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    any = true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}

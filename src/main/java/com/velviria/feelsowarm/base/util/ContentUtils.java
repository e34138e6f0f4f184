package com.velviria.feelsowarm.base.util;

/**
 * Cleans text the user edited: no null, Windows and old Mac line ends made "\n", no blank edges.
 */
public class ContentUtils {

    public static String normalize(String content) {
        if (content == null) {
            return "";
        }
        return content.replace("\r\n", "\n").replace('\r', '\n').trim();
    }
}

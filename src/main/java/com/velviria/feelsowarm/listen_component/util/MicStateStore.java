/*
 * Stores pre and appVersion joined by an underscore under preference key inMicList, or removes
 * that key when not in the list.
 */
package com.velviria.feelsowarm.listen_component.util;

import com.velviria.feelsowarm.base.util.SpUtils;

import java.util.Locale;

public class MicStateStore {
    public static void saveMicList(boolean inMicList, String pre, String appVersion) {
        if (inMicList) {
            SpUtils.putString("inMicList", String.format(Locale.getDefault(), "%s_%s", pre, appVersion));
        } else {
            SpUtils.remove("inMicList");
        }
    }
}

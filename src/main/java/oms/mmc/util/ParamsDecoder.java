package oms.mmc.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Online pay-channel parameters may be delivered in Base64 (so the JSON survives the online
 * config service); this turns them back into the JSON text. Text that is not Base64 is returned
 * unchanged.
 */
public class ParamsDecoder {

    public static String decode(String params) {
        if (params == null) {
            return null;
        }
        String trimmed = params.trim();
        if (trimmed.startsWith("[") || trimmed.startsWith("{")) {
            return params;
        }
        try {
            return new String(Base64.decode(trimmed, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return params;
        }
    }
}

package oms.mmc.encoding;

import android.util.Base64;

/**
 * Bytes to text for HTTP headers, e.g. the HMAC-SHA1 signature of the API's Authorization
 * header: standard Base64 on one line.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

package oms.mmc.signature;

import android.util.Base64;

/**
 * The "content" field of pay requests: the request JSON bytes in standard Base64 on one line,
 * which is also the text the "sign" field is computed over.
 */
public class ContentCodec {

    public static String encode(byte[] content) {
        return Base64.encodeToString(content, Base64.NO_WRAP);
    }
}

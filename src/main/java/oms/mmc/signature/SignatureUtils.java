package oms.mmc.signature;

import android.util.Base64;

/**
 * Text form of an HMAC signature for the HTTP "Authorization: hmac ... signature=..." header:
 * standard Base64 on one line.
 */
public class SignatureUtils {

    public static String encode(byte[] signature) {
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }
}

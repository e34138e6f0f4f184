package oms.mmc.signature;

import android.util.Base64;

/**
 * Reads the "content" field of a pay server reply (standard Base64) back into its bytes.
 */
public class Decoder {

    public static byte[] decode(String content) {
        return Base64.decode(content, Base64.DEFAULT);
    }
}

package oms.mmc.encode;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Transport form of a pay order's service content ({"version":..,"content":..}): UTF-8 text in
 * URL-safe Base64 without line breaks, so it travels unchanged in JSON, form fields and intents.
 */
public class ContentEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String content) {
        return Base64.encodeToString(content.getBytes(UTF_8), FLAGS);
    }

    /**
     * The bytes of the original text; throws IllegalArgumentException for text that is not in
     * this form.
     */
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, FLAGS);
    }
}

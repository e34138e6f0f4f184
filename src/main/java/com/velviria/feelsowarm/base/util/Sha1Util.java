package com.velviria.feelsowarm.base.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signature of the signed requests: the parameters sorted by name, joined as
 * name1=value1&name2=value2 (null values left out), hashed with SHA-1, as lower-case hex.
 */
public class Sha1Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The caller puts the parameters to sign into the given map.
     */
    public interface ParamsFiller {
        void fill(Map<String, Object> params);
    }

    public static String sign(ParamsFiller filler) {
        Map<String, Object> params = new TreeMap<>();
        filler.fill(params);
        return sha1Hex(joinParams(params));
    }

    /**
     * name1=value1&name2=value2 in name order; null values are left out.
     */
    public static String joinParams(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    public static String sha1Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

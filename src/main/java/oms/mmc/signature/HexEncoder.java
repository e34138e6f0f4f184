package oms.mmc.signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Certificate fingerprints in the form SignatureVerifier keeps them: the SHA-1 digest of the
 * given bytes as 40 upper-case hex digits.
 */
public class HexEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return toHex(sha1.digest(data));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(out);
    }
}

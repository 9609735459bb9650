package api;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HashUtils {
    public static final Charset UTF8;

    static {
        Charset charset;
        charset = Charset.forName("UTF-8");
        UTF8 = charset;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. Masking with 15 drops sign
     * extension; for example, 0xAB shifted gives -6, and -6 & 15 is 10, which is 'a'.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            char[] chars = new char[2];
            chars[0] = Character.forDigit((b >> 4) & 15, 16);
            chars[1] = Character.forDigit(b & 15, 16);
            stringBuffer.append(new String(chars));
        }

        return stringBuffer.toString();
    }

    /**
     * Returns null for null data, a missing algorithm or an invalid key. The key is checked by
     * init before data is looked at.
     */
    public static byte[] hmacSha256(String data, byte[] key) {
        try {
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(new SecretKeySpec(key, instance.getAlgorithm()));
            if (data == null) {
                return null;
            }

            return instance.doFinal(data.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeyException e2) {
            e2.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the 64-character lowercase hex SHA-256 of the UTF-8 bytes of data, or null when data
     * is null or SHA-256 is unavailable.
     */
    public static String sha256Hex(String data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            if (data == null) {
                return null;
            }

            return HashUtils.toHex(instance.digest(data.getBytes(UTF8))).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}

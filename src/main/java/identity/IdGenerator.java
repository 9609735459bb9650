/*
 * Builds a 16-character hex identifier: it joins a per-process prefix, a scaled clock reading,
 * eight random characters and a second clock reading, hashes that text with MD5 and keeps the
 * middle of the hex digest. The prefix is fixed once in the static initializer and shared by every
 * call.
 */
package identity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import logging.LoggerFactory;

/**
 * ID生成器
 */
public final class IdGenerator {
    public static final String idPrefix;

    static {
        LoggerFactory.getLogger(IdGenerator.class);
        // Set once per class load to the decimal text of a random UUID's hash code, which may
        // carry a minus sign.
        idPrefix = String.valueOf(UUID.randomUUID().hashCode());
    }

    public static String generateId() {
        long now = System.currentTimeMillis();
        String nanoClock = "" + now * 1000L * 1000L;
        long sequeue = System.currentTimeMillis();

        String datatime = idPrefix + nanoClock;

        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            int num = random.nextInt(62);
            buf.append("zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890".charAt(num));
        }

        String sendtext = datatime + buf.toString() + sequeue;
        StringBuffer hexString = new StringBuffer("");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sendtext.getBytes());
            byte b[] = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so negative ones are lifted into 0..255 (-1 becomes 255,
                // printed ff), and values below 16 get a leading zero, giving two digits per byte.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(i));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The 16-byte digest gives 32 hex digits, and characters 8 through 23 are kept.
        return hexString.toString().substring(8, 24);
    }

}

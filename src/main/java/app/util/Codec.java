/*
 * Password-based encryption: encrypt derives a key from the password using the algorithm name and
 * iteration count held in config, then encrypts the UTF-8 text. The decoder field is shared with
 * RsaCipher.
 */
package app.util;

import app.crypto.CryptoConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/** The Base64 and password cipher steps of ServerApi's exchange with the backend. */
public final class Codec {
    public static final Base64.Decoder decoder = Base64.getDecoder();
    /**
     * Any decrypting side must use this same algorithm name and iteration count, or the key it
     * rebuilds won't match.
     */
    public static final CryptoConfig config = new CryptoConfig("PBEWithMD5AndDES", 100);

    private Codec() {
    }

    /**
     * The reverse of ServerApi.decrypt's cipher step: text encrypted with the password key and
     * the 8-byte salt iv, as one line of Base64.
     */
    public static String encrypt(String text, String key, byte[] iv) throws GeneralSecurityException {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(config.algorithm);
        Cipher cipher = Cipher.getInstance(config.algorithm);
        // iv serves as the PBE salt. Each call builds a fresh key factory and cipher, so calls
        // share no cipher state.
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new PBEKeySpec(key.toCharArray())),
                new PBEParameterSpec(iv, config.iterationCount));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}

/*
 * Encrypts text of any length with an RSA public key. The Base64 key is decoded to DER, the UTF-8
 * text is cut into chunks that fit one padded block, and each chunk is encrypted on its own.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** Encrypts a command for the backend with its RSA public key (request field 2). */
public final class RsaCipher {
    private RsaCipher() {
    }

    /**
     * publicKeyBase64 is an X.509 key in Base64, line breaks allowed. The UTF-8 text is encrypted
     * with PKCS#1 padding in blocks of the key's size less 11 bytes (117 for 1024 bits), and the
     * joined cipher blocks are returned as one line of Base64.
     */
    public static String encrypt(String publicKeyBase64, String text) throws GeneralSecurityException {
        // Whitespace is stripped first because the basic Base64 decoder rejects line breaks.
        byte[] der = Codec.decoder.decode(publicKeyBase64.replaceAll("\\s", ""));
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The +7 rounds a bit length up to whole bytes. For 2048 bits, 2055 / 8 = 256 bytes, and
        // less 11 that gives 245 per chunk.
        int block = (key.getModulus().bitLength() + 7) / 8 - 11;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty text runs no chunk and returns an empty string. A 300-byte text with 245-byte
        // chunks makes two cipher blocks of 256 bytes each, 512 in all.
        for (int i = 0; i < data.length; i += block) {
            byte[] part = cipher.doFinal(data, i, Math.min(block, data.length - i));
            out.write(part, 0, part.length);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}

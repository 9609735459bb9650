package app.aid.core.util;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** Checks the key the server handed this device (BaseInfo.primaryKey). */
public final class TokenUtil {
    private TokenUtil() {
    }

    /** True only for a Base64 X.509 RSA public key; null, blank or anything else is invalid. */
    public static boolean isValid(String token) {
        if (token == null || token.trim().length() == 0) {
            return false;
        }
        try {
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(token)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

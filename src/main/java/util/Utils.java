/*
 * Logs throwables under the tag "EarAids" and copies bytes into a buffer at an offset.
 */
package util;

import android.util.Log;

/** Small byte and logging helpers. */
public final class Utils {
    private Utils() {
    }

    public static void logThrowable(Throwable t) {
        Log.w("EarAids", t);
    }

    /** Copies {@code source} into {@code target} from {@code offset} on, as far as it fits. */
    public static void writeBytes(int offset, byte[] target, byte[] source) {
        // Copies min(source length, room left) bytes. For example, 10 bytes at offset 6 into 12
        // copies 6. An offset past the end makes the count negative and arraycopy throws.
        System.arraycopy(source, 0, target, offset, Math.min(source.length, target.length - offset));
    }
}

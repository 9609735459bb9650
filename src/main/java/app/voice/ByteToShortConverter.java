/*
 * Fills a caller's buffer in place. An odd trailing byte is ignored, and slots beyond the bytes
 * keep their old values.
 */
package app.voice;

/**
 * Reads 16-bit little-endian PCM bytes as samples.
 */
public final class ByteToShortConverter {
    private ByteToShortConverter() {
    }

    /**
     * Fills {@code samples} from byte pairs of {@code bytes}, low byte first, and returns it. For
     * example, {0x34, 0x12} gives {0x1234}. Pairs beyond the array's length are left out.
     */
    public static short[] convert(byte[] bytes, short[] samples) {
        for (int i = 0; i < samples.length && 2 * i + 1 < bytes.length; i++) {
            // Only the low byte is masked, so the high byte's sign carries over: {0x00, 0xff}
            // gives -256.
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }
}

/*
 * Writes the standard 44-byte WAV header, then the samples. DataOutputStream writes big-endian, so
 * every number goes through reverseBytes to come out little-endian, as RIFF requires.
 */
package audio;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes synthesized speech to a WAV file, as LorlaDexActivity saves each message. */
public final class WavWriter {
    private WavWriter() {
    }

    /** Samples in -1..1 (clipped beyond) as a mono 16-bit PCM WAV at sampleRate. */
    public static void writeWav(String path, float[] samples, int sampleRate) throws IOException {
        int dataSize = samples.length * 2;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeBytes("RIFF");
            // This counts everything after the field: 36 header bytes plus the data. For example,
            // 1000 samples give 2000 + 36 = 2036.
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            // A 16-byte format chunk, then format 1 (PCM) and 1 channel.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // The byte rate is the sample rate times 2 bytes per mono 16-bit frame, so 44100 gives
            // 88200. Block align below is 2.
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            for (float sample : samples) {
                float clipped = Math.max(-1f, Math.min(1f, sample));
                // Clipping keeps the scaled value within short range: 1 maps to 32767, -1 to
                // -32767, and 0.5 to 16383 after truncation.
                out.writeShort(Short.reverseBytes((short) (clipped * Short.MAX_VALUE)));
            }
        }
    }
}

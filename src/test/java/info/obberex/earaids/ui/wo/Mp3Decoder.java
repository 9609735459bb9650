/*
 * Collects whatever MP3 bytes MediaCodec hands over into a growing buffer, counts complete Layer
 * III frames by parsing their headers, and decodes only those frames with JLayer. A frame split
 * across two inputs is therefore decoded once its remaining bytes arrive. Stream serves as both
 * JLayer's InputStream and the per-codec state; frameLength does the header parsing.
 */
package info.obberex.earaids.ui.wo;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.SampleBuffer;

import org.robolectric.shadows.ShadowMediaCodec;

/**
 * An "audio/mpeg" decoder for Robolectric's MediaCodec, which decodes nothing itself: MP3 bytes in,
 * in pieces of any size, 16-bit PCM out (interleaved when stereo), decoded by JLayer as a device's
 * decoder would. Robolectric shares one instance among all codecs, so each thread that configures
 * one gets a stream of its own (Layer III frames draw on the ones before them).
 */
final class Mp3Decoder implements ShadowMediaCodec.CodecConfig.Codec {
    static void register() {
        // Robolectric's CodecConfig takes 4096-byte input and 64 KiB output buffers. One MPEG 2
        // stereo frame decodes to 576 × 2 shorts, which is 2304 bytes, so even 14 frames of 288
        // bytes from one input (32256 bytes out) fit.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 1 << 16, new Mp3Decoder()));
    }

    private final ThreadLocal<Stream> streams = new ThreadLocal<>();

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        // Each configure starts a fresh stream for the calling thread, dropping any bytes kept
        // from before.
        streams.set(new Stream());
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        // Must run on the thread that configured the codec, since the stream comes from that
        // thread's slot.
        streams.get().process(in, out);
    }

    static final class Stream extends InputStream {
        /**
         * Holds every byte received so far; it only grows, and position indexes into it for
         * JLayer.
         */
        private byte[] received = new byte[0];
        /** End of the last whole frame received: the decoder reads no further. */
        private int whole;
        private int position;
        private int frames;
        private int decoded;
        private final Bitstream bitstream = new Bitstream(this);
        private final Decoder decoder = new Decoder();

        @Override
        public int read() {
            // Returns -1 at whole, so JLayer sees end of data rather than a frame whose bytes have
            // not all arrived.
            return position < whole ? received[position++] & 0xff : -1;
        }

        void process(ByteBuffer in, ByteBuffer out) {
            int from = received.length;
            received = Arrays.copyOf(received, from + in.remaining());
            in.get(received, from, received.length - from);
            // Moves whole forward frame by frame while a 4-byte header fits, parses, and its full
            // frame has been received. A header that does not parse halts the count at that
            // offset.
            for (int length; whole + 4 <= received.length && (length = frameLength(received, whole)) > 0
                    && whole + length <= received.length; whole += length) {
                frames++;
            }
            // Samples are written as 16-bit little-endian values.
            out.order(ByteOrder.LITTLE_ENDIAN);
            try {
                // decoded trails frames, so every frame counted by any call is decoded exactly
                // once, in order.
                for (; decoded < frames; decoded++) {
                    SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(bitstream.readFrame(), bitstream);
                    // closeFrame releases the frame so that the next readFrame starts at the
                    // following header.
                    bitstream.closeFrame();
                    for (int i = 0; i < samples.getBufferLength(); i++) {
                        out.putShort(samples.getBuffer()[i]);
                    }
                }
            } catch (Exception e) {
                // JLayer's checked exceptions are rethrown unchecked, because process cannot
                // declare them.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Length of the Layer III frame whose header is at pos (MPEG 1, 2 or 2.5), or 0. */
    static int frameLength(byte[] d, int pos) {
        // Builds a big-endian 32-bit header from the four bytes at pos.
        int h = (d[pos] & 0xff) << 24 | (d[pos + 1] & 0xff) << 16 | (d[pos + 2] & 0xff) << 8 | (d[pos + 3] & 0xff);
        int version = (h >>> 19) & 3;
        int bitrateIndex = (h >>> 12) & 15;
        int rateIndex = (h >>> 10) & 3;
        // Returns 0 when any of these holds: no sync (the top 11 bits not all set), the reserved
        // version value, a layer other than III, a free or invalid bitrate index, or the reserved
        // sample-rate index.
        if ((h >>> 21) != 0x7ff || version == 1 || ((h >>> 17) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean v1 = version == 3;
        int kbps = (v1 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160})[bitrateIndex];
        // MPEG 2 halves the MPEG 1 rates and MPEG 2.5 quarters them. For example, index 2 under
        // MPEG 2 gives 32000 >> 1 = 16000.
        int rate = new int[]{44100, 48000, 32000}[rateIndex] >> (v1 ? 0 : version == 2 ? 1 : 2);
        // Frame bytes are 144000 (MPEG 1) or 72000 × kbps / rate, plus the padding bit. MPEG 2 at
        // 64 kbps and 16000 Hz gives 72000 × 64 / 16000 = 288, or 289 when padded.
        return (v1 ? 144000 : 72000) * kbps / rate + ((h >>> 9) & 1);
    }
}

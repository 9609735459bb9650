// Stand-in for the Tencent cloud file recognizer, helper of b.e.b.a.d.f_2: finds the MPEG audio
// Layer III frames in a byte array by their headers (MPEG 1, 2 and 2.5; an ID3v2 tag in front is
// skipped), so each frame can be handed to the platform decoder on its own.
package b.e.b.a.d;

import java.util.ArrayList;
import java.util.List;

final class Mp3Frames {
    private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] RATES_V1 = {44100, 48000, 32000};

    /** Frame offsets and lengths, in stream order. */
    final List<int[]> frames = new ArrayList<>();
    int sampleRate;
    int channels;
    int samplesPerFrame;

    Mp3Frames(byte[] data) {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            if (length <= 0 || pos + length > data.length) {
                pos++;
                continue;
            }
            frames.add(new int[]{pos, length});
            pos += length;
        }
    }

    /** Length of the frame whose header is at pos, or 0 when there is no Layer III header there. */
    private int frameLength(byte[] d, int pos) {
        int h = (d[pos] & 0xff) << 24 | (d[pos + 1] & 0xff) << 16 | (d[pos + 2] & 0xff) << 8 | (d[pos + 3] & 0xff);
        int version = (h >>> 19) & 3;      // 0 MPEG 2.5, 2 MPEG 2, 3 MPEG 1
        int layer = (h >>> 17) & 3;        // 1 Layer III
        int bitrateIndex = (h >>> 12) & 15;
        int rateIndex = (h >>> 10) & 3;
        if ((h >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean v1 = version == 3;
        int rate = RATES_V1[rateIndex] >> (v1 ? 0 : version == 2 ? 1 : 2);
        int kbps = (v1 ? KBPS_V1 : KBPS_V2)[bitrateIndex];
        int padding = (h >>> 9) & 1;
        sampleRate = rate;
        channels = ((h >>> 6) & 3) == 3 ? 1 : 2;
        samplesPerFrame = v1 ? 1152 : 576;
        return (v1 ? 144 : 72) * kbps * 1000 / rate + padding;
    }
}

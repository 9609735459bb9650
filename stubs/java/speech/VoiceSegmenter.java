// Stand-in for the Tencent cloud speech SDKs, shared part (used by engine.Recognizer and the file
// recognizer b.e.b.a.d.f_2): splits 16-bit PCM into voiced stretches. The samples are measured in
// blocks of 20 ms; a block at or above THRESHOLD_DBFS (RMS, full scale = 0 dB) is voiced. A stretch
// opens on a voiced block and closes after MIN_PAUSE_MS without one; stretches shorter than
// MIN_VOICE_MS are dropped as clicks.
package speech;

import java.util.Locale;

public final class VoiceSegmenter {
    private static final double THRESHOLD_DBFS = -40;
    private static final long MIN_VOICE_MS = 200;
    private static final long MIN_PAUSE_MS = 300;

    /** One voiced stretch: its times in ms from the first sample, and its RMS level over the voiced blocks. */
    public static final class Stretch {
        public final long startMs;
        public final long endMs;
        public final int dbfs;

        Stretch(long startMs, long endMs, int dbfs) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.dbfs = dbfs;
        }

        /** For example "[speech 1.2 s, -18 dBFS]". */
        public String describe() {
            return String.format(Locale.ROOT, "[speech %.1f s, %d dBFS]", (endMs - startMs) / 1000.0, dbfs);
        }
    }

    private final double samplesPerMs;
    private final int blockSize;
    private long samples;
    private int blockFill;
    private double blockSum;

    private boolean open;
    private long startMs;
    private long lastVoicedMs;
    private double voicedSum;
    private long voicedSamples;

    /** samplesPerSecond counts every sample, so interleaved stereo at 16 kHz is 32000. */
    public VoiceSegmenter(int samplesPerSecond) {
        this.samplesPerMs = samplesPerSecond / 1000.0;
        this.blockSize = Math.max(1, samplesPerSecond / 50);
    }

    /** Feeds one sample; returns the stretch this sample closes, or null. */
    public Stretch add(short sample) {
        double x = sample / 32768.0;
        blockSum += x * x;
        samples++;
        if (++blockFill < blockSize) {
            return null;
        }
        double meanSquare = blockSum / blockSize;
        boolean voiced = 10 * Math.log10(meanSquare + 1e-20) >= THRESHOLD_DBFS;
        long endMs = toMs(samples);
        long blockStartMs = toMs(samples - blockSize);
        Stretch closed = null;
        if (voiced) {
            if (!open) {
                open = true;
                startMs = blockStartMs;
                voicedSum = 0;
                voicedSamples = 0;
            }
            lastVoicedMs = endMs;
            voicedSum += blockSum;
            voicedSamples += blockSize;
        } else if (open && endMs - lastVoicedMs >= MIN_PAUSE_MS) {
            closed = close();
        }
        blockFill = 0;
        blockSum = 0;
        return closed;
    }

    /** The open stretch so far, once it is long enough to count, else null. */
    public Stretch current() {
        return open && lastVoicedMs - startMs >= MIN_VOICE_MS ? stretch() : null;
    }

    /** Ends the input: returns the open stretch if it counts, or null. */
    public Stretch finish() {
        return open ? close() : null;
    }

    private Stretch close() {
        open = false;
        return lastVoicedMs - startMs >= MIN_VOICE_MS ? stretch() : null;
    }

    private Stretch stretch() {
        int dbfs = (int) Math.round(10 * Math.log10(voicedSum / voicedSamples + 1e-20));
        return new Stretch(startMs, lastVoicedMs, dbfs);
    }

    private long toMs(long sampleCount) {
        return Math.round(sampleCount / samplesPerMs);
    }
}

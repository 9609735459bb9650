// Stand-in for Paddle Lite's PaddlePredictor, whose native engine can't be had. It needs the model
// file to exist but ignores its content; run() computes output 0 from input 0 by the input's rank:
// - rank 1 (phoneme ids [N], an acoustic model): FRAMES_PER_ID frames of MEL_BINS values per id,
//   a Gaussian bump whose centre bin follows the id, so output shape [N * FRAMES_PER_ID, MEL_BINS];
// - rank 2 (frames [T, bins], a vocoder): HOP samples per frame of a sine whose pitch follows the
//   frame's peak bin and whose amplitude (< 1) follows the peak value, so output shape [T * HOP].
package com.baidu.paddle.lite;

import java.io.File;

public final class PaddlePredictor {
    private static final int FRAMES_PER_ID = 8;
    private static final int MEL_BINS = 80;
    private static final int HOP = 300;
    private static final int SAMPLE_RATE = 24000;

    private final Tensor input = new Tensor();
    private final Tensor output = new Tensor();

    private PaddlePredictor() {
    }

    /** Returns null when the model file can't be read, as the real engine fails to load it. */
    public static PaddlePredictor createPaddlePredictor(MobileConfig config) {
        if (config.modelFile == null || !new File(config.modelFile).canRead()) {
            return null;
        }
        return new PaddlePredictor();
    }

    /**
     * Only index 0 exists here, for both input and output; a Paddle Lite model can have several of
     * each.
     */
    public Tensor getInput(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("input " + index);
        }
        return input;
    }

    public Tensor getOutput(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("output " + index);
        }
        return output;
    }

    public boolean run() {
        long[] shape = input.shape();
        float[] in = input.getFloatData();
        if (shape.length == 1) {
            output.resize(new long[]{in.length * FRAMES_PER_ID, MEL_BINS});
            output.setData(idsToFrames(in));
        } else if (shape.length == 2 && shape[1] > 0) {
            int frames = (int) shape[0];
            output.resize(new long[]{(long) frames * HOP});
            output.setData(framesToWave(in, frames, (int) shape[1]));
        } else {
            return false;
        }
        return true;
    }

    private static float[] idsToFrames(float[] ids) {
        float[] frames = new float[ids.length * FRAMES_PER_ID * MEL_BINS];
        for (int i = 0; i < ids.length; i++) {
            int centre = 4 + Math.floorMod((int) ids[i] * 7, MEL_BINS - 8);
            for (int f = 0; f < FRAMES_PER_ID; f++) {
                // Louder in the middle of each id's frames, so ids are heard apart.
                double envelope = Math.sin(Math.PI * (f + 0.5) / FRAMES_PER_ID);
                int base = (i * FRAMES_PER_ID + f) * MEL_BINS;
                for (int b = 0; b < MEL_BINS; b++) {
                    double d = (b - centre) / 3.0;
                    frames[base + b] = (float) (envelope * Math.exp(-d * d));
                }
            }
        }
        return frames;
    }

    /**
     * Paddle Lite would give the vocoder model's samples; here each frame becomes 300 samples of a
     * sine at 100 + 5 × peak bin Hz (peak bin 40 gives 300 Hz), at half the peak value clamped to
     * [0, 1], with phase carried across frames.
     */
    private static float[] framesToWave(float[] frames, int count, int bins) {
        float[] wave = new float[count * HOP];
        double phase = 0;
        for (int t = 0; t < count; t++) {
            int peak = 0;
            for (int b = 1; b < bins; b++) {
                if (frames[t * bins + b] > frames[t * bins + peak]) {
                    peak = b;
                }
            }
            double amplitude = 0.5 * Math.min(1.0, Math.max(0.0, frames[t * bins + peak]));
            double hz = 100 + 5.0 * peak;
            for (int s = 0; s < HOP; s++) {
                phase += 2 * Math.PI * hz / SAMPLE_RATE;
                wave[t * HOP + s] = (float) (amplitude * Math.sin(phase));
            }
        }
        return wave;
    }
}

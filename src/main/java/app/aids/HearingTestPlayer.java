/*
 * Runs a tone-based hearing test over eighteen test points, playing beep sequences on one stereo
 * channel and narrowing each point's threshold by halving a level range. An answer is seen only
 * through currentStep.detectedSide, which this method reads while beeping but does not set, so a
 * change made to it elsewhere counts as a heard beep. Results are left in each TestPoint's gain,
 * response and detectedSide. Clearing playing stops the test, and finished is set only after every
 * step has been run.
 */
package app.aids;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import info.obberex.earaids.EarAidService;
import info.obberex.earaids.EerAidService;
import app.store.AudioSource;
import app.store.TestPoint;

import java.util.Objects;
import java.util.Random;

public final class HearingTestPlayer implements Runnable {
    /**
     * Nine LEFT entries followed by the same nine for RIGHT, in the order sequential mode plays
     * them.
     */
    public static TestPoint[] testSteps = new TestPoint[]{new TestPoint(47, AudioSource.LEFT, 32), new TestPoint(94, AudioSource.LEFT, 62), new TestPoint(188, AudioSource.LEFT, 124), new TestPoint(375, AudioSource.LEFT, 250), new TestPoint(750, AudioSource.LEFT, 500), new TestPoint(1500, AudioSource.LEFT, 1000), new TestPoint(3000, AudioSource.LEFT, 2000), new TestPoint(6000, AudioSource.LEFT, 4000), new TestPoint(12000, AudioSource.LEFT, 8000), new TestPoint(47, AudioSource.RIGHT, 32), new TestPoint(94, AudioSource.RIGHT, 62), new TestPoint(188, AudioSource.RIGHT, 124), new TestPoint(375, AudioSource.RIGHT, 250), new TestPoint(750, AudioSource.RIGHT, 500), new TestPoint(1500, AudioSource.RIGHT, 1000), new TestPoint(3000, AudioSource.RIGHT, 2000), new TestPoint(6000, AudioSource.RIGHT, 4000), new TestPoint(12000, AudioSource.RIGHT, 8000)};
    public TestPoint currentStep;
    /**
     * Clearing this from outside ends the test after the current beep sequence, since the inner
     * loop checks it only between levels.
     */
    public boolean playing = false;
    public boolean finished = false;
    /**
     * Counts steps started in either mode, so random mode also ends after testSteps.length steps.
     */
    public int stepIndex = 0;
    /**
     * True plays testSteps in array order; false draws random steps whose detectedSide is still
     * UNKNOW.
     */
    public boolean sequential = true;

    @Override // java.lang.Runnable
    public final void run() {
        AudioTrack audioTrack;
        Random random;
        try {
            this.playing = true;
            // The steps are shared by every run, so a new run starts them unanswered: a side or
            // gain left from the last run would count as heard or be recorded again.
            for (TestPoint testPoint : testSteps) {
                testPoint.response = -1;
                testPoint.setGain(-1);
                testPoint.setDetectedSide(AudioSource.UNKNOW);
            }
            random = new Random();
            int sampleRate;
            // The playback rate follows whichever service's sample rate matches the current aid
            // mode.
            if (AidsState.instance.aidMode) {
                sampleRate = EarAidService.sampleRate;
            } else {
                sampleRate = EerAidService.sampleRate;
            }
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
            // A failure during setup returns before the test loop, leaving playing true and
            // finished false.
            audioTrack.play();
        } catch (Exception e) {
            e.getMessage();
            return;
        }
        while (this.playing) {
            try {
                if (this.stepIndex == testSteps.length) {
                    this.playing = false;
                    this.finished = true;
                    break;
                }
                if (!this.sequential) {
                    // pick a random step that has not been answered yet
                    int nextInt = random.nextInt(testSteps.length);
                    // This ends because the stepIndex check above stops the test before every step
                    // is done, and each completed step leaves its side set.
                    while (true) {
                        TestPoint testPoint = testSteps[nextInt];
                        if (testPoint.detectedSide == AudioSource.UNKNOW) {
                            this.currentStep = testPoint;
                            break;
                        }
                        nextInt = random.nextInt(testSteps.length);
                    }
                } else {
                    this.currentStep = testSteps[this.stepIndex];
                }
                this.stepIndex++;
                Objects.toString(this.currentStep);
                // narrow the hearing threshold down between low and high
                int low = 5;
                int step = 45;
                int high = 95;
                while (this.playing) {
                    int level = low + step;
                    double d = level;
                    if (d < 0.0d) {
                        d = 0.0d;
                    } else if (d > 96.0d) {
                        d = 96.0d;
                    }
                    // The clamped level acts as decibels: 50 gives 10^2.5/2, about 158, and 96
                    // about 31548, which stays within 16-bit range.
                    double amplitude = Math.pow(10.0d, d / 20.0d) / 2.0d;
                    int frequency = this.currentStep.frequency;
                    int sampleRate = TestPoint.sampleRate;
                    AudioSource side = this.currentStep.side;
                    // 500 ms stereo tone on one channel
                    int toneSamples = 500 * sampleRate / 1000;
                    int toneLength = toneSamples * 2;
                    short[] tone = new short[toneLength];
                    for (int i = 0; i < toneSamples; i++) {
                        // 6.283185307179586 is 2 * PI
                        double sample = Math.sin(frequency * 6.283185307179586 / sampleRate * i) * amplitude;
                        if (sample > 32767.0d) {
                            sample = 32767.0d;
                        } else if (sample < -32768.0d) {
                            sample = -32768.0d;
                        }
                        int index = i * 2;
                        if (AudioSource.LEFT == side) {
                            // Even indexes hold the left channel and odd ones the right; the
                            // chosen side carries the sine.
                            tone[index] = (short) Math.round(sample);
                            tone[index + 1] = 1;
                        } else {
                            tone[index] = 1;
                            tone[index + 1] = (short) Math.round(sample);
                        }
                    }
                    // The tone buffer goes to EarAidService.calculate before it is written.
                    EarAidService.calculate(tone, true, 0);
                    // response records the latest level played, heard or not.
                    this.currentStep.response = level;
                    // 200 ms pause between the beeps
                    int silenceSamples = TestPoint.sampleRate * 200 / 1000;
                    int silenceLength = silenceSamples * 2;
                    short[] silence = new short[silenceLength];
                    for (int i = 0; i < silenceSamples; i++) {
                        silence[i] = 0;
                    }
                    // five beeps with pauses between them, checking for an answer after each part
                    boolean heard = false;
                    for (int part = 0; part < 9; part++) {
                        if (part % 2 == 0) {
                            audioTrack.write(tone, 0, toneLength);
                            // The sleeps pace the answer checks at roughly the length of each tone
                            // and pause.
                            Thread.sleep(480L);
                        } else {
                            audioTrack.write(silence, 0, silenceLength);
                            Thread.sleep(180L);
                        }
                        // Nothing in this loop sets detectedSide, so only a change made elsewhere
                        // ends the sequence early.
                        if (this.currentStep.detectedSide != AudioSource.UNKNOW) {
                            heard = true;
                            break;
                        }
                    }
                    if (heard) {
                        // gain keeps the lowest level heard so far, since each new level stays
                        // below the last heard one.
                        this.currentStep.setGain(level);
                        high -= step;
                        step = (high - low) / 2;
                        // When step is 1 or less the point ends with the answered side kept;
                        // otherwise the side is cleared so the next level can detect a fresh
                        // answer.
                        if (step <= 1) {
                            break;
                        }
                        this.currentStep.setDetectedSide(AudioSource.UNKNOW);
                    } else {
                        // A point that is never heard keeps gain 95, the top of the range.
                        if (this.currentStep.gain == -1) {
                            this.currentStep.setGain(95);
                        }
                        step = (high - level) / 2;
                        if (step <= 1) {
                            // SYS marks a point whose range closed on an unheard level, so random
                            // mode will not pick it again.
                            this.currentStep.setDetectedSide(AudioSource.SYS);
                            break;
                        }
                        low = level;
                    }
                }
            } catch (Exception e2) {
                // After a failure in one step the outer loop goes on with the next step while
                // playing stays true.
                e2.toString();
            }
        }
        try {
            // The track is released whether the test finished or was stopped.
            audioTrack.stop();
            audioTrack.release();
        } catch (Exception e) {
            e.getMessage();
        }
    }
}

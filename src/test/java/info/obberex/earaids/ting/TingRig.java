/*
 * Shared setup for the Ting tab tests, on top of AppTestSupport. signIn resets AidsState and the
 * fake audio, plugHeadset and openTing ready the device and the tab, and runService and endService
 * run the aid service while keeping ActivityManager's running list in step. speak queues samples
 * in SPOKEN for the MICROPHONE source, and the Speaker shadow appends every 16-bit write to
 * played, which takePlayed and awaitSound drain. Both buffers are reached from audio threads, so
 * every access locks SPOKEN or PLAYED. Tests call signIn first, since it installs the microphone
 * and clears both buffers.
 */
package info.obberex.earaids.ting;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import app.aids.AidsState;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.ui.ting.TingFragment;

/**
 * What the Ting tests share, besides the backend stand-in (licensed): a signed-in device, a
 * microphone that plays the samples a test speaks (in real time, 10 ms a read, silence in between)
 * and a speaker that keeps what the app plays (Speaker, to be named in the test's shadows).
 */
public abstract class TingRig extends AppTestSupport {
    /** The licence a paid aid product gives; every answer carries it. */
    @BeforeClass
    public static void license() {
        // Runs once per test class, before any of its tests.
        backend.setLicensed(true);
    }

    /** A device signed in (logIn), with the aid's state put back to what a fresh start has. */
    public static void signIn() throws Exception {
        logIn("13800000002");
        AidsState state = AidsState.instance;
        // AidsState.instance is static, so without this reset a previous test's values would carry
        // over.
        state.setAidding(false);
        state.setTransmitting(false);
        state.recording = false;
        state.delayValue = 0;
        state.permissionAttempts = 0;
        state.remoteLevel = 0;
        state.setAudioSource(5);
        // Drops any sound an earlier test queued that the microphone never read.
        synchronized (SPOKEN) {
            SPOKEN.clear();
        }
        // Every AudioRecord the app opens from now on reads from MICROPHONE.
        ShadowAudioRecord.setSource(MICROPHONE);
        synchronized (PLAYED) {
            played = new short[0];
        }
    }

    public static ShadowApplication shadowApp() {
        return shadowOf(app());
    }

    /** A wired headset: plugged in (AidsState.headsetPlugged) and listed among the outputs. */
    public static void plugHeadset() {
        AudioManager audioManager = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // what a real headset's port reports, which the builder leaves out
        Object port = ReflectionHelpers.getField(headset, "mPort");
        ReflectionHelpers.setField(port, "mFormats", new int[]{AudioFormat.ENCODING_PCM_16BIT});
        ReflectionHelpers.setField(port, "mSamplingRates", new int[]{48000});
        // true makes the shadow notify registered audio device callbacks.
        shadowOf(audioManager).addOutputDevice(headset, true);
        // The plug broadcast with state 1 marks the headset as plugged; runDue lets its receivers
        // run before returning.
        app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        runDue();
    }

    public static TingFragment openTing() {
        TingFragment shown = shownTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Frames only when a test lets time pass (idle): the start button spins for as long as
        // the aid runs, and frames that run by themselves would never end.
        ShadowChoreographer.setPaused(true);
        return shown;
    }

    /** Taps the view as a finger does, pressed while it clicks: the app tells a tap from a change it makes itself. */
    public static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Picks a spinner item as a touch does; the selection is reported from the next layout. */
    public static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    /** Runs the service the app asked to start, and lists it among the running ones as the system does. */
    public static <T extends Service> ServiceController<T> runService(Class<T> type, Intent started) {
        // Created, then started with no flags and start id 1.
        ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), type);
        // Replaces the running list with this one service, for any code that asks ActivityManager.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return controller;
    }

    public static void endService(ServiceController<?> controller) {
        // The running list is cleared before destroy, so the service no longer shows as running
        // while it stops.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        controller.destroy();
    }

    /** The files under dir, at any depth, whose names end so. */
    public static List<File> filesUnder(File dir, String ending) {
        List<File> found = new ArrayList<>();
        // listFiles gives null for a missing directory, so that case yields an empty list rather
        // than an error.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    found.addAll(filesUnder(child, ending));
                } else if (child.getName().endsWith(ending)) {
                    found.add(child);
                }
            }
        }
        return found;
    }

    // ---- microphone ----
    private static final ArrayDeque<short[]> SPOKEN = new ArrayDeque<>();

    /** Interleaved stereo samples for the microphone, played once after what is already queued. */
    public static void speak(short[] samples) {
        synchronized (SPOKEN) {
            SPOKEN.add(samples);
        }
    }

    /** frames of stereo sound, both channels at value */
    public static short[] level(int value, int frames) {
        // Two shorts per frame, so 12000 frames is 24000 samples.
        short[] s = new short[frames * 2];
        Arrays.fill(s, (short) value);
        return s;
    }

    /** Speech-like sound: a 300 Hz tone whose loudness rises and falls 4 times a second. */
    public static short[] voice(double seconds) {
        // 16000 frames a second: 0.8 s gives 12800 frames, or 25600 samples.
        int frames = (int) (16000 * seconds);
        short[] s = new short[frames * 2];
        for (int i = 0; i < frames; i++) {
            double t = i / 16000.0;
            // The envelope swings between 0.2 and 1.0, so peaks run from 400 to 2000.
            double envelope = 0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * t);
            s[2 * i] = s[2 * i + 1] = (short) (2000 * envelope * Math.sin(2 * Math.PI * 300 * t));
        }
        return s;
    }

    /**
     * Serves the queued samples in order, one per buffer slot. It moves on to the next queued
     * array when one ends and writes 0 while the queue is empty. current and position are only
     * touched under the SPOKEN lock.
     */
    private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        private short[] current;
        private int position;

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
            try {
                // Each read takes 10 ms whatever its size, which sets the real-time pace.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and still fills the buffer.
                Thread.currentThread().interrupt();
            }
            for (int i = 0; i < size; i++) {
                synchronized (SPOKEN) {
                    // Arrays follow one another with no gap, so speak(a) then speak(b) reads as
                    // one stream.
                    if (current == null || position == current.length) {
                        current = SPOKEN.poll();
                        position = 0;
                    }
                    // Zero once the queue is empty, giving silence between spoken arrays.
                    buffer[offset + i] = current == null ? 0 : current[position++];
                }
            }
            // Always reports the full size as read.
            return size;
        }
    };

    // ---- speaker ----
    private static final Object PLAYED = new Object();
    /**
     * Writers and takePlayed replace this array rather than change it, always under the PLAYED
     * lock.
     */
    private static short[] played = new short[0];

    /** Everything played since the last call, taken out. */
    public static short[] takePlayed() {
        synchronized (PLAYED) {
            // Hands the whole array to the caller and starts a fresh one, so each sample is
            // returned once.
            short[] all = played;
            played = new short[0];
            return all;
        }
    }

    /** Waits up to timeoutMs for a played sample other than 0; returns what was played until then (and a bit more). */
    public static short[] awaitSound(long timeoutMs) throws InterruptedException {
        short[] all = new short[0];
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Polls every 50 ms, appending what was played since the last poll.
            Thread.sleep(50);
            short[] more = takePlayed();
            int from = all.length;
            all = Arrays.copyOf(all, all.length + more.length);
            System.arraycopy(more, 0, all, from, more.length);
            // Returns once more than 640 samples follow the first nonzero one; a first sound at
            // index 1000 needs over 1640 samples. On timeout it returns everything taken, which
            // may be all zeros.
            if (firstSound(all) >= 0 && firstSound(all) + 640 < all.length) {
                return all;
            }
        }
        return all;
    }

    public static int firstSound(short[] samples) {
        for (int i = 0; i < samples.length; i++) {
            if (samples[i] != 0) {
                return i;
            }
        }
        // -1 when the array is empty or every sample is 0.
        return -1;
    }

    /** AudioTrack as Robolectric has it, also keeping the 16-bit samples written to it. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Replaces the short-array write of Robolectric's AudioTrack shadow: appends data[offset,
         * offset + size) to played and reports all of it as written.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean isBlocking) {
            synchronized (PLAYED) {
                int from = played.length;
                played = Arrays.copyOf(played, from + size);
                System.arraycopy(data, offset, played, from, size);
            }
            return size;
        }
    }
}

package info.obberex.earaids.ting;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;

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
import app.aids.ServerApi;
import app.store.BaseInfo;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ting.TingFragment;
import stubs.backend.BackendServer;

/**
 * What the Ting tests share: the backend stand-in, a signed-in device, a microphone that plays
 * the samples a test speaks (in real time, 10 ms a read, silence in between) and a speaker that
 * keeps what the app plays (Speaker, to be named in the test's shadows).
 */
public final class TingRig {
    public static BackendServer backend;

    private TingRig() {
    }

    public static void startBackend() throws Exception {
        backend = new BackendServer(BackendServer.appPort());
        // the licence a paid aid product gives; every answer carries it
        backend.setLicensed(true);
        backend.start();
    }

    /**
     * The app's own start registers the device; this waits for it, reports the device again, signs
     * the phone in with the code the backend sends, and stores the number as the login does. The aid's state is put back
     * to what a fresh start has.
     */
    public static void signIn() throws Exception {
        for (int i = 0; i < 50 && BaseInfo.loadFromDatabase().primaryKey == null; i++) {
            Thread.sleep(100);
        }
        // sent again each time, as EarAidApp.refreshDeviceInfo does: the answer's server time
        // (lastTimeServer) is what the running aid checks
        for (int i = 0; i < 3 && (i == 0 || BaseInfo.loadFromDatabase().sinceTimeServer == 0); i++) {
            ServerApi.sendRequest(BaseInfo.loadFromDatabase().toString(), null);
        }
        BaseInfo info = BaseInfo.loadFromDatabase();
        String time = "sincTimeLocal=" + info.sinceTimeLocal + ",sincTimeServer=" + info.sinceTimeServer;
        String phone = "13800000002";
        ServerApi.sendRequest("ReqCheckCode:phoneNum=" + phone + "," + time, null);
        ServerApi.sendRequest("Login:phoneNum=" + phone + ",code=" + AidsState.instance.tmpCode + "," + time, null);
        info = BaseInfo.loadFromDatabase();
        info.phoneNum = phone;
        info.update();
        AidsState state = AidsState.instance;
        state.setAidding(false);
        state.setTransmitting(false);
        state.recording = false;
        state.delayValue = 0;
        state.permissionAttempts = 0;
        state.remoteLevel = 0;
        state.setAudioSource(5);
        synchronized (SPOKEN) {
            SPOKEN.clear();
        }
        ShadowAudioRecord.setSource(MICROPHONE);
        synchronized (PLAYED) {
            played = new short[0];
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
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
        shadowOf(audioManager).addOutputDevice(headset, true);
        app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TingFragment openTing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Frames only when a test lets time pass (idle): the start button spins for as long as
        // the aid runs, and frames that run by themselves would never end.
        ShadowChoreographer.setPaused(true);
        return (TingFragment) shown;
    }

    /** Lets 20 ms pass on the main thread: one frame (layout, animation) and the messages due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Picks a spinner item as a touch does; the selection is reported from the next layout. */
    public static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    /** Runs the service the app asked to start, and lists it among the running ones as the system does. */
    public static <T extends Service> ServiceController<T> runService(Class<T> type, Intent started) {
        ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), type);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return controller;
    }

    public static void endService(ServiceController<?> controller) {
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        controller.destroy();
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
        short[] s = new short[frames * 2];
        Arrays.fill(s, (short) value);
        return s;
    }

    /** Speech-like sound: a 300 Hz tone whose loudness rises and falls 4 times a second. */
    public static short[] voice(double seconds) {
        int frames = (int) (16000 * seconds);
        short[] s = new short[frames * 2];
        for (int i = 0; i < frames; i++) {
            double t = i / 16000.0;
            double envelope = 0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * t);
            s[2 * i] = s[2 * i + 1] = (short) (2000 * envelope * Math.sin(2 * Math.PI * 300 * t));
        }
        return s;
    }

    private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        private short[] current;
        private int position;

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (int i = 0; i < size; i++) {
                synchronized (SPOKEN) {
                    if (current == null || position == current.length) {
                        current = SPOKEN.poll();
                        position = 0;
                    }
                    buffer[offset + i] = current == null ? 0 : current[position++];
                }
            }
            return size;
        }
    };

    // ---- speaker ----
    private static final Object PLAYED = new Object();
    private static short[] played = new short[0];

    /** Everything played since the last call, taken out. */
    public static short[] takePlayed() {
        synchronized (PLAYED) {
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
            Thread.sleep(50);
            short[] more = takePlayed();
            int from = all.length;
            all = Arrays.copyOf(all, all.length + more.length);
            System.arraycopy(more, 0, all, from, more.length);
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
        return -1;
    }

    /** AudioTrack as Robolectric has it, also keeping the 16-bit samples written to it. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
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

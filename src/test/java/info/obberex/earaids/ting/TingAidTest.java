/*
 * Drives the hearing aid through the Ting tab. A tap queues EarAidService and sets
 * AidsState.aidding, and the test then runs that service itself, feeds the recorder and reads what
 * is played. The tests cover volume factors applied per channel, a one-second delay, mode changes
 * while running and while idle, a microphone that fails or stays held, the Bluetooth SCO
 * receiver's lifetime and the permission prompts. Every started service must be ended, which is
 * why the first test ends it in finally.
 */
package info.obberex.earaids.ting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import app.aids.AidsState;
import info.obberex.earaids.EarAidService;
import info.obberex.earaids.ui.ting.TingFragment;

/** The hearing aid of the Ting tab: start, gains, delay, mode and stop, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TingRig.Speaker.class)
public class TingAidTest extends TingRig {
    /**
     * Taps start, checks that EarAidService was queued and aidding set, then runs the service from
     * that intent. The caller must end the returned controller.
     */
    private static ServiceController<EarAidService> start(TingFragment ting) {
        ting.startButton.performClick();
        Intent started = shadowApp().getNextStartedService();
        assertService(started);
        assertTrue(AidsState.instance.aidding);
        return runService(EarAidService.class, started);
    }

    @Test
    public void theAidPlaysTheMicrophoneAmplifiedAndFollowsItsSettings() throws Exception {
        signIn();
        shadowApp().grantPermissions(Manifest.permission.RECORD_AUDIO);
        plugHeadset();
        TingFragment ting = openTing();
        int left = AidsState.instance.lVolumeFactor;
        int right = AidsState.instance.rVolumeFactor;
        // One tap raises only the left factor, by exactly 1.
        ting.increaseLeftButton.performClick();
        assertEquals(left + 1, AidsState.instance.lVolumeFactor);

        ServiceController<EarAidService> service = start(ting);
        try {
            speak(level(100, 800));
            short[] played = awaitSound(10000);
            int at = firstSound(played);
            assertTrue("sound comes out", at >= 0);
            // Played samples alternate left and right, so the first sound falls on an even, left
            // index.
            assertEquals(0, at % 2);
            // Each channel plays the spoken level times its factor. For example, a left factor of
            // 3 after the tap and level 100 give 300.
            assertEquals(100 * (left + 1), played[at]);
            assertEquals(100 * right, played[at + 1]);

            // 1 s delay: from the change on, what is spoken is played 16000 frames later
            Thread.sleep(200);
            choose(ting.delaySpinner, 1);
            assertEquals(1, AidsState.instance.delayValue);
            // Waits up to 2 s (100 turns of 20 ms) for the service to allocate its delay line, and
            // goes on even if it does not.
            for (int i = 0; i < 100 && service.get().delayLine.length == 0; i++) {
                Thread.sleep(20);
            }
            // Discards what was played so far, so positions count from the delayed speech.
            takePlayed();
            speak(level(100, 800));
            played = awaitSound(10000);
            assertTrue("the delayed sound comes out", firstSound(played) >= 0);
            // 2 × 16000 samples: one second of 16000 frames, with two interleaved samples each.
            assertTrue("after a second", firstSound(played) >= 2 * 16000);

            // a mode picked while running stops the aid; picked while idle, the next start records from it
            press(ting.modeRadio1);
            assertService(shadowApp().getNextStoppedService());
            assertFalse(AidsState.instance.aidding);
            // Ends the stopped controller before the next start creates a new service.
            endService(service);
            press(ting.modeRadio1);
            assertEquals(1, AidsState.instance.audioSource);
            service = start(ting);
            // The new recorder takes its source from AidsState.audioSource, which was set by the
            // idle pick.
            assertEquals(1, service.get().recorder.getAudioSource());

            // A second tap on start while running stops the service.
            ting.startButton.performClick();
            assertService(shadowApp().getNextStoppedService());
            assertFalse(AidsState.instance.aidding);
        } finally {
            endService(service);
        }
        // the noise setting is read back at the next start
        AidsState.instance.setNsPolicy(2);
        // A fresh AidsState reads the value back, showing that setNsPolicy stored it beyond the
        // instance.
        assertEquals(2, new AidsState().nsPolicy);
    }

    @Test
    public void aFailingMicrophoneStopsTheAidAndTheServiceEndsItsLoop() throws Exception {
        signIn();
        shadowApp().grantPermissions(Manifest.permission.RECORD_AUDIO);
        plugHeadset();
        // a read that takes 300 ms, then reports the device lost
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                LockSupport.parkNanos(300_000_000L);
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        ServiceController<EarAidService> service = start(openTing());
        // Lets the capture loop enter its first 300 ms read before the service is ended.
        Thread.sleep(100);
        endService(service);
        // EarAidService$1 is the service's first anonymous class, which the message names as the
        // capture loop.
        assertFalse("the capture loop has ended", running(EarAidService.class.getName() + "$1"));
        assertEquals("nothing stale is played", 0, takePlayed().length);
        // The service stopped itself after the failed read.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A microphone another app holds for the app's first 20 looks at it. */
    @Implements(AudioRecord.class)
    public static class HeldMicrophone {
        /**
         * Counts getState calls across every AudioRecord instance, since the field is static.
         */
        static int looks;

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // A fixed minimum buffer size, so building a recorder needs no native call.
            return 1280;
        }

        @Implementation
        protected int getState() {
            // Uninitialized for the first 19 calls and initialized from the 20th on, since looks
            // reaches 20 only at the 20th call.
            return ++looks < 20 ? AudioRecord.STATE_UNINITIALIZED : AudioRecord.STATE_INITIALIZED;
        }
    }

    @Test
    @Config(shadows = {TingRig.Speaker.class, HeldMicrophone.class})
    public void aMicrophoneHeldElsewhereStopsTheAidInsteadOfWaitingForIt() throws Exception {
        signIn();
        shadowApp().grantPermissions(Manifest.permission.RECORD_AUDIO);
        plugHeadset();
        ServiceController<EarAidService> service = start(openTing());
        // The service stopped itself while starting instead of waiting for the 20th look.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        endService(service);
    }

    @Test
    public void theScoLinkOfABluetoothHeadsetIsFollowedUntilTheScreenGoes() throws Exception {
        signIn();
        shadowApp().grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Bluetooth on, a headset profile connected and SCO available off call: the state in which
        // the mode pick registers for SCO updates.
        bluetooth.setEnabled(true);
        bluetooth.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(app().getSystemService(AudioManager.class)).setIsBluetoothScoAvailableOffCall(true);
        TingFragment ting = openTing();
        // no SCO state broadcast yet
        press(ting.modeRadio1);
        Intent sco = new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        assertTrue(shadowApp().hasReceiverForIntent(sco));
        // Removing the fragment must unregister the SCO receiver and clear its static flag.
        ting.getParentFragmentManager().beginTransaction().remove(ting).commitNow();
        assertFalse(shadowApp().hasReceiverForIntent(sco));
        assertFalse(TingFragment.scoReceiverRegistered);
    }

    /**
     * Checks that an intent exists and names EarAidService.
     */
    private static void assertService(Intent intent) {
        assertNotNull(intent);
        assertEquals(EarAidService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void withoutTheMicrophoneTheAidAsksAndDoesNotStart() throws Exception {
        signIn();
        TingFragment ting = openTing();
        ShadowActivity activity = shadowOf(ting.getActivity());
        // the first two taps ask the system for the permission
        for (int i = 0; i < 2; i++) {
            ting.startButton.performClick();
            ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
            // Both taps request RECORD_AUDIO with request code 1.
            assertEquals(1, request.requestCode);
            assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        }
        // then the app explains and offers its settings page
        ting.startButton.performClick();
        // Gives the main thread a frame, so the explaining dialog gets shown.
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // No service was queued and the aid is not running.
        assertNull(shadowApp().getNextStartedService());
        assertFalse(AidsState.instance.aidding);
    }
}

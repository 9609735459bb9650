/*
 * Runs a host phone and a joining phone in one Robolectric process and checks the Wi-Fi microphone
 * link between them. Robolectric records started services without running them. So the test takes
 * each recorded start intent, builds the service itself and keeps it in running for tearDown. A
 * shadowed AudioRecord feeds a fixed sample pattern into the joiner, and a shadowed AudioTrack
 * keeps every buffer the host plays. That lets the played samples be compared, gains included,
 * with what was recorded. Both phones share AidsState.instance, so the flags are reset before each
 * test and remoteAidOn is flipped by hand to give each screen the view of its own phone.
 */
package info.obberex.earaids.xun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static info.obberex.earaids.AppTestSupport.awaitDue;
import static info.obberex.earaids.AppTestSupport.discover;
import static info.obberex.earaids.AppTestSupport.ok;
import static info.obberex.earaids.AppTestSupport.runDue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNsdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.aids.AidsState;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.xun.CreateFragment;
import info.obberex.earaids.ui.xun.JoinFragment;
import info.obberex.earaids.ui.xun.WifiMicActivity;
import info.obberex.earaids.ui.xun.WifiMicClient;
import info.obberex.earaids.ui.xun.WifiMicClient4;
import info.obberex.earaids.ui.xun.WifiMicServer;
import info.obberex.earaids.ui.xun.WifiMicServer4;
import ui.login.DialogHelper;

/**
 * One phone hosts (CreateFragment), another joins (JoinFragment) and its microphone
 * plays on the host, over UDP on 127.0.0.1. One process plays both phones, so they share one
 * AidsState.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiMicTest.PlayedAudio.class)
public class WifiMicTest {
    /** The host's AudioTrack: keeps the 16-bit samples the app writes. */
    @Implements(AudioTrack.class)
    public static class PlayedAudio extends ShadowAudioTrack {
        /**
         * Written by whichever thread plays audio and read by the test thread. Copy-on-write lets
         * the test count and read without locking. The list is static, so setUp clears it.
         */
        static final List<short[]> played = new CopyOnWriteArrayList<>();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies the written range, so later writes into the same array cannot change what was
            // recorded.
            played.add(Arrays.copyOfRange(data, offset, offset + size));
            // Returning the full size reports every sample as accepted.
            return size;
        }
    }

    /** The joining phone's microphone: samples -50..49 over and over, a buffer every 10 ms. */
    static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
            try {
                // The pause spaces buffers 10 ms apart, which assertStreamStops relies on to see
                // growth if a stream were still live.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt returns zero bytes, so a reader being stopped gets no samples.
                return 0;
            }
            // Each two bytes form one little-endian 16-bit sample. With an odd size, the last byte
            // is left as it was.
            for (int i = 0; i + 1 < size; i += 2) {
                // The sample index restarts at 0 on each read and cycles through -50..49. Byte
                // offset 4 is sample 2, giving -48, which is stored as low byte (byte)-48 and high
                // byte -1.
                short s = (short) (i / 2 % 100 - 50);
                buf[offset + i] = (byte) s;
                buf[offset + i + 1] = (byte) (s >> 8);
            }
            return size;
        }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one shared instance that both phones see.
     */
    private final AidsState state = AidsState.instance;
    /**
     * Shadow of the single NSD manager, through which the test reads the host's registration and
     * feeds discoveries to the joiner.
     */
    private final ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
    /**
     * Services built by the test. tearDown destroys whatever is still listed.
     */
    private final List<ServiceController<?>> running = new ArrayList<>();
    private CreateFragment create;
    private ServiceController<WifiMicServer> server;
    private ServiceController<WifiMicClient> client;

    @Before
    public void setUp() {
        // Every flag either phone can set is reset, because the static state survives from the
        // previous test.
        state.remoteAidOn = false;
        state.addRemoteAidOn = false;
        state.aidding = false;
        // Priority starts at 1. Joining certain services changes it, as
        // grandmasServiceRunsByMulticast shows with 3.
        state.priority = 1;
        PlayedAudio.played.clear();
        ShadowAudioRecord.setSource(MIC);
        // Announces a plugged-in wired headset (state 1), and runDue lets receivers handle the
        // broadcast before the test begins.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        runDue();
    }

    @After
    public void tearDown() {
        // Tests that destroy a service themselves remove it from the list first, so nothing is
        // destroyed twice.
        for (ServiceController<?> service : running) {
            service.destroy();
        }
    }

    @Test
    public void joinedPhonesMicrophonePlaysOnTheHostUntilTheJoinerStops() throws Exception {
        startStream();
        // Only the first played buffer is checked. The assertion expects it to line up with the
        // start of a microphone read, where the pattern restarts.
        short[] heard = PlayedAudio.played.get(0);
        for (int i = 0; i < heard.length; i++) {
            // Even indexes take the left gain and odd ones the right, as in interleaved stereo.
            // For example, index 3 must equal (3-50) times rVolumeFactor, that is -47 times it.
            int gain = i % 2 == 0 ? state.lVolumeFactor : state.rVolumeFactor;
            assertEquals((i % 100 - 50) * gain, heard[i]);
        }
        // the joining phone's service is stopped
        running.remove(client);
        // It is taken off running first, so tearDown does not destroy it again.
        client.destroy();
        // Destroying the joiner's service must clear its flag in the shared state.
        assertFalse(state.addRemoteAidOn);
        assertStreamStops();
    }

    @Test
    public void stoppingTheHostStopsTheStream() throws Exception {
        startStream();
        // The host's own button clears remoteAidOn and asks for WifiMicServer to stop. The test
        // then carries out that stop by destroying the built service.
        create.actionButton.performClick();
        assertFalse(state.remoteAidOn);
        assertEquals(WifiMicServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        running.remove(server);
        server.destroy();
        assertStreamStops();
    }

    @Test
    public void withoutTheMicrophoneTheJoinerAsksAndStartsNothing() {
        // RECORD_AUDIO was never granted here, so the join must stop at the permission path.
        JoinFragment join = joinScreen();
        find(join, "Bob'sChatApp---58", 9);
        join.actionButton.performClick();
        assertEquals(app.getString(R.string.dialog_content_record_permission),
                shadowOf(DialogHelper.dialog).getMessage().toString());
        // Answering the explanation requests the permission with request code 1, and still no
        // service starts.
        ok();
        ShadowActivity.PermissionsRequest request = shadowOf(join.activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(state.addRemoteAidOn);
        // Robolectric records permission requests without answering them, so the denial is
        // delivered by hand. The app follows it with a second dialog about the microphone.
        join.activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.dialog_content_mic_permission),
                shadowOf(DialogHelper.dialog).getMessage().toString());
    }

    /**
     * Priority 3 pairs WifiMicServer4 (records, sends to the multicast group) with WifiMicClient4
     * (joins the group, plays). This machine must not send to the group, so the test stops at
     * the services' start requests, before any socket exists.
     */
    @Test
    public void grandmasServiceRunsByMulticast() {
        JoinFragment join = joinScreen();
        // Granted first, so the join goes straight to its service without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        find(join, "Bob'sChatApp---70", 9);
        join.actionButton.performClick();
        // Joining the service found under this name leaves priority at 3, which selects the
        // multicast pair.
        assertEquals(3, state.priority);
        assertEquals(WifiMicClient4.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Denied again, so the host path first asks and requests the permission and starts no
        // service.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CreateFragment host = shown(Robolectric.buildActivity(WifiMicActivity.class).setup().get());
        host.actionButton.performClick();
        ok();
        assertEquals(1, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.actionButton.performClick();
        // With the permission granted, the same button asks for WifiMicServer4, and the test stops
        // at that request.
        assertEquals(WifiMicServer4.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void grandmasHostDestroyedBeforeItsThreadRegisteredStops() {
        state.remoteAidOn = true;
        // The service is destroyed without ever being created, which checks that onDestroy still
        // clears the flag when no thread was registered.
        Robolectric.buildService(WifiMicServer4.class).destroy();
        assertFalse(state.remoteAidOn);
    }

    /** The host phone starts WifiMicServer; the joining phone finds it and starts WifiMicClient. */
    private void startStream() throws Exception {
        // Without the permission, the create button would only ask, as the other tests show.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        create = shown(Robolectric.buildActivity(WifiMicActivity.class).setup().get());
        create.actionButton.performClick();
        // The click only recorded a start request. The service is built from that intent and
        // driven through onCreate and one onStartCommand with start id 1.
        server = Robolectric.buildService(WifiMicServer.class, nextService(WifiMicServer.class)).create().startCommand(0, 1);
        running.add(server);
        // The joiner is set up only once NSD holds the host's registration and a host thread is
        // already blocked in receive.
        awaitDue("host listening", 10, () -> server.get().registrationListener != null
                && nsd.getRegisteredServiceInfo(server.get().registrationListener) != null && hostReceiving());
        NsdServiceInfo offered = nsd.getRegisteredServiceInfo(server.get().registrationListener);
        // the joining phone hosts nothing: its screen must not see the host's flag
        state.remoteAidOn = false;
        JoinFragment join = joinScreen();
        find(join, offered.getServiceName(), offered.getPort());
        join.actionButton.performClick();
        // Set back once the joiner's click has run, because the host still has its stream open.
        state.remoteAidOn = true;
        client = Robolectric.buildService(WifiMicClient.class, nextService(WifiMicClient.class)).create().startCommand(0, 1);
        running.add(client);
        // Checking starts only once several buffers were played, which shows data keeps arriving
        // rather than a single packet.
        awaitDue("sound played", 10, () -> PlayedAudio.played.size() > 2);
    }

    /** The joining phone searches; the test's network finds the service and resolves it to loopback. */
    private void find(JoinFragment join, String name, int port) {
        // The search button makes the app begin discovery, so discover has a listener to answer.
        join.rootView.findViewById(R.id.btn_join_search).performClick();
        discover(nsd, name, port);
        // runDue delivers the discovery and resolve callbacks queued on the main looper.
        runDue();
    }

    private JoinFragment joinScreen() {
        WifiMicActivity phone = Robolectric.buildActivity(WifiMicActivity.class).setup().get();
        ((BottomNavigationView) phone.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_xun);
        runDue();
        return shown(phone);
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F shown(WifiMicActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_wifimic);
        // The nav host's primary navigation fragment is the destination now shown. The cast is
        // unchecked, so a wrong expected type fails only where the result is used.
        return (F) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Intent nextService(Class<?> type) {
        // Takes the oldest start request not yet taken, so calls must follow the order in which
        // services were started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The host's receiving thread waits in DatagramSocket.receive. */
    private static boolean hostReceiving() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean receive = false;
            boolean host = false;
            for (StackTraceElement frame : stack) {
                // Both flags collect over the whole stack. The thread must be inside some receive
                // call and also have a frame whose class name begins with WifiMicServer's, which
                // covers nested classes such as WifiMicServer$1.
                receive |= frame.getMethodName().equals("receive");
                host |= frame.getClassName().startsWith(WifiMicServer.class.getName());
            }
            if (receive && host) {
                return true;
            }
        }
        return false;
    }

    private static void assertStreamStops() throws InterruptedException {
        // The first pause lets buffers already in flight drain. After it, 300 ms at one microphone
        // buffer per 10 ms would add about thirty buffers if the stream were live, so an unchanged
        // count shows it stopped.
        Thread.sleep(200);
        int heard = PlayedAudio.played.size();
        Thread.sleep(300);
        assertEquals(heard, PlayedAudio.played.size());
    }
}

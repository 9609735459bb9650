/*
 * Tests LorlaDexActivity, which turns typed text into WAV files and either sends them to a
 * receiver found by network service discovery or plays them here. The main test runs the receiving
 * TtsService and its TtsHttpServer in the same process on the loopback address and feeds the
 * registered service to the activity's NsdManager. It then follows two messages from the recent
 * list to the server's voice directory, through its player, and into the voice library screen. The
 * other tests cover local playback, the record button, a failed discovery start, the payment offer
 * and sending to one's own number. setUp waits for the app start's device refresh, then stores
 * SENDER as this phone's number.
 */
package info.obberex.earaids.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static info.obberex.earaids.AppTestSupport.await;
import static info.obberex.earaids.AppTestSupport.awaitDue;
import static info.obberex.earaids.AppTestSupport.discover;
import static info.obberex.earaids.AppTestSupport.loopbackWifi;
import static info.obberex.earaids.AppTestSupport.runDue;
import static info.obberex.earaids.AppTestSupport.storePhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Environment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.aids.AidsState;
import app.lorladex.RecorderState;
import app.lorladex.TtsHttpServer;
import app.store.BaseInfo;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import ui.login.DialogHelper;

/** Typed speech goes over the LAN to a phone that runs the receiver, or plays here. */
@RunWith(RobolectricTestRunner.class)
public class LorlaDexActivityTest {
    /**
     * sendingToOwnNumberIsRefused relies on SENDER being the number setUp stores.
     */
    static final String SENDER = "13800000001";
    static final String RECEIVER = "13800000002";

    @Before
    public void setUp() throws InterruptedException {
        // Every media file plays as 1000 ms long with no preparation delay, so players finish and
        // move on to the next file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // logged in as SENDER, once the app start's device refresh has rewritten the row
        for (int i = 0; i < 50 && BaseInfo.loadFromDatabase().newestTimeLocal == BaseInfo.loadFromDatabase().sinceTimeLocal; i++) {
            Thread.sleep(100);
        }
        storePhone(SENDER);
    }

    /** Types text and taps Send; returns once its file is in the recent list. */
    static String say(LorlaDexActivity activity, String text) throws InterruptedException {
        // The count is taken first so the wait ends on this text's file; the last entry is taken
        // to be that file.
        int before = activity.recentPaths.size();
        activity.inputEdit.setText(text);
        assertTrue(activity.sendButton.isEnabled());
        activity.sendButton.performClick();
        awaitDue("listed", 15, () -> activity.recentPaths.size() > before);
        return activity.recentPaths.getLast();
    }

    @Test
    public void typedSpeechReachesTheReceiverFoundOnTheLan() throws Exception {
        // the receiving phone: its Wi-Fi address is the loopback one
        loopbackWifi();
        // create() alone starts the HTTP server and registers it for discovery, as the asserts
        // below show.
        TtsService service = Robolectric.buildService(TtsService.class).create().get();
        TtsHttpServer server = service.httpServer;
        try {
            assertEquals("127.0.0.1", server.getHostname());
            assertTrue(server.isAlive());
            server.settings.phoneNum = RECEIVER;
            NsdServiceInfo registered = shadowOf(server.nsdManager).getRegisteredServiceInfo(server.registrationListener);
            assertEquals("ttserver", registered.getServiceName());

            // With allowAids false, sending shows the payment offer instead, as
            // withoutTheLicenceTheOfferGoesToTheLauncher shows.
            AidsState.instance.allowAids = true;
            LorlaDexActivity activity = Robolectric.buildActivity(LorlaDexActivity.class).setup().get();
            NsdManager nsd = activity.nsdManager;
            awaitDue("searching", 15, () -> shadowOf(nsd).getDiscoveryListeners("_http._tcp.") != null);
            // Hands the activity the registered name and port as though they had been found on the
            // LAN.
            discover(shadowOf(nsd), registered.getServiceName(), registered.getPort());
            // the receiver answers the probe with its number, and the input shows
            awaitDue("receiver's number", 15, () -> RECEIVER.equals(activity.lastQuery));
            assertEquals(View.VISIBLE, activity.inputEdit.getVisibility());

            // Send stays off for text the screen refuses
            activity.inputEdit.setText("");
            assertFalse(activity.sendButton.isEnabled());

            String shortWav = say(activity, "你好我是");
            String longWav = say(activity, "谢谢你请说话吗");
            assertTrue(shortWav.endsWith(".wav"));
            // Longer text must give a larger WAV.
            assertNotEquals(new File(shortWav).length(), new File(longWav).length());
            assertTrue(new File(longWav).length() > new File(shortWav).length());

            File received = new File(server.voiceDir, new File(shortWav).getName());
            awaitDue("received", 15, received::exists);
            // The received file has the same size as the one sent, so it arrived whole.
            assertEquals(new File(shortWav).length(), received.length());
            // the second arrived while the first played: both play there, in order, each deleted when done
            File receivedLong = new File(server.voiceDir, new File(longWav).getName());
            List<DataSource> played = new ArrayList<>();
            // Records each new data source of the server's player in the order seen, and finishes
            // when both received files have been deleted.
            await("both played there", 20, () -> {
                DataSource playing = shadowOf(server.player).getDataSource();
                if (playing != null && !played.contains(playing)) {
                    played.add(playing);
                }
                return !received.exists() && !receivedLong.exists();
            });
            // Both files played, the short one first, each only once.
            assertEquals(Arrays.asList(DataSource.toDataSource(received.getPath()), DataSource.toDataSource(receivedLong.getPath())), played);

            // saved to the voice library, listed there, played and handed back
            activity.recentText1.performLongClick();
            TtsVoiceDbActivity db = Robolectric.buildActivity(TtsVoiceDbActivity.class,
                    new Intent().putExtra("from", "ttssnd")).setup().get();
            ListView list = db.findViewById(R.id.voice_list);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            row.findViewById(R.id.vfmore).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            PopupMenu.OnMenuItemClickListener choose = shadowOf(menu).getOnMenuItemClickListener();
            choose.onMenuItemClick(menu.getMenu().findItem(R.id.vmplay));
            assertTrue(db.mediaPlayer.isPlaying());
            MenuItem recall = menu.getMenu().findItem(R.id.vmrecall);
            choose.onMenuItemClick(recall);
            assertEquals(Activity.RESULT_OK, shadowOf(db).getResultCode());
            String chosen = shadowOf(db).getResultIntent().getStringExtra("fileSelected");
            // The returned path is the library copy in savDir, with the sent file's name.
            assertEquals(new File(activity.savDir, new File(shortWav).getName()).getPath(), chosen);
            assertTrue(db.isFinishing());
        } finally {
            service.onDestroy();
        }
    }

    @Test
    public void speakForMePlaysHereWithoutTheLicence() throws Exception {
        // With "from" set to "talk" the speech plays here, and allowAids false shows no licence is
        // needed.
        AidsState.instance.allowAids = false;
        LorlaDexActivity activity = Robolectric.buildActivity(LorlaDexActivity.class,
                new Intent().putExtra("from", "talk")).setup().get();
        // Lets the screen's start-up tasks run before the input is checked.
        runDue();
        assertEquals(View.VISIBLE, activity.inputEdit.getVisibility());
        say(activity, "你好我是");
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void aTooShortRecordingLeavesTheButtonWorking() throws Exception {
        LorlaDexActivity activity = Robolectric.buildActivity(LorlaDexActivity.class,
                new Intent().putExtra("from", "talk")).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A press released at once is too short to keep.
        press(activity, MotionEvent.ACTION_DOWN);
        press(activity, MotionEvent.ACTION_UP);
        // RecorderState.fileStream is static and must be closed before the next press.
        awaitDue("file closed", 5, () -> RecorderState.fileStream == null);
        press(activity, MotionEvent.ACTION_DOWN);
        // Held over a second, which is long enough to be kept as one recent entry.
        Thread.sleep(1100);
        press(activity, MotionEvent.ACTION_UP);
        assertEquals(1, activity.recentPaths.size());
        // no storage: nothing is recorded, and the screen stays
        awaitDue("file closed", 5, () -> RecorderState.fileStream == null);
        // With storage unmounted a press records nothing, and the count stays 1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        press(activity, MotionEvent.ACTION_DOWN);
        press(activity, MotionEvent.ACTION_UP);
        assertEquals(1, activity.recentPaths.size());
    }

    static void press(LorlaDexActivity activity, int action) {
        // A touch event at (0, 0) with the given action, sent straight to the record button.
        activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void aFailedSearchStartIsNoCrash() {
        LorlaDexActivity activity = Robolectric.buildActivity(LorlaDexActivity.class).setup().get();
        // Calls the listener as NsdManager does on failure; the test passes if nothing throws.
        activity.discoveryListener.onStartDiscoveryFailed("_http._tcp.", NsdManager.FAILURE_INTERNAL_ERROR);
    }

    @Test
    public void withoutTheLicenceTheOfferGoesToTheLauncher() throws Exception {
        // Built first, because with pay switch 0 the offer leads to the launcher's customer
        // service.
        Robolectric.buildActivity(MainActivity.class).setup();
        AidsState.instance.allowAids = false;
        // The finally block puts the pay switch back to -1 for other tests.
        AidsState.instance.paySwitch = 0;
        try {
            LorlaDexActivity activity = Robolectric.buildActivity(LorlaDexActivity.class).setup().get();
            activity.inputEdit.setText("你好我是");
            activity.sendButton.performClick();
            AlertDialog offer = DialogHelper.dialog;
            // The offer dialog's message is the price title.
            assertEquals(activity.getString(R.string.price_title), shadowOf(offer).getMessage().toString());
            // pay switch 0: the launcher's customer service, here without WeChat
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            runDue();
            // That app is not installed, so the install tip shows as a toast.
            assertEquals(activity.getString(R.string.install_wechat_tip), ShadowToast.getTextOfLatestToast());
            // Nothing was sent.
            assertTrue(activity.recentPaths.isEmpty());
        } finally {
            AidsState.instance.paySwitch = -1;
        }
    }

    @Test
    public void sendingToOwnNumberIsRefused() throws Exception {
        AidsState.instance.allowAids = true;
        LorlaDexActivity activity = Robolectric.buildActivity(LorlaDexActivity.class).setup().get();
        // the receiver found answered with this phone's own number
        activity.lastQuery = SENDER;
        activity.inputEdit.setText("你好我是");
        activity.sendButton.performClick();
        runDue();
        // Refused with the same-number message, and no file is listed.
        assertEquals(activity.getString(R.string.info_ignore_be_the_same),
                shadowOf(DialogHelper.dialog).getMessage().toString());
        assertTrue(activity.recentPaths.isEmpty());
    }
}

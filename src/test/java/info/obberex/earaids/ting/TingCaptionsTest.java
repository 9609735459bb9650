/*
 * Drives the Ting tab's live captions end to end through the shared rig. runAidOnWifi signs in,
 * grants the microphone, mounts storage, plugs a headset, puts Wi-Fi on the loopback address,
 * opens the tab and starts the aid service. Each test then flips the overlay switch with press and
 * feeds sound to the rig's microphone. The first test follows one caption from the overlay text to
 * the HTTP page on port 8800, then into a saved transcript that is renamed and deleted. The second
 * sets the backend's time limit to zero and walks through the pay screen, and the third refuses
 * the overlay permission. stopAid restores the limit and stops the aid after every test.
 */
package info.obberex.earaids.ting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import app.aids.AidsState;
import info.obberex.earaids.EarAidService;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.singleview.PayComActivity;
import info.obberex.earaids.ui.ting.TingFragment;
import info.obberex.earaids.ui.wo.ShowVoiceV2t;
import ui.login.DialogHelper;

/** Live captions of the Ting tab: the overlay, the LAN caption page and the transcript. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TingRig.Speaker.class)
public class TingCaptionsTest extends TingRig {
    /**
     * Set by runAidOnWifi and read by stopAid.
     */
    private TingFragment ting;
    /**
     * JUnit builds a new instance per test, so this stays null unless runAidOnWifi got as far as
     * starting the service; stopAid uses that to skip the stop.
     */
    private ServiceController<EarAidService> service;

    /** A signed-in device on a Wi-Fi whose address is 127.0.0.1, with the aid running. */
    private void runAidOnWifi() throws Exception {
        signIn();
        shadowApp().grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        plugHeadset();
        loopbackWifi();
        ting = openTing();
        // The click only asks for the service; runService then builds it from the intent the app
        // sent, because Robolectric records started services without running them.
        ting.startButton.performClick();
        service = runService(EarAidService.class, shadowApp().getNextStartedService());
    }

    @After
    public void stopAid() {
        // Restores the limit the second test lowers to 0, before anything else, so a failed
        // assertion there cannot leave a zero limit on the static backend for later tests.
        backend.setTransLimitSeconds(1800);
        if (service != null) {
            // A second tap on the start button stops the aid; endService then takes it off the
            // running list and destroys it.
            ting.startButton.performClick();
            endService(service);
        }
    }

    @Test
    public void spokenSoundIsCaptionedInTheOverlayOnTheLanPageAndInTheTranscript() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        runAidOnWifi();
        // the aid's start asks for the sharing level; the backend's licensed device gets 1
        await("LAN sharing level", 10, () -> AidsState.instance.remoteLevel > 0);
        // Turning the overlay on starts the captions; transmitting turns true asynchronously,
        // hence the await.
        press(ting.overlaySwitch);
        await("captions running", 10, () -> AidsState.instance.transmitting);
        assertEquals(View.VISIBLE, ting.overlayView.getVisibility());

        // About 0.8 s of voice-like tone followed by 12000 frames of silence, which is 0.75 s at
        // the 16000 frames a second voice() assumes.
        speak(voice(0.8));
        speak(level(0, 12000));
        await("caption shown", 10, () -> ting.messageText.getText().toString().contains("[speech"));
        String shown = ting.messageText.getText().toString();
        // Cuts from "[speech" to the first ']' in the text, so that ']' must come after "[speech".
        String caption = shown.substring(shown.indexOf("[speech"), shown.indexOf(']') + 1);
        // The overlay text also carries the LAN page's address: port 8800 on the loopback Wi-Fi
        // address.
        assertTrue(shown, shown.contains("127.0.0.1:8800"));

        // Fetches the LAN caption page over real HTTP; it must hold the same caption text.
        HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:8800/").openConnection();
        try (InputStream in = page.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(caption));
        }

        // Switching off is checked without waiting: transmitting and transSession must already be
        // cleared, and the transcript already written under zhiting/v2t.
        press(ting.overlaySwitch);
        assertFalse(AidsState.instance.transmitting);
        assertNull(ting.transSession);
        File v2t = new File(app().getExternalFilesDir("zhiting"), "v2t");
        boolean kept = false;
        // The empty ending matches every name, so any file at any depth under v2t counts.
        for (File file : filesUnder(v2t, "")) {
            kept |= new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(caption);
        }
        assertTrue(kept);

        // the transcript in the Wo tab's list: renamed, then deleted
        ShowVoiceV2t list = Robolectric.buildActivity(ShowVoiceV2t.class).setup().get();
        // Ends as the last row whose file holds the caption, or -1 if none does.
        int row = -1;
        for (int i = 0; i < list.adapter.getCount(); i++) {
            File file = (File) list.adapter.getItem(i);
            if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(caption)) {
                row = i;
            }
        }
        assertTrue("the transcript is listed", row >= 0);
        shadowOf(list.listView).performItemClick(row);
        // Kept so the final check can test that the delete removed this file.
        File transcript = list.selectedFile;
        list.findViewById(R.id.button_rename).performClick();
        ((EditText) DialogHelper.dialog.findViewById(R.id.dialog_input)).setText("Meeting");
        ok();
        idle();
        // The row's view is built again from the adapter to read the name it now shows.
        TextView name = list.adapter.getView(row, null, list.listView).findViewById(R.id.item_name);
        assertEquals("Meeting", name.getText().toString());
        // Selected again before opening the share button's popup, whose delete item ok then
        // confirms.
        shadowOf(list.listView).performItemClick(row);
        list.findViewById(R.id.button_share).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.v2t_delete, 0);
        ok();
        idle();
        assertFalse(transcript.exists());
    }

    @Test
    public void pastTheTimeLimitTheCaptionsStopUntilTheCaptionsProductIsPaid() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // With a zero-second limit the captions still start but are stopped once sound is
        // processed.
        backend.setTransLimitSeconds(0);
        runAidOnWifi();
        press(ting.overlaySwitch);
        await("captions running", 10, () -> AidsState.instance.transmitting);
        speak(voice(0.8));
        speak(level(0, 12000));
        // The limit ends the session, unchecks the switch and leaves a dialog whose positive
        // button leads to payment.
        await("captions stopped by the limit", 10, () -> ting.transSession == null);
        assertFalse(ting.overlaySwitch.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pay = shadowApp().getNextStartedActivity();
        assertEquals(PayComActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the product through the "pid" extra.
        assertEquals(22, pay.getIntExtra("pid", 0));

        // Even with the normal limit back, the switch stays off until the product is paid.
        backend.setTransLimitSeconds(1800);
        press(ting.overlaySwitch);
        assertFalse(ting.overlaySwitch.isChecked());
        assertFalse(AidsState.instance.transmitting);

        PayComActivity shop = Robolectric.buildActivity(PayComActivity.class, pay).setup().get();
        // The shop finishing is taken as the payment being done; captions then start again.
        payWithAlipay(shop);
        await("paid", 10, shop::isFinishing);
        press(ting.overlaySwitch);
        await("captions running again", 10, () -> AidsState.instance.transmitting);
        // Turns the captions off again before stopAid stops the aid.
        press(ting.overlaySwitch);
    }

    @Test
    public void withoutTheOverlayPermissionTheAppAsksForItAndStartsNothing() throws Exception {
        // Robolectric now reports the overlay permission as refused.
        ShadowSettings.setCanDrawOverlays(false);
        runAidOnWifi();
        press(ting.overlaySwitch);
        idle();
        assertFalse(ting.overlaySwitch.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent asked = shadowApp().getNextStartedActivity();
        // Other activities may be queued before it, so the queue is drained until the overlay
        // settings intent turns up.
        while (asked != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction())) {
            asked = shadowApp().getNextStartedActivity();
        }
        assertNotNull("the overlay permission page is opened", asked);
        // Gives any background start a moment to happen before checking that nothing started.
        Thread.sleep(300);
        assertNull(ting.transSession);
        assertFalse(AidsState.instance.transmitting);
    }
}

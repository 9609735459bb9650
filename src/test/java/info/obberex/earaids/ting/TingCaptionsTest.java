package info.obberex.earaids.ting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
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
import org.robolectric.shadows.ShadowWifiInfo;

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
public class TingCaptionsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TingRig.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        TingRig.backend.stop();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            TingRig.idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** A signed-in device on a Wi-Fi whose address is 127.0.0.1, with the aid running. */
    private static ServiceController<EarAidService> runAid(TingFragment ting) throws Exception {
        ting.startButton.performClick();
        return TingRig.runService(EarAidService.class, TingRig.shadowApp().getNextStartedService());
    }

    private static TingFragment openTing() throws Exception {
        TingRig.signIn();
        TingRig.shadowApp().grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TingRig.plugHeadset();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) TingRig.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // what buying the captions product (PayComActivity, pid 22) gives
        AidsState.instance.purchased = true;
        return TingRig.openTing();
    }

    private static void pressOverlaySwitch(TingFragment ting) {
        ting.overlaySwitch.setPressed(true);
        ting.overlaySwitch.performClick();
        ting.overlaySwitch.setPressed(false);
    }

    @Test
    public void spokenSoundIsCaptionedInTheOverlayOnTheLanPageAndInTheTranscript() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        TingFragment ting = openTing();
        ServiceController<EarAidService> service = runAid(ting);
        try {
            // the aid's start asks for the sharing level; the backend's licensed device gets 1
            await("LAN sharing level", () -> AidsState.instance.remoteLevel > 0);
            pressOverlaySwitch(ting);
            await("captions running", () -> AidsState.instance.transmitting);
            assertEquals(View.VISIBLE, ting.overlayView.getVisibility());

            TingRig.speak(TingRig.voice(0.8));
            TingRig.speak(TingRig.level(0, 12000));
            await("caption shown", () -> ting.messageText.getText().toString().contains("[speech"));
            String shown = ting.messageText.getText().toString();
            String caption = shown.substring(shown.indexOf("[speech"), shown.indexOf(']') + 1);
            assertTrue(shown, shown.contains("127.0.0.1:8800"));

            HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:8800/").openConnection();
            try (InputStream in = page.getInputStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, html.contains(caption));
            }

            pressOverlaySwitch(ting);
            assertFalse(AidsState.instance.transmitting);
            assertNull(ting.transSession);
            File v2t = new File(TingRig.app().getExternalFilesDir("zhiting"), "v2t");
            assertTrue(transcriptHas(v2t, caption));

            // the transcript in the Wo tab's list: renamed, then deleted
            ShowVoiceV2t list = Robolectric.buildActivity(ShowVoiceV2t.class).setup().get();
            int row = -1;
            for (int i = 0; i < list.adapter.getCount(); i++) {
                File file = (File) list.adapter.getItem(i);
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(caption)) {
                    row = i;
                }
            }
            assertTrue("the transcript is listed", row >= 0);
            shadowOf(list.listView).performItemClick(row);
            File transcript = list.selectedFile;
            list.findViewById(R.id.button_rename).performClick();
            ((EditText) DialogHelper.dialog.findViewById(R.id.dialog_input)).setText("Meeting");
            DialogHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TingRig.idle();
            TextView name = list.adapter.getView(row, null, list.listView).findViewById(R.id.item_name);
            assertEquals("Meeting", name.getText().toString());
            shadowOf(list.listView).performItemClick(row);
            list.findViewById(R.id.button_share).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.v2t_delete, 0);
            DialogHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TingRig.idle();
            assertFalse(transcript.exists());
        } finally {
            ting.startButton.performClick();
            TingRig.endService(service);
        }
    }

    @Test
    public void pastTheTimeLimitTheCaptionsStopAndThePurchaseIsOffered() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        TingRig.backend.setTransLimitSeconds(0);
        TingFragment ting = openTing();
        ServiceController<EarAidService> service = runAid(ting);
        try {
            pressOverlaySwitch(ting);
            await("captions running", () -> AidsState.instance.transmitting);
            TingRig.speak(TingRig.voice(0.8));
            TingRig.speak(TingRig.level(0, 12000));
            await("captions stopped by the limit", () -> ting.transSession == null);
            assertFalse(ting.overlaySwitch.isChecked());
            assertFalse(AidsState.instance.purchased);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TingRig.idle();
            Intent pay = TingRig.shadowApp().getNextStartedActivity();
            assertEquals(PayComActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(22, pay.getIntExtra("pid", 0));
        } finally {
            TingRig.backend.setTransLimitSeconds(1800);
            ting.startButton.performClick();
            TingRig.endService(service);
        }
    }

    private static boolean transcriptHas(File dir, String text) throws Exception {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() ? transcriptHas(child, text)
                        : new String(Files.readAllBytes(child.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void withoutTheOverlayPermissionTheAppAsksForItAndStartsNothing() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        TingFragment ting = openTing();
        ServiceController<EarAidService> service = runAid(ting);
        try {
            pressOverlaySwitch(ting);
            TingRig.idle();
            assertFalse(ting.overlaySwitch.isChecked());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TingRig.idle();
            Intent asked = TingRig.shadowApp().getNextStartedActivity();
            while (asked != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction())) {
                asked = TingRig.shadowApp().getNextStartedActivity();
            }
            assertNotNull("the overlay permission page is opened", asked);
            Thread.sleep(300);
            assertNull(ting.transSession);
            assertFalse(AidsState.instance.transmitting);
        } finally {
            ting.startButton.performClick();
            TingRig.endService(service);
        }
    }
}

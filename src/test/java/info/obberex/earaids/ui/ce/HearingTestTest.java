/*
 * Drives the Ce tab's hearing test through Robolectric, from the start tap to a saved record, then
 * on into the chart and selection screens. runTest plays a whole test by polling the shared
 * HearingTestPlayer and tapping the response button as a listener with fixed per-step thresholds
 * would. It then names the result and returns the intent that was started. The tests check the
 * levels carried to the chart, the URL the chart loads, how raising a band reaches the store, and
 * how selecting or deleting a record changes AidsState's filter fields. The last test checks that
 * pausing, or a start the backend refuses, gives back the stream volume and audio focus.
 */
package info.obberex.earaids.ui.ce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import app.aids.AidsState;
import app.aids.HearingTestPlayer;
import app.store.AudioSource;
import app.store.BaseInfo;
import app.store.EarTestRecord;
import app.store.TestPoint;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import ui.login.DialogHelper;

/** The Ce tab's hearing test, played to its end by a simulated listener, saved and managed. */
@RunWith(RobolectricTestRunner.class)
public class HearingTestTest extends AppTestSupport {

    /**
     * Starts a test with the stop/start button and answers like a listener whose threshold in each
     * band (in test order) is given: the response button is tapped once for every level played at
     * or above it. Then taps "check result" and types the name into the dialog.
     */
    static Intent runTest(MainActivity main, CeChunyinFragment ce, int[] thresholds, String name) throws Exception {
        // The stop/start button begins the test, and AidsState's testing flag must already be set
        // when the click returns.
        ce.rootView.findViewById(R.id.btn_stop).performClick();
        assertTrue(AidsState.instance.chunyinTesting);
        HearingTestPlayer player = ce.testSession;
        Set<String> answered = new HashSet<>();
        // Polls until player.finished, with a limit of 150 for await. Each poll looks at the step
        // now playing and taps at most once for it.
        await("test finished", 150, () -> {
            TestPoint step = player.currentStep;
            // The step's position in testSteps indexes thresholds, so the array needs an entry for
            // every step. Here that is 18, nine bands per ear.
            int band = Arrays.asList(HearingTestPlayer.testSteps).indexOf(step);
            // Taps only while sound plays, at a level at or above the threshold, and while the
            // step has no detected side yet. The answered set, keyed by band and level, stops a
            // level that two polls both see from being answered twice. For example, with a
            // threshold of 60, every level of 60 or more is tapped exactly once.
            if (player.playing && step != null && step.detectedSide == AudioSource.UNKNOW
                    && step.response >= thresholds[band] && answered.add(band + "/" + step.response)) {
                ce.actionButton.performClick();
            }
            return player.finished;
        });
        // Lets posted work run so that the button shows the check-result label.
        idle();
        assertEquals(main.getText(R.string.action_check_result), ce.actionButton.getText());
        // Once the test has finished, the same button opens the naming dialog instead of
        // answering.
        ce.actionButton.performClick();
        ((EditText) DialogHelper.dialog.findViewById(R.id.dialog_input)).setText(name);
        ok();
        idle();
        // This is the intent MainActivity started after saving; it carries both ears' levels.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void testBothEarsSaveShowSelectAndDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        register();
        AidsState.instance.aidding = false;
        int before = EarTestRecord.loadAll().size();
        main.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        main.selectNavItem(1);
        idle();
        CeChunyinFragment ce = shownTab(main);

        // Hears every band at any level but the left 1500 Hz one (never) and the right 6000 Hz
        // one (from 60 dB).
        int[] thresholds = new int[18];
        // No level reaches 1000, so step 5 is never answered. Step 16 is right-ear band 7 (16 −
        // 9).
        thresholds[5] = 1000;
        thresholds[16] = 60;
        Intent shown = runTest(main, ce, thresholds, "Both ears");
        // Expected levels, in the same band order as the steps: an unanswered band ends at 95, a
        // band answered from 60 ends at 61, and bands answered at every level end at 8.
        int[] left = {8, 8, 8, 8, 8, 95, 8, 8, 8};
        int[] right = {8, 8, 8, 8, 8, 8, 8, 61, 8};
        assertEquals(ShowEarTestActivity2.class.getName(), shown.getComponent().getClassName());
        assertArrayEquals(left, shown.getIntArrayExtra("LEFTDATA"));
        assertArrayEquals(right, shown.getIntArrayExtra("RIGHTDATA"));
        // The record reaches the backend asynchronously, so the test waits for exactly one report.
        await("record reported", 5, () -> backend.records().size() == 1);
        assertTrue(backend.records().get(0).contains("name='Both ears'"));

        ShowEarTestActivity2 chart = Robolectric.buildActivity(ShowEarTestActivity2.class, shown).setup().get();
        assertEquals("Both ears", chart.getTitle());
        // The chart joins each ear's levels with dashes into the paral and parar query parameters.
        assertEquals(chart.testPageUrl + "?paral=8-8-8-8-8-95-8-8-8&parar=8-8-8-8-8-8-8-61-8",
                shadowOf(chart.webView).getLastLoadedUrl());
        // With the left ear alone shown, its 32 Hz band is raised by 5 dB, in the chart and the store.
        chart.rightCheckBox.setChecked(false);
        // raiseLabel8 acts on left band 0: 8 + 5 = 13. parar drops out of the URL because the
        // right ear is unchecked.
        chart.raiseLabel8.performClick();
        assertEquals(chart.testPageUrl + "?paral=13-8-8-8-8-95-8-8-8", shadowOf(chart.webView).getLastLoadedUrl());

        // A second test, by a listener hearing the left 32 Hz band from 60 dB only, named with an
        // empty name: the dialog's callback names it by the time.
        int[] secondThresholds = new int[18];
        secondThresholds[0] = 60;
        // The same tab and fragment fields are reused; the second run starts from the stop button
        // like the first.
        Intent second = runTest(main, ce, secondThresholds, "");
        // Left band 0 answered from 60 gives 61, just as the right band did in the first run.
        assertEquals(61, second.getIntArrayExtra("LEFTDATA")[0]);
        String secondName = second.getStringExtra("name");
        // Only the shape of the generated name is checked: a dash followed by eight digits.
        assertTrue(secondName, secondName.matches("-\\d{8}"));

        // The intent for TestSelectActivity is taken from MainActivity's shadow after the menu
        // click.
        shadowOf(main).clickMenuItem(R.id.menu_work_time);
        TestSelectActivity select = Robolectric.buildActivity(TestSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = select.listView;
        // Records are listed newest first: the nameless test at 0 and "Both ears" at 1.
        assertEquals(before + 2, list.getAdapter().getCount());
        EarTestRecord newest = (EarTestRecord) list.getAdapter().getItem(0);
        EarTestRecord first = (EarTestRecord) list.getAdapter().getItem(1);
        assertEquals(secondName, newest.name);
        assertEquals("Both ears", first.name);
        // The stored filter string starts with band 0's gain of 13, so the chart's raise was
        // written into the saved record.
        assertTrue(first.eqStrLocal, first.eqStrLocal.startsWith("c0 f=47 w=32 g=13|"));

        // Tapping a test makes it the filter; deleting the filter's test turns the filter off.
        shadowOf(list).performItemClick(0);
        // Selecting a record copies its eqStrLocal into AidsState.eqStr.
        assertEquals(newest.eqStrLocal, AidsState.instance.eqStr);
        select.deleteButton.performClick();
        // Deleting the record in use sets eqSwitch to 0 and removes its row.
        assertEquals(0, AidsState.instance.eqSwitch);
        assertEquals(before + 1, list.getAdapter().getCount());
        // Selecting the remaining record switches the filter back on with that record's string.
        shadowOf(list).performItemClick(0);
        assertEquals(1, AidsState.instance.eqSwitch);
        assertEquals(first.eqStrLocal, AidsState.instance.eqStr);
        // loadAll reflects the same single deletion as the list adapter.
        LinkedList<EarTestRecord> stored = EarTestRecord.loadAll();
        assertEquals(before + 1, stored.size());
        assertEquals("Both ears", stored.get(0).name);
        View row = list.getAdapter().getView(0, null, list);
        // A fresh row view built for the remaining record shows label_no_wear.
        assertEquals(select.getText(R.string.label_no_wear), ((TextView) row.findViewById(R.id.tv_wear)).getText().toString());

        // The view button sends the selected record's levels, including the raised 13, to the
        // chart.
        select.viewButton.performClick();
        Intent view = shadowOf(select).getNextStartedActivity();
        assertArrayEquals(new int[]{13, 8, 8, 8, 8, 95, 8, 8, 8}, view.getIntArrayExtra("LEFTDATA"));
        assertArrayEquals(right, view.getIntArrayExtra("RIGHTDATA"));
    }

    @Test
    public void sampleChartLinkSavesASampleAndItsBandsCanBeMoved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectNavItem(1);
        idle();
        CeChunyinFragment ce = shownTab(main);
        Spanned link = (Spanned) ce.linkText.getText();
        // The sample's gains leave the test's own steps as they were.
        String steps = Arrays.toString(HearingTestPlayer.testSteps);
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(ce.linkText);
        assertEquals(steps, Arrays.toString(HearingTestPlayer.testSteps));
        Intent shown = started(main, ShowEarTestActivity.class);
        EarTestRecord sample = (EarTestRecord) EarTestRecord.loadAll().getFirst();
        assertEquals(sample.rowId, shown.getLongExtra("id", -1));
        assertEquals(1, sample.createdBy);

        ShowEarTestActivity chart = Robolectric.buildActivity(ShowEarTestActivity.class, shown).setup().get();
        // Confirming the sample's notice leaves both ears unchecked: the page without levels.
        ok();
        idle();
        assertEquals(chart.testUrl, shadowOf(chart.webView).getLastLoadedUrl());
        // A failed image or script leaves the page in place.
        failLoad(chart.webView, false);
        assertEquals(chart.testUrl, shadowOf(chart.webView).getLastLoadedUrl());
        chart.leftCheckBox.setChecked(true);
        int level = chart.leftValues[2];
        chart.label1.performClick();
        assertEquals(level + 5, chart.leftValues[2]);
        assertTrue(shadowOf(chart.webView).getLastLoadedUrl().startsWith(chart.testUrl + "?paral=" + (level + 5) + "-"));
        assertEquals("g=" + (level + 5), ((EarTestRecord) EarTestRecord.loadAll().getFirst()).eqStrLocal.split("\\|")[2].split(" ")[3]);
    }

    @Test
    public void pausingOrAnUnconfirmedStartGivesBackVolumeAndFocus() throws Exception {
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = run.get();
        BaseInfo info = register();
        AidsState.instance.aidding = false;
        main.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        main.selectNavItem(1);
        idle();
        CeChunyinFragment ce = shownTab(main);
        AudioManager audio = main.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // A tap before the player has set its first step is ignored.
        ce.testSession = new HearingTestPlayer();
        ce.testSession.playing = true;
        // playing is set but currentStep is still null, so this tap must return without touching
        // any step.
        ce.actionButton.performClick();

        // Paused after an answer: the player ends its level at once and stops.
        ce.stopButton.performClick();
        // testSession is read after the start, because the start may install its own player there.
        HearingTestPlayer player = ce.testSession;
        await("first step", 5, () -> player.currentStep != null);
        ce.actionButton.performClick();
        // Pausing must restore the volume set above (5) and abandon focus with the tab's own
        // listener.
        run.pause();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ce.afChangeListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        // The player counts as stopped once the answered step's gain is no longer -1.
        await("player stopped", 5, () -> player.currentStep.gain != -1);

        // On a device the backend has not confirmed, a start only shows the loading dialog.
        run.resume();
        // Resets the shadow's record of the last abandoned listener, so the focus check below can
        // only pass through the refused start.
        audio.abandonAudioFocus(null);
        // A sinceTimeServer of 0, written back with update(), is how the test makes the device
        // unconfirmed.
        info.sinceTimeServer = 0;
        info.update();
        ce.stopButton.performClick();
        assertFalse(AidsState.instance.chunyinTesting);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ce.afChangeListener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // Leaving the tab removes its poller.
        main.selectNavItem(0);
        idle();
        // No what-0 poller messages may remain once the tab is switched to 0.
        assertFalse(ce.handler.hasMessages(0));
    }
}

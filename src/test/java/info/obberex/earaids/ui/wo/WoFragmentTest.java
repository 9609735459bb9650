/*
 * Drives MainActivity's Wo tab under Robolectric. The first test registers and starts the aid,
 * then clicks each row and menu item. It checks the screen, settings action or WeChat toast each
 * one leads to, then toggles consent and waits for the backend to hold the run's usage events. The
 * second test deletes the device row to show that the elapsed-time label keeps ticking without it
 * and stops updating once another tab ends the view. Both use the single static
 * AidsState.instance, so the first test sets the flags it needs itself.
 */
package info.obberex.earaids.ui.wo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.aids.AidsState;
import app.store.BaseInfo;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.tts.LorlaDexActivity;
import info.obberex.earaids.ui.ce.TestSelectActivity;
import info.obberex.earaids.ui.singleview.AboutActivity;
import info.obberex.earaids.ui.singleview.MyCstmActivity;
import ui.login.DialogHelper;

/** Every row and menu item of the Wo tab, and the usage events of the run reaching the backend. */
@RunWith(RobolectricTestRunner.class)
public class WoFragmentTest extends AppTestSupport {

    @Test
    public void rowsOpenTheirScreensAndEventsReachTheBackend() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab layouts exist
        // before any click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        register();
        AidsState.instance.ready = true;
        // The aid starts running (its start is a usage event).
        AidsState.instance.aidding = false;
        // The field is cleared first, so the setter always starts from off whatever an earlier
        // test left in the shared instance.
        AidsState.instance.setAidding(true);
        // Index 3 selects the Wo tab, and shownTab returns the fragment it now shows.
        main.selectNavItem(3);
        WoFragment wo = shownTab(main);

        // Each row pairs a clickable view with the activity class its click must start. started
        // compares the next started intent with that class, so every click is checked before the
        // next one.
        Object[][] rows = {{wo.aboutTitle, AboutActivity.class}, {wo.testIcon, TestSelectActivity.class},
                {wo.recCtrl, ShowVoiceRec.class}, {wo.txTitle, ShowVoiceV2t.class},
                {wo.credIcon, MoneyBag.class}, {wo.cstmTitle, MyCstmActivity.class}};
        for (Object[] row : rows) {
            ((android.view.View) row[0]).performClick();
            started(main, (Class<?>) row[1]);
        }
        wo.screenIcon.performClick();
        // The screen row leaves the app for the system display settings, so only the intent action
        // is compared, not a component.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The first visit to TTS asks first, then opens it from the talk entry.
        wo.ttsTitle.performClick();
        ok();
        Intent tts = started(main, LorlaDexActivity.class);
        // The "from" extra tells the TTS screen which entry opened it, and this path must send
        // "talk".
        assertEquals("talk", tts.getStringExtra("from"));

        // Customer service, from its row, the privacy terms and the menu, needs WeChat.
        String noWeChat = main.getString(R.string.install_wechat_tip);
        // The test device has no WeChat installed, so each of these paths ends in the same
        // install-tip toast instead of opening anything.
        wo.custIcon.performClick();
        assertEquals(noWeChat, ShadowToast.getTextOfLatestToast());
        // The toast shadow keeps the latest toast across clicks. Resetting before each click makes
        // sure the compared toast came from that click.
        ShadowToast.reset();
        wo.privacyCtrl.performClick();
        // The privacy row shows a dialog first, and the WeChat check runs only after ok() answers
        // it.
        ok();
        assertEquals(noWeChat, ShadowToast.getTextOfLatestToast());
        for (int item : new int[]{R.id.menu_customer_service, R.id.menu_share_app, R.id.menu_share_moments}) {
            ShadowToast.reset();
            shadowOf(main).clickMenuItem(item);
            assertEquals(noWeChat, ShadowToast.getTextOfLatestToast());
        }

        // Advancing the main looper one second lets the label's periodic update run at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The label must hold three numbers, each set between runs of non-digit text, for example
        // "a1b2c3d". The text is also the assertion message, so a failure shows what was
        // displayed.
        assertTrue(wo.recognitionTime.getText().toString(), wo.recognitionTime.getText().toString().matches("\\D+\\d+\\D+\\d+\\D+\\d+\\D+"));

        // Withdrawing consent, with the aid refused by the backend's licence check, stops the aid.
        Switch agree = wo.agree;
        assertTrue(agree.isChecked());
        // The aid is running yet not allowed, because the backend reports no licence. This is the
        // case in which withdrawing consent must stop it.
        assertFalse(AidsState.instance.isAidsAllowed());
        agree.setChecked(false);
        // Unchecking stores 1 under agrpp2. Reading it with default 0 proves the value was really
        // written.
        assertEquals(1, main.getSharedPreferences("agrpp", Context.MODE_PRIVATE).getInt("agrpp2", 0));
        assertFalse(AidsState.instance.ready);
        // Answering the dialog raised by the withdrawal is what ends the running aid.
        ok();
        assertFalse(AidsState.instance.aidding);
        agree.setChecked(true);
        // Re-checking stores 0, and reading with default 1 means an absent key could not pass.
        assertEquals(0, main.getSharedPreferences("agrpp", Context.MODE_PRIVATE).getInt("agrpp2", 1));
        assertTrue(AidsState.instance.ready);
        // DialogHelper.dialog holds the dialog shown last, here the one raised when consent
        // returns while the aid is still refused.
        AlertDialog unavailable = DialogHelper.dialog;
        assertTrue(unavailable.isShowing());
        ok();

        // Events reach the backend asynchronously, so the test polls until the first quoted event
        // type appears, then checks for the other. Both are matched as they appear in the events'
        // toString.
        await("usage events reported", 30, () -> backend.events().toString().contains("evenType='停止助听'"));
        assertTrue(backend.events().toString().contains("evenType='开始助听'"));
    }

    @Test
    public void elapsedTimeNeedsNoDeviceRowAndStopsWithItsView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is loaded into memory before it is deleted, so save() can write it back later.
        BaseInfo info = BaseInfo.loadFromDatabase();
        // No device row: the label's ticks pass over it.
        BaseInfo.database.delete("baseinfo_table", null, null);
        main.selectNavItem(3);
        shownTab(main);
        // Two seconds of ticks run with no device row, and the test gets past this stretch only if
        // the tick code copes with the missing row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        info.save();
        // Leaving and coming back builds a new view, so the fragment fetched next belongs to a
        // view created with the row restored.
        main.selectNavItem(0);
        runDue();
        main.selectNavItem(3);
        WoFragment wo = shownTab(main);
        // Another tab ends the view, and with it the label's ticks.
        main.selectNavItem(0);
        // runDue lets the tab switch finish, so the view has ended before the label is cleared.
        runDue();
        // Blanking the label makes any later tick visible: if one still ran, the text would no
        // longer be empty after the two idle seconds.
        wo.recognitionTime.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", wo.recognitionTime.getText().toString());
    }
}

/*
 * Covers the single-page screens reached from the Xun tab, with the test backend answering. The QR
 * form tests fill every field and commit, then either follow the backend's answer to About, whose
 * bitmap is decoded back into the registration link, or check a refusal. The refusals are a short
 * phone number and an unreachable server that must report each failure. WebView pages are checked
 * by the last URL the Robolectric shadow recorded, since nothing is fetched. The VIP test lists a
 * talk, opens it, sends a line and checks that destroying the screen stops its polling.
 */
package info.obberex.earaids.xun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import app.aids.ServerApi;
import app.store.BaseInfo;
import app.store.SpInfo;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.singleview.AboutActivity;
import info.obberex.earaids.ui.singleview.CommonBrowser;
import info.obberex.earaids.ui.singleview.HelpActivity;
import info.obberex.earaids.ui.singleview.KePu;
import info.obberex.earaids.ui.singleview.MyCstmActivity;
import info.obberex.earaids.ui.singleview.PrivacyPolicy;
import info.obberex.earaids.ui.singleview.QrActivity;
import info.obberex.earaids.ui.xun.TalkActivity;
import info.obberex.earaids.ui.xun.VipAsk;
import ui.login.DialogHelper;

/** The provider QR form, About and the provider's page, the web pages, the VIP talks. */
@RunWith(RobolectricTestRunner.class)
public class XunPagesTest extends AppTestSupport {
    /**
     * Every provider QR decodes to this prefix followed by the device's sinceTimeServer and the
     * provider's bsId.
     */
    private static final String QR_PREFIX = "https://service.example/app/view/jsp/registersp.jsp?sp=";


    @Test
    public void qrFormReachesAboutShowingTheProvidersQr() throws Exception {
        BaseInfo me = logIn("13800000003");
        QrActivity form = fill("13900000003");
        form.commit(null);
        // The backend answers asynchronously; once About has been started, the form must also be
        // finishing.
        awaitDue("About opened", 10, () -> shadowOf(form).peekNextStartedActivity() != null);
        assertTrue(form.isFinishing());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(form).getNextStartedActivity())
                .setup().get();
        assertEquals("Hearing Point", about.nameView.getText().toString());
        assertEquals("13900000003", about.phoneView.getText().toString());
        SpInfo provider = null;
        // The provider is the row whose sts equals the device's sinceTimeServer. The last match
        // wins, and the test needs at least one.
        for (Object row : SpInfo.loadAll()) {
            SpInfo sp = (SpInfo) row;
            if (sp.sts == me.sinceTimeServer) {
                provider = sp;
            }
        }
        Bitmap qr = ((BitmapDrawable) about.qrCodeView.getDrawable()).getBitmap();
        // The bitmap is read as 200 by 200 ARGB pixels, the size the decode below is given.
        int[] pixels = new int[200 * 200];
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // ZXing reads the drawn code back to its text, so the check is on the content, not the
        // image.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(200, 200, pixels)))).getText();
        assertEquals(QR_PREFIX + me.sinceTimeServer + provider.bsId, text);
        MyCstmActivity mine = Robolectric.buildActivity(MyCstmActivity.class).setup().get();
        // MyCstmActivity puts the same sp value into its page address under a different path.
        assertEquals("https://service.example/app/view/jsp/mycustm.jsp?sp=" + me.sinceTimeServer + provider.bsId,
                loaded(mine.findViewById(R.id.mycstm_wv)));
    }

    @Test
    public void qrFormRefusesAnInvalidPhone() {
        // Ten digits, one short of the numbers that pass elsewhere, must be refused.
        QrActivity form = fill("1390000000");
        form.commit(null);
        assertEquals(form.getString(R.string.phone_should_be_correct), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // No getspqr command reached the backend, so the phone check happens before any request.
        assertFalse(backend.commands().stream().anyMatch(command -> command.startsWith("getspqr")));
    }

    @Test
    public void aboutLinksOpenThePolicyPagesAndConsentIsAskedUntilGiven() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        // Opening About shows the privacy dialog, which DialogHelper.dialog then holds.
        AlertDialog consent = DialogHelper.dialog;
        assertEquals(about.getString(R.string.priv_statement), shadowOf(consent).getMessage().toString());
        // Spans are counted in getSpans order. Index 1 of this text opens the policy page with its
        // address in the "url" extra.
        clickSpan(about.findViewById(R.id.about_qs), 1);
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        assertEquals(about.getString(R.string.privacy_policy), policy.getStringExtra("url"));
        // The first span of the policy line opens the common browser.
        clickSpan(about.policyView, 0);
        Intent author = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), author.getComponent().getClassName());
        // the consent dialog's policy choice opens PrivacyPolicy on its default page
        consent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runDue();
        Intent read = shadowOf(about).getNextStartedActivity();
        // The dialog's choice sends no address, and PrivacyPolicy falls back to the same policy
        // page.
        assertNull(read.getStringExtra("url"));
        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, read).setup().get();
        assertEquals(about.getString(R.string.privacy_policy), loaded(page.findViewById(R.id.privacy_wv)));
        // Resuming while consent is still missing shows the dialog again, and ok() then accepts
        // it.
        controller.pause().resume();
        AlertDialog again = DialogHelper.dialog;
        ok();
        controller.pause().resume();
        // Once consent is accepted, another resume raises no new dialog, so the helper still holds
        // the same object.
        assertSame(again, DialogHelper.dialog);
    }

    @Test
    public void commonBrowserShowsItsPageAndFallsBackToTheBundledErrorPage() {
        // The url and title extras set the page to load and the screen title.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18765/kp.html").putExtra("title", "KP");
        CommonBrowser browser = Robolectric.buildActivity(CommonBrowser.class, intent).setup().get();
        WebView page = browser.findViewById(R.id.browser_wv);
        assertEquals("http://127.0.0.1:18765/kp.html", loaded(page));
        assertEquals("KP", browser.getTitle().toString());
        // A failing image or favicon leaves each page as loaded; the page's own failure swaps it.
        WebView[] pages = {page, Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.help_wv),
                Robolectric.buildActivity(MyCstmActivity.class).setup().get().findViewById(R.id.mycstm_wv)};
        // For each page, a failure flagged false keeps the loaded URL, and one flagged true
        // replaces it with the bundled error page.
        for (WebView shown : pages) {
            String url = loaded(shown);
            failLoad(shown, false);
            assertEquals(url, loaded(shown));
            failLoad(shown, true);
            assertEquals("file:///android_asset/web/networkerr.html", loaded(shown));
        }
        KePu kePu = Robolectric.buildActivity(KePu.class).setup().get();
        // KePu's address comes from a string resource.
        assertEquals(kePu.getString(R.string.home_jiuzhunaka), loaded(kePu.findViewById(R.id.ke_pu_wv)));
    }

    @Test
    public void vipAskListsTheTalkAndTalkActivitySendsIntoIt() throws Exception {
        String phone = "13800000004";
        logIn(phone);
        VipAsk ask = Robolectric.buildActivity(VipAsk.class).setup().get();
        // The logged-in device has one talk. Its list item is a comma-separated string whose first
        // field is the talk id passed as "tid".
        assertEquals(1, ask.adapter.getCount());
        String talk = (String) ask.adapter.getItem(0);
        shadowOf(ask.listView).performItemClick(0);
        Intent open = shadowOf(ask).getNextStartedActivity();
        assertEquals(talk.split(",")[0], open.getStringExtra("tid"));
        ActivityController<TalkActivity> screen = Robolectric.buildActivity(TalkActivity.class, open).setup();
        TalkActivity chat = screen.get();
        assertEquals(0, chat.adapter.getCount());
        chat.inputEdit.setText("Is my aid set right?");
        chat.findViewById(R.id.btn_talk2_send).performClick();
        // The send goes through the backend, so the list is polled until the message appears, and
        // the input is cleared after it.
        awaitDue("message listed", 10, () -> chat.adapter.getCount() == 1);
        TextView said = chat.adapter.getView(0, null, chat.listView).findViewById(R.id.bubble_text);
        assertEquals("Is my aid set right?", said.getText().toString());
        assertEquals("", chat.inputEdit.getText().toString());
        // leaving the talk ends its refresh
        screen.destroy();
        // Counts the talk refreshes asked for so far. Five idle seconds on the main looper must
        // add none once the screen is destroyed.
        long asked = backend.commands().stream().filter(c -> c.startsWith("getatalk")).count();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(asked, backend.commands().stream().filter(c -> c.startsWith("getatalk")).count());
    }

    @Test
    public void qrFormTellsOfEachCommitTheBackendDoesNotTake() throws Exception {
        QrActivity form = fill("13900000005");
        ServerApi.serverUrl = new URL("http://127.0.0.1:9/earaids"); // nothing answers there
        try {
            // Five commits in a row check that every failure, not only the first, shows a toast:
            // after commit i, the toast count must be i.
            for (int i = 1; i <= 5; i++) {
                form.commit(null);
                // An effectively final copy for the lambda, because i changes.
                int shown = i;
                awaitDue("failure told", 10, () -> ShadowToast.shownToastCount() == shown);
            }
        } finally {
            // The static field would outlive this test, so it is cleared even when an await fails.
            ServerApi.serverUrl = null;
        }
    }

    private static QrActivity fill(String phone) {
        // Every other field gets valid text, so only the phone number decides the outcome.
        QrActivity form = Robolectric.buildActivity(QrActivity.class).setup().get();
        form.nameInput.setText("Hearing Point");
        form.addressInput.setText("1 Long Road");
        form.wechatInput.setText("hearing_point");
        form.phoneInput.setText(phone);
        return form;
    }

    /**
     * Calls the span's onClick directly with its view, as a tap would.
     */
    private static void clickSpan(TextView view, int index) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[index].onClick(view);
    }

    private static String loaded(WebView page) {
        // Only the URL handed to the WebView is recorded; no page is fetched.
        return shadowOf(page).getLastLoadedUrl();
    }
}

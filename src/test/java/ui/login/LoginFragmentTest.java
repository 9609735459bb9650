package ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.aids.AidsState;
import app.store.BaseInfo;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ce.CeChunyinFragment;

/** Sign-in by phone and the SMS code the backend stand-in issues. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends AppTestSupport {
    private static final String PHONE = "13800000001";

    /**
     * Counts the Login commands the backend recorded, refused ones included, so the test can tell
     * whether a login request left the app at all.
     */
    static long logins() {
        return backend.commands().stream().filter(c -> c.startsWith("Login:")).count();
    }

    @Test
    public void signsInWithTheIssuedCodeOnlyWithTheAgreementTicked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        register();
        storePhone(null);
        assertFalse(EarAidApp.isLoggedIn());
        LoginFragment login = new LoginFragment();
        login.show(main.getSupportFragmentManager(), "login");
        runDue();

        login.phoneInput.setText(PHONE);
        login.getView().findViewById(R.id.send_code_button).performClick();
        // The form fills the code field itself; the test only waits for six digits and then checks
        // them against what the backend issued for this phone.
        await("code filled in", 10, () -> login.codeInput.getText().toString().matches("\\d{6}"));
        String code = login.codeInput.getText().toString();
        assertEquals(backend.issuedCode(PHONE), code);

        // A wrong code: the backend refuses and nothing is stored.
        login.agreeCheck.setChecked(true);
        // Picks a code certain to differ from the issued one: an issued 123456 gives 654321,
        // anything else gives 123456.
        login.codeInput.setText(code.equals("123456") ? "654321" : "123456");
        login.getView().findViewById(R.id.login_button).performClick();
        await("login refused", 10, () -> logins() == 1 && AidsState.instance.tmpCode == null);
        // Its toast is shown from the main thread and the login's thread ends.
        await("login thread ended", 10, () -> !running(SpInfoTask.class.getName()));
        assertEquals(main.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        // An absence can only be asserted after a pause, so that a late store would have had time
        // to show up.
        Thread.sleep(300);
        assertNull(BaseInfo.loadFromDatabase().phoneNum);

        // The agreement unticked: no login is sent, the box asks for it.
        login.agreeCheck.setChecked(false);
        login.codeInput.setText(code);
        login.getView().findViewById(R.id.login_button).performClick();
        assertEquals(main.getString(R.string.please_check_agree), login.agreeCheck.getText().toString());
        // The pause lets any stray request arrive; the count staying at 1 shows the unticked box
        // kept the login from being sent.
        Thread.sleep(300);
        assertEquals(1, logins());

        login.agreeCheck.setChecked(true);
        login.getView().findViewById(R.id.login_button).performClick();
        await("signed in", 10, EarAidApp::isLoggedIn);
        BaseInfo info = BaseInfo.loadFromDatabase();
        assertEquals(PHONE, info.phoneNum);
        assertEquals(backend.publicKey(), info.primaryKey);
        // The backend keys sessions by the device's sinceTimeServer, so this ties the stored
        // device identity to the signed-in phone.
        assertEquals(PHONE, backend.sessionPhone(info.sinceTimeServer));
        await("form closed", 10, () -> login.getDialog() == null);

        // What reads the phone afterwards: the Ce tab offers the registered user's menu.
        main.selectNavItem(1);
        CeChunyinFragment ce = shownTab(main);
        // The PopupMenu only supplies a Menu for the options menu to be inflated into, since
        // onCreateOptionsMenu is called directly.
        PopupMenu menu = new PopupMenu(main, ce.getView());
        ce.onCreateOptionsMenu(menu.getMenu(), main.getMenuInflater());
        assertNotNull(menu.getMenu().findItem(R.id.menu_set_phonenum));
    }
}

package ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupMenu;

import androidx.navigation.fragment.NavHostFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.store.BaseInfo;
import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ce.CeChunyinFragment;
import stubs.backend.BackendServer;

/** Sign-in by phone and the SMS code the backend stand-in issues. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private static final String PHONE = "13800000001";
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(BackendServer.appPort());
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static long logins() {
        return backend.commands().stream().filter(c -> c.startsWith("Login:")).count();
    }

    @Test
    public void signsInWithTheIssuedCodeOnlyWithTheAgreementTicked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This backend knows the device once the app has sent it the device's base information.
        for (int i = 0; i < 3 && ServerApi.sendRequest(BaseInfo.loadFromDatabase().toString(), null) != 0; i++) {
        }
        BaseInfo signedOut = BaseInfo.loadFromDatabase();
        signedOut.phoneNum = null;
        signedOut.update();
        assertFalse(EarAidApp.isLoggedIn());
        LoginFragment login = new LoginFragment();
        login.show(main.getSupportFragmentManager(), "login");
        shadowOf(Looper.getMainLooper()).idle();

        login.phoneInput.setText(PHONE);
        login.getView().findViewById(R.id.send_code_button).performClick();
        await("code filled in", () -> login.codeInput.getText().toString().matches("\\d{6}"));
        String code = login.codeInput.getText().toString();
        assertEquals(backend.issuedCode(PHONE), code);

        // A wrong code: the backend refuses and nothing is stored.
        login.agreeCheck.setChecked(true);
        login.codeInput.setText(code.equals("123456") ? "654321" : "123456");
        login.getView().findViewById(R.id.login_button).performClick();
        await("login refused", () -> logins() == 1 && AidsState.instance.tmpCode == null);
        Thread.sleep(300);
        assertNull(BaseInfo.loadFromDatabase().phoneNum);

        // The agreement unticked: no login is sent, the box asks for it.
        login.agreeCheck.setChecked(false);
        login.codeInput.setText(code);
        login.getView().findViewById(R.id.login_button).performClick();
        assertEquals(main.getString(R.string.please_check_agree), login.agreeCheck.getText().toString());
        Thread.sleep(300);
        assertEquals(1, logins());

        login.agreeCheck.setChecked(true);
        login.getView().findViewById(R.id.login_button).performClick();
        await("signed in", EarAidApp::isLoggedIn);
        BaseInfo info = BaseInfo.loadFromDatabase();
        assertEquals(PHONE, info.phoneNum);
        assertEquals(backend.publicKey(), info.primaryKey);
        assertEquals(PHONE, backend.sessionPhone(info.sinceTimeServer));
        await("form closed", () -> login.getDialog() == null);

        // What reads the phone afterwards: the Ce tab offers the registered user's menu.
        main.selectNavItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        CeChunyinFragment ce = (CeChunyinFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        PopupMenu menu = new PopupMenu(main, ce.getView());
        ce.onCreateOptionsMenu(menu.getMenu(), main.getMenuInflater());
        assertNotNull(menu.getMenu().findItem(R.id.menu_set_phonenum));
    }
}

package info.obberex.earaids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.alipay.sdk.app.PayTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.store.BaseInfo;
import info.obberex.earaids.ui.singleview.PayComActivity;
import stubs.backend.BackendServer;
import ui.login.DialogHelper;

/**
 * What the tests share. A test class that extends this one has the backend stand-in running on
 * the app's address for its tests; the helpers (static) serve any test: waiting for the app's
 * threads while the main looper runs, whether a thread runs a class's code, a page's failed load, a device registered with the backend and signed in, the
 * tab MainActivity shows, the screen the app opened, Wi-Fi and LAN services on loopback, the
 * answer to the app's dialog.
 */
public abstract class AppTestSupport {
    /**
     * One server per test class, started before the first test and stopped after the last, so
     * every test of the class talks to the same server and sees orders and codes left by earlier
     * tests.
     */
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(BackendServer.appPort());
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the messages due on the main thread, its clock standing. */
    public static void runDue() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets 20 ms pass on the main thread: one frame (layout, animation) and the messages due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits up to the seconds given for done, letting 20 ms pass on the main thread a turn. */
    public static void await(String what, long seconds, BooleanSupplier done) throws InterruptedException {
        // Each turn moves the main looper's clock 20 ms, so posted delays and animations advance
        // while the wait goes on.
        poll(what, seconds, done, AppTestSupport::idle);
    }

    /** Waits up to the seconds given for done, running what is due on the main thread, its clock standing. */
    public static void awaitDue(String what, long seconds, BooleanSupplier done) throws InterruptedException {
        poll(what, seconds, done, AppTestSupport::runDue);
        // One more run after done holds, so messages posted in the same instant are handled before
        // the test continues.
        runDue();
    }

    private static void poll(String what, long seconds, BooleanSupplier done, Runnable turn) throws InterruptedException {
        // The deadline is measured on the wall clock, not on the looper's clock.
        long end = System.currentTimeMillis() + seconds * 1000;
        // done is checked before each turn, so a condition that already holds returns at once
        // without turning the looper.
        while (!done.getAsBoolean()) {
            // Fails with the text what once the deadline has passed and done still does not hold.
            assertTrue(what, System.currentTimeMillis() < end);
            turn.run();
            // Sleeping on the test thread gives background threads real time to work between
            // turns.
            Thread.sleep(20);
        }
    }

    /**
     * Registers the device with the backend: waits for the key exchange of the app's start-up
     * registration (signed with the built-in key, the backend answers it with its own key), then
     * sends the device's base information again until the backend takes it, as
     * EarAidApp.refreshDeviceInfo does; its answer's server time is what the running aid checks.
     */
    public static BaseInfo register() throws InterruptedException {
        // Polls the database up to 50 times, 100 ms apart (about 5 s), for the key the start-up
        // exchange stores. If the key never comes, the loop ends silently.
        for (int i = 0; i < 50 && BaseInfo.loadFromDatabase().primaryKey == null; i++) {
            Thread.sleep(100);
        }
        // The loop body is empty because the condition itself sends the request. It tries at most
        // three times and stops at the first answer of 0.
        for (int i = 0; i < 3 && ServerApi.sendRequest(BaseInfo.loadFromDatabase().toString(), null) != 0; i++) {
        }
        // Loaded again, so the row returned holds what the backend's answer stored, such as its
        // server time.
        return BaseInfo.loadFromDatabase();
    }

    /** The times every command of a registered device carries. */
    public static String times(BaseInfo info) {
        return "sincTimeLocal=" + info.sinceTimeLocal + ",sincTimeServer=" + info.sinceTimeServer;
    }

    /** Registers the device and signs the phone in with the code the backend sends, storing the number as the login does. */
    public static BaseInfo logIn(String phone) throws InterruptedException {
        String times = times(register());
        // Neither result is checked. The code comes from AidsState.tmpCode, where the ReqCheckCode
        // answer puts it.
        ServerApi.sendRequest("ReqCheckCode:phoneNum=" + phone + "," + times, null);
        ServerApi.sendRequest("Login:phoneNum=" + phone + ",code=" + AidsState.instance.tmpCode + "," + times, null);
        return storePhone(phone);
    }

    /** Stores the phone number in the device's row as the login does (null: signed out). */
    public static BaseInfo storePhone(String phone) {
        BaseInfo info = BaseInfo.loadFromDatabase();
        info.phoneNum = phone;
        info.update();
        return info;
    }

    /** The tab MainActivity's navigation shows, once what is due has run. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F shownTab(MainActivity activity) {
        // Lets pending navigation transactions run first, so the fragment returned is the one just
        // selected.
        runDue();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        // An unchecked cast: if the caller's type does not match the shown fragment, a
        // ClassCastException occurs at the assignment.
        return (F) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The next screen started from the activity, which must be the one given. */
    public static Intent started(Activity from, Class<?> screen) {
        // Takes the next started intent off Robolectric's queue, so each call examines a different
        // start. When nothing was started, getComponent on null throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A Wi-Fi connection whose address is the loopback one. */
    public static void loopbackWifi() {
        // Gives the faked Wi-Fi connection the loopback address, so code reading the device's
        // Wi-Fi IP sees 127.0.0.1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** The network finds the named HTTP service the app searches for and resolves it to the loopback address and port. */
    public static void discover(ShadowNsdManager nsd, String name, int port) {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType("_http._tcp.");
        // Answers the first discovery listener registered for _http._tcp., so the app must have
        // started discovery first.
        nsd.getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        resolved.setServiceType("_http._tcp.");
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(port);
        // Answers the resolve listener registered for the same found service with loopback and the
        // given port.
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
    }

    /** Taps Pay on the screen (its chosen method) and returns the id of the order the backend makes. */
    public static String placeOrder(PayComActivity screen) throws InterruptedException {
        // Reset to 0, so a time left by an earlier payment in the same run does not carry into
        // this tap.
        PayComActivity.lastPayTime = 0;
        // The order count before the tap becomes the index of the new order. For example, with 2
        // earlier orders the new one is at index 2, which relies on orders() keeping insertion
        // order.
        int before = backend.orders().size();
        screen.pay(null);
        awaitDue("order made", 10, () -> backend.orders().size() > before);
        return backend.orders().keySet().toArray(new String[0])[before];
    }

    /** Pays the screen's product with Alipay: the order the backend makes is marked paid there and in Alipay's stand-in. */
    public static void payWithAlipay(PayComActivity screen) throws InterruptedException {
        // Selects Alipay as the payment method before the order is placed.
        screen.alipayRadio.performClick();
        String order = placeOrder(screen);
        backend.markPaid(order);
        PayTask.markPaid(order);
    }

    /** Taps the positive button of the app's last dialog (DialogHelper.dialog) and runs what is due. */
    public static void ok() {
        // Requires DialogHelper.dialog to hold a dialog that is showing, since its positive button
        // is read from it.
        DialogHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runDue();
    }

    /** Whether some thread is running code of the class with this (binary) name. */
    public static boolean running(String className) {
        // Scans the stack frames of every live thread. Because the name is a binary name, an
        // anonymous class is written as Outer$1.
        return Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(className)));
    }

    /** Tells the page's WebViewClient that a load failed: the page itself, or one of its parts. */
    public static void failLoad(WebView page, boolean mainFrame) {
        // The request is a dynamic proxy that answers only isForMainFrame. Every other method
        // returns null, and the error argument passed is null.
        shadowOf(page).getWebViewClient().onReceivedError(page, (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null), null);
    }
}

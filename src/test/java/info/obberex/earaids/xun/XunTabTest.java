/*
 * Checks MainActivity's Xun tab for a logged-in device on Wi-Fi. Each row opens its screen or,
 * without a licence, shows the pay dialog, and the help page shares only through WeChat.
 * openXunTab logs in, fakes an active Wi-Fi network and selects the tab, storing the activity in
 * main, from which each test reads started intents. The location test grants GPS, starts tracking
 * from the fzd row and feeds two fixes. It then uploads events until the backend holds a location
 * and reads that location back in FzdActivity.
 */
package info.obberex.earaids.xun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Menu;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.aids.EventUploadTask;
import app.aids.LocationTracker;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.singleview.CommonBrowser;
import info.obberex.earaids.ui.singleview.HelpActivity;
import info.obberex.earaids.ui.singleview.QrActivity;
import info.obberex.earaids.ui.xun.FzdActivity;
import info.obberex.earaids.ui.xun.WifiMicActivity;
import info.obberex.earaids.ui.xun.XunFragment;
import ui.login.DialogHelper;

/**
 * MainActivity's Xun tab, its menu, the screens its rows open and the
 * location service behind the fzd row.
 */
@RunWith(RobolectricTestRunner.class)
public class XunTabTest extends AppTestSupport {
    /**
     * Set by openXunTab; the tests read started activities and the options menu from it.
     */
    private MainActivity main;

    @Test
    public void rowsAndMenuOfTheXunTabOpenTheirScreens() throws Exception {
        // Licensed, so the wifiMic row opens its screen instead of the pay dialog.
        backend.setLicensed(true);
        XunFragment xun = openXunTab();
        Menu menu = shadowOf(main).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.GoodShop5));
        assertNotNull(menu.findItem(R.id.menu_weixin_circle));
        xun.goodsText.performClick();
        Intent goods = started(main, CommonBrowser.class);
        // The shop row opens the common browser on an address ending in goodshop.jsp, with a title
        // from a string resource.
        assertTrue(goods.getStringExtra("url").endsWith("goodshop.jsp"));
        assertEquals(main.getString(R.string.rental_goodshop), goods.getStringExtra("title"));
        xun.kpArrow.performClick();
        assertEquals(main.getString(R.string.rental_kp), started(main, CommonBrowser.class).getStringExtra("title"));
        xun.qrText.performClick();
        started(main, QrActivity.class);
        xun.wifiMicText.performClick();
        started(main, WifiMicActivity.class);
    }

    @Test
    public void wifiMicRowAsksToSubscribeWithoutLicence() throws Exception {
        backend.setLicensed(false);
        XunFragment xun = openXunTab();
        xun.wifiMicText.performClick();
        assertEquals(main.getString(R.string.go_pay), shadowOf(DialogHelper.dialog).getMessage().toString());
        // The pay dialog appears in place of the screen, which is never started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpRowsPageSharesOnlyThroughWeChat() throws Exception {
        openXunTab().helpText.performClick();
        // HelpActivity is built from the row's intent and loads the help page from the backend
        // host.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started(main, HelpActivity.class)).setup().get();
        assertEquals("https://service.example/help.html",
                shadowOf((WebView) help.findViewById(R.id.help_wv)).getLastLoadedUrl());
        shadowOf(help).clickMenuItem(R.id.wx_friends);
        // With no WeChat installed, sharing to friends only shows a tip.
        assertEquals(help.getString(R.string.tip_no_wechat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fzdRowTracksTheLocationThatFzdActivityGetsFromTheBackend() throws Exception {
        Application app = app();
        // Fine location is granted and GPS enabled, so tracking can start when the row is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        XunFragment xun = openXunTab();
        xun.fzdText.performClick();
        // The row starts tracking without opening any screen.
        assertTrue(LocationTracker.getInstance(app).started);
        assertNull(shadowOf(main).getNextStartedActivity());
        // two fixes: the event report holds back the newest event until another one comes
        shadowOf(locations).simulateLocation(fix(1700000000000L, 31.25, 121.5));
        // The two fixes are one UPDATE_MILLIS of main-looper time apart and 60 seconds apart in
        // their own timestamps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationTracker.UPDATE_MILLIS));
        shadowOf(locations).simulateLocation(fix(1700000060000L, 31.5, 121.25));
        // Each poll runs one upload. Once the second fix has arrived, the first is no longer the
        // newest and can be sent, so the loop waits for a newLocation event.
        awaitDue("location reported", 10, () -> {
            new EventUploadTask().run();
            return backend.events().stream().anyMatch(event -> event.startsWith("newLocation"));
        });
        xun.fzdIcon.performClick();
        FzdActivity fzd = Robolectric.buildActivity(FzdActivity.class, started(main, FzdActivity.class)).setup().get();
        fzd.findViewById(R.id.fzd_auth).performClick();
        awaitDue("location shown", 10, () -> !fzd.getString(R.string.fzd_status_idle).equals(fzd.statusText.getText().toString()));
        // The status shows the first fix as time,latitude,longitude, because the second is still
        // held back.
        assertEquals("1700000000000,31.25,121.5", fzd.statusText.getText().toString());
    }

    private static Location fix(long time, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current elapsed realtime, so the fix is current on the device clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** MainActivity's Xun tab for a registered, logged-in device on Wi-Fi. */
    private XunFragment openXunTab() throws Exception {
        logIn("13800000001");
        // The active network is reported as connected Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // the platform names the type; Robolectric's NetworkInfo leaves the name out
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selected through the bottom nav, and shownTab returns the fragment the tab shows.
        main.navView.setSelectedItemId(R.id.navigation_xun);
        return shownTab(main);
    }
}

/*
 * Sets up process-wide state at start. onCreate stores the application context the static helpers
 * rely on, picks the backend address, registers the network and headset receivers, and creates the
 * device's BaseInfo record on first run. The static checks reload that record from the database on
 * every call instead of caching it, so the login, trial and clock checks see the latest saved
 * values. refreshDeviceInfo sends the record on a background thread and runs again at every start
 * until the backend has set a server time.
 */
package info.obberex.earaids;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.store.BaseInfo;
import util.BackgroundExecutor;
import util.DateFormats;

/** The application: holds the process-wide context and the checks every screen shares. */
public class EarAidApp extends Application {
    /**
     * Null until onCreate runs. Every static helper that uses it, such as isNetworkReady or
     * getIpAddress, must run after that.
     */
    public static Context appContext;
    /** The backend's address: the setting {@code server_address}, or the system property earaids.server. */
    public static String serverAddress;
    /** How many tries the backend allows; its header {@code s1imit} sets it. */
    public static int retryCount;
    public static BatteryManager batteryManager;
    /** Passed to {@link MainActivity#showToast(String, int)} for an error toast. */
    public static final int TOAST_ERROR = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The system property wins when set. The string resource is only the fallback.
        serverAddress = System.getProperty("earaids.server", getString(R.string.server_address));
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        // Each connectivity change adds a row to the event table through EventBroadcastReceiver.
        ContextCompat.registerReceiver(this, new EventBroadcastReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, new HeadsetReceiver(),
                new IntentFilter(AudioManager.ACTION_HEADSET_PLUG), ContextCompat.RECEIVER_EXPORTED);
        // This runs only when no record exists yet, so these first-seen values are written once
        // and kept across later starts.
        if (BaseInfo.loadFromDatabase() == null) {
            BaseInfo info = new BaseInfo();
            // The start time and newest local time begin equal. isBlocked later compares the clock
            // against newestTimeLocal.
            info.sinceTimeLocal = System.currentTimeMillis();
            info.setNewestTimeLocal(info.sinceTimeLocal);
            info.initIp = getIpAddress();
            info.nowIp = info.initIp;
            info.android = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            info.brand = Build.BRAND;
            info.model = Build.MODEL;
            info.manufacturer = Build.MANUFACTURER;
            info.board = Build.BOARD;
            info.bootloader = Build.BOOTLOADER;
            // A device listing fewer ABIs stores empty strings for the missing ones.
            info.cpuAbi1 = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
            info.cpuAbi2 = Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : "";
            info.display = Build.DISPLAY;
            info.product = Build.PRODUCT;
            info.device = Build.DEVICE;
            info.time = String.valueOf(Build.TIME);
            info.vrelease = Build.VERSION.RELEASE;
            info.sdkInt = String.valueOf(Build.VERSION.SDK_INT);
            info.save();
        }
        // Until a reply has set a server time, every start sends the record again.
        if (needsRefresh()) {
            refreshDeviceInfo();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isNetworkReady() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False also when the connectivity service is unavailable or there is no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True until the backend has confirmed this device (no server time yet). */
    public static boolean needsRefresh() {
        BaseInfo info = BaseInfo.loadFromDatabase();
        // A missing record also counts as needing a refresh.
        return info == null || info.sinceTimeServer == 0;
    }

    /** Sends the device's base information to the backend, whose reply sets the server times. */
    public static void refreshDeviceInfo() {
        // The work runs off the calling thread. With no record or no network it does nothing, and
        // the next start tries again.
        BackgroundExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseInfo info = BaseInfo.loadFromDatabase();
                if (info == null || !isNetworkReady()) {
                    return;
                }
                // The current address and local time are saved to the record before the request is
                // built from it.
                info.nowIp = getIpAddress();
                info.setNewestTimeLocal(System.currentTimeMillis());
                info.update();
                // Kept so the check below can tell whether the first reply changed the stored key.
                String key = info.primaryKey;
                // A first reply may only hand over the backend's key (header pk): send again with it.
                if (ServerApi.sendRequest(info.toString(), null) != 0 && !TextUtils.equals(key, BaseInfo.loadFromDatabase().primaryKey)) {
                    // This resends exactly once, and its result is not checked. A zero result from
                    // the first send never triggers it.
                    ServerApi.sendRequest(info.toString(), null);
                }
            }
        });
    }

    /** This device's IPv4 address on the local network, or the loopback address without one. */
    public static String getIpAddress() {
        WifiManager wifi = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 0 means no Wi-Fi address. It is also used when the service or its connection info is
        // null.
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            // The int holds the address low byte first: 0x0100A8C0 becomes 192.168.0.1.
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            // Without Wi-Fi, the first non-loopback site-local IPv4 address on any interface is
            // used, such as 10.0.0.5.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces, including a null list, falls through to the
            // loopback address.
            e.getMessage();
        }
        return "127.0.0.1";
    }

    /** The address a local server of the app binds to. */
    public static String getHost() {
        // Same value as getIpAddress, so it is loopback when no local address is found.
        return getIpAddress();
    }

    /** USB debugging on: the app refuses its paid features then. */
    public static boolean isAdbEnabled(Context context) {
        // The default is 0, so a missing setting counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static void markShown() {
        AidsState.instance.aboutShown = true;
    }

    /** Signed in: the backend confirmed this device and a phone number was registered with it. */
    public static boolean isLoggedIn() {
        BaseInfo info = BaseInfo.loadFromDatabase();
        // All three must hold: a stored record, a non-zero server time, and a phone number that
        // DateFormats accepts.
        return info != null && info.sinceTimeServer != 0 && DateFormats.isValidPhoneNum(info.phoneNum);
    }

    /** The clock was set back behind the newest time the app has recorded. */
    public static boolean isBlocked(Context context) {
        BaseInfo info = BaseInfo.loadFromDatabase();
        // A minute of slack lets small drift pass. With newestTimeLocal at 1,000,000 ms, the clock
        // blocks only below 940,000.
        return info != null && System.currentTimeMillis() + 60000L < info.newestTimeLocal;
    }

    /** The free trial is over and the backend has not allowed the aid. */
    public static boolean isTrialExpired() {
        // Delegates entirely to AidsState. No record or clock is checked here.
        return !AidsState.instance.isAidsAllowed();
    }

    public static void saveState() {
        AidsState.instance.saveState();
    }

    public static String getVersionName() {
        try {
            // Empty string when the package manager can't find this package.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Without WeChat, customer service is offered as a contact dialog. */
    public static boolean useContactDialog() {
        // Checks for the WeChat package by name.
        return !isPackageInstalled(appContext, "com.tencent.mm");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The backend can be reached and knows this device. */
    public static boolean isReady() {
        // The network is checked first. needsRefresh then reads the record from the database.
        return isNetworkReady() && !needsRefresh();
    }
}

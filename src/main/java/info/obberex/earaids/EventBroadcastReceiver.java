/*
 * Adds each event as an unreported row in event_table and schedules one EventUploadTask 10 seconds
 * later, so a burst of events goes out in a single report. reportScheduled blocks further
 * schedules. This class never resets it, so a later event schedules a new report only after other
 * code clears the flag.
 */
package info.obberex.earaids;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.aids.EventUploadTask;
import app.store.EventLog;
import util.BackgroundExecutor;

import java.util.concurrent.TimeUnit;

/**
 * Records usage events in the event table and has them reported to the backend; as a receiver it
 * records network changes.
 */
public class EventBroadcastReceiver extends BroadcastReceiver {
    /** A report of the recorded events is scheduled and has not run yet. */
    public static boolean reportScheduled = false;
    /** Delay between an event and the report that sends it. */
    public static final long REPORT_DELAY_SECONDS = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every connectivity broadcast records the current transport, such as "WIFI" or "NONE".
        logEvent(System.currentTimeMillis(), "网络连接状态", getNetworkType(context));
    }

    public static void logEvent(long time, String type, String option) {
        ContentValues values = new ContentValues();
        values.put("event_time", time);
        values.put("event_type", type);
        values.put("event_option", option);
        // 0 marks the row as not yet sent.
        values.put("event_reported", 0);
        EventLog.database.insert("event_table", null, values);
        // The lock on the class stops two threads from both seeing false and scheduling two
        // reports. The insert stays outside the lock.
        synchronized (EventBroadcastReceiver.class) {
            if (reportScheduled) {
                return;
            }
            reportScheduled = true;
        }
        // The row inserted above is already in the table when this task is scheduled.
        BackgroundExecutor.executor.schedule(new EventUploadTask(), REPORT_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /** "WIFI", "MOBILE", another transport's name, or "NONE" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Locale.US keeps the upper-casing stable in locales such as Turkish, where "wifi" would
        // otherwise get a dotted capital I.
        return info.getTypeName().toUpperCase(java.util.Locale.US);
    }
}

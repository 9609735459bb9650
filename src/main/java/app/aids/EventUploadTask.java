/*
 * Uploads stored event logs to the server once a server time is known, handling at most ten
 * entries per run. Entries not yet reported, other than "网络连接状态" ones, are stamped with BaseInfo's
 * sync times, sent through ServerApi.sendRequest and marked reported on success. Every other
 * handled entry is deleted from event_table.
 */
package app.aids;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.EventBroadcastReceiver;
import app.store.BaseInfo;
import app.store.EventLog;

import java.util.List;

public final class EventUploadTask implements Runnable {
    public final int maxItems = 10;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            BaseInfo loadFromDatabase = BaseInfo.loadFromDatabase();
            // With a server time of zero nothing is sent: device info is refreshed instead, and
            // the finally block still clears the flag.
            if (loadFromDatabase.sinceTimeServer == 0) {
                EarAidApp.refreshDeviceInfo();
                return;
            }
            List<EventLog> loadAll = EventLog.loadAll();
            if (loadAll != null && loadFromDatabase.sinceTimeServer != 0) {
                // At most maxItems entries are handled per run.
                int count = Math.min(loadAll.size(), this.maxItems);
                for (int index = 0; index < count; index++) {
                    EventLog eventLog = loadAll.get(index);
                    // Entries already reported, and "网络连接状态" entries, are removed by event_id
                    // instead of being sent.
                    if (eventLog.reported != 1 && !eventLog.eventType.equals("网络连接状态")) {
                        eventLog.syncTimeLocal = loadFromDatabase.sinceTimeLocal;
                        eventLog.syncTimeServer = loadFromDatabase.sinceTimeServer;
                        // A negative result leaves the entry unreported, so a later run sends it
                        // again.
                        if (ServerApi.sendRequest(eventLog.toString(), null) >= 0) {
                            eventLog.markReported();
                        }
                        // The pause follows each send attempt, not each deletion.
                        Thread.sleep(20L);
                    } else {
                        String str = "event_id=" + eventLog.eventId;
                        EventLog.database.delete("event_table", str, null);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Clearing this flag, however the run ends, lets a later report be scheduled.
            EventBroadcastReceiver.reportScheduled = false;
        }
    }
}

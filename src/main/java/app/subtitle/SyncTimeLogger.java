/*
 * Loads the stored local and server since-times from the database and reports them through
 * ServerApi as one text request, ignoring any failure; recognition queues it about once a minute.
 */
package app.subtitle;

import app.aids.ServerApi;
import app.store.BaseInfo;

public final class SyncTimeLogger implements Runnable {
    @Override
    public final void run() {
        try {
            BaseInfo baseInfo = BaseInfo.loadFromDatabase();
            ServerApi.sendRequest("translating:sincTimeLocal=" + baseInfo.sinceTimeLocal + ",sincTimeServer=" + baseInfo.sinceTimeServer, null);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}

/*
 * Uploads a saved ear test record off the UI thread. If the stored BaseInfo shows an earlier
 * server sync and a phone number, it first flags AidsState as needing login. A failure loading
 * BaseInfo is swallowed, so the request is still sent.
 */
package app.ui.eartest;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.store.BaseInfo;
import app.store.EarTestRecord;
import util.DateFormats;

/**
 * 保存对象包裹
 */
public final class SaveRecordTask implements Runnable {
    
    public final EarTestRecord record;

    public SaveRecordTask(final EarTestRecord record) {
        this.record = record;
    }
    
    @Override
    public final void run() {
        // 标记需要登录，再次联网同步
        try {
            final BaseInfo baseInfo = BaseInfo.loadFromDatabase();
            if (baseInfo.sinceTimeServer > 0 && !DateFormats.empty(baseInfo.phoneNum)) {
                // 更换了数据，标记需要再次联网同步
                AidsState.instance.setNeedLogin(true);
            }
            
        } catch (Exception e) {
            e.getMessage();
        }

        ServerApi.sendRequest(record.toString(), null);
    }
}

/*
 * Runs once per call: when the network is ready and a positive server time is stored, it sends
 * both stored times through ServerApi and, on a 0 result, takes nine dash-separated integers from
 * the codec's payload.
 */
package app.store;

import info.obberex.earaids.EarAidApp;

import app.aids.ServerApi;
import app.voice2.VoiceCodec;

// 从服务端查询9个偏移值并写入 EarTestRecord.levelOffsets
public final class TimeSyncTask implements Runnable {
    public void run() {
        try {
            // With no stored row baseInfo is null, the check below throws, and the catch ends run.
            BaseInfo baseInfo = BaseInfo.loadFromDatabase();
            if (!EarAidApp.isNetworkReady() || baseInfo.getSinceTimeServer() <= 0)
                return;
            String paras = "querytoa:sincTimeLocal=" + baseInfo.sinceTimeLocal
                    + ",sincTimeServer=" + baseInfo.getSinceTimeServer();
            VoiceCodec voiceCodec = new VoiceCodec(4);
            if (ServerApi.sendRequest(paras, voiceCodec) == 0) {
                String timeOffset = (String) voiceCodec.payload;
                if (timeOffset != null) {
                    String[] timeOffsetStrs = timeOffset.split("-");
                    // A part that is not an integer throws midway, leaving earlier entries already
                    // replaced.
                    if (timeOffsetStrs != null && timeOffsetStrs.length == 9) {
                        for (int i = 0; i < 9; ++i) {
                            EarTestRecord.levelOffsets[i] = Integer.valueOf(timeOffsetStrs[i]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }
}

package app.ads;

import app.aids.ServerApi;
import app.store.BaseInfo;
import app.voice2.VoiceCodec;

/**
 * Sends a received interstitial's eCPM together with the stored sync times. On receive code 0, the
 * payload becomes InterstitialAdManager.bidFloor.
 */
public final class InterstitialEcpmReportTask implements Runnable
{
    public final int ecpm;

    public final VoiceCodec codec;

    public InterstitialEcpmReportTask(int ecpm, VoiceCodec codec)
    {
        this.ecpm = ecpm;
        this.codec = codec;
    }

    @Override
    public final void run()
    {
        BaseInfo baseInfo = BaseInfo.loadFromDatabase();
        String request = "reportepcm:" +
                "sincTimeLocal=" + baseInfo.sinceTimeLocal + "," +
                "sincTimeServer=" + baseInfo.sinceTimeServer + "," +
                "ecpm=" + ecpm;
        int receiveCode = ServerApi.sendRequest(request, codec);
        if (receiveCode == 0) {
            // The payload must be a decimal string. A non-numeric reply throws here and the floor
            // keeps its old value.
            InterstitialAdManager.bidFloor = Integer.valueOf((String)codec.payload);
        }
    }
}

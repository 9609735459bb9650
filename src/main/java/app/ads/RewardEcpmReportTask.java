package app.ads;

import app.aids.ServerApi;
import app.store.BaseInfo;
import app.voice2.VoiceCodec;

/**
 * Sends the cached ad's eCPM together with the stored sync times. On receive code 0, the reply
 * payload becomes the new reward bid floor.
 */
public final class RewardEcpmReportTask implements Runnable
{
    public final int ecpm;

    public final VoiceCodec codec;

    public RewardEcpmReportTask(int ecpm, VoiceCodec codec)
    {
        this.ecpm = ecpm;
        this.codec = codec;
    }

    @Override
    public final void run()
    {
        BaseInfo baseInfo = BaseInfo.loadFromDatabase();
        String request = "reportecpm:" +
                "sincTimeLocal=" + baseInfo.sinceTimeLocal + "," +
                "sincTimeServer=" + baseInfo.sinceTimeServer + "," +
                "ecpm=" + ecpm;
        int receiveCode = ServerApi.sendRequest(request, codec);
        if (receiveCode == 0) {
            // The payload must be a decimal string; for example, "2500" sets the floor to 2500.
            // Any other payload throws here and the floor keeps its old value.
            RewardVideoManager.bidFloor = Integer.valueOf((String)codec.payload);
        }
    }
}

package app.ads;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import app.voice2.VoiceCodec;

import java.util.Map;

/**
 * Listener for the GDT reward video. Callbacks set status: 1 cached, 2 shown, 3 exposed, 4
 * rewarded, 5 clicked, 6 completed, 8 closed, 9 error. It starts at -1.
 */
public final class RewardVideoManager implements RewardVideoADListener
{
    public RewardVideoAD ad;

    public static final RewardVideoManager instance = new RewardVideoManager();

    public int status;

    /**
     * Bid floor given to each new Baidu reward ad. It is replaced by the server reply after each
     * cached GDT video reports its eCPM.
     */
    public static int bidFloor = 2000;

    public boolean rewarded;

    // When set, the status is taken from the Baidu reward ad
    public boolean useFallback;

    public final BaiduRewardManager fallbackManager;

    public RewardVideoManager()
    {
        this.status = -1;
        this.rewarded = false;
        this.useFallback = false;
        this.fallbackManager = BaiduRewardManager.instance;
    }

    /**
     * Locks this, then fallbackManager, the same monitor BaiduRewardManager.load holds, so the
     * Baidu status is read under its own lock.
     */
    public final synchronized int getStatus()
    {
        if (useFallback) {
            synchronized (fallbackManager) {
                return fallbackManager.status;
            }
        }
        return status;
    }

    @Override
    public final void onReward(Map<String, Object> map)
    {
        ad.isValid();
        this.status = 4;
        rewarded = true;
    }

    /**
     * Status is left unchanged here. The ad counts as ready only from onVideoCached.
     */
    @Override
    public final void onADLoad()
    {
        ad.getECPM();

        if (this.ad.getRewardAdType() == 0) {
            String debugMessage = "onADLoad: view下载 "
                    + "ad net = " + this.ad.getAdNetWorkName() + ", "
                    + "ecpm level = " + this.ad.getECPMLevel()
                    + ", ecpm = " + this.ad.getECPM()
                    + ", duration = " + this.ad.getVideoDuration() + "s, "
                    + "mp = " + this.ad.getExtraInfo().get("mp") + ", "
                    + "request_id = " + this.ad.getExtraInfo().get("request_id");

            debugMessage += "\n" + this.ad.getExtraInfo().toString();
        } else if (this.ad.getRewardAdType() == 1) {
            String debugMessage = "onADLoad：视频下载";
            debugMessage += "\n" + "ad net = " + this.ad.getAdNetWorkName() + ","
                    + "ecpm level = " + this.ad.getECPMLevel()
                    + ", ecpm = " + this.ad.getECPM()
                    + ", mp = " + this.ad.getExtraInfo().get("mp")
                    + ", request_id = " + this.ad.getExtraInfo().get("request_id");

            debugMessage += "\n" + this.ad.getExtraInfo().toString();
        }
    }

    @Override
    public final void onADShow()
    {
        ad.isValid();
        this.status = 2;
    }

    @Override
    public final void onADExpose()
    {
        ad.isValid();
        this.status = 3;
    }

    @Override
    public final void onADClick()
    {
        ad.isValid();
        this.status = 5;
    }

    @Override
    public final void onVideoComplete()
    {
        ad.isValid();
        this.status = 6;
    }

    @Override
    public final void onADClose()
    {
        ad.isValid();
        this.status = 8;
    }

    /**
     * The eCPM report runs on its own thread to keep the network round trip off the callback.
     * Status 1 is set without waiting for the reply.
     */
    @Override
    public final void onVideoCached()
    {
        ad.isValid();
        int ecpm = ad.getECPM();
        VoiceCodec codec = new VoiceCodec(4);
        Thread thread = new Thread(new RewardEcpmReportTask(ecpm, codec));
        thread.start();
        this.status = 1;
    }

    @Override
    public final void onError(AdError errorMsg)
    {
        ad.isValid();
        this.status = 9;
    }
}

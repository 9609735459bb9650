package app.ads;

import com.baidu.mobads.sdk.api.RewardVideoAd;

import util.BackgroundExecutor;
import info.obberex.earaids.EarAidApp;

import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Listener for the Baidu reward video, using the same status values as RewardVideoManager. That
 * class returns this status when its useFallback is set.
 */
public final class BaiduRewardManager implements RewardVideoAd.RewardVideoAdListener
{
    public RewardVideoAd ad;

    public final String[] slotIds;

    public static final BaiduRewardManager instance = new BaiduRewardManager();

    public int status;

    public boolean rewarded;

    public BaiduRewardManager()
    {
        this.status = -1;
        this.rewarded = false;
        // Each load picks one of these slots at random.
        this.slotIds = new String[]{
                "17197034", "17176163", "17197038", "17197039", "17197040"
        };
    }

    /**
     * Requests a new ad when there is none, the current one is not ready, or status is 8 (closed),
     * 9 (failed) or 100. Otherwise the current ad is kept.
     */
    public final void load()
    {
        RewardVideoAd loadAd;
        synchronized (this) {
            loadAd = ad;
            if (ad == null || !ad.isReady() || status == 8 || status == 9 || status == 100) {
                // Reset before the new request, so a reward earned on the previous ad is not
                // carried over to the next one.
                this.status = -1;
                this.rewarded = false;
                Random random = new Random();
                String slotId = slotIds[random.nextInt(slotIds.length)];
                loadAd = new RewardVideoAd(EarAidApp.appContext, slotId, this);
                // The floor is read at load time, so a floor updated by the eCPM report only
                // affects later loads.
                loadAd.setBidFloor(RewardVideoManager.bidFloor);
                // Stored before loading starts, so the ad's callbacks and a concurrent load see it.
                ad = loadAd;
                loadAd.load();
            }
        }
    }

    @Override
    public final void onAdLoaded()
    {
        ad.getECPMLevel();
    }

    @Override
    public final void onAdFailed(String errorMsg)
    {
        ad.isReady();
        this.status = 9;
    }

    @Override
    public final void onAdShow()
    {
        ad.isReady();
        this.status = 2;
    }

    @Override
    public final void onAdClick()
    {
        ad.isReady();
        this.status = 5;
    }

    @Override
    public final void playCompletion()
    {
        ad.isReady();
        this.status = 6;
    }

    /**
     * Status stays 8 until a replacement is requested 500 ms later on the background executor.
     */
    @Override
    public final void onAdClose(float playProgress)
    {
        this.status = 8;

        Runnable task = new Runnable()
        {
            @Override
            public final void run()
            {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.getMessage();
                }
                BaiduRewardManager.this.load();
            }
        };

        BackgroundExecutor.executor.submit(task);
    }

    @Override
    public final void onVideoDownloadSuccess()
    {
        ad.isReady();
        ad.getECPMLevel();
        this.status = 1;
    }

    @Override
    public final void onVideoDownloadFailed()
    {
        ad.isReady();
        this.status = 9;
    }

    @Override
    public final void onRewardVerify(boolean verified)
    {
        // rewarded is only set here and only cleared by a new load. A later close overwrites
        // status with 8 but leaves rewarded set.
        this.status = 4;
        rewarded = true;
    }

    @Override
    public final void onAdSkip(float f)
    {
    }

    /**
     * Returns the eCPM level as an integer. Returns 0 when the level is not numeric or no ad
     * exists.
     */
    public final int getEcpmLevel()
    {
        int level;
        try {
            level = Integer.valueOf(this.ad.getECPMLevel());
        }
        catch (Exception e) {
            level = 0;
        }
        return level;
    }

    /**
     * Reports the auction outcome to the ad, passing the given price through unchanged. The
     * failure report also carries the reason and the is_s and is_c flags.
     */
    public final void reportBidding(String bidFloor, int reason, boolean isSuccess)
    {
        int advertiserType = 4;
        if (isSuccess) {
            LinkedHashMap<String, Object> temp1 = new LinkedHashMap<>();
            temp1.put("ecpm", bidFloor);
            temp1.put("adn", 2);
            temp1.put("ad_t", advertiserType);
            // Whole seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
            temp1.put("ad_time", System.currentTimeMillis() / 1000L);
            temp1.put("bid_t", 3);
            EmptyBiddingListener success = new EmptyBiddingListener();
            this.ad.biddingSuccess(temp1, success);
        } else {
            LinkedHashMap<String, Object> temp2 = new LinkedHashMap<>();
            temp2.put("ecpm", bidFloor);
            temp2.put("adn", 2);
            temp2.put("ad_t", advertiserType);
            temp2.put("ad_time", System.currentTimeMillis() / 1000L);
            temp2.put("bid_t", 3);
            temp2.put("reason", reason);
            temp2.put("is_s", 2);
            temp2.put("is_c", 2);
            EmptyBiddingListener fail = new EmptyBiddingListener();
            this.ad.biddingFail(temp2, fail);
        }
    }
}

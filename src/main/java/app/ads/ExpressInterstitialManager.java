package app.ads;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;

import util.BackgroundExecutor;
import info.obberex.earaids.EarAidApp;

import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Listener for the Baidu express interstitial. InterstitialAdManager returns this status when its
 * useFallback is set. Status values: -1 none or closed, 1 loaded, 3 no ad, 4 failed, 5 exposure
 * failed, 6 cache failed.
 */
public final class ExpressInterstitialManager
implements ExpressInterstitialListener
{
    public final String[] slotIds;

    public ExpressInterstitialAd ad;

    public static final ExpressInterstitialManager instance
            = new ExpressInterstitialManager();

    public int status = -1;

    public ExpressInterstitialManager()
    {
        this.slotIds = new String[]{
                "17176164", "17198517", "17198518", "17198519",
                "17198520"
        };
    }

    /**
     * Synchronized, so concurrent preload tasks cannot start two loads at once. The ad is replaced
     * only when there is none, it is not ready, or status is -1 or 100.
     */
    public final synchronized void load()
    {
        if (ad == null || !ad.isReady()
            || status == 100
            || status == -1)
        {
            int count = slotIds.length;
            Random random = new Random();
            int index = random.nextInt(count);
            String slotId = slotIds[index];
            // The field is set before the listener and the load, so callbacks see the new ad.
            this.ad = new ExpressInterstitialAd(EarAidApp.appContext, slotId);
            // Shares the interstitial floor that the GDT eCPM report updates.
            int bidFloor = InterstitialAdManager.bidFloor;
            ad.setBidFloor(bidFloor);
            ad.setLoadListener(this);
            ad.load();
        }
    }

    @Override
    public final void onNoAd(int errorCode, String message)
    {
        this.status = 3;
    }

    @Override
    public final void onADLoaded()
    {
        ad.getECPMLevel();
        this.status = 1;
    }

    @Override
    public final void onAdFailed(int errorCode, String message)
    {
        ad.isReady();
        this.status = 4;
    }

    @Override
    public final void onADExposed()
    {
        ad.isReady();
    }

    /**
     * Status -1 marks the ad for replacement. The new request follows 500 ms later on the
     * background executor.
     */
    @Override
    public final void onAdClose()
    {
        this.status = -1;
        Runnable preloadTask = new Runnable()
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
                ExpressInterstitialManager.this.load();
            }
        };
        BackgroundExecutor.executor.submit(preloadTask);
    }

    @Override
    public final void onAdClick()
    {
    }

    @Override
    public final void onADExposureFailed()
    {
        ad.isReady();
        this.status = 5;
    }

    @Override
    public final void onAdCacheSuccess()
    {
        ad.isReady();
    }

    @Override
    public final void onAdCacheFailed()
    {
        ad.isReady();
        this.status = 6;
    }

    @Override
    public final void onVideoDownloadSuccess()
    {
    }

    @Override
    public final void onVideoDownloadFailed()
    {
    }

    @Override
    public final void onLpClosed()
    {
    }

    /**
     * Returns the eCPM level as an integer. Returns 0 when the level is not numeric or no ad is
     * loaded.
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
     * Same report format as BaiduRewardManager.reportBidding: ad_t is fixed at 4 and ad_time is in
     * whole seconds since the epoch.
     */
    public final void reportBidding(String bidFloor, int reason, boolean isSuccess)
    {
        if (isSuccess) {
            LinkedHashMap<String, Object> temp1 = new LinkedHashMap<>();
            temp1.put("ecpm", bidFloor);
            temp1.put("adn", 2);
            temp1.put("ad_t", 4);
            temp1.put("ad_time", System.currentTimeMillis() / 1000L);
            temp1.put("bid_t", 3);
            EmptyBiddingListener success = new EmptyBiddingListener();
            this.ad.biddingSuccess(temp1, success);
        } else {
            LinkedHashMap<String, Object> temp2 = new LinkedHashMap<>();
            temp2.put("ecpm", bidFloor);
            temp2.put("adn", 2);
            temp2.put("ad_t", 4);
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

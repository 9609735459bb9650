package app.ads;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import app.voice2.VoiceCodec;

import java.util.Objects;

/**
 * Listener for the GDT unified interstitial and its video. Status values: -1 none or closed, 1
 * received, 3 no ad, 4 render failed. Video callbacks leave status unchanged.
 */
public final class InterstitialAdManager
implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener
{
    public UnifiedInterstitialAD ad;

    public final String placementId;

    public static final InterstitialAdManager instance = new InterstitialAdManager();

    public int status;

    public final ExpressInterstitialManager expressManager;

    /**
     * Bid floor given to each new Baidu express interstitial. It is replaced by the server reply
     * after each received interstitial reports its eCPM.
     */
    public static int bidFloor = 1000;

    // When set, the status is taken from the Baidu express interstitial ad
    public boolean useFallback;

    public InterstitialAdManager()
    {
        this.placementId = "7191162581955699";
        this.status = -1;
        this.expressManager = ExpressInterstitialManager.instance;
        this.useFallback = false;
    }

    /**
     * Locks this, then expressManager, the same monitor ExpressInterstitialManager.load holds, so
     * the fallback status is read consistently.
     */
    public final synchronized int getStatus()
    {
        if (useFallback) {
            synchronized (expressManager) {
                return expressManager.status;
            }
        }
        return status;
    }

    @Override
    public final void onVideoInit()
    {
        ad.isValid();
    }

    @Override
    public final void onVideoLoading()
    {
        ad.isValid();
    }

    @Override
    public final void onVideoReady(long videoDuration)
    {
    }

    @Override
    public final void onVideoCached()
    {
        ad.isValid();
    }

    @Override
    public final void onVideoPageOpen()
    {
        ad.isValid();
    }

    @Override
    public final void onVideoStart()
    {
        ad.isValid();
    }

    @Override
    public final void onVideoPause()
    {
        ad.isValid();
    }

    @Override
    public final void onVideoComplete()
    {
        ad.isValid();
    }

    @Override
    public final void onVideoError(AdError errorMsg)
    {
        Objects.toString(errorMsg);
    }

    @Override
    public final void onVideoPageClose()
    {
        ad.isValid();
    }

    /**
     * The eCPM is read once and sent on a separate thread. Status becomes 1 right after that
     * thread starts, not after the reply.
     */
    @Override
    public final void onADReceive()
    {
        String message;

        int ecpm = ad.getECPM();

        message = "";

        String ecpmMessage = message + "eCPMLevel = " + ad.getECPMLevel() + ", ";

        message = ecpmMessage + "data.getECPM() = " + ad.getECPM();

        message += ", duration = " + ad.getVideoDuration() + "s";

        message += "\n" + "extra=" + ad.getExtraInfo();

        ad.getAdPatternType();

        ad.isValid();

        VoiceCodec codec = new VoiceCodec(4);
        Thread thread = new Thread(new InterstitialEcpmReportTask(ecpm, codec));
        thread.start();
        this.status = 1;
    }

    @Override
    public final void onNoAD(AdError errorMsg)
    {
        this.status = 3;
    }

    @Override
    public final void onADOpened()
    {
    }

    @Override
    public final void onADExposure()
    {
        ad.isValid();
    }

    @Override
    public final void onADClicked()
    {
        ad.isValid();
    }

    @Override
    public final void onADLeftApplication()
    {
        ad.isValid();
    }

    @Override
    public final void onRenderSuccess()
    {
        ad.isValid();
    }

    @Override
    public final void onRenderFail()
    {
        ad.isValid();
        this.status = 4;
    }

    /**
     * Returns to -1, the same value as before any ad was received.
     */
    @Override
    public final void onADClosed()
    {
        ad.isValid();
        this.status = -1;
    }
}

package app.ads;

/**
 * Loads the Baidu express interstitial of the given manager immediately.
 */
public final class InterstitialPreloadTask implements Runnable
{
    public final InterstitialAdManager manager;

    public InterstitialPreloadTask(InterstitialAdManager expressInterstitialManager)
    {
        manager = expressInterstitialManager;
    }

    @Override
    public final void run()
    {
        manager.expressManager.load();
    }
}

package app.ads;

/**
 * Waits 500 ms before loading. An interrupt only shortens the wait; the load still runs.
 */
public final class DelayedInterstitialPreloadTask implements Runnable
{
    public final InterstitialAdManager manager;

    public DelayedInterstitialPreloadTask(InterstitialAdManager expressInterstitialManager)
    {
        manager = expressInterstitialManager;
    }

    @Override
    public final void run()
    {
        try {
            Thread.sleep(500);
        }
        catch (InterruptedException e) {
            e.getMessage();
        }
        manager.expressManager.load();
    }
}

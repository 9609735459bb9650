package app.ads;

import app.aids.AidsState;

/**
 * Spaces the first loads one second apart. The reward ad loads only when AidsState reports ready.
 */
public final class PreloadTask implements Runnable
{
    @Override
    public final void run()
    {
        try {
            // An interrupt only cuts the wait short; the loads still go ahead.
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
            e.getMessage();
        }

        if (AidsState.instance.ready) {
            BaiduRewardManager.instance.load();
        }

        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
            e.getMessage();
        }

        ExpressInterstitialManager.instance.load();
    }
}

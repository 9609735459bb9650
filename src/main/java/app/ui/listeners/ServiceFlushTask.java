/*
 * Runnable that asks the reward ad manager and the express interstitial manager to load, but only
 * after the ad SDK initializer reports it has started. Otherwise it does nothing.
 */
package app.ui.listeners;

import app.ads.AdSdkInitializer;
import app.ads.BaiduRewardManager;
import app.ads.ExpressInterstitialManager;

public final class ServiceFlushTask implements Runnable {

    @Override
    public void run() {

        if (AdSdkInitializer.started) {
            BaiduRewardManager.instance.load();
            ExpressInterstitialManager.instance.load();
        }
    }
}

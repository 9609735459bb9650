// Stand-in for the Baidu mobads SDK's ExpressInterstitialListener: the callbacks of an express
// interstitial ad, as the app implements them.
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onNoAd(int errorCode, String message);

    void onADLoaded();

    void onAdFailed(int errorCode, String message);

    void onADExposed();

    void onAdClose();

    void onAdClick();

    void onADExposureFailed();

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onVideoDownloadSuccess();

    void onVideoDownloadFailed();

    void onLpClosed();
}

// Stand-in for the Baidu mobads SDK's ExpressInterstitialAd: load() never fills, it reports onNoAd
// on the main looper; isReady() is false and the eCPM level is "0".
package com.baidu.mobads.sdk.api;

import android.content.Context;

public final class ExpressInterstitialAd extends NoFill {
    /** The SDK's error code for a request that got no ad. */
    private static final int NO_FILL = 3;

    private ExpressInterstitialListener listener;

    public ExpressInterstitialAd(Context context, String slotId) {
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        final ExpressInterstitialListener target = listener;
        if (target == null) {
            return;
        }
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                target.onNoAd(NO_FILL, NoFill.MESSAGE);
            }
        });
    }
}

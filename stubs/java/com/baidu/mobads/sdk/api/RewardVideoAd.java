// Stand-in for the Baidu mobads SDK's RewardVideoAd: load() never fills, it reports onAdFailed on
// the main looper; isReady() is false and the eCPM level is "0".
package com.baidu.mobads.sdk.api;

import android.content.Context;

public final class RewardVideoAd extends NoFill {
    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdFailed(String errorMsg);

        void onAdShow();

        void onAdClick();

        void playCompletion();

        void onAdClose(float playProgress);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onRewardVerify(boolean verified);

        void onAdSkip(float playProgress);
    }

    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String slotId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(NoFill.MESSAGE);
            }
        });
    }

    /** Shows the loaded ad; with none ever loaded there is nothing to show. */
    public void show() {
    }
}

// Stand-in for the Baidu mobads SDK's RewardVideoAd: load() never fills, it reports onAdFailed on
// the main looper; isReady() is false and the eCPM level is "0".
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.LinkedHashMap;

public final class RewardVideoAd {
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

    public void setBidFloor(int bidFloor) {
    }

    public void load() {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(NoFill.MESSAGE);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Shows the loaded ad; with none ever loaded there is nothing to show. */
    public void show() {
    }

    public String getECPMLevel() {
        return "0";
    }

    public void biddingSuccess(LinkedHashMap<String, Object> report, BiddingListener listener) {
        NoFill.answerBidding(report, listener);
    }

    public void biddingFail(LinkedHashMap<String, Object> report, BiddingListener listener) {
        NoFill.answerBidding(report, listener);
    }
}

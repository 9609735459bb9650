// Stand-in for the Baidu mobads SDK, shared part: what its ads answer when none fills. A load posts
// the ad's no-fill callback to the main looper (after the caller's own code has run, as the real
// SDK answers later); an ad is never ready, its eCPM level is "0", and bidding reports are answered
// as failed since no ad was loaded.
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;

abstract class NoFill {
    static final String MESSAGE = "no ad fill";

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void setBidFloor(int bidFloor) {
    }

    public boolean isReady() {
        return false;
    }

    public String getECPMLevel() {
        return "0";
    }

    public void biddingSuccess(LinkedHashMap<String, Object> report, BiddingListener listener) {
        answerBidding(report, listener);
    }

    public void biddingFail(LinkedHashMap<String, Object> report, BiddingListener listener) {
        answerBidding(report, listener);
    }

    private static void answerBidding(LinkedHashMap<String, Object> report, BiddingListener listener) {
        if (listener != null) {
            listener.onBiddingResult(false, MESSAGE, new HashMap<>(report));
        }
    }
}

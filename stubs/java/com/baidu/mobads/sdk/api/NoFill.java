// Stand-in for the Baidu mobads SDK, shared part: the no-fill answer of its ads. A load posts the
// ad's no-fill callback to the main looper (after the caller's own code has run, as the real SDK
// answers later), and bidding reports are answered as failed since no ad was loaded.
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;

final class NoFill {
    static final String MESSAGE = "no ad fill";

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static void answerBidding(LinkedHashMap<String, Object> report, BiddingListener listener) {
        if (listener != null) {
            listener.onBiddingResult(false, MESSAGE, new HashMap<>(report));
        }
    }
}

package app.ads;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.google.gson.internal.o_2;

import java.util.HashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Ignores every bidding result. It serves as the failure callback for express interstitial bids.
 */
public final class EmptyBiddingListener implements BiddingListener, o_2 {
    @Override
    public Object a() {
        return new ConcurrentSkipListMap<>();
    }

    @Override
    public void onBiddingResult(boolean isSuccess, String resultCode, HashMap extra) {
    }
}

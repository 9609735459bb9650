package app.ads;

import com.baidu.mobads.sdk.api.BiddingListener;

import java.util.HashMap;

/**
 * Ignores every bidding result. It serves as the callback for every bid the Baidu ads report.
 */
public final class EmptyBiddingListener implements BiddingListener {
    @Override
    public void onBiddingResult(boolean isSuccess, String resultCode, HashMap extra) {
    }
}

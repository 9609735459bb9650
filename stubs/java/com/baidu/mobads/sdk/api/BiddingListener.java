// Stand-in for the Baidu mobads SDK's BiddingListener: the callback a bidding report answers to.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

public interface BiddingListener {
    void onBiddingResult(boolean isSuccess, String resultCode, HashMap extra);
}

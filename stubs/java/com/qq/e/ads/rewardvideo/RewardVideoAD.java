// Stand-in for the GDT ad SDK's RewardVideoAD: an ad that never filled (NoFillAD), of reward type 0
// and no network name. (The app never creates one; its listener reads these.)
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.NoFillAD;

public final class RewardVideoAD extends NoFillAD {
    public int getRewardAdType() {
        return 0;
    }

    public String getAdNetWorkName() {
        return "";
    }
}

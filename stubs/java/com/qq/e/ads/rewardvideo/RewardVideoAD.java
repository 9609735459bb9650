// Stand-in for the GDT ad SDK's RewardVideoAD: an ad that never filled: not valid, eCPM 0, no
// network name, video or extra info. (The app never creates one; its listener reads these.)
package com.qq.e.ads.rewardvideo;

import java.util.Collections;
import java.util.Map;

public final class RewardVideoAD {
    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return 0;
    }

    public String getECPMLevel() {
        return "0";
    }

    public int getRewardAdType() {
        return 0;
    }

    public String getAdNetWorkName() {
        return "";
    }

    public int getVideoDuration() {
        return 0;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.emptyMap();
    }
}

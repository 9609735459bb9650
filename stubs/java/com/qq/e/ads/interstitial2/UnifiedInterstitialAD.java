// Stand-in for the GDT ad SDK's UnifiedInterstitialAD: an ad that never filled: not valid, eCPM 0,
// no video and no extra info. (The app never creates one; its listener reads these.)
package com.qq.e.ads.interstitial2;

import java.util.Collections;
import java.util.Map;

public final class UnifiedInterstitialAD {
    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return 0;
    }

    public String getECPMLevel() {
        return "0";
    }

    public int getVideoDuration() {
        return 0;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.emptyMap();
    }

    public int getAdPatternType() {
        return 0;
    }
}

// Stand-in for the GDT ad SDK's UnifiedInterstitialAD: an ad that never filled (NoFillAD), of
// pattern type 0. (The app never creates one; its listener reads these.)
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.NoFillAD;

public final class UnifiedInterstitialAD extends NoFillAD {
    public int getAdPatternType() {
        return 0;
    }
}

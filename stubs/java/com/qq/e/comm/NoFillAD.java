// Stand-in for the GDT ad SDK, shared part: what its ads answer when none filled: not valid, eCPM 0,
// no video and no extra info.
package com.qq.e.comm;

import java.util.Collections;
import java.util.Map;

public abstract class NoFillAD {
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
}

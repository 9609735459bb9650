// Stand-in for Paddle Lite's PowerMode: the CPU power setting the app chooses (the stand-in computes
// on the calling thread whatever it is).
package com.baidu.paddle.lite;

public enum PowerMode {
    /**
     * Only LITE_POWER_HIGH exists here; Paddle Lite also has LITE_POWER_LOW, LITE_POWER_FULL and
     * others.
     */
    LITE_POWER_HIGH
}

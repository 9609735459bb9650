// Stand-in for Paddle Lite's MobileConfig: holds the model file, thread count and power mode a
// predictor is created from.
package com.baidu.paddle.lite;

public final class MobileConfig {
    String modelFile;

    public void setModelFromFile(String modelFile) {
        this.modelFile = modelFile;
    }

    /**
     * Ignored here, as is the power mode; Paddle Lite runs inference on this many CPU threads.
     */
    public void setThreads(int threads) {
    }

    public void setPowerMode(PowerMode mode) {
    }
}

/*
 * Holds the acoustic and vocoder Paddle Lite predictors plus a loaded flag. isReady is true only
 * when both predictors exist and loaded has been set. loadPredictor copies the bundled model
 * directory into the cache, then builds a predictor from one file in it.
 */
package app.lorladex;

import com.baidu.paddle.lite.MobileConfig;
import com.baidu.paddle.lite.PaddlePredictor;
import com.baidu.paddle.lite.PowerMode;

import info.obberex.earaids.tts.LorlaDexActivity;

import java.io.File;

import assets.AssetCopier;

public final class TtsEngine {
  public boolean loaded = false;

  public float[] buffer;
  public PaddlePredictor acousticPredictor = null;
  public PaddlePredictor vocoderPredictor = null;

  public static PaddlePredictor loadPredictor(final LorlaDexActivity activity, final String modelFile) {
    String modelPath = "models/cpu";
    // The literal never starts with '/', so this branch always runs and the models are always
    // loaded from the cache copy.
    if ("models/cpu".charAt(0) != '/') {
      modelPath = activity.getCacheDir() + "/models/cpu";
      // The assets are copied before loading, because the predictor reads from a file path rather
      // than from assets.
      AssetCopier.copyAssets(activity, "models/cpu", modelPath);
    }
    if (modelPath.isEmpty()) {
      return null;
    }
    MobileConfig config = new MobileConfig();
    // The file path joins the directory and the file name, so a file "a.nb" loads from
    // <cacheDir>/models/cpu/a.nb.
    config.setModelFromFile(android.support.v4.media.StringConcat.builder(modelPath).append(File.separator).append(modelFile).toString());
    // Four threads with high power mode trade battery use for inference speed.
    config.setThreads(4);
    config.setPowerMode(PowerMode.LITE_POWER_HIGH);
    return PaddlePredictor.createPaddlePredictor(config);
  }

  public final boolean isReady() {
    return acousticPredictor != null && vocoderPredictor != null && loaded;
  }

}

/*
 * Describes one test tone with a fixed frequency, ear and intensity, plus the gain and response
 * found for it. Its toString text, such as c0 f=1500 w=40 g=-1, is what EarTestRecord joins into
 * eqStrInit.
 */
package app.store;

import info.obberex.earaids.EarAidService;
import info.obberex.earaids.EerAidService;
import app.aids.AidsState;

import java.util.Objects;

/**
 * 测听点
 */
public final class TestPoint {
  public final int frequency; // hz
  public final AudioSource side;
  public final int intensity;
  public int gain;
  public int response = -1;
  public AudioSource detectedSide = AudioSource.UNKNOW;
  public static final int sampleRate;

  static {
    // Chosen once at class load from AidsState.instance.aidMode; later changes to the mode do not
    // alter it.
    if (!AidsState.instance.aidMode) {
      sampleRate = EerAidService.sampleRate;
    } else {
      sampleRate = EarAidService.sampleRate;
    }
  }

  /**
   * 构造函数
   * @param frequency - 频点
   * @param side - 在哪个耳道
   * @param intensity - 强度
   */
  public TestPoint(int frequency, AudioSource side, int intensity) {
    this.frequency = frequency;
    this.side = side;
    this.intensity = intensity;
    gain = -1;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('c');
    // LEFT prints 0, and every other side, including UNKNOW, prints 1.
    sb.append(side == AudioSource.LEFT ? 0 : 1);
    sb.append(" f=").append(frequency);
    sb.append(" w=").append(intensity);
    sb.append(" g=").append(gain);
    return sb.toString();
  }

  public final void setGain(int gain) {
    this.gain = gain;
    toString();
  }

  public final void setDetectedSide(AudioSource detectedSide) {
    this.detectedSide = detectedSide;
    Objects.toString(detectedSide);
    toString();
  }
}

/*
 * Holds static, process-wide state for recording, shared between the code that sets up capture and
 * AudioEncodeTask. This state covers the capture source, PCM input and output buffers, per-channel
 * arrays, the MP3 buffer and the output streams. The recording flag is the only stop signal for
 * the encode loop.
 */
package app.lorladex;

import android.media.AudioRecord;

import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public final class RecorderState {
  public static AudioRecord audioRecord;
  public static short[] pcmInput;
  public static short[] pcmOutput;
  public static byte[] mp3Buffer;
  public static boolean recording;
  public static FileOutputStream fileStream;

  public static BufferedOutputStream bufferedStream;
  /**
   * This is the default sample rate that AudioEncodeTask passes to the encoder.
   */
  public static int sampleRate = 48000;
  public static int readCount;
  public static int minBufferSize;
  public static long startTimeMillis;
  public static int sessionCount;

  public static final DrawChart encoder = DrawChart.INSTANCE;
  /**
   * The left and right arrays each receive every other sample, so each must hold at least half of
   * readCount.
   */
  public static short[] leftChannel;
  public static short[] rightChannel;
}

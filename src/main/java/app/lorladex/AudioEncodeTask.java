/*
 * Drains the shared audio capture source into an MP3 output stream until RecorderState.recording
 * turns false. Each pass reads PCM samples, runs them through the shared encoder, splits the
 * interleaved result into left and right arrays and writes the encoded bytes out. After the loop
 * it stops and releases the capture source, flushes and closes the encoder if lame_closed() does
 * not report 1, then flushes and closes the output streams. All buffers, streams and the flag live
 * in RecorderState and must be set up before this task runs.
 */
package app.lorladex;

import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.io.PrintWriter;
import java.io.StringWriter;

// Encodes the recorded audio to MP3 while recording is on.
public final class AudioEncodeTask implements Runnable {

  @Override
  public void run() {
    while (RecorderState.recording) {
      try {
        // readCount is stored globally because the channel split below iterates exactly that many
        // samples.
        RecorderState.readCount = RecorderState.audioRecord.read(RecorderState.pcmInput, 0, RecorderState.pcmInput.length);
        if (RecorderState.readCount == 0) {
          // An empty read backs off for 10 ms instead of encoding nothing, then polls again.
          Thread.sleep(10);
          continue;
        }
        RecorderState.encoder.processStream(RecorderState.pcmInput, RecorderState.pcmOutput, RecorderState.pcmInput.length, RecorderState.sampleRate, 2, -1);

        // split into 2 channel
        for (int i = 0; i < RecorderState.readCount; i++) {
          short input = RecorderState.pcmOutput[i];
          // Samples are interleaved: even indices go left and odd ones go right, so i=0 goes to
          // left[0], i=1 to right[0], and i=2 to left[1].
          if (i % 2 == 0) {
            RecorderState.leftChannel[i / 2] = input;
          } else {
            RecorderState.rightChannel[i / 2] = input;
          }
        }

        int encodedSize = DrawChart.lame_encode(RecorderState.leftChannel, RecorderState.rightChannel, RecorderState.leftChannel.length, RecorderState.mp3Buffer);

        // Only encodedSize bytes are written, because the rest of mp3Buffer holds stale data.
        RecorderState.bufferedStream.write(RecorderState.mp3Buffer, 0, encodedSize);
      }
      catch (Exception ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        sw.getBuffer();

        // Any failure ends recording, so the loop exits and the cleanup below still runs.
        RecorderState.recording = false;
      }
    }
    RecorderState.audioRecord.stop();
    RecorderState.audioRecord.release();
    // The source is nulled after release so it is not used again.
    RecorderState.audioRecord = null;

    // flush the encoder
    int closed = DrawChart.lame_closed();
    if (closed != 1) {
      try {
        try {
          // Flushing writes the encoder's remaining buffered frames before it is closed.
          int encodedSize = DrawChart.lame_flush(RecorderState.mp3Buffer);
          if (encodedSize > 0) {
            RecorderState.bufferedStream.write(RecorderState.mp3Buffer, 0, encodedSize);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        DrawChart.lame_close();
      } catch (Exception ex) {
        ex.getMessage();
      }
    }
    if (RecorderState.fileStream != null && RecorderState.bufferedStream != null) {
      try {
        // close file
        RecorderState.bufferedStream.flush();
        RecorderState.bufferedStream.close();
        RecorderState.fileStream.close();
        RecorderState.bufferedStream = null;
        RecorderState.fileStream = null;
      } catch (Exception ex) {
        ex.getMessage();
      }
    }
  }
}

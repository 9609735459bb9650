// Stand-in for the Tencent cloud speech SDK's PCM data source: where the recognizer pulls 16 kHz
// 16-bit mono samples from, on its own thread.
package audio;

public interface AudioDataSource {
    /** Copies up to length samples into buffer; returns how many, 0 when none is ready yet. */
    int read(short[] buffer, int length);
}

/*
 * Wraps a native stream handle. acceptWaveform passes the samples with the handle, and release
 * frees the handle once and then zeroes it.
 */
package info.obberex.earaids.asr.local;

/** One audio stream of the native recognizer (its library is loaded by OnlineRecognizer). */
public class OnlineStream {
    /** Handle to the native stream; 0 once released. */
    public long ptr;

    public OnlineStream(long ptr) {
        this.ptr = ptr;
    }

    public void acceptWaveform(float[] samples, int sampleRate) {
        acceptWaveform(ptr, samples, sampleRate);
    }

    public void release() {
        // The zero check makes a second release do nothing.
        if (ptr != 0) {
            delete(ptr);
            ptr = 0;
        }
    }

    private native void acceptWaveform(long ptr, float[] samples, int sampleRate);

    private native void delete(long ptr);
}

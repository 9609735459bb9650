/*
 * Wraps a native recognizer handle created from an AssetManager and a config. Streams are created
 * against that handle, and each per-stream operation passes both the recognizer handle and the
 * stream's handle to native methods from the whispercpp library. The handle is freed once and then
 * cleared to zero.
 */
package info.obberex.earaids.asr.local;

import android.content.res.AssetManager;

public class OnlineRecognizer {

    /**
     * Native recognizer handle set from newFromAsset. It is reset to 0 once delete has run.
     */
    private long ptr = 0;
    private OnlineRecognizerConfig config;

    public OnlineRecognizer(AssetManager assetManager, OnlineRecognizerConfig config) {
        this.config = config;
        ptr = newFromAsset(assetManager, config);
    }

    /**
     * Each call creates a new native stream bound to this recognizer and wraps its handle. The
     * hotwords string is passed unchanged to native code.
     */
    public OnlineStream createStream(String hotwords) {
        long p = createStream(ptr, hotwords);
        return new OnlineStream(p);
    }

    public void decode(OnlineStream stream) {
        decode(ptr, stream.ptr);
    }

    public boolean isEndpoint(OnlineStream stream) {
        return isEndpoint(ptr, stream.ptr);
    }

    public boolean isReady(OnlineStream stream) {
        return isReady(ptr, stream.ptr);
    }

    public void reset(OnlineStream stream) {
        reset(ptr, stream.ptr);
    }

    /**
     * Calls finalize directly so the native handle is freed right away. A second call does nothing
     * because ptr is already 0, and any Throwable is rethrown wrapped in a RuntimeException.
     */
    public void release() {
        try {
            finalize();
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    public OnlineRecognizerConfig getConfig() {
        return this.config;
    }

    public OnlineRecognizerResult getResult(OnlineStream stream) {
        // The casts below depend on the element order the native method returns. A different
        // element type raises ClassCastException.
        Object arr[] = getResult(ptr, stream.ptr);

        String text = (String) arr[0];
        String tokens[] = (String[]) arr[1];
        float timestamps[] = (float[]) arr[2];

        return new OnlineRecognizerResult(text, tokens, timestamps);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // This guard makes delete run at most once, whether release or the garbage collector calls
        // finalize first.
        if (ptr != 0) {
            delete(ptr);
            ptr = 0;
        }
    }

    static {
        // The library loads when the class initializes, before any instance exists, so a missing
        // library fails on first use of the class.
        System.loadLibrary("whispercpp");
    }

    private native long newFromAsset(AssetManager assetManager,
                                     OnlineRecognizerConfig config);

    private native void delete(long ptr);

    private native long createStream(long ptr, String hotwords);

    private native boolean isReady(long ptr, long streamPtr);

    private native void decode(long ptr, long streamPtr);

    private native boolean isEndpoint(long ptr, long streamPtr);

    private native void reset(long ptr, long streamPtr);

    // Return an array:
    // { String, String[], float[]}
    private native Object[] getResult(long ptr, long streamPtr);
}

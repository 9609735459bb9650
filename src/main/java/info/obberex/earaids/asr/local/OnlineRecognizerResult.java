/*
 * Carries one decoding result in three public final fields set once by the constructor; the arrays
 * are stored as given, not copied.
 */
package info.obberex.earaids.asr.local;

/** What the recognizer has decoded so far: the text, its tokens and their times in seconds. */
public class OnlineRecognizerResult {
    public final String text;
    public final String[] tokens;
    public final float[] timestamps;

    public OnlineRecognizerResult(String text, String[] tokens, float[] timestamps) {
        this.text = text;
        this.tokens = tokens;
        this.timestamps = timestamps;
    }
}

// Stand-in for the Tencent cloud speech SDK's recognition result: the text of one sentence.
package speech;

public final class AudioFrame {
    public final String text;

    public AudioFrame(String text) {
        this.text = text;
    }
}

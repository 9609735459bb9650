// Stand-in for the Tencent cloud speech SDK's credential provider made from the service url. The
// stand-in recognizer reaches no service, so it keeps nothing.
package data;

public final class AudioData {
    public AudioData(String url) {
    }
}

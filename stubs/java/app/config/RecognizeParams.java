// Stand-in for the Tencent cloud speech SDK's recognition template (engine model name and result
// type). The stand-in recognizer works the same for any template, so it keeps nothing.
package app.config;

public final class RecognizeParams {
    public RecognizeParams(String engineModel, int resultType) {
    }
}

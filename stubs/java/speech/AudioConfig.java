// Stand-in for the Tencent cloud speech SDK's recognition request: the audio source to recognize,
// with the template and the text filter / number conversion / VAD switches, which the stand-in
// recognizer has no use for (it always splits the audio at pauses).
package speech;

import app.config.RecognizeParams;
import audio.AudioDataSource;

public final class AudioConfig {
    private final AudioDataSource source;

    public AudioConfig(RecognizeParams params, AudioDataSource source, int filterDirty, int filterModal,
                       int filterPunc, int convertNumMode, int needVad) {
        this.source = source;
    }

    public AudioDataSource getSource() {
        return source;
    }
}

/*
 * Runnable queued by CaptionSession.start that starts the session's recognizer on a background
 * thread with the request, options and the session's result, flow and silence listeners. If
 * starting throws, it stores false in the shared flag array's first slot, which start reads to
 * report failure.
 */
package app.subtitle;

import app.config.PlaybackConfig;
import speech.AudioConfig;

public final class RecognizeTask implements Runnable {
    public RecognizeTask(CaptionSession session, AudioConfig request, PlaybackConfig options, boolean[] resultFlag) {
        this.session = session;
        this.request = request;
        this.options = options;
        this.resultFlag = resultFlag;
    }

    @Override
    public final void run() {
        try {
            session.recognizer.start(request, this.session.recognizeCallback, this.session.stateListener, session.timeoutListener, options);
        } catch (Exception e) {
            e.getMessage();
            this.resultFlag[0] = false;
        }
    }

    public final CaptionSession session;
    public final AudioConfig request;
    public final PlaybackConfig options;
    public final boolean[] resultFlag;
}

/*
 * Handles WebSocket events for a RecognitionSession. On failure it reports errors to the session's
 * callback and stops its recorder. On opening it hands the socket to the session and its channel,
 * unless recognition has already stopped.
 */
package asr;

import frame.AudioConfig;
import i4.c_2;
import app.subtitle.RecognizeCallback;

import okhttp3.Response;
import okhttp3.WebSocketListener;

public final class WebSocketListenerImpl extends WebSocketListener {
    public final RecognitionSession owner;

    public WebSocketListenerImpl(RecognitionSession session, AudioConfig audioConfig) {
        this.owner = session;
    }

    @Override
    public final void a(Throwable throwable, Response response) {
        // The response and the throwable are checked separately, so one failure can raise two
        // onError calls: -210 from the response and -211 from the throwable. Nothing is reported
        // once the session is stopped.
        if (response != null && !this.owner.stopped) {
            RecognitionSession.LOG.info("WebSocketListener onFailure" + response.d);
            if (this.owner.callback != null) {
                com.tencent.aai.exception.ClientException error = new com.tencent.aai.exception.ClientException(-210, response.d);
                ((RecognizeCallback) this.owner.callback).onError(error, null);
            }
        }

        if (throwable != null && !this.owner.stopped) {
            RecognitionSession.LOG.info("WebSocketListener onFailure throwable" + throwable.getLocalizedMessage());
            if (this.owner.callback != null) {
                com.tencent.aai.exception.ClientException error = new com.tencent.aai.exception.ClientException(-211, throwable.getLocalizedMessage());
                ((RecognizeCallback) this.owner.callback).onError(error, null);
            }
        }

        // The recorder is stopped on every failure, whether the session was stopped or not.
        this.owner.silentDetectConfig.stop();
    }

    @Override
    public final void b(c_2 webSocket, Response response) {
        if (this.owner.stopped) {
            RecognitionSession.LOG.warn("recognition is stopped before socket open");
            // A socket that opens after stop is given code 4102 and is not stored in the session.
            webSocket.b(4102, "recognition is stopped before socket open");
        } else {
            this.owner.webSocket = webSocket;
            this.owner.channel.httpClient = webSocket;
            RecognitionSession.LOG.info("WebSocketListener onOpen" + response.d);
        }
    }
}

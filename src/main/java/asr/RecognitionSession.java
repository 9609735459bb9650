/*
 * Holds the state of one recognition over a WebSocket: partial results keyed by name with their
 * order, the socket once it has opened, and silence-tracking timestamps. assembleResultText joins
 * the results in their stored order. cancelRecognition passes a cancel code to an open socket.
 * checkSilence is fed each audio frame and, after a long enough silent run, stops the recorder
 * and, under WSS, signals the socket.
 */
package asr;

import audio.AudioData;
import callback.RecognitionCallback;
import config.AppConfig;
import config.SliceConfig;
import frame.AudioFrame;
import i4.c_2;
import app.config.ServerProtocol;
import app.asr.AudioRecognizeTask;
import recorder.AudioRecorder;
import app.subtitle.RecognizeCallback;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RecognitionSession {
    public static final p4.a_2 LOG;
    public final RecognitionCallback callback;
    /**
     * Maps each result name to its position, stored as a decimal string.
     */
    public final HashMap indexByName;
    public final AudioData eventCallback;
    public final HashMap resultsByName;
    public final SliceConfig config;
    public final AudioRecorder silentDetectConfig;
    public WebSocket webSocket;

    public final AudioRecognizeTask channel;

    public boolean stopped = false;
    public long silentStartTime = 0L;
    public long lastVoiceTime = 0L;
    public int silentTimeout;
    public boolean firstSilentFrame = true;

    public static OkHttpClient httpClient;

    public RecognitionSession(AppConfig credentials,
                              OkHttpClient httpClient, SliceConfig config,
                              AudioRecognizeTask channel, AudioRecorder silentDetectConfig,
                              RecognizeCallback callback, AudioData eventCallback) {
        // The client goes into a static field, so each new session's client replaces any earlier
        // one.
        RecognitionSession.httpClient = httpClient;
        this.config = config;
        this.channel = channel;
        this.silentDetectConfig = silentDetectConfig;
        this.callback = callback;
        this.eventCallback = eventCallback;
        this.resultsByName = new HashMap();
        this.indexByName = new HashMap();
    }

    public final String assembleResultText() {
        StringBuilder resultText = new StringBuilder();
        // Positions must run from 0 to size minus one with no gaps or repeats. A non-numeric value
        // or an out-of-range position throws, and a name with no entry in resultsByName fails at
        // frame.text.
        String[] indexedNames = new String[this.indexByName.size()];
        Iterator iterator = this.indexByName.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Example: {a="1", b="0"} fills the array as [b, a], so b's text comes first.
            indexedNames[Integer.parseInt((String) entry.getValue())] = (String) entry.getKey();
        }

        for (int index = 0; index < indexedNames.length; ++index) {
            AudioFrame frame = (AudioFrame) this.resultsByName.get(indexedNames[index]);
            resultText.append(frame.text);
        }

        return resultText.toString();
    }

    public final void cancelRecognition() {
        // Does nothing before the socket has opened; otherwise code 4101 and a cancel reason are
        // passed to the socket.
        if (this.webSocket != null) {
            ((c_2) this.webSocket).b(4101, "user cancel recognize");
            LOG.info("disConnectWebsocket socket is close");
        }
    }

    static {
        LOG = p4.b_2.e(RecognitionSession.class);
    }

    // stops recognition once silence has lasted for the configured timeout
    public static void checkSilence(RecognitionSession session, AudioFrame audioFrame) {
        // Only silent frames update the timestamps; a non-silent frame just rearms
        // firstSilentFrame, so the next silent run records a fresh start time.
        if (audioFrame.silent) {
            session.lastVoiceTime = System.currentTimeMillis();
            if (session.firstSilentFrame) {
                session.silentStartTime = System.currentTimeMillis();
                session.firstSilentFrame = false;
            }
            LOG.info("current_silent_time=== " + session.silentStartTime);
            AudioRecorder silentConfig = session.silentDetectConfig;
            if (silentConfig.enableSilentDetect) {
                LOG.info("静音检测 enableSilentDetect 开关=== " + silentConfig.enableSilentDetect);
                session.silentTimeout = silentConfig.audioFlowTimeoutInShort;
                LOG.info("audioFlowTimeoutInShort=== " + session.silentTimeout);
                // Both times come from currentTimeMillis, so the timeout is compared in
                // milliseconds. For example, a run starting at 1000 with timeout 2000 triggers on
                // a silent frame at 3000 or later.
                if (session.lastVoiceTime - session.silentStartTime >= session.silentTimeout) {
                    LOG.info("last_silent_time-current_silent_time === " + (session.lastVoiceTime - session.silentStartTime));
                    silentConfig.stop();
                    if (session.callback != null) {
                        session.assembleResultText();
                    }
                    // The socket is signalled only under WSS and only once it has opened; other
                    // protocols just stop the recorder.
                    if (session.config.protocol == ServerProtocol.ServerProtocolWSS
                        && session.webSocket != null) {
                        ((c_2) session.webSocket).b(4101, "user stop recognize");
                    }
                }
            }
        } else {
            session.firstSilentFrame = true;
            LOG.info("current_silent_time=== " + session.silentStartTime);
        }
    }
}

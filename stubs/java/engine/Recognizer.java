// Stand-in for the Tencent cloud speech SDK's real-time recognizer; the cloud service can't be had.
// start() pulls 16 kHz samples from the request's source on a thread of its own and splits them at
// pauses (speech.VoiceSegmenter). Each voiced stretch becomes one sentence whose text names its
// length and level, e.g. "[speech 1.2 s, -18 dBFS]": an update each further second while it lasts,
// then its result. stop() ends the pulling and reports the stretch still open; cancel() and
// release() end it without reporting. One recognition runs at a time, whatever request id is given.
package engine;

import android.content.Context;

import app.config.PlaybackConfig;
import audio.AudioDataSource;
import com.tencent.aai.exception.ClientException;
import listener.FlowListener;
import listener.RecognitionCallback;
import speech.AudioConfig;
import speech.AudioFrame;
import speech.VoiceSegmenter;

public final class Recognizer {
    private static final int SAMPLE_RATE = 16000;

    private Worker worker;

    /**
     * The credentials and url are only checked, never used; the SDK's client authenticates its
     * calls to the speech service with them.
     */
    public Recognizer(Context context, int appId, String secretId, String url, data.AudioData credentials) throws ClientException {
        if (context == null || appId <= 0 || secretId == null || secretId.isEmpty() || url == null || url.isEmpty()) {
            throw new ClientException(-1, "app id, secret id and url are required");
        }
    }

    /** timeoutListener is the app's silence-timeout listener; no timeout is raised, so it is not called. */
    public synchronized void start(AudioConfig request, RecognitionCallback callback, FlowListener flowListener,
                                   Object timeoutListener, PlaybackConfig configuration) {
        // flowListener and configuration go unused here, whereas the SDK's recognizer reports its
        // state to the one and is set up by the other.
        end(false);
        worker = new Worker(request.getSource(), callback);
        worker.start();
    }

    public boolean stop(int requestId) {
        return end(true);
    }

    public boolean cancel(int requestId) {
        return end(false);
    }

    public void release() {
        end(false);
    }

    /** Returns whether a recognition was running. */
    private synchronized boolean end(boolean report) {
        Worker running = worker;
        worker = null;
        if (running == null) {
            return false;
        }
        running.report = report;
        running.pulling = false;
        try {
            running.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private static final class Worker extends Thread {
        private final AudioDataSource source;
        private final RecognitionCallback callback;
        volatile boolean pulling = true;
        volatile boolean report;

        Worker(AudioDataSource source, RecognitionCallback callback) {
            super("Recognizer");
            this.source = source;
            this.callback = callback;
        }

        @Override
        public void run() {
            VoiceSegmenter segmenter = new VoiceSegmenter(SAMPLE_RATE);
            short[] buffer = new short[SAMPLE_RATE / 50];
            int seq = 0;
            long updatedSeconds = 0;
            while (pulling) {
                int count;
                try {
                    count = source.read(buffer, buffer.length);
                } catch (RuntimeException e) {
                    callback.onError(new ClientException(-2, "audio source failed: " + e), null);
                    return;
                }
                if (count <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                for (int i = 0; i < count; i++) {
                    VoiceSegmenter.Stretch closed = segmenter.add(buffer[i]);
                    if (closed != null) {
                        callback.onResult(new AudioFrame(closed.describe()), seq++);
                        updatedSeconds = 0;
                    }
                }
                VoiceSegmenter.Stretch open = segmenter.current();
                if (open != null && (open.endMs - open.startMs) / 1000 > updatedSeconds) {
                    updatedSeconds = (open.endMs - open.startMs) / 1000;
                    callback.onResultUpdate(new AudioFrame(open.describe()), seq);
                }
            }
            VoiceSegmenter.Stretch last = segmenter.finish();
            if (report && last != null) {
                callback.onResult(new AudioFrame(last.describe()), seq);
            }
        }
    }
}

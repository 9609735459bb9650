// Stand-in for the Tencent cloud file recognizer (obfuscated b.e.b.a.d.f_2); the cloud service can't
// be had. d() decodes the MP3 it is given with the platform decoder (MediaCodec, "audio/mpeg"; the
// frames are found by Mp3Frames), splits the samples at pauses (speech.VoiceSegmenter) and answers
// the listener on a thread of its own, as the service answers later, with a response of the
// service's shape whose Result names each voiced stretch, e.g. "[0.52-1.71 s/-18 dBFS]", one per
// line ("<br>"), or is empty when nothing is voiced:
// {"Response":{"RequestId":"<id from the data>","Result":"...","AudioDuration":<ms>}}
package b.e.b.a.d;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import b.e.b.a.a.a_2;
import speech.VoiceSegmenter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;
import java.util.UUID;

public final class f_2 {
    private static final String MIME = "audio/mpeg";
    private static final long TIMEOUT_US = 10000;
    /** Dequeue attempts without output, after the end of input, before the decoder is given up on. */
    private static final int MAX_IDLE = 100;

    private h_2 callback;

    public f_2(Context context, String appId, String secretId, String token) {
    }

    public void setCallback(h_2 callback) {
        this.callback = callback;
    }

    /** frequence is the rate the caller expects; the frames' own headers give the rate decoded. */
    public void d(final byte[] data, a_2 format, int frequence) {
        final h_2 listener = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = recognize(data);
                } catch (Exception e) {
                    listener.w(f_2.this, null, e);
                    return;
                }
                listener.w(f_2.this, response, null);
            }
        }, "FileRecognizer").start();
    }

    private static String recognize(byte[] data) throws IOException {
        Mp3Frames mp3 = new Mp3Frames(data);
        if (mp3.frames.isEmpty()) {
            throw new IOException("no MP3 frames in " + data.length + " bytes");
        }
        VoiceSegmenter segmenter = new VoiceSegmenter(mp3.sampleRate * mp3.channels);
        StringBuilder text = new StringBuilder();
        MediaCodec codec = MediaCodec.createDecoderByType(MIME);
        try {
            codec.configure(MediaFormat.createAudioFormat(MIME, mp3.sampleRate, mp3.channels), null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int next = 0;
            int idle = 0;
            boolean inputDone = false;
            while (idle < MAX_IDLE) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        if (next < mp3.frames.size()) {
                            int[] frame = mp3.frames.get(next);
                            buffer.put(data, frame[0], frame[1]);
                            long timeUs = 1000000L * next * mp3.samplesPerFrame / mp3.sampleRate;
                            codec.queueInputBuffer(in, 0, frame[1], timeUs, 0);
                            next++;
                        } else {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out < 0) {
                    idle = inputDone ? idle + 1 : 0;
                    continue;
                }
                idle = 0;
                ByteBuffer pcm = codec.getOutputBuffer(out);
                pcm.position(info.offset);
                pcm.limit(info.offset + info.size);
                ShortBuffer samples = pcm.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                while (samples.hasRemaining()) {
                    append(text, segmenter.add(samples.get()));
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
            codec.stop();
        } finally {
            codec.release();
        }
        append(text, segmenter.finish());
        long durationMs = 1000L * mp3.frames.size() * mp3.samplesPerFrame / mp3.sampleRate;
        return "{\"Response\":{\"RequestId\":\"" + UUID.nameUUIDFromBytes(data) + "\",\"Result\":\"" + text
                + "\",\"AudioDuration\":" + durationMs + "}}";
    }

    private static void append(StringBuilder text, VoiceSegmenter.Stretch stretch) {
        if (stretch == null) {
            return;
        }
        if (text.length() > 0) {
            text.append("<br>");
        }
        text.append(String.format(Locale.ROOT, "[%.2f-%.2f s/%d dBFS]",
                stretch.startMs / 1000.0, stretch.endMs / 1000.0, stretch.dbfs));
    }
}

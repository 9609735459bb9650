/*
 * Runs the recognition loop on its own thread while session.running stays true. Each pass converts
 * a full buffer of 16-bit samples into floats, feeds them to the stream and decodes. It stores the
 * current segment's text in the session map, renders the map as HTML and posts it to the handler.
 * Old entries go to the session writer, and the stream and recognizer are released after the loop.
 */
package recognition;

import android.os.Message;

import app.aids.AidsState;
import app.subtitle.SyncShortList;
import util.StringUtils;
import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.asr.local.OnlineStream;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecognitionWorker implements Runnable {
    private static final int SAMPLE_RATE = 16000;

    public final RecognitionSession session;

    public final float[] sampleBuffer;
    public final OnlineStream stream;
    public final float[] paddingBuffer;

    public final SyncShortList sampleSource;

    public RecognitionWorker(RecognitionSession session, SyncShortList sampleSource, float[] sampleBuffer, OnlineStream stream,
                             float[] paddingBuffer) {
        this.session = session;
        this.sampleSource = sampleSource;
        this.sampleBuffer = sampleBuffer;
        this.stream = stream;
        this.paddingBuffer = paddingBuffer;
    }

    @Override
    public final void run() {
        while (session.running) {
            System.currentTimeMillis();
            int n = sampleBuffer.length;
            // Take a full buffer of 16-bit samples, scaled to floats.
            List<Short> samples = SyncShortList.values;
            // Samples are taken only when a whole buffer is available; otherwise n becomes 0 and
            // the loop sleeps 5 ms. Each sample is removed from the head of the list. Dividing by
            // 32768 maps -32768 to -1.0 and 16384 to 0.5.
            if (n <= samples.size()) {
                int i = 0;
                while (i < n) {
                    try {
                        sampleBuffer[i] = samples.get(0).shortValue() / 32768.0F;
                        samples.remove(0);
                        i++;
                    } catch (Exception e) {
                        e.getMessage();
                        break;
                    }
                }
            } else {
                n = 0;
            }
            if (n == 0) {
                try {
                    Thread.sleep(5); // ms
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                continue;
            }

            // The sample rate is fixed at 16000 Hz, and decoding repeats while the recognizer
            // reports the stream ready.
            stream.acceptWaveform(sampleBuffer, SAMPLE_RATE);
            while (session.recognizer.isReady(stream)) {
                session.recognizer.decode(stream);
            }

            boolean isEndpoint = session.recognizer.isEndpoint(stream);
            String text = session.recognizer.getResult(stream).text;

            // For a Paraformer model, recognized by a non-empty encoder path, an endpoint also
            // feeds paddingBuffer, decodes again and re-reads the text.
            if (isEndpoint && !session.recognizer.getConfig().getModelConfig().getParaformer().getEncoder().isEmpty()) {
                stream.acceptWaveform(paddingBuffer, SAMPLE_RATE);
                while (session.recognizer.isReady(stream)) {
                    session.recognizer.decode(stream);
                }
                text = session.recognizer.getResult(stream).text;
            }

            String textToDisplay = text;
            LinkedHashMap<String, String> map = session.results;
            // The current key is overwritten on every pass until an endpoint with non-empty text
            // advances segmentIndex.
            map.put(session.segmentIndex + "", textToDisplay);

            StringBuffer buf = new StringBuffer();
            String keyOfFirst = null;
            int lines = session.textView.getMaxEms();

            // The last (current) segment is highlighted.
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (keyOfFirst==null) {
                    keyOfFirst = entry.getKey();
                }
                String content = entry.getValue();

                if (iterator.hasNext()) {
                    buf.append(content + "<br>");
                } else {
                    buf.append("<br><font color='#FF1493'>" + content + "</font>");
                }
            }
            textToDisplay = buf.toString();

            // At most one oldest entry is removed per pass, after this pass's text was built, so
            // the display shrinks on the next pass. Example: if getMaxEms() returns 20, text over
            // 160 characters evicts an entry, but a lone entry stays.
            if (map.size() > 5) {
                session.writeEntryToFile(keyOfFirst);
                map.remove(keyOfFirst);
            } else if (textToDisplay.length() > lines * 8) {
                if (map.size() > 1) {
                    session.writeEntryToFile(keyOfFirst);
                    map.remove(keyOfFirst);
                }
            }

            // A positive remoteLevel appends a notice with the device IP and port 8800.
            if (AidsState.instance.remoteLevel > 0) {
                textToDisplay = StringUtils.concat(textToDisplay,
                        "<br><br>同一WIFI内电脑访问该网址，可获大屏字幕：<br>http://")
                        .append(EarAidApp.getIpAddress()).append(":8800").toString();
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = textToDisplay;
            // handler must be set while running, since every pass that had samples posts to it.
            session.handler.sendMessage(msg);

            if (isEndpoint) {
                session.recognizer.reset(stream);

                // An endpoint with empty text resets the stream but keeps the key, so the next
                // segment replaces that empty entry.
                if (!text.isEmpty()) {
                    ++session.segmentIndex;
                }
            }
        }

        session.handler = null;
        stream.release();
        session.recognizer.release();
        session.recognizer = null;
    }
}

/*
 * Holds the state of a local recognition run in one static instance: the running flag the worker
 * polls, the recognizer, handler, text view, per-segment results and the output writer. Static
 * helpers read and write an integer flag in shared preferences.
 */
package recognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import app.subtitle.CaptionServer;
import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.asr.local.OnlineRecognizer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

public final class RecognitionSession {
    public FileWriter fileWriter = null;
    public BufferedWriter writer = null;
    public CaptionServer server = null;

    /**
     * Volatile because another thread reads it on every loop pass; setting it false ends that
     * loop.
     */
    public volatile boolean running = false;
    public boolean recording = false;
    public int segmentIndex = 0;

    public Handler handler;
    public OnlineRecognizer recognizer = null;

    public static final RecognitionSession instance = new RecognitionSession();

    public TextView textView;

    /**
     * Keyed by segment index as text. Insertion order makes the first key the oldest segment still
     * shown.
     */
    public final LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();

    /** The local (offline) recognition is running. */
    public static boolean isActive() {
        return instance.running;
    }

    /**
     * A missing value reads as 0, so the flag stays false until setSharedFlag(true) stores 1.
     */
    public static boolean isSharedFlagSet() {
        SharedPreferences flags = EarAidApp.appContext.getSharedPreferences("agrpp", Context.MODE_PRIVATE);
        int flag = flags.getInt("agrpp3", 0);
        return flag != 0;
    }

    public static void setSharedFlag(boolean value) {
        SharedPreferences flags = EarAidApp.appContext.getSharedPreferences("agrpp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = flags.edit();
        if (value) {
            editor.putInt("agrpp3", 0x1);
        } else {
            editor.putInt("agrpp3", 0x0);
        }
        editor.commit();
    }

    /**
     * A missing key or empty text writes nothing; otherwise writer must already be open. Write
     * failures are printed and swallowed.
     */
    public final void writeEntryToFile(String key) {
        String content = results.get(key);
        try {
            if (!TextUtils.isEmpty(content)) {
                writer.write(content);
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

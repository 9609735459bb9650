/*
 * Runs one live captioning session: start builds or reuses a recognizer for an engine id, secret
 * id and URL, clears the caption map, and queues a background RecognizeTask fed from the
 * SyncShortList sample buffer. Recognizer results arrive in RecognizeCallback, which stores each
 * text under its sequence number, rebuilds the caption HTML and posts it to the UI handler as
 * message 0, and posts message 5 once the time limit has passed. The caption map is shared with
 * CaptionServer, which reads it on the server's threads, so every change to it is made while
 * locked on the map. Captions dropped from the front of the map are appended to a text file in a
 * per-day folder when that file could be opened.
 */
package app.subtitle;

import util.StringUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import app.aids.AidsState;
import app.config.EngineModel;
import app.config.PlaybackConfig;
import app.config.RecognizeParams;
import app.config.ServerProtocol;
import config.NetConfig;
import data.AudioData;
import util.BackgroundExecutor;
import util.DateFormats;
import listener.FlowListener;
import listener.RecognitionCallback;
import info.obberex.earaids.EarAidApp;
import speech.AudioConfig;
import speech.AudioFrame;
import engine.Recognizer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CaptionSession {
    public Recognizer recognizer = null;         //一级：识别引擎实例
    public AudioData wsConfig;             //二级：语音接口实例
    /**
     * With lastEngineId and lastUrl, remembers the settings of the recognizer last built, so start
     * can reuse it when they are unchanged.
     */
    public String lastSecretId;
    /**
     * Empty anonymous listener, so flow events from the recognizer are ignored.
     */
    public final FlowListener stateListener = new FlowListener() {};
    public final SilentCallback timeoutListener = new SilentCallback();

    public TextView textView;
    /**
     * Receives message 0 with caption HTML and message 5 when the time limit has passed; start
     * sets it before recognition is queued.
     */
    public Handler uiHandler;

    public int index = 0;                          //当前识别请求标识


    /**
     * Set once a recognizer is built and not cleared in this class; with unchanged settings it
     * makes start reuse the existing recognizer.
     */
    public boolean running = false;

    public long beginTime;                      //语音流识别开始时间
    public long timeLimit = 0;         //用户允许使用语音识别时间上限，分钟
    public long extensions = 0;        //时间上限续时次数

    /**
     * Both stay null until openLogFile succeeds; writeCaption checks bufferedWriter so nothing is
     * written while no file is open.
     */
    public FileWriter fileWriter = null;
    public BufferedWriter bufferedWriter = null;
    /**
     * Keyed by the recognizer's sequence number as text in first-insertion order, so a later
     * update for the same seq replaces the text in place and keeps its position.
     */
    public final LinkedHashMap < String, String > captions = new LinkedHashMap<>();
    /**
     * Created at most once per session object, on the first start that reports success with remote
     * level above zero.
     */
    public CaptionServer server = null;
    public String lastUrl;
    public String lastEngineId;

    public final RecognizeCallback recognizeCallback = new RecognizeCallback();  //异步语音识别回调接口

    /**
     * Joins the captions into HTML separated by <br>, putting the newest entry after an extra
     * break and in colour, e.g. entries a, b give "a<br><br><font ...>b</font>". It then logs and
     * removes at most one oldest entry: when there are more than five, or when the HTML is longer
     * than eight times the view's max ems and more than one entry remains. The removed entry is
     * still in the returned text and disappears on the next rebuild. Must be called with the map
     * locked, as showCaption does.
     */
    public static String buildCaptionText(CaptionSession session, LinkedHashMap<String, String> captions) {
        StringBuffer cs = new StringBuffer();
        String firstKey = null;
        for (Iterator<Map.Entry<String, String>> entries = captions.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry<String, String> entry = entries.next();
            if (firstKey == null) {
                firstKey = entry.getKey();
            }
            String value = entry.getValue();
            if (entries.hasNext()) {
                cs.append(value + "<br>");
            } else {
                cs.append("<br><font color='#FF1493'>" + value + "</font>");
            }
        }
        String t = cs.toString();


        // E.g. a max of 20 ems allows 160 characters of HTML, tags included, before the oldest
        // entry is trimmed.
        int maxLength = session.textView.getMaxEms();
        if (captions.size() > 5) {
            session.writeCaption(firstKey);
            captions.remove(firstKey);
        } else if (t.length() > maxLength * 8 && captions.size() > 1) {
            session.writeCaption(firstKey);
            captions.remove(firstKey);
        }


        // From remote level 1 up, a note with this device's address and port 8800 is added so
        // computers on the same network can open CaptionServer's page.
        return AidsState.instance.remoteLevel > 0 ? StringUtils.concat(t, "<br><br>同一WIFI内电脑访问该网址，可获大屏字幕：<br>http://").append(EarAidApp.getIpAddress()).append(":8800").toString() : t;
    }

    /**
     * Opens a new text file named by the current epoch milliseconds under v2t/<day> in the app's
     * external files directory. Does nothing when a log is already open or external storage is not
     * mounted; a failure before the writers are created leaves both null, so captions are then not
     * logged.
     */
    public final void openLogFile() {
        if (fileWriter != null || bufferedWriter != null) return;
        try {
            if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return;
            File SDFile = EarAidApp.appContext.getExternalFilesDir("zhiting");
            long now = System.currentTimeMillis();
            String dayFolder = DateFormats.dateFormat.format(now);
            File captionDir = new File(SDFile, "v2t/" + dayFolder);
            if (! captionDir.exists()) {
                // If the day folder cannot be created, no log file is opened for this session.
                if (! captionDir.mkdirs()) {
                    captionDir.getAbsolutePath();
                    return;
                }
            }
            captionDir.getAbsolutePath();
            File captionFile = new File(captionDir, now + ".txt");
            // A file with the same millisecond name is replaced rather than appended to.
            if (captionFile.exists()) captionFile.delete();
            captionFile.createNewFile();
            fileWriter = new FileWriter(captionFile);
            bufferedWriter=new BufferedWriter(fileWriter);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }



    /**
     * Writes the caption stored under firstKey as one line, so it must run before that key is
     * removed, as buildCaptionText does.
     */
    public final void writeCaption(String firstKey) {
        String text = captions.get(firstKey);
        // 字幕文件未能打开时不写入
        if (bufferedWriter == null) return;
        try {
            bufferedWriter.write(text);
            bufferedWriter.newLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private class RecognizeCallback implements RecognitionCallback {

        /**
         * Shows a final result, then enforces the time limit. Once more than timeLimit minutes
         * have passed since beginTime, message 5 is sent and timeLimit becomes 0, so each later
         * result also sends message 5 at once. Otherwise one SyncTimeLogger run is queued per
         * result that finds another full minute passed: at 2.5 minutes with extensions 1 the check
         * is against 2 minutes, so it runs once and extensions becomes 2.
         */
        public void onResult(AudioFrame result, int seq) {
            final String text = result.text;
            if (TextUtils.isEmpty(text)) {
                return;
            }
            showCaption(seq, text);

            //超过时间上限
            if (System.currentTimeMillis() -  beginTime > (timeLimit * 60 * 1000L)) {
                Message msg2 = new Message();
                msg2.what = 5;
                uiHandler.sendMessage(msg2);
                timeLimit = 0;
                return;
            }

            //每满一分钟同步一次时间
            if (System.currentTimeMillis() -  beginTime > ((extensions + 1) * 60 * 1000L)) {
                BackgroundExecutor.executor.execute(new SyncTimeLogger());
                extensions++;
            }
        }

        /**
         * Interim results take the same showCaption path but skip the time checks, so a seq's text
         * is overwritten as recognition refines it.
         */
        public void onResultUpdate(AudioFrame result, int seq) {
            if (TextUtils.isEmpty(result.text)) {
                return;
            }
            showCaption(seq, result.text);
        }

        /**
         * Puts the text under its seq and sends the rebuilt caption text as message 0. The map is
         * locked while it changes and is read, as the caption page reads it from another thread.
         */
        private void showCaption(int seq, String text) {
            synchronized (captions) {
                captions.put(String.valueOf(seq), text);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = buildCaptionText(CaptionSession.this, captions);
                uiHandler.sendMessage(msg);
            }
        }

        /**
         * Errors are only turned into strings and discarded; no session state changes and the UI
         * handler gets no message.
         */
        public void onError(com.tencent.aai.exception.ClientException clientException, com.tencent.aai.exception.ServerException serverException) {
            //识别出现异常
            if (clientException != null) {
                clientException.toString();
            }
            if (serverException != null) {
                serverException.toString();
            }

            if (clientException != null) {
                clientException.toString();
            } else if (serverException != null) {
                serverException.toString();
            }
        }



    }

    /**
     * Cancels the current request, then builds a new recognizer only when none is running or the
     * engine id, secret id or URL changed; the time limit is updated only in that case. On every
     * call that gets past that, the view and handler are replaced and the map cleared before
     * recognition is queued. Any exception, including a failed build, makes it return false.
     */
    public final boolean start(String engineId, String secretId, String url, TextView view, Handler uiHandler, long timeLimit) {
        try {
            if (recognizer != null) recognizer.cancel(index);
            // A null engineId, secretId or url throws here, and the outer catch returns false.
            boolean sameSettings = engineId.equals(lastEngineId) && secretId.equals(lastSecretId) && url.equals(lastUrl);
            if (!this.running || !sameSettings){
                wsConfig = new AudioData(url);
                // NetConfig fields are static, so these settings apply process-wide, not only to
                // this recognizer.
                NetConfig.serverProtocol = ServerProtocol.ServerProtocolWSS;
                NetConfig.retryCount = 1;
                NetConfig.maxRetries = 1;
                try {
                    // engineId must parse as an int; a non-numeric id throws
                    // NumberFormatException, which the outer catch turns into false.
                    recognizer = new Recognizer(EarAidApp.appContext, Integer.valueOf(engineId), secretId, url, wsConfig);
                    running = true;
                    lastEngineId = engineId;
                    lastSecretId = secretId;
                    lastUrl = url;
                    this.timeLimit = timeLimit;
                } catch (com.tencent.aai.exception.ClientException ex) {
                    ex.getMessage();
                    return false;
                }
            }

            this.textView = view;
            this.uiHandler = uiHandler;

            //启动语音识别


            LinkedHashMap<String, String> captions = this.captions;
            synchronized (captions) {
                captions.clear();
            }
            EngineModel.EngineModelType16K.getType();
            // The source reads SyncShortList's static sample list, so samples left from before
            // this start are read first.
            SyncShortList source = new SyncShortList();
            RecognizeParams recognizeParams = new RecognizeParams(AidsState.instance.engineModel, 0);
            AudioConfig request = new AudioConfig(recognizeParams, source, 0, 0, 0, 1, 1);
            PlaybackConfig options = new PlaybackConfig(120, 80, 30000, 2.5f, false);
            //异步启动于次级线程
            boolean[] started = new boolean[]{true};
            BackgroundExecutor.executor.execute(new RecognizeTask(this, request, options, started));


            //开启本地字幕文件
            openLogFile();

            //开启局域网字幕服务
            if (started[0] && this.server == null && AidsState.instance.remoteLevel > 0) {
                // The server gets the same map object, so page views see and trim the same
                // captions as the UI.
                this.server = new CaptionServer(EarAidApp.getIpAddress(), captions);
                this.server.start();
            }

            return started[0];

        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }
    }
}

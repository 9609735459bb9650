/*
 * Takes the recorded audio file passed in the intent, plays it back and shows its transcript as a
 * list. If a sibling .txt transcript already exists, it is parsed and shown. Otherwise one
 * background thread cuts the audio into numbered 45-second MP3 pieces on disk, while another
 * fetches credentials through ServerApi, builds the recognizer and sends it the pieces one at a
 * time. Results come back through the callback w, which writes each piece's text to a numbered
 * .txt_ file. Once every numbered file exists, w merges them into the transcript, deletes the
 * pieces and posts MSG_SHOW_SUBTITLES. The flag awaitingResult and the current segmentTextFile are
 * shared by the sending thread and w, and all UI updates go through handler.
 */
package info.obberex.earaids.ui.wo;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import b.e.b.a.a.a_2;
import b.e.b.a.a.b_2;

import b.e.b.a.d.f_2;
import b.e.b.a.d.h_2;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.store.BaseInfo;
import app.voice.ByteToShortConverter;
import app.voice.Segment;
import app.voice.TextRecordAdapter;
import app.voice2.VoiceCodec;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.jfreeChartWapper.DrawChart;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * 听写文件转字
 * 可获取文字内容
 */
public class FontssActivity extends AppCompatActivity implements h_2 {

    /**
     * Holds this activity so the anonymous listeners and worker threads can pass it to helpers and
     * to the recognizer.
     */
    public FontssActivity context;
    public File sourceFile;

    /**
     * The player is created and prepared on a worker thread started in onCreate; onDestroy stops
     * and releases it and then sets it to null.
     */
    public Uri audioUri;
    public MediaPlayer player;

    /**
     * Besides showing progress, the dialog's isShowing state is what ends the elapsed-seconds
     * counter thread.
     */
    public ProgressDialog progressDialog;

    public TextRecordAdapter adapter = null;
    /**
     * A single shared list: loadSubtitles clears and refills this same instance, and each new
     * adapter is given it.
     */
    public LinkedList<Segment> subtitles = new LinkedList<Segment>();

    //解析后的字幕文件
    public File subtitleFile;
    //导出按钮
    public Button exportButton = null;
    //暂停按钮
    public Button pauseButton = null;
    //列表控件
    public ListView listView;

    /**
     * These three are filled from the three dash-separated parts of the key payload returned by
     * ServerApi.
     */
    public String appId;
    public String sessionId;
    public String token;
    /**
     * Built only once, on the first pass where it is still null; later passes reuse it and only
     * set the callback again.
     */
    public f_2 recognizer = null;

    public static final int MSG_SHOW_SUBTITLES = 0;

    /**
     * Volatile because the send loop thread reads it while the recognizer callback thread clears
     * it.
     */
    public volatile boolean awaitingResult = false;
    /**
     * The destination for the next result that w receives; the send loop reassigns it before each
     * piece.
     */
    public File segmentTextFile = null;
    /**
     * The number of 45-second pieces the recording is expected to split into, computed in onCreate
     * from the file name and its modification time.
     */
    public int segmentCount = 0;

    /**
     * Bound to the looper of the thread that constructs the activity, so messages from the worker
     * threads are handled there. What 0 shows the list, 1 reports an error and closes, and 2
     * updates the elapsed-seconds text.
     */
    public final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_SUBTITLES:
                    // Builds a fresh adapter each time over the shared subtitles list, with the
                    // transcript file and the player for playback.
                    adapter = new TextRecordAdapter(context, subtitles, subtitleFile, player);
                    listView = findViewById(R.id.subtitle_list);
                    listView.setAdapter(adapter);
                    // Cancelling the dialog also stops the counter thread at its next tick,
                    // because that thread checks isShowing.
                    progressDialog.cancel();
                    break;
                case 1:
                    //出现异常，toast后关闭窗口
                    MainActivity.showToast(getResources().getString(R.string.ves_check_error), EarAidApp.TOAST_ERROR);
                    // The activity is finished before the dialog is cancelled.
                    context.finish();
                    progressDialog.cancel();
                    break;
                case 2:
                    //更新等待时间
                    progressDialog.setMessage(getResources().getString(R.string.ves_check_1) + msg.obj);

                    break;
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vesresult);

        context = this;
        setTitle(getText(R.string.vesresult).toString());

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user, so it stays up until message 0 or 1 cancels
        // it.
        progressDialog.setCancelable(false);

        // Starts at 1; the counter thread then sends 2, 3 and so on, once per second.
        progressDialog.setMessage(getResources().getString(R.string.ves_check_1) + "1");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread sleeps before it increments, so the first update comes after about
                // one second and shows 2.
                int count = 1;
                try {
                    while (true) {
                        Thread.sleep(1000);
                        count ++;

                        if(!progressDialog.isShowing()) {
                            return;
                        }

                        Message message = new Message();
                        message.what = 2;
                        message.obj = count;
                        handler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        }).start();

        //引入文件
        sourceFile = (File) getIntent().getSerializableExtra("file");
        // With no file in the intent, the activity finishes and returns before any other setup.
        if(sourceFile == null) {
            finish();
            return;
        }

        //计算需要切割为多少分
        long longStartTime = Long.valueOf(sourceFile.getName().substring(0, sourceFile.getName().length() - 4));
        long longEndTime = Long.valueOf(sourceFile.lastModified());
        long longTitleLength = 45 * 1000;
        long longFileLength = longEndTime - longStartTime;
        long longSegmentCount = longFileLength / longTitleLength;
        // This is ceiling division by 45,000 ms. For example, 100,000 ms gives 2 with remainder
        // 10,000, so 3 pieces; 90,000 ms gives exactly 2.
        segmentCount = (longFileLength % longTitleLength) > 0 ? (int) (longSegmentCount + 1) : (int) longSegmentCount;

        new Thread(new Runnable() {
            @Override
            public void run() {
                //准备播放器
                audioUri = ShowVoiceRec.getUri(context, sourceFile);
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // If setDataSource or prepare fails, the exception is swallowed and the player
                // stays unprepared.
                try {
                    player.setDataSource(getApplicationContext(), audioUri);
                    player.prepare();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }).start();

        //绑定导出按钮监听事件
        exportButton = findViewById(R.id.exportButton);
        exportButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowVoiceRec.exportFile(context, subtitleFile);
            }
        });

        //绑定暂停监听时间
        pauseButton = findViewById(R.id.pauseButton);
        pauseButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the soft keyboard, then pauses playback only if it is running.
                InputMethodManager imm=(InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,0);
                if(player.isPlaying()) {
                    player.pause();
                }
            }
        });

        //先判断是否已经有字幕文件解析过
        if(sourceFile.exists()) {
            final String baseName = sourceFile.getName().substring(0, sourceFile.getName().length() - 4);
            // The transcript sits in the same directory, with the same base name and a .txt
            // extension.
            subtitleFile = new File(sourceFile.getParentFile(), baseName + ".txt");
            if(subtitleFile.exists()) {
                // An existing transcript is parsed at once on this thread; it is only shown after
                // the one-second delay below.
                loadSubtitles(subtitleFile);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.getMessage();
                        }

                        //启动处理文件
                        Message message = new Message();
                        message.what = MSG_SHOW_SUBTITLES;
                        handler.sendMessage(message);
                    }
                }).start();
            } else {
                if(EarAidApp.isReady()) {
                    AidsState.reportFonts(0L, "");
                } else {
                    MainActivity.showToast(getResources().getString(R.string.ves_check_5), EarAidApp.TOAST_ERROR);
                    finish();
                }

                BaseInfo timeInfo = BaseInfo.loadFromDatabase();
                // The request carries the stored local and server time values from BaseInfo;
                // ServerApi fills keyHolder with the reply.
                final String keyRequest = "getkey20210320:sincTimeLocal=" + timeInfo.sinceTimeLocal
                        + ",sincTimeServer=" + timeInfo.sinceTimeServer;
                final VoiceCodec keyHolder = new VoiceCodec(4);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Splitting runs in its own thread, alongside the key fetch and sending;
                        // the send loop only polls for the files it produces.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    splitAudio(context, sourceFile);
                                } catch (IOException e) {
                                    e.getMessage();
                                }
                            }
                        }).start();

                        if(recognizer == null) {
                            //读取秘钥
                            int errorCode = ServerApi.sendRequest(keyRequest, keyHolder);
                            // Any nonzero code posts message 1, which shows the error toast and
                            // closes the activity; this thread then returns without sending
                            // anything.
                            if(errorCode != 0) {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                                return;
                            }

                            // The payload must be three dash-separated parts; with fewer parts,
                            // the indexing below throws in this thread and nothing is sent.
                            String[] appKeyValue = ((String) keyHolder.payload).split("-");
                            appId = appKeyValue[0];
                            sessionId = appKeyValue[1];
                            token = appKeyValue[2];

                            //1.设置相关信息
                            recognizer = new f_2(context, appId, sessionId, token);
                        }

                        // Registers this activity so the recognizer's results arrive in w.
                        recognizer.setCallback(context);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Pieces are numbered 1 to segmentCount, matching splitAudio,
                                    // whose numbering also starts at 1.
                                    for (int count = 1; count <= segmentCount; count++) {
                                        try {
                                            //等待文件块
                                            long greatTime = System.currentTimeMillis();
                                            // Only one segment is in flight at a time.
                                            // awaitingResult is set before each send and cleared in
                                            // w once the result file is written or the recognizer
                                            // fails, and w writes to whatever segmentTextFile is
                                            // current.
                                            while(true) {
                                                if(!awaitingResult) {
                                                    break;
                                                }
                                                Thread.sleep(10);
                                            }

                                            // Both paths are set before the skip check, so a text
                                            // file left by an earlier run makes this piece be
                                            // skipped without resending.
                                            File mp3File = new File(sourceFile.getParentFile(), baseName + ".mp3_" + count);
                                            segmentTextFile = new File(sourceFile.getParentFile(), baseName + ".txt_" + count);
                                            if(segmentTextFile.exists()) {
                                                continue;
                                            }

                                            // Polls every 100 ms until splitAudio has written this
                                            // piece.
                                            while(!mp3File.exists()) {
                                                Thread.sleep(100);
                                            }

                                            // Waits until the file's last modification is at least
                                            // 100 ms old before reading it.
                                            while(System.currentTimeMillis() - mp3File.lastModified() < 100) {
                                                Thread.sleep(100);
                                            }

                                            byte[] data = null;
                                            InputStream inputStream = null;
                                            try {
                                                inputStream=new FileInputStream(mp3File);
                                                // The whole piece is read in a single read, sized by
                                                // available().
                                                data = new byte[inputStream.available()];
                                                inputStream.read(data);
                                                inputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            //2.发送数据
                                            awaitingResult = true;
                                            // The flag is set before sending, so the next
                                            // iteration waits until w clears it. The piece is sent
                                            // as MP3 at 16 kHz.
                                            recognizer.d(data, a_2.QCloudAudioFormatMp3, b_2.QCloudAudioFrequence16k.getFrequence());

                                            //数据发送后间隔200ms
                                            // Each iteration lasts at least 200 ms, measured from
                                            // before the wait. For example, 50 ms spent means a
                                            // further 150 ms sleep.
                                            long theTime = System.currentTimeMillis() - greatTime;
                                            if(theTime < 200) {
                                                Thread.sleep(200 - theTime);
                                            }
                                        } catch (Exception e) {
                                            // An exception on one piece is swallowed, and the loop
                                            // moves on to the next number.
                                            e.getMessage();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        }).start();
                    }
                }).start();
            }
        } else {
            //返回上级页面
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player may be null if its thread has not created it yet or if it was already
        // released.
        if(player == null) {
            return;
        }
        if(player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
    }

    /**
     * Each non-blank line must be "start end text" separated by single spaces, with "<br>" turned
     * into a newline. For example, "45001 90001 hello" gives startMs 45001, endMs 90001 and text
     * hello. A line that fails to parse stops the reading, but the lines before it are kept.
     * Returns the shared subtitles list.
     */
    public final List<Segment> loadSubtitles(File file) {
        subtitles.clear();
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);

            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }

                String[] temp = line.split(" ");
                Segment si = new Segment();
                si.startMs = Long.valueOf(temp[0]);
                si.endMs = Long.valueOf(temp[1]);
                si.text = temp[2].replace("<br>", "\n");

                subtitles.add(si);
            }

            // The streams are closed here on success, and again in finally for every path.
            br.close();
            fr.close();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }

                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return subtitles;
    }

    @Override
    public void w(f_2 recognizer, String response, Exception e) {
        // On error, the flag is cleared without writing a file, so the loop sends the next piece
        // and this number has no text file.
        if(e != null) {
            String s = e.getMessage();
            // The segment is left for a later run; the next one goes ahead.
            awaitingResult = false;
            return;
        }
        // A null response with no error returns without changing awaitingResult or writing any
        // file.
        if(response == null) {
            return;
        }

        //读取结果，保存至对应文件
        try {
            // All whitespace is removed, the first 13 characters are dropped, and the rest is
            // split on commas. The first field holds the request id and the second the text, each
            // as key:"value".
            response = response.trim().replace(" ", "").replace("\n", "").replace("\t", "");
            response = response.substring(13);
            String[] detail = response.split(",");

            String requestId = detail[0].split(":")[1];
            requestId = requestId.substring(1, requestId.length() - 1);

            // Takes the part after the colon and strips its surrounding quotes. For example, the
            // field k:"hi" becomes hi. Text containing a comma or a colon is cut at that
            // character.
            String text = detail[1].split(":")[1];
            text = text.substring(1, text.length() - 1);
            // A placeholder replaces empty text, so the merge step always finds a line to read.
            if(text.trim().length() == 0) {
                text = "silence...";
            }

            if(!segmentTextFile.exists()) {
                segmentTextFile.createNewFile();
            }

            // The piece's text is written to the current segmentTextFile, overwriting it.
            FileWriter fwText = new FileWriter(segmentTextFile);
            fwText.write(text);

            fwText.flush();
            fwText.close();

            //打开争变量，读取下一份内容
            awaitingResult = false;

            //检查是否最后一份字幕，是的话解析一个完整的字幕文档
            final String baseName = sourceFile.getName().substring(0, sourceFile.getName().length() - 4);
            boolean doParse = true;
            // The merge runs only when every text file from 1 to segmentCount exists; a single
            // missing one postpones it.
            for (int count = 1; count <= segmentCount; count++) {
                File file = new File(sourceFile.getParentFile(), baseName + ".txt_" + count);
                if(!file.exists()) {
                    doParse = false;
                    break;
                }
            }
            if(doParse) {
                if(!subtitleFile.exists()) {
                    subtitleFile.createNewFile();
                }

                FileWriter fw = new FileWriter(subtitleFile);
                for (int count = 1; count <= segmentCount; count++) {
                    File file = new File(sourceFile.getParentFile(), baseName + ".txt_" + count);
                    FileReader fr = new FileReader(file);
                    BufferedReader br = new BufferedReader(fr);

                    //构造内容
                    long time = (count - 1) * 45 * 1000;
                    // Only the first line of each piece file is used, which is the single line w
                    // wrote.
                    String content = (time + 1) + " "+ (time + 1 + 45 * 1000) + " " + br.readLine() + "\n";
                    fw.write(content);

                    br.close();
                    fr.close();
                }

                fw.flush();
                fw.close();

                //清理文件
                for (int count = 1; count <= segmentCount; count++) {
                    File textFile = new File(sourceFile.getParentFile(), baseName + ".txt_" + count);
                    File audioFile = new File(sourceFile.getParentFile(), baseName + ".mp3_" + count);
                    if(textFile.exists()) {
                        textFile.delete();
                    }
                    if(audioFile.exists()) {
                        audioFile.delete();
                    }
                }

                // The shared list is refilled from this callback thread, then message 0 is posted
                // so the list is shown on the handler's thread.
                loadSubtitles(subtitleFile);
                Message message = new Message();
                message.what = MSG_SHOW_SUBTITLES;
                handler.sendMessage(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the first audio track with MediaCodec and keeps two of every four PCM bytes. It
     * encodes those through the DrawChart encoder and saves a numbered MP3 piece each time 45
     * seconds' worth of kept PCM has built up, plus a final piece at the end of the stream.
     */
    public static void splitAudio(FontssActivity activity, File srcFile) throws IOException {
        final int SAMPLE_RATE = 16000;
        final int CHANNELS = 1;
        final int BIT_RATE = 32;
        final int MIN_SEGMENT_TITLE = 45;
        // 45 × 16000 × 1 × 2 = 1,440,000 bytes, which is 45 seconds of 16-bit mono at 16 kHz.
        final int fragmentPCMBytes = MIN_SEGMENT_TITLE * SAMPLE_RATE * CHANNELS * 2;

        String name = srcFile.getName();

        String baseName = name.substring(0, name.length() - 4);
        // If the piece numbered segmentCount already exists, the splitting is treated as already
        // done.
        File mp3File = new File(srcFile.getParentFile(), baseName + ".mp3_" + activity.segmentCount);
        if(mp3File.exists()) {
            return;
        }

        //创建解码器
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(srcFile.getPath());
        MediaFormat trackFormat = null;
        // Selects the first track whose MIME type starts with "audio/".
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);

            if(format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                trackFormat = format;
                break;
            }
        }
        // Without an audio track, the extractor is released and no pieces are written.
        if(trackFormat == null) {
            extractor.release();
            return;
        }

        //初始化解码器
        MediaCodec codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
        codec.configure(trackFormat, null, null, 0);
        codec.start();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean readAllData = false;
        boolean decodeDone = false;

        //分片输出流
        LinkedList<Byte> bytes = new LinkedList<>();

        try {
            // The encoder is set up with the source track's sample rate as input and 16 kHz mono
            // at bit rate 32 as output.
            int sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            //流转为MP3
            DrawChart.lame_init(sampleRate, CHANNELS, SAMPLE_RATE, BIT_RATE, 2);
            int currBytes =  0;
            byte[] mp3_buffer= null;
            int mp3SegmentFlag = 1;

            while (!decodeDone) {
                //文件读取完毕，只处理残存数据
                if (!readAllData) {
                    // Waits up to 5000 µs for a free input buffer; on a timeout, the loop just
                    // goes on to drain output.
                    int inputBufIndex = codec.dequeueInputBuffer(5000);
                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inputBufIndex);

                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        // A negative size means the input is used up, so an empty buffer flagged
                        // END_OF_STREAM is queued once and reading stops.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            readAllData = true;
                        } else {
                            long presentationTimeUs = extractor.getSampleTime();
                            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance();
                        }
                    }
                }

                int outputBufferIndex = codec.dequeueOutputBuffer(info, 5000);
                if (outputBufferIndex >= 0) {
                    // Simply ignore codec config buffers.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        continue;
                    }

                    if (info.size != 0) {
                        ByteBuffer outBuf = codec.getOutputBuffer(outputBufferIndex);

                        outBuf.position(info.offset);
                        outBuf.limit(info.offset + info.size);
                        byte[] readData = new byte[info.size];
                        outBuf.get(readData);

                        //每4字节只取前2字节（16位双声道中的左声道）
                        byte[] finalReadData = new byte[info.size / 2];
                        int index = 0;
                        for (int k = 0; k < readData.length; k++) {
                            if((k % 4 == 0) || (k % 4 == 1)) {
                                finalReadData[index] = readData[k];
                                index += 1;
                            }
                        }

                        // The counter tracks kept PCM bytes, not decoded bytes, so it can be
                        // compared with fragmentPCMBytes.
                        currBytes += info.size / 2;

                        //byte[]转为short[]
                        short[] temp = ByteToShortConverter.convert(finalReadData, new short[finalReadData.length / 2]);

                        // Sized at 1.25 times the kept PCM bytes plus 7200; for example, 2048
                        // bytes give a 9760-byte buffer.
                        mp3_buffer = new byte[(int) (finalReadData.length * 1.25) + 7200];
                        // The same mono samples are passed as both channel arrays, with the sample
                        // count being the kept bytes divided by 2.
                        int readSize = DrawChart.lame_encode(temp, temp, finalReadData.length / 2, mp3_buffer);
                        if(readSize > 0) {
                            for (int j = 0; j < readSize; j++) {
                                bytes.add(mp3_buffer[j]);
                            }
                        }

                        //按录音分片
                        if(currBytes >= fragmentPCMBytes) {
                            readSize = DrawChart.lame_flush(mp3_buffer);
                            if(readSize > 0) {
                                for (int j = 0; j < readSize; j++) {
                                    bytes.add(mp3_buffer[j]);
                                }
                            }

                            byte[] finalBytes  = new byte[bytes.size()];
                            for (int j = 0; j < finalBytes.length; j++) {
                                // Drains the list from its head, so the list is empty again when
                                // the next piece begins.
                                finalBytes[j] = bytes.get(0).byteValue();
                                bytes.remove(0);
                            }

                            activity.saveSegment(finalBytes, srcFile, mp3SegmentFlag);
                            DrawChart.lame_close();
                            DrawChart.lame_init(sampleRate, CHANNELS, SAMPLE_RATE, BIT_RATE, 2);
                            mp3SegmentFlag += 1;
                            currBytes = 0;
                        }
                    }

                    codec.releaseOutputBuffer(outputBufferIndex, false);
                    // At the end of the stream, the remaining encoder output goes into one last
                    // piece, whatever its length, and the encoder is closed.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        int readSize = DrawChart.lame_flush(mp3_buffer);
                        if(readSize > 0) {
                            for (int j = 0; j < readSize; j++) {
                                bytes.add(mp3_buffer[j]);
                            }
                        }

                        byte[] finalBytes  = new byte[bytes.size()];
                        for (int j = 0; j < finalBytes.length; j++) {
                            finalBytes[j] = bytes.get(0).byteValue();
                            bytes.remove(0);
                        }

                        activity.saveSegment(finalBytes, srcFile, mp3SegmentFlag);
                        DrawChart.lame_close();

                        //停止循环
                        decodeDone = true;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A change in output format only builds a message string; decoding carries on
                    // unchanged.
                    String s = "output format has changed to " + codec.getOutputFormat();
                }
            }
        } catch(Exception e) {
            e.getMessage();
        } finally {
            // The codec and extractor are released on every path, including after a swallowed
            // exception.
            codec.stop();
            codec.release();
            extractor.release();
        }
    }

    /**
     * Writes the bytes to base name plus ".mp3_" plus the number, overwriting any existing file.
     * The send loop waits for this file to appear and for its modification time to be 100 ms old.
     */
    public final void saveSegment(byte[] bytes, File srcFile, int segmentFlag) {
        String baseName = srcFile.getName().substring(0, srcFile.getName().length() - 4);
        File mp3File = new File(srcFile.getParentFile(), baseName + ".mp3_" + segmentFlag);

        FileOutputStream fo = null;
        BufferedOutputStream bo = null;

        try {
            if(!mp3File.exists()) {
                mp3File.createNewFile();
            }
            fo = new FileOutputStream(mp3File);
            bo = new BufferedOutputStream(fo);

            bo.write(bytes);
            bo.flush();
            bo.close();
            fo.close();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (bo != null) {
                    bo.close();
                }

                if (fo != null) {
                    fo.close();
                }
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }
}

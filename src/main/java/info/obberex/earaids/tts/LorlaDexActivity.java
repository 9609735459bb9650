/*
 * Turns typed text into speech on the device, or records the microphone to MP3, and keeps the last
 * five clips as tappable entries that either play locally ("talk" mode) or are posted over HTTP to
 * a stored server address ("aids" mode). Background runnables and listeners report back by sending
 * numbered messages (0 to 7) to MessageHandler on the main looper, which probes the server,
 * schedules DNS-SD discovery, reveals the input controls, shows a busy state, refreshes the clip
 * list or shows failure dialogs. Synthesis and uploads run on BackgroundExecutor, and recording
 * state lives in the static RecorderState fields. recentPaths and recentLabels are parallel lists
 * that are grown and trimmed together, so index i of each describes the same clip. Files under
 * tts/snd/ and tts/rec/ are temporary: they are wiped in onCreate and deleted when evicted from
 * the list, while long-pressed clips are copied to tts/sav/.
 */
package info.obberex.earaids.tts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.paddle.lite.PaddlePredictor;
import com.baidu.paddle.lite.Tensor;

import app.store.BaseInfo;

import app.lorladex.DismissDialogListener;
import app.lorladex.IgnoreDialogListener;
import app.lorladex.NsdDiscoveryListener;
import app.lorladex.NsdResolveListener;
import app.lorladex.PayOrStartListener;
import app.lorladex.RecorderState;
import app.lorladex.AudioEncodeTask;
import app.lorladex.SilentDialogListener;
import app.lorladex.TtsEngine;
import app.lorladex.TypewriterTask;

import app.aids.AidsState;

import audio.WavWriter;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.EventBroadcastReceiver;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.jfreeChartWapper.DrawChart;
import info.obberex.earaids.ui.singleview.PayActivity;

import util.StringUtils;

import ui.login.DialogHelper;

import util.BackgroundExecutor;
import util.DateFormats;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Fields are public because the static nested listener, handler and runnable classes reach them
 * through an activity reference. serverAddress, serverPort, recentPaths, recentLabels and
 * synthesizer are written both on the main thread and on executor threads.
 */
public class LorlaDexActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and passed as the Context for dialogs, toasts and finish() from the
     * nested classes.
     */
    public LorlaDexActivity activityRef;
    public Button recordButton;
    public ProgressBar progressBar;
    public EditText inputEdit;
    public Button sendButton;
    public TextView hintText;
    public ImageView modeIcon;
    public TextView statusText;
    /**
     * After onCreate this holds only "aids" or "talk". It decides upload versus local playback,
     * the title, and whether the payment and same-number checks apply.
     */
    public String mode = "aids";
    public NsdManager nsdManager = null;
    public NsdDiscoveryListener discoveryListener = null;
    public NsdResolveListener resolveListener = null;
    /**
     * Only read in onCreate here; while it is false, onCreate posts message 2 to schedule
     * discovery.
     */
    public boolean searchStarted = false;
    /**
     * Used by fetchText when it is called with a null address, and by UploadRunnable. fetchText
     * replaces it only after an explicit address returned non-empty body text.
     */
    public InetAddress serverAddress = null;
    public int serverPort = 0;
    /**
     * Static, so every instance shares it. DrawChart.getPidsOfMsg fills it and returns a count,
     * and SynthesizeRunnable copies that many leading entries; its capacity is 100 ints.
     */
    public static final int[] pidBuffer = new int[100];
    public int typedCount = 0;
    /**
     * Body text last delivered by message 3 in aids mode. Both send paths refuse to proceed when
     * it equals baseInfo.phoneNum.
     */
    public String lastQuery = "";
    public TextView recentText1;
    public TextView recentText2;
    public TextView recentText3;
    public TextView recentText4;
    public TextView recentText5;
    /**
     * Created lazily by playAudio and stopped and released in onDestroy.
     */
    public MediaPlayer mediaPlayer = null;

    public final BaseInfo baseInfo = BaseInfo.loadFromDatabase();
    public final int requestCode = 101;// 请求码
    /**
     * Looper.myLooper() is read while the activity is constructed, which happens on the main
     * thread, so handleMessage always runs on the UI thread even when messages come from executor
     * threads.
     */
    public final MessageHandler handler = new MessageHandler(this, Looper.myLooper());
    public View separatorView;
    /**
     * In talk mode the modeIcon listener refuses to switch, so this stays 0 there.
     */
    public int recordMode = 0;// 0-文本编辑模式，1-录音模式
    /**
     * Non-null only between a press that actually opened a recording file and the matching
     * ACTION_UP; it also blocks a second ACTION_DOWN from restarting the recorder.
     */
    public String recordedPath = null;// 最近一次录音文件路径
    /**
     * The two models are loaded on the first synthesis, not at construction, and dropped in
     * onDestroy.
     */
    public final TtsEngine synthesizer = new TtsEngine();
    public final int sampleRate = 24000;//合成语音的采样率

    /**
     * Holds synthesized WAV files. Its files are deleted in onCreate and when they are evicted
     * from recentPaths.
     */
    public final File sndDir = new File(EarAidApp.appContext.getExternalFilesDir("zhiting"), "tts/snd/");
    /**
     * Destination of saveRecording. Nothing here deletes it, because eviction only deletes paths
     * containing tts/snd/ or tts/rec/.
     */
    public final File savDir = new File(EarAidApp.appContext.getExternalFilesDir("zhiting"), "tts/sav/");
    /**
     * Recordings made by the touch handler, which builds the same path again on its own. Its files
     * are wiped in onCreate.
     */
    public final File recDir = new File(EarAidApp.appContext.getExternalFilesDir("zhiting"), "tts/rec/");
    /**
     * Paths of at most five clips, oldest at index 0. An entry at index i backs recentText(i+1).
     */
    public final LinkedList<String> recentPaths = new LinkedList<>();
    /**
     * Labels matching recentPaths index for index. Every producer appends to both lists and trims
     * both to five, keeping the sizes equal.
     */
    public final LinkedList<String> recentLabels = new LinkedList<>();

    /**
     * Runs on an executor thread, via ProbeRunnable and possibly the discovery listeners. It GETs
     * the server root, pulls out the text between the body tags, and posts message 3 with it on
     * success or message 6 on any non-200 status or I/O error.
     */
    public static void fetchText(LorlaDexActivity lorlaDexActivity, InetAddress address, int port) {
        Handler handler = lorlaDexActivity.handler;
        try {
            // A null address means "reuse the stored serverAddress and serverPort"; the port
            // argument is ignored in that case.
            HttpURLConnection urlConnection = (HttpURLConnection) ((address == null ? new URL("http://" + lorlaDexActivity.serverAddress.getHostAddress() + ":" + lorlaDexActivity.serverPort) : new URL("http://" + address.getHostAddress() + ":" + port)).openConnection());
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            if (urlConnection.getResponseCode() == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                // readLine strips the line breaks, so the lines are joined with nothing between
                // them before the body tags are searched.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                String text;
                String response = sb.toString();
                int start = response.indexOf("<body>");
                int end = response.indexOf("</body>");
                // A missing tag, or a close tag at or before the open tag, gives empty text, which
                // the check below turns into no message at all.
                if (start == -1 || end == -1 || end <= start) {
                    text = "";
                } else {
                    // The offset 6 skips "<body>" itself. Example: "<html><body>Tom</body></html>"
                    // has start 6 and end 15, so the substring taken is (12, 15), which is "Tom".
                    text = response.substring(start + 6, end);
                }
                reader.close();
                inputStreamReader.close();
                // A 200 reply with empty body text sends nothing, so the screen stays in its
                // current state.
                if (DateFormats.isNotEmpty(text)) {
                    // A candidate address is stored only once it has returned usable text, so
                    // later probes and uploads target a server that answered.
                    if (address != null) {
                        lorlaDexActivity.serverAddress = address;
                        lorlaDexActivity.serverPort = port;
                    }
                    Message msg = new Message();
                    // Message 3 reveals the controls and shows the text in the typewriter banner.
                    msg.what = 3;
                    msg.obj = text;
                    handler.sendMessage(msg);
                }
            } else {
                urlConnection.getResponseMessage();
                Message msg2 = new Message();
                // Message 6 shows a dialog whose confirm handler finishes the activity.
                msg2.what = 6;
                handler.sendMessage(msg2);
            }
        } catch (IOException e) {
            e.getMessage();

            // I/O failures, such as an unreachable host, are treated the same as a refused
            // request.
            Message msg3 = new Message();
            msg3.what = 6;
            handler.sendMessage(msg3);
        }
    }

    /**
     * Plays a file through the single shared MediaPlayer. A tap while a clip is still playing is
     * ignored rather than queued.
     */
    public static void playAudio(LorlaDexActivity activity, String path) {
        if (activity.mediaPlayer == null) {
            activity.mediaPlayer = new MediaPlayer();
        }
        if (!activity.mediaPlayer.isPlaying()) {
            try {
                // reset() returns a player that has already played something to its idle state,
                // which setDataSource requires.
                activity.mediaPlayer.reset();// 重置
                activity.mediaPlayer.setDataSource(path);
                activity.mediaPlayer.prepare();// 准备播放
                activity.mediaPlayer.start();// 开始播放
            } catch (IOException e) {
                // An unreadable file is dropped silently, and the player stays in a reset or error
                // state until the next call resets it again.
                e.getMessage();
            }
        }
    }

    /**
     * Copies a clip into savDir under its own file name and records its label in the "ttsparas"
     * preferences under that name, which lets onActivityResult show the label when the file is
     * picked again.
     */
    public static void saveRecording(LorlaDexActivity activity, String label, String filePath) {
        File sourceFile;
        File outputFile;
        sourceFile = new File(filePath);
        if (sourceFile.exists()) {
            outputFile = activity.savDir;
            try {
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
                outputFile = new File(outputFile, sourceFile.getName());
                // If a copy with that name already exists, neither the file nor its stored label
                // is overwritten.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    InputStream inputStream = new FileInputStream(sourceFile);
                    OutputStream outputStream = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int readCount = inputStream.read(buffer);
                        if (readCount == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, readCount);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    SharedPreferences sp = EarAidApp.appContext.getSharedPreferences("ttsparas", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(sourceFile.getName(), label);
                    // commit() writes synchronously on the calling thread, here the UI thread.
                    editor.commit();
                }
            } catch (IOException e) {
                e.getMessage();
            }

            // The toast appears whenever the source exists, even if the copy was skipped or threw.
            String content = (activity.activityRef.getResources()).getString(R.string.tts_saved);
            MainActivity.showToastAtOffset(activity.activityRef, content, 280);
        }
    }

    // 将分词词典从assets复制到缓存目录，返回其绝对路径
    public static String copyDictAsset(String name) {
        AssetManager assets = EarAidApp.appContext.getAssets();
        File cacheDir = EarAidApp.appContext.getCacheDir();
        File file = new File(cacheDir, name);
        String absolutePath = file.getAbsolutePath();
        try {
            // The asset is opened before the existence check, so a missing asset throws, and the
            // path is still returned below even though no file exists there.
            InputStream inputStream = assets.open("jbdict/".concat(name));
            // The cache-dir copy is reused once it exists, so assets are copied at most once per
            // cache lifetime.
            if (file.exists()) {
                inputStream.close();
                return absolutePath;
            }
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(absolutePath);
            byte[] buffer = new byte[4096];
            while (true) {
                int readCount = inputStream.read(buffer);
                if (readCount == -1) {
                    break;
                }
                outputStream.write(buffer, 0, readCount);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return absolutePath;
        } catch (IOException e) {
            e.getMessage();
        }
        // Reached only after an I/O error; callers get the path whether or not the copy succeeded.
        return absolutePath;
    }

    /**
     * Shows or hides the whole input area and the five recent entries together. It is used to swap
     * between the busy indicator and the controls.
     */
    public final void setControlsVisibility(int visibility) {
        hintText.setVisibility(visibility);
        recentText1.setVisibility(visibility);
        recentText2.setVisibility(visibility);
        recentText3.setVisibility(visibility);
        recentText4.setVisibility(visibility);
        recentText5.setVisibility(visibility);
        modeIcon.setVisibility(visibility);
        sendButton.setVisibility(visibility);
        separatorView.setVisibility(visibility);

        // When showing, only the widget that recordMode selects is made visible, and the other
        // keeps whatever state it had. The modeIcon listener is what keeps the pair mutually
        // exclusive.
        if (visibility == View.VISIBLE) {
            // 特殊逻辑：当设置为可见时，只显示inputEdit或recordButton中的一个
            if (recordMode == 1) {
                // 录音模式：显示recordButton
                recordButton.setVisibility(View.VISIBLE);
            } else {
                // 编辑模式：显示inputEdit
                inputEdit.setVisibility(View.VISIBLE);
            }
        } else {
            // 设置为不可见时，两个都隐藏
            inputEdit.setVisibility(visibility);
            recordButton.setVisibility(visibility);
        }
    }

    /**
     * Applies 8 dp on the left and half that on the other sides. Example: at density 2.0, 8 × 2.0
     * rounds to 16 px, so the padding is (16, 8, 8, 8).
     */
    public final void applyPadding(TextView textView) {
        float dp = 8.0f;
        int paddingPx = Math.round(dp * getResources().getDisplayMetrics().density);
        int halfPadding = paddingPx / 2;
        textView.setPadding(paddingPx, halfPadding, halfPadding, halfPadding);
    }

    /**
     * A null text with show=true keeps the previous status text; show=false hides both the
     * progress bar and the text.
     */
    public final void showStatus(String statusText, boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            this.statusText.setVisibility(View.VISIBLE);
            if (statusText != null) {
                this.statusText.setText(statusText);
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            this.statusText.setVisibility(View.INVISIBLE);
        }
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode_, int resultCode, Intent data) {
        super.onActivityResult(requestCode_, resultCode, data);
        if (requestCode_ == requestCode && resultCode == RESULT_OK) {
            // The picker puts the chosen path in the "fileSelected" extra.
            String path = data.getStringExtra("fileSelected");
            recentPaths.add(path);
            // Trims the list to five. Evicted files are deleted only if they sit in the temporary
            // snd or rec folders, so picked or saved files elsewhere survive.
            while (recentPaths.size() > 5) {
                String old = recentPaths.poll();
                if (old.contains("tts/snd/") || old.contains("tts/rec/")) {
                    File file = new File(old);
                    file.delete();
                }
            }
            String name = new File(path).getName();
            // Uses the label stored by saveRecording for this file name, or "-" when none exists.
            String inner = EarAidApp.appContext.getSharedPreferences("ttsparas", Context.MODE_PRIVATE).getString(name, "-");
            recentLabels.add(inner);
            while (recentLabels.size() > 5) {
                recentLabels.poll();
            }

            Message msg = new Message();
            msg.what = 5;
            msg.obj = path;
            handler.sendMessage(msg);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_sender);
        setTitle(this.getResources().getString(R.string.tts_default_title));
        activityRef = this;
        // Any "from" value other than "talk", including a missing one, falls back to aids mode.
        mode = getIntent().getStringExtra("from");
        if (mode == null) {
            mode = "aids";
        } else if (mode.equals("talk")) {
            setTitle(this.getResources().getString(R.string.custom_default_title));
        } else {
            mode = "aids";
        }
        hintText = findViewById(R.id.tts_hint);
        sendButton = findViewById(R.id.send_button);
        separatorView = findViewById(R.id.tts_separator);
        recordButton = findViewById(R.id.record_button);
        modeIcon = findViewById(R.id.mode_icon);
        inputEdit = findViewById(R.id.edit_text);
        // 获取ConstraintLayout引用
        ConstraintLayout layout = findViewById(R.id.constraint_layout);
        // 移除视图
        layout.removeView(separatorView);
        // The views are detached and then re-added below; their LayoutParams, and so their
        // constraints, stay attached to them.
        layout.removeView(sendButton);
        layout.removeView(modeIcon);
        layout.removeView(inputEdit);
        layout.removeView(recordButton);
        // 按照新顺序重新添加
        layout.addView(separatorView);
        // addView appends to the end of the child list, and child order is drawing order, so where
        // these views overlap sendButton is drawn over inputEdit, which is over modeIcon and
        // recordButton.
        layout.addView(recordButton);
        layout.addView(modeIcon);
        layout.addView(inputEdit);
        layout.addView(sendButton);
        // Each recent entry plays its clip on tap and saves it on long press. Entry N uses index
        // N-1, where index 0 is the oldest clip.
        recentText1 = findViewById(R.id.recent_text1);
        recentText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The size check uses recentLabels but indexes recentPaths; the two lists always
                // have the same size, so the index is valid for both.
                if (recentLabels.size() > 0) {
                    playAudio(LorlaDexActivity.this, recentPaths.get(0));
                }
            }
        });
        recentText1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (recentLabels.size() > 0) {
                    saveRecording(LorlaDexActivity.this, recentLabels.get(0), recentPaths.get(0));
                }
                // Returning true consumes the long press, so no click (and no playback) follows
                // it.
                return true;
            }
        });
        recentText2 = findViewById(R.id.recent_text2);
        recentText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (recentLabels.size() > 1) {
                    playAudio(LorlaDexActivity.this, recentPaths.get(1));
                }
            }
        });
        recentText2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (recentLabels.size() > 1) {
                    saveRecording(LorlaDexActivity.this, recentLabels.get(1), recentPaths.get(1));
                }
                return true;
            }
        });
        recentText3 = findViewById(R.id.recent_text3);
        recentText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (recentLabels.size() > 2) {
                    playAudio(LorlaDexActivity.this, recentPaths.get(2));
                }
            }
        });
        recentText3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (recentLabels.size() > 2) {
                    saveRecording(LorlaDexActivity.this, recentLabels.get(2), recentPaths.get(2));
                }
                return true;
            }
        });
        recentText4 = findViewById(R.id.recent_text4);
        recentText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (recentLabels.size() > 3) {
                    playAudio(LorlaDexActivity.this, recentPaths.get(3));
                }
            }
        });
        recentText4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (recentLabels.size() > 3) {
                    saveRecording(LorlaDexActivity.this, recentLabels.get(3), recentPaths.get(3));
                }
                return true;
            }
        });
        recentText5 = findViewById(R.id.recent_text5);
        recentText5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (recentLabels.size() > 4) {
                    playAudio(LorlaDexActivity.this, recentPaths.get(4));
                }
            }
        });
        recentText5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (recentLabels.size() > 4) {
                    saveRecording(LorlaDexActivity.this, recentLabels.get(4), recentPaths.get(4));
                }
                return true;
            }
        });

        // Toggles between typing and press-to-record. Talk mode always keeps text input and only
        // shows a notice.
        modeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (mode.equals("talk")) {
                    DialogHelper.showOneButtonDialog(activityRef, R.string.notice_title, R.string.custom_voice_no_switch, R.string.notice_button, new DismissDialogListener());
                } else if (recordMode == 1) {
                    recordMode = 0;
                    modeIcon.setImageResource(R.drawable.ic_text);
                    inputEdit.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.INVISIBLE);
                } else {
                    recordMode = 1;
                    modeIcon.setImageResource(R.drawable.ic_record);
                    inputEdit.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                }
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                // The send button needs at least three characters and text mode: "ab" keeps it
                // disabled and "abc" enables it.
                if (s.length() > 2 && recordMode == 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Press-to-record: ACTION_DOWN runs a chain of permission checks and then starts capture,
        // and ACTION_UP stops it and publishes the clip if it lasted at least one second.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A non-null recordedPath means a recording from an earlier press is still
                        // open, so the event is ignored.
                        if (recordedPath == null) {
                            AidsState aidsState = AidsState.instance;
                            // The microphone is refused while any hearing-aid or remote-aid mode
                            // flag in AidsState is on.
                            if (aidsState.aidding || aidsState.remoteAidOn || aidsState.addRemoteAidOn) {
                                DialogHelper.showOneButtonDialog(activityRef, R.string.notice_title, R.string.operation_no_for_mic, R.string.notice_button, new IgnoreDialogListener());
                            } else if (!aidsState.isAidsAllowed() && mode.equals("aids")) {
                                if (!EarAidApp.isNetworkReady()) {
                                    String str = (activityRef.getResources()).getString(R.string.operation_no_for_network);
                                    MainActivity.showToastAtOffset(activityRef, str, 0);
                                } else {
                                    AidsState.reportPrice();
                                    DialogHelper.showTwoButtonDialog(activityRef, R.string.notice_title, R.string.price_title, R.string.lease_immediately, R.string.pay_immediately, new PayOrStartListener(LorlaDexActivity.this));
                                }
                            } else if (mode.equals("aids") && baseInfo.phoneNum.equals(lastQuery)) {
                                DialogHelper.showOneButtonDialog(activityRef, R.string.notice_title, R.string.info_ignore_be_the_same, R.string.notice_button, new SilentDialogListener());
                            } else {
                                File file = null;
                                String path = null;
                                // Starts from the device's output sample rate; a missing or
                                // non-numeric property leaves rate at 0.
                                String property = ((AudioManager) EarAidApp.appContext.getSystemService(Context.AUDIO_SERVICE)).getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                                int rate = 0;
                                try {
                                    rate = Integer.parseInt(property);
                                } catch (Exception e) {
                                }
                                // A rate that is unknown or fails to parse defaults to 48000.
                                if (rate == 0) {
                                    rate = 48000;
                                }
                                // 只使用8k/16k/32k/48k采样率，44.1k降为32k，其余降为16k
                                if (rate != 8000 && rate != 16000 && rate != 32000 && rate != 48000) {
                                    // Example: a 96000 Hz device falls through to 16000, and a
                                    // 44100 Hz device records at 32000.
                                    if (rate == 44100) {
                                        rate = 32000;
                                    } else {
                                        rate = 16000;
                                    }
                                }
                                RecorderState.sampleRate = rate;
                                // Computed for stereo 16-bit PCM to match the recorder created
                                // below; it also caps the frame size further down.
                                RecorderState.minBufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                                AudioRecord previous = RecorderState.audioRecord;
                                if (previous != null) {
                                    // Stop only if the old recorder is initialized and actively
                                    // recording. It is released in either case, so
                                    // the new instance below does not compete with it.
                                    if (previous.getState() == AudioRecord.STATE_INITIALIZED && previous.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                        previous.getAudioSource();
                                        previous.stop();
                                    }
                                    previous.release();
                                }
                                // The new recorder is stored in RecorderState before it starts, so
                                // the next press finds and releases it. It uses the camcorder
                                // source in stereo.
                                AudioRecord record = RecorderState.audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, RecorderState.sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, RecorderState.minBufferSize);
                                boolean started = true;
                                try {
                                    // If startRecording throws, started stays false. Nothing else
                                    // is set up, path stays null, and the press has no further
                                    // effect.
                                    record.startRecording();
                                } catch (Exception e) {
                                    StringWriter writer = new StringWriter();
                                    e.printStackTrace(new PrintWriter(writer));
                                    writer.getBuffer();
                                    started = false;
                                }
                                if (started) {
                                    RecorderState.recording = true;
                                    // 每10毫秒立体声16位数据的字节数，不超过最小缓冲区
                                    int frameBytes = RecorderState.sampleRate / 100 * 2 * 2;
                                    int minBufferSize = RecorderState.minBufferSize;
                                    // The frame never exceeds the minimum buffer size, so each
                                    // read fits in what AudioRecord guarantees.
                                    if (frameBytes > minBufferSize) {
                                        frameBytes = minBufferSize;
                                    }
                                    RecorderState.startTimeMillis = System.currentTimeMillis();
                                    // Interleaved stereo gives frameBytes/2 shorts in total and
                                    // frameBytes/4 per channel. Example: at 48000 Hz, frameBytes
                                    // is 480 × 4 = 1920, giving 960 interleaved and 480
                                    // per-channel samples.
                                    int frameSamples = frameBytes / 2;
                                    RecorderState.pcmInput = new short[frameSamples];
                                    RecorderState.pcmOutput = new short[frameSamples];
                                    int channelSamples = frameBytes / 4;
                                    RecorderState.leftChannel = new short[channelSamples];
                                    RecorderState.rightChannel = new short[channelSamples];
                                    // MP3编码缓冲区大小：1.25倍样本数加7200
                                    RecorderState.mp3Buffer = new byte[(int) (channelSamples * 1.25) + 7200];
                                    // A new file is opened only when neither stream is already
                                    // open; otherwise file stays null and this press yields no
                                    // path.
                                    if (RecorderState.fileStream == null && RecorderState.bufferedStream == null) {
                                        try {
                                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                                long currentTimeMillis = System.currentTimeMillis();
                                                File dir = new File(EarAidApp.appContext.getExternalFilesDir("zhiting"), "tts/rec/");
                                                if (dir.exists() || dir.mkdirs()) {
                                                    // Files are named by the current millisecond, so a
                                                    // name clash is unlikely; an existing file with that
                                                    // name is replaced.
                                                    File recordFile = new File(dir, currentTimeMillis + ".mp3");
                                                    if (recordFile.exists()) {
                                                        recordFile.delete();
                                                    }
                                                    recordFile.createNewFile();
                                                    RecorderState.fileStream = new FileOutputStream(recordFile);
                                                    RecorderState.bufferedStream = new BufferedOutputStream(RecorderState.fileStream);
                                                    file = recordFile;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                    }
                                    int encoderRate = RecorderState.sampleRate;
                                    try {
                                        // The encoder is initialized on every press with the
                                        // current rate; any exception is swallowed.
                                        DrawChart.lame_init(encoderRate, 2, 16000, 64, 2);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    // The encode task is started only after every RecorderState
                                    // buffer and stream above has been set.
                                    new Thread(new AudioEncodeTask()).start();
                                    // path stays null if external storage was unavailable or the
                                    // folder could not be created, which leaves recordedPath null
                                    // so ACTION_UP does nothing.
                                    if (file != null) {
                                        path = file.getAbsolutePath();
                                    }
                                }
                                // A non-null recordedPath makes later ACTION_DOWN events do
                                // nothing. It is set back to null when ACTION_UP ends the press.
                                recordedPath = path;
                            }
                        }
                        // Returning false lets the Button's own touch handling run; because it is
                        // clickable it claims the gesture, and the later ACTION_UP still reaches
                        // this listener.
                        return false;
                    case MotionEvent.ACTION_UP:
                        // 停止录音
                        if (recordedPath != null) {
                            boolean res = true;
                            // Clearing RecorderState.recording is the only stop signal sent from
                            // here.
                            if (RecorderState.recording) {
                                RecorderState.recording = false;
                                // 录音不足1秒则不发送
                                if (System.currentTimeMillis() - RecorderState.startTimeMillis < 1000L) {
                                    // Example: releasing 800 ms after the press discards the clip,
                                    // and its file stays in tts/rec/ until the next onCreate wipe.
                                    res = false;
                                }
                            } else {
                                res = false;
                            }
                            // A long enough recording joins the recent list the same way as a
                            // synthesized clip, including deletion of evicted temporary files.
                            if (res) {
                                recentPaths.add(recordedPath);
                                while (recentPaths.size() > 5) {
                                    String old = recentPaths.poll();
                                    if (old.contains("tts/snd/") || old.contains("tts/rec/")) {
                                        File file = new File(old);
                                        file.delete();
                                    }
                                }
                                recentLabels.add("【我的录音】");
                                while (recentLabels.size() > 5) {
                                    recentLabels.poll();
                                }
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = recordedPath;
                                // Cleared before sending so the next ACTION_DOWN can start a new
                                // recording.
                                recordedPath = null;
                                handler.sendMessage(msg);
                            } else {
                                recordedPath = null;
                            }
                        }
                        return false;
                }
                return false;
            }
        });
        // Sending runs synthesis in the background and shows the busy state through message 4.
        sendButton.setOnClickListener(new SendClickListener(LorlaDexActivity.this));
        // Starts disabled; the TextWatcher enables it once there is enough text.
        sendButton.setEnabled(false);
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.status_text);
        // In aids mode the controls stay hidden until message 3 reports a server reply; in talk
        // mode the status area is hidden until showStatus below shows it.
        if (mode.equals("aids")) {
            setControlsVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        }
        // Clears temporary clips left from earlier sessions; subfolders and tts/sav/ are left
        // untouched.
        if (sndDir.exists()) {
            File[] fileList = sndDir.listFiles();
            // 遍历并删除文件
            for (File file : fileList) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        if (recDir.exists()) {
            File[] fileList = recDir.listFiles();
            // 遍历并删除文件
            for (File file : fileList) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        // Aids mode needs a server. The NSD manager and both listeners are created here, and
        // message 2 schedules discovery after a 2-second delay.
        if (mode.equals("aids")) {
            nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
            discoveryListener = new NsdDiscoveryListener(this);
            resolveListener = new NsdResolveListener(this);
            if (!searchStarted) {
                Message discoveryMsg = new Message();
                discoveryMsg.what = 2;
                handler.sendMessage(discoveryMsg);
            }
        } else {
            // Talk mode needs no server, so message 3 is posted straight away with a null obj; the
            // talk branch of message 3 never reads it.
            setControlsVisibility(View.INVISIBLE);
            String probingText = (this.getResources()).getString(R.string.processing);
            showStatus(probingText, true);
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    @Override // android.app.Activity
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tts, menu);
        return true;
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        TtsEngine engine = this.synthesizer;
        // Clearing loaded along with the predictors keeps isReady() consistent with the null
        // references.
        if (engine.isReady()) {
            engine.acousticPredictor = null;
            engine.vocoderPredictor = null;
            engine.loaded = false;
        }
    }

    // 调用系统拨号程序的方法
    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The confirm button opens the dialer; the other button does nothing.
        if (menuItem.getItemId() == R.id.action_call) {
            DialogHelper.showTwoButtonDialog(activityRef, R.string.notice_title, R.string.service_hotline, R.string.service_hotline_number, R.string.lease_subscription, new DialogHelper.ConfirmCallback() {
                @Override // ui.login.DialogHelper.ConfirmCallback
                public final void onConfirm(boolean confirmed) {
                    if (confirmed) {
                        // 创建一个意图，Intent.ACTION_DIAL用来调用系统的打电话程序，Uri.parse("tel:10086")格式是 tel:电话号
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
                        startActivity(intent);
                    }
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Dispatches the numbered messages on the main looper; every view change requested from other
     * threads goes through here.
     */
    public static final class MessageHandler extends Handler {
        public final LorlaDexActivity activity;

        public MessageHandler(LorlaDexActivity activity, Looper looper) {
            super(looper);
            this.activity = activity;
        }

        @Override // android.os.Handler
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 probes the stored server off the main thread.
                case 0:
                    BackgroundExecutor.executor.submit(new ProbeRunnable(MessageHandler.this));
                    break;
                // Message 1 shows the searching status, hides the controls, and starts discovery
                // after 2 seconds.
                case 1:
                    String searchText = activity.getResources().getString(R.string.searching);
                    activity.showStatus(searchText, true);
                    activity.setControlsVisibility(View.INVISIBLE);
                    BackgroundExecutor.executor.schedule(new DiscoverRunnable(MessageHandler.this), 2000L, TimeUnit.MILLISECONDS);
                    break;
                // Message 2 repeats the discovery request after a 2-second delay without touching
                // the UI.
                case 2:
                    BackgroundExecutor.executor.schedule(new RediscoverRunnable(MessageHandler.this), 2000L, TimeUnit.MILLISECONDS);
                    break;
                // Message 3: a server (or talk mode) is ready. It initializes the
                // word-segmentation frontend, reveals the controls and starts the typewriter
                // banner.
                case 3:
                    // 初始化分词前端
                    DrawChart.initFrontend(copyDictAsset("jieba.dict.utf8"), copyDictAsset("hmm_model.utf8"), copyDictAsset("user.dict.utf8"), copyDictAsset("idf.utf8"), copyDictAsset("stop_words.utf8"));
                    // 隐藏正在处理文字，显示输入控件
                    activity.showStatus(null, false);
                    activity.setControlsVisibility(View.VISIBLE);

                    // 输入文本展示
                    String hint = (String) msg.obj;
                    String originalText = activity.getResources().getString(R.string.custom_voice_typewriter);
                    String finalText;
                    // In aids mode the "xxx" placeholder in the banner string is replaced with the
                    // server text, and that text is remembered as lastQuery.
                    if (activity.mode.equals("aids")) {
                        // 生成末尾的提示文本
                        finalText = originalText.replace("xxx", hint);

                        activity.lastQuery = hint;
                        EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "tts_aid_search", activity.baseInfo.phoneNum + "-" + hint);
                    } else {
                        finalText = activity.getResources().getString(R.string.custom_voice_title);
                        EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "tts_talk", "-");
                    }
                    // new Handler() binds to this thread's looper, the main one, so the typewriter
                    // task runs on the UI thread.
                    Handler handler = new Handler();
                    handler.post(new TypewriterTask(activity, finalText, handler));

                    break;
                // Message 4 is the busy state while synthesis runs.
                case 4:
                    // 提示正在处理
                    String hint0;
                    // Clearing the text fires the TextWatcher, which disables the send button
                    // until new text is typed.
                    activity.inputEdit.setText("");
                    // The wording depends on whether the models still need loading, since the
                    // first synthesis also loads them.
                    if (activity.synthesizer.isReady()) {
                        hint0 = activity.getResources().getString(R.string.custom_voice_processing);
                    } else {
                        hint0 = activity.getResources().getString(R.string.custom_voice_loading);
                    }
                    activity.showStatus(hint0, true);
                    activity.setControlsVisibility(View.INVISIBLE);
                    break;
                // Message 5: a new clip is ready. It restores the controls, refreshes the recent
                // entries, then uploads (aids) or plays (talk) the clip at msg.obj.
                case 5:
                    // 隐藏正在处理文字，恢复输入区显示
                    activity.showStatus(null, false);
                    activity.setControlsVisibility(View.VISIBLE);

                    // 更新最近记录显示，并发送或播放音频
                    if (activity.recentLabels.size() == 1) {
                        activity.applyPadding(activity.recentText1);
                        activity.recentText1.setText(activity.recentLabels.get(0));
                    } else if (activity.recentLabels.size() == 2) {
                        activity.recentText1.setText(activity.recentLabels.get(0));
                        activity.recentText2.setText(activity.recentLabels.get(1));
                        activity.applyPadding(activity.recentText1);
                        activity.applyPadding(activity.recentText2);
                    } else if (activity.recentLabels.size() == 3) {
                        activity.recentText1.setText(activity.recentLabels.get(0));
                        activity.recentText2.setText(activity.recentLabels.get(1));
                        activity.recentText3.setText(activity.recentLabels.get(2));
                        activity.applyPadding(activity.recentText1);
                        activity.applyPadding(activity.recentText2);
                        activity.applyPadding(activity.recentText3);
                    } else if (activity.recentLabels.size() == 4) {
                        activity.recentText1.setText(activity.recentLabels.get(0));
                        activity.recentText2.setText(activity.recentLabels.get(1));
                        activity.recentText3.setText(activity.recentLabels.get(2));
                        activity.recentText4.setText(activity.recentLabels.get(3));
                        activity.applyPadding(activity.recentText1);
                        activity.applyPadding(activity.recentText2);
                        activity.applyPadding(activity.recentText3);
                        activity.applyPadding(activity.recentText4);
                    } else if (activity.recentLabels.size() == 5) {
                        activity.recentText1.setText(activity.recentLabels.get(0));
                        activity.recentText2.setText(activity.recentLabels.get(1));
                        activity.recentText3.setText(activity.recentLabels.get(2));
                        activity.recentText4.setText(activity.recentLabels.get(3));
                        activity.recentText5.setText(activity.recentLabels.get(4));
                        activity.applyPadding(activity.recentText1);
                        activity.applyPadding(activity.recentText2);
                        activity.applyPadding(activity.recentText3);
                        activity.applyPadding(activity.recentText4);
                        activity.applyPadding(activity.recentText5);
                    }

                    // Message 5 always carries the clip path as msg.obj.
                    String filePath = (String) msg.obj;
                    if (activity.mode.equals("aids")) {
                        // 上传音频文件
                        BackgroundExecutor.executor.submit(new UploadRunnable(MessageHandler.this, filePath));
                    } else {
                        // 本地播放
                        playAudio(activity, filePath);
                    }
                    break;
                // Message 6: the server refused or could not be reached. Confirming the dialog
                // closes the screen.
                case 6:
                    // 向用户发出提示
                    DialogHelper.showOneButtonDialog(activity.activityRef, R.string.notice_title, R.string.service_refuse, R.string.notice_button, new FinishListener(MessageHandler.this));
                    break;
                // Message 7: the upload failed. The dialog only informs, and the screen stays
                // open.
                case 7:
                    // 向用户发出提示
                    DialogHelper.showOneButtonDialog(activity.activityRef, R.string.notice_title, R.string.info_upload_failed, R.string.notice_button, new NoopListener());
                    break;
            }
        }
    }

    /**
     * Re-queries the stored server; fetchText posts message 3 or 6 with the outcome.
     */
    public static final class ProbeRunnable implements Runnable {
        public final MessageHandler owner;

        public ProbeRunnable(MessageHandler owner) {
            this.owner = owner;
        }

        @Override // java.lang.Runnable
        public final void run() {
            fetchText(owner.activity, null, 0);
        }
    }

    /**
     * Starts DNS-SD browsing for HTTP services; results go to the activity's discoveryListener.
     */
    public static final class DiscoverRunnable implements Runnable {
        public final MessageHandler owner;

        public DiscoverRunnable(MessageHandler owner) {
            this.owner = owner;
        }

        @Override // java.lang.Runnable
        public final void run() {
            owner.activity.nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, owner.activity.discoveryListener);
        }
    }

    /**
     * Identical request to DiscoverRunnable, used by message 2, which has no UI change.
     */
    public static final class RediscoverRunnable implements Runnable {
        public final MessageHandler owner;

        public RediscoverRunnable(MessageHandler owner) {
            this.owner = owner;
        }

        @Override // java.lang.Runnable
        public final void run() {
            owner.activity.nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, owner.activity.discoveryListener);
        }
    }

    /**
     * Uploads one clip to the stored server as a multipart/form-data POST, posting message 7 on
     * any failure.
     */
    public static final class UploadRunnable implements Runnable {
        public final MessageHandler owner;
        public final String path;

        public UploadRunnable(MessageHandler owner, String path) {
            this.owner = owner;
            this.path = path;
        }

        @Override // java.lang.Runnable
        public final void run() {
            LorlaDexActivity activity = owner.activity;
            String path = this.path;
            Handler handler = activity.handler;
            try {
                // Relies on serverAddress having been set before any clip is produced in aids
                // mode.
                URL url = new URL("http://" + activity.serverAddress.getHostAddress() + ":" + activity.serverPort);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                // The boundary string here must match the delimiter lines written below, or the
                // server cannot split the parts.
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=AaB03x");
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write("--AaB03x\r\n".getBytes("UTF-8"));
                outputStream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + new File(path).getName() + "\"\r\n").getBytes("UTF-8"));
                // The part's content type is chosen from the extension: .wav for synthesized
                // clips, .mp3 for recordings.
                if (path.endsWith(".wav")) {
                    outputStream.write("Content-Type: audio/x-wav\r\n\r\n".getBytes("UTF-8"));
                } else if (path.endsWith(".mp3")) {
                    outputStream.write("Content-Type: audio/mp3\r\n\r\n".getBytes("UTF-8"));
                }
                InputStream inputStream = new FileInputStream(path);
                byte[] buffer = new byte[4096];
                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                }
                // The closing delimiter is the boundary followed by "--", which ends the multipart
                // body.
                outputStream.write("\r\n--AaB03x--\r\n".getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // getResponseCode completes the request and reads the status; only 200 counts as
                // sent.
                if (urlConnection.getResponseCode() == 200) {
                    EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "tts_aid_send", "-");
                } else {
                    urlConnection.getResponseMessage();

                    Message msg2 = new Message();
                    msg2.what = 7;
                    handler.sendMessage(msg2);
                }
            } catch (IOException e) {
                e.getMessage();

                // I/O errors, such as an unreachable server or an unreadable file, produce the
                // same dialog as a non-200 reply.
                Message msg3 = new Message();
                msg3.what = 7;
                handler.sendMessage(msg3);
            }
        }
    }

    /**
     * Closes the activity whichever button was pressed.
     */
    public static final class FinishListener implements DialogHelper.ConfirmCallback {
        public final MessageHandler owner;

        public FinishListener(MessageHandler owner) {
            this.owner = owner;
        }

        @Override // ui.login.DialogHelper.ConfirmCallback
        public final void onConfirm(boolean confirmed) {
            owner.activity.activityRef.finish();
        }
    }

    /**
     * Dismiss-only callback for the upload-failure dialog.
     */
    public static final class NoopListener implements DialogHelper.ConfirmCallback {
        public NoopListener() {
        }

        @Override // ui.login.DialogHelper.ConfirmCallback
        public final void onConfirm(boolean confirmed) {
        }
    }

    /**
     * Handles the send button: hides the keyboard, checks permission in aids mode, then starts
     * background synthesis and shows the busy state.
     */
    public static final class SendClickListener implements View.OnClickListener {
        public final LorlaDexActivity activity;

        public SendClickListener(LorlaDexActivity activity) {
            this.activity = activity;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) EarAidApp.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput with HIDE_NOT_ALWAYS asks the input method to hide the keyboard if
            // the user did not force it open.
            if (imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Talk mode always proceeds; aids mode proceeds only when AidsState allows it.
            if (AidsState.instance.isAidsAllowed() || !activity.mode.equals("aids")) {
                if (activity.mode.equals("aids") && activity.baseInfo.phoneNum.equals(activity.lastQuery)) {
                    DialogHelper.showOneButtonDialog(activity.activityRef, R.string.notice_title, R.string.info_ignore_be_the_same, R.string.notice_button, new DismissListener());
                    return;
                }

                String[] word = new String[1];
                // The one-element array lets SynthesizeRunnable write the cleaned text back into
                // the slot it reads.
                word[0] = activity.inputEdit.getText().toString().trim();
                BackgroundExecutor.executor.submit(new SynthesizeRunnable(SendClickListener.this, word));

                Message message = new Message();
                // Sent on the click, synchronously with submitting synthesis, so the busy state
                // shows while the models run.
                message.what = 4;
                activity.handler.sendMessage(message);
                return;
            }
            // Without permission the user gets a network toast when offline, or otherwise the
            // price dialog.
            if (!EarAidApp.isNetworkReady()) {
                String str = (activity.activityRef.getResources()).getString(R.string.operation_no_for_network);
                MainActivity.showToastAtOffset(activity.activityRef, str, 0);
            } else {
                AidsState.reportPrice();
                DialogHelper.showTwoButtonDialog(activity.activityRef, R.string.notice_title, R.string.price_title, R.string.lease_immediately, R.string.pay_immediately, new PayOrLoginListener(SendClickListener.this));
            }
        }

    }

    /**
     * Routes by AidsState.getPaySwitch() and ignores which dialog button was pressed: 0 opens
     * customer service, 1 starts MainActivity's background task, any other value opens
     * PayActivity.
     */
    public static final class PayOrLoginListener implements DialogHelper.ConfirmCallback {
        public final SendClickListener owner;

        public PayOrLoginListener(SendClickListener owner) {
            this.owner = owner;
        }

        @Override // ui.login.DialogHelper.ConfirmCallback
        public final void onConfirm(boolean confirmed) {
            AidsState aidsState = AidsState.instance;
            if (aidsState.getPaySwitch() == 0) {
                MainActivity.current.openCustomerService(0);
            } else if (aidsState.getPaySwitch() == 1) {
                MainActivity.current.startBackgroundTask();
            } else {
                Intent intent = new Intent(owner.activity.activityRef, PayActivity.class);
                owner.activity.startActivity(intent);
            }
        }
    }

    /**
     * Dismiss-only callback for the same-number notice.
     */
    public static final class DismissListener implements DialogHelper.ConfirmCallback {
        public DismissListener() {
        }

        @Override // ui.login.DialogHelper.ConfirmCallback
        public final void onConfirm(boolean confirmed) {
        }
    }

    /**
     * Runs on an executor thread. It cleans the text, maps it to IDs, runs the acoustic model and
     * then the vocoder, writes a 24 kHz WAV, adds it to the recent list and posts message 5.
     */
    public static final class SynthesizeRunnable implements Runnable {
        public final SendClickListener owner;
        public final String[] segments;

        public SynthesizeRunnable(SendClickListener owner, String[] segments) {
            this.owner = owner;
            this.segments = segments;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // Each run of whitespace becomes a sentence mark and Latin letters are removed.
            // Example: "你好 世界abc" becomes "你好。世界abc", then "你好。世界".
            String cleanedText = segments[0].replaceAll("\\s+", "。");
            cleanedText = cleanedText.replaceAll("[a-zA-Z]", "");
            segments[0] = cleanedText;
            LorlaDexActivity activity = owner.activity;
            String filename;
            if (activity.mode.equals("aids")) {
                // The list label uses a different prefix per mode through StringUtils.withPrefix.
                filename = StringUtils.withPrefix("合成助听：", cleanedText);
            } else {
                filename = StringUtils.withPrefix("替我讲话：", cleanedText);
            }
            // length is the number of IDs written into the shared pidBuffer; only those entries
            // are converted to floats.
            int length = DrawChart.getPidsOfMsg(cleanedText, pidBuffer);
            float[] floatArray = new float[length];
            for (int j = 0; j < length; j++) {
                floatArray[j] = (float) pidBuffer[j];
            }

            // 按需加载声学模型和声码器，然后执行语音合成
            TtsEngine engine = activity.synthesizer;
            // The models are loaded on first use. The fields are reset first so a failed earlier
            // attempt leaves no half-loaded state.
            if (!engine.isReady()) {
                engine.acousticPredictor = null;
                engine.vocoderPredictor = null;
                engine.loaded = false;
                // The && short-circuit skips the vocoder when the acoustic model fails, and loaded
                // becomes true only when both predictors are non-null.
                if ((engine.acousticPredictor = TtsEngine.loadPredictor(activity, "fastspeech2_csmsc_arm.nb")) != null
                        && (engine.vocoderPredictor = TtsEngine.loadPredictor(activity, "mb_melgan_csmsc_arm.nb")) != null) {
                    engine.loaded = true;
                }
            }
            boolean result = false;
            // If loading failed, result stays false, so no file is written and no message is sent;
            // the busy state from message 4 stays up.
            if (engine.isReady()) {
                PaddlePredictor acousticModel = engine.acousticPredictor;
                Tensor input = acousticModel.getInput(0);
                // The acoustic input is a 1-D tensor with one float per ID.
                input.resize(new long[]{length});
                input.setData(floatArray);
                acousticModel.run();
                Tensor output = acousticModel.getOutput(0);
                output.getFloatData();
                PaddlePredictor vocoder = engine.vocoderPredictor;
                Tensor vocoderInput = vocoder.getInput(0);
                // The vocoder input takes the acoustic output's shape and data directly, with no
                // reshaping between the two models.
                vocoderInput.resize(output.shape());
                vocoderInput.setData(output.getFloatData());
                vocoder.run();
                // The waveform samples are kept on the engine until WavWriter writes them.
                engine.buffer = vocoder.getOutput(0).getFloatData();
                result = true;
            }

            if (result) {
                // 确保存储目录的存在
                if (!activity.sndDir.exists()) {
                    activity.sndDir.mkdirs();
                }
                String path = activity.sndDir.getAbsolutePath();
                long tv = System.currentTimeMillis();
                // The file name is the current millisecond, e.g. tts/snd/<millis>.wav, so
                // consecutive syntheses do not collide.
                path = path + "/" + tv + ".wav";
                try {
                    // Written at the activity's sampleRate of 24000 Hz. If writing throws, the
                    // clip is not added to either recent list.
                    WavWriter.writeWav(path, engine.buffer, activity.sampleRate);
                    // 增加内存文件的管理逻辑
                    activity.recentPaths.add(path);
                    while (activity.recentPaths.size() > 5) {
                        String old = activity.recentPaths.poll();
                        if (old.contains("tts/snd/") || old.contains("tts/rec/")) {
                            File file = new File(old);
                            file.delete();
                        }
                    }
                    activity.recentLabels.add(filename);
                    while (activity.recentLabels.size() > 5) {
                        activity.recentLabels.poll();
                    }
                } catch (IOException e) {
                    e.getMessage();
                }

                // Message 5 is posted after the try block whether or not writing succeeded, and it
                // carries the intended path.
                Message msg = new Message();
                msg.what = 5;
                msg.obj = path;
                activity.handler.sendMessage(msg);
            }
        }
    }

}

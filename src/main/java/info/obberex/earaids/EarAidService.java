/*
 * Runs a live hearing-aid loop as a foreground service: onCreate opens an AudioRecord input and an
 * AudioTrack output, then starts one capture thread that reads about 10 ms of 16-bit PCM per pass
 * and plays it back. Outside Bluetooth mode each block goes through the shared DrawChart processor
 * and the delay line; in Bluetooth mode, mono input is upmixed to two channels and played
 * directly. Each pass also reads AidsState.instance again, so settings changed elsewhere (noise
 * level, gains, EQ, recording, transmitting, pause) take effect on the next block. The same pass
 * can also encode MP3 files, feed samples to SyncShortList, run a TTS HTTP server and update the
 * dB level. onDestroy sets the stop flag, waits for the thread, then releases the audio objects
 * and the encoder, in that order.
 */
package info.obberex.earaids;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Environment;
import android.os.IBinder;

import app.aids.AidsState;
import app.aids.LogOutputTask;
import app.aids.LogPrefixedTask;
import aids.Logger;
import app.store.BaseInfo;
import app.subtitle.SyncShortList;
import app.lorladex.TtsHttpServer;

import util.BackgroundExecutor;
import util.DateFormats;

import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Most fields are public and shared between two threads. onCreate and onDestroy run on the main
 * thread, while the capture thread reads and writes the buffers, the encoder state and the last*
 * caches.
 */
public class EarAidService extends Service {
    public EarAidService() {
    }

    /**
     * Static, so all instances share it. onCreate overwrites it with 16000 before any buffer is
     * sized, so every size and rate used afterwards comes from that value.
     */
    public static int sampleRate = 48000; // 以Hz为单位的取样频率

    public AudioManager audioManager;
    public AudioRecord recorder;
    public int recordBufferSize;
    public AudioTrack player;
    public int trackBufferSize;
    /**
     * -1 means no session. The check after startRecording uses it to decide whether the AudioTrack
     * is built with the recorder's session id.
     */
    public int audioSessionId = -1;
    /**
     * Volatile so the capture thread sees the value onDestroy writes. The thread checks it once at
     * the start of every pass and returns when it is set.
     */
    public volatile boolean stopping = false;
    public Thread captureThread;

    static {
        Collections.synchronizedList(new LinkedList<>());
    }

    /**
     * A singleton shared with the rest of the app. Noise level, gains and stream processing all go
     * through this one object.
     */
    public final DrawChart processor = DrawChart.INSTANCE;

    /**
     * These caches hold the values last pushed to the processor. The loop compares them with
     * AidsState each pass and calls the processor only on a change. Starting values of -99 and -2
     * mean the first pass pushes the real settings, unless the state already holds these exact
     * numbers.
     */
    public int lastNsLevel = -99;
    public int lastGainLeft = -2;
    public int lastGainRight = -2;
    /**
     * Starts at 0, so on the first pass an eqSwitch of 0 counts as unchanged and only an eqSwitch
     * of 1 triggers the unity-gain branch.
     */
    public int lastEqSwitch = 0;

    /**
     * Any bind request reaches this exception. The service is only ever driven through
     * startService and onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * onCreate has already started the audio before this runs. This method only posts the channel
     * and notification and moves the service to the foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 以下方法只在 API 26 及以上有。不设置 Notification Channel 显示不出通知。
        NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ONE_ID",
                "运行状态1", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true); // 设置提示灯
        notificationChannel.setLightColor(Color.RED); // 设置提示灯颜色
        notificationChannel.setShowBadge(true); // 显示logo
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // 设置锁屏可见 VISIBILITY_PUBLIC=可见



        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        // The channel id here must match the one used to create the channel above; otherwise the
        // notification has no channel and is not shown.
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext(), "CHANNEL_ONE_ID");
        // 创建 Intent
        Intent aintent = new Intent(this, MainActivity.class);
        // 创建 PendingIntent  第二个参数为请求码
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, aintent
                , PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingintent);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.zh2);
        builder.setLargeIcon(bitmap)
                .setContentTitle("智听，听见美") // 标题
                .setSmallIcon(R.mipmap.zh2) // 小图标
                .setContentText("一个普惠、智能的助听App") // 文本内容
                .setWhen(System.currentTimeMillis()); // 通知时间

        final Notification notification = builder.build();
        // The notification id 111 must be non-zero for startForeground. Keeping the same id for
        // every call means the existing notification is replaced rather than added again.
        startForeground(111, notification);

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // runs again and reopens the recorder and the player.
        return START_STICKY;
    }

    /**
     * The order of steps matters: choose the rate, size the buffers, open the recorder (with
     * retries), route and start it, build and route the player, play, log parameters, allocate the
     * per-pass arrays, and only then start the thread that uses all of them.
     */
    @Override // 不可以删！
    public void onCreate() {
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        String rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // The rate is fixed here. In Bluetooth mode the recorder runs at half, 8000 Hz mono, while
        // the player stays at 16000 Hz.
        sampleRate = 16000;
        // With EQ on and not in Bluetooth mode, a null eqStr throws here and ends onCreate before
        // any audio object exists.
        if(AidsState.instance.eqSwitch == 1 && !isBluetoothMode()) {
            Objects.requireNonNull(AidsState.instance.eqStr);
            // 仅作同步屏障
            synchronized(DrawChart.INSTANCE){
            }
        }


        // 返回记录音频时需要的最小的缓冲区尺寸，蓝牙时采样率减半、单声道。
        recordBufferSize = AudioRecord.getMinBufferSize(
                isBluetoothMode() ? sampleRate/2 : sampleRate,
                isBluetoothMode() ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        // 返回获取播放音频所需要的缓冲区的大小,无源时立体声，蓝牙时单声道。
        trackBufferSize = AudioTrack.getMinBufferSize(sampleRate, 
                isBluetoothMode() ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, 
                AudioFormat.ENCODING_PCM_16BIT);

        // (recordBufferSize + trackBufferSize) / 2(平均) / 2 (16位) / 每ms采样点数
        int estimatedLatency = (recordBufferSize + trackBufferSize) / 2 / 2 / (sampleRate / 1000);
        //估出来的延迟 暂时没啥用。

        // 防止未释放
        if (recorder != null) {
            // AudioRecord.stop throws IllegalStateException on an uninitialized instance, so it is
            // called only when the recorder is both initialized and recording. release runs in
            // every case.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED // 已初始化
                    && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.getAudioSource();
                recorder.stop();
            }
            recorder.release();
        }


        // 实例化AudioRecord(录音)
        //                     mic声源          采样频率
        recorder = new AudioRecord(AidsState.instance.audioSource, isBluetoothMode() ? sampleRate/2 : sampleRate,
                //声道      格式化             实际返回大小
                isBluetoothMode() ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);

        // Retries every 300 ms, 10 times at most; a source that still cannot be opened (held by
        // another app, or no record permission) stops the service. An interrupt only skips the
        // sleep.
        int tries = 0;
        // The post-increment lets the test pass for tries 0 through 9. That gives at most 10
        // rebuilds after the first attempt, about 3 s of sleeping in all.
        while (recorder.getState() == AudioRecord.STATE_UNINITIALIZED && tries++ < 10) {
            try {
                // The failed instance is released before the pause, so its native resources are
                // freed before the next construction asks for the same input.
                recorder.release();
                Thread.sleep(300);
                // 实例化AudioRecord(录音)
                recorder = new AudioRecord(AidsState.instance.audioSource, isBluetoothMode() ? sampleRate/2 : sampleRate,
                        //声道           格式化            实际返回大小
                        isBluetoothMode() ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);

            } catch (InterruptedException e) {
                e.getMessage();
            }
        }
        // stopSelf only requests the stop; onDestroy runs later. Returning here means no player,
        // no buffers and no capture thread are ever created.
        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            stopSelf();
            return;
        }

        //选声源
        AudioDeviceInfo preferred_device = selectInputDevice(audioManager);

        //指声源
        recorder.setPreferredDevice(preferred_device);

        // 获取AudioRecord对应的AudioSession Id
        audioSessionId = recorder.getAudioSessionId();
        recorder.getAudioSource();

        // Recording starts before the player exists. Samples collect in the record buffer until
        // the capture thread begins reading.
        recorder.startRecording();//开始录音

        // Both branches build the same track with the same stream type, rate and layout. Only the
        // else branch passes the recorder's session id, so that the player joins the same audio
        // session.
        if (audioSessionId == -1) {// 无有效会话ID
            //实例化
            this.player = new AudioTrack(
                    // 蓝牙且不发送时为通话流，否则为音乐流
                    (isBluetoothMode() && !AidsState.instance.sending ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC),
                    sampleRate,
                    // 声道               格式化         实际返回大小
                    isBluetoothMode() ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, trackBufferSize,
                    //流模式
                    AudioTrack.MODE_STREAM
            );
        } else {
            //实例化
            this.player = new AudioTrack(
                    // 蓝牙且不发送时为通话流，否则为音乐流
                    (isBluetoothMode() && !AidsState.instance.sending ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC),
                    sampleRate,
                    // 声道               格式化         实际返回大小
                    isBluetoothMode() ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, trackBufferSize,
                    //流模式
                    AudioTrack.MODE_STREAM,
                    // 复用录音的会话ID
                    this.audioSessionId);
        }

        //选扬声对象
        AudioDeviceInfo audioDeviceInfoOut = null;
        // The first output that passes the test below is chosen. If none passes,
        // audioDeviceInfoOut stays null.
        AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int i = 0; i < outputDevices.length; i++) {
            AudioDeviceInfo ainfo = outputDevices[i];
            // While sending, every output device is logged on the background executor with its
            // index, name, type and id.
            if(AidsState.instance.sending){
                String log = AidsState.instance.audioSource + "-" + AidsState.instance.sending + "-"+i+"-["+ainfo.getProductName()+"]-"+ainfo.getType()+"-"+ainfo.getId();
                BackgroundExecutor.executor.execute(new LogOutputTask(log));
            }

            Objects.toString(ainfo.getProductName());
            ainfo.getType();
            ainfo.getId();
            // When sending, only wired or USB outputs match. Otherwise a device matches only if
            // the wired flag is set, and in that case Bluetooth A2DP counts as well.
            if(AidsState.instance.sending ?
                    (AudioDeviceInfo.TYPE_WIRED_HEADSET == ainfo.getType() ||
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES == ainfo.getType() ||
                    AudioDeviceInfo.TYPE_USB_DEVICE == ainfo.getType() ||
                    AudioDeviceInfo.TYPE_USB_HEADSET == ainfo.getType()) :
                    AidsState.instance.wired &&
                    (AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == ainfo.getType() ||
                     AudioDeviceInfo.TYPE_WIRED_HEADSET == ainfo.getType() ||
                     AudioDeviceInfo.TYPE_WIRED_HEADPHONES == ainfo.getType() ||
                     AudioDeviceInfo.TYPE_USB_DEVICE == ainfo.getType() ||
                     AudioDeviceInfo.TYPE_USB_HEADSET == ainfo.getType())){
                audioDeviceInfoOut = ainfo;
                break;
            }
        }
        if(audioDeviceInfoOut != null){
            Objects.toString(audioDeviceInfoOut.getProductName());
            audioDeviceInfoOut.getType();
            audioDeviceInfoOut.getId();
        }
        // Both branches make the same call. A null device clears any preference, which leaves the
        // platform's default routing in place.
        if(isBluetoothMode()
                && AidsState.instance.sending)
            player.setPreferredDevice(audioDeviceInfoOut);
        else if(AidsState.instance.wired)
            player.setPreferredDevice(audioDeviceInfoOut);
        // Other code reads the output session from AidsState, so this must run after the player is
        // built and before anything uses that id.
        AidsState.instance.setAudioSession(player.getAudioSessionId());//SessionId是全局变量，注意防乱改
        // 开始
        player.play();

        // getRoutedDevice can return null before routing settles, which is why both devices are
        // checked before they are logged.
        if(AidsState.instance.sending) {
            //录音对象实际路由的声源
            AudioDeviceInfo audioDeviceInfoIn = recorder.getRoutedDevice();
            //扬声对象实际路由的设备
            AudioDeviceInfo audioDeviceInfoW = player.getRoutedDevice();
            if (audioDeviceInfoIn != null && audioDeviceInfoW != null) {
                String log = AidsState.instance.audioSource + "-" + AidsState.instance.sending + "-[" + audioDeviceInfoIn.getProductName() + "]-[" + audioDeviceInfoW.getProductName()+"]";
                BackgroundExecutor.executor.execute(new LogPrefixedTask(log));
            }
        }
        AidsState.instance.toString();

        // Loaded once here. The capture thread later reads baseInfo.lastTimeServer from this same
        // snapshot on every pass.
        BaseInfo baseInfo = BaseInfo.loadFromDatabase();
        boolean hasblue = HeadsetReceiver.isBluetoothHeadsetConnected();
        boolean haswire = HeadsetReceiver.hasWiredHeadset(EarAidApp.appContext);
        // 1296000000 ms is 15 × 24 × 3600 × 1000, so the compatibility event is logged only within
        // 15 days of sinceTimeLocal.
        if(System.currentTimeMillis() - baseInfo.sinceTimeLocal < 1296000000L){ //15天

            long now = System.currentTimeMillis();
            String asp = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            int currHP = AidsState.instance.sysVolume;
            int maxHP = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int gn = Math.max(AidsState.instance.lVolumeFactor, AidsState.instance.rVolumeFactor);
            // Integer arithmetic throughout. For example, with maxHP 15 the divisor is 15*24/5 =
            // 72; with gn 10 and currHP 12 the result is 120/72 = 1.
            int mpn = (short) (gn*currHP/(maxHP*24/5));

            // Joins the headset flags, both buffer sizes, the device's output rate, the working
            // rate, mpn and echo-canceller availability, separated by hyphens.
            String compatParams = hasblue+"-"+haswire+"-"+recordBufferSize+"-"+trackBufferSize+"-"+asp+"-"+sampleRate+"-"+mpn+"-"+AcousticEchoCanceler.isAvailable();
            EventBroadcastReceiver.logEvent(now, "兼容参数", compatParams);
        }

        /*
         * AudioFormat.ENCODING_PCM_16BIT 是双字节, 所以创建buffersize等内容
         * 需*2; 立体声再*2, 按 10ms 取，且不超过录音缓冲区大小
         */
        int aos = sampleRate / 100 * 2 * 2;
        // With a 16000 Hz rate, aos = 16000/100*2*2 = 640 bytes, which is 10 ms of 16-bit stereo.
        // The smaller of aos and recordBufferSize is used.
        int minBufferSize = (aos > recordBufferSize) ? recordBufferSize : aos;
        // With 640 bytes this holds 320 shorts, which is 160 stereo frames, or 10 ms at 16000 Hz.
        pcmBuffer = new short[minBufferSize / 2];
        // This holds 160 shorts. In Bluetooth mode the read takes half of that, 80 mono samples
        // (10 ms at 8000 Hz), which the upmix turns back into 160.
        upmixBuffer = new short[minBufferSize / 4];
        processedBuffer = new short[minBufferSize / 2];
        // In Bluetooth mode this reference is later pointed at upmixBuffer. Transmission and
        // encoding then read the upmixed block through it.
        outputBuffer = new short[minBufferSize / 4];


        //The mp3 buffer should be at least 1.25 times the size of the wave buffer
        //plus 7200 bytes as per the LAME documentation!

        mp3BufferMono = new byte[((int) (1.25 * (minBufferSize / 4))) + 7200];
        // With 640 bytes the stereo buffer is 1.25*640 + 7200 = 8000 bytes. The mono one is
        // 1.25*160 + 7200 = 7400.
        mp3BufferStereo = new byte[((int) (1.25 * minBufferSize)) + 7200];
        // One slot per stereo frame: the 320 interleaved samples split into 160 left and 160
        // right.
        leftChannel = new short[minBufferSize / 4];
        rightChannel = new short[minBufferSize / 4];


        // -------- 录音 & 播放 --------
        (captureThread = new Thread(new Runnable() {
            // Records when the current MP3 file was started. The two-hour rotation check compares
            // the current time against it.
            long lastEncodeMillis = 0;
            @Override
            public void run() {
                // 超时后每逢第3分钟只重设一次降噪
                boolean aidDbLimited = false;
                // The inner catch swallows any exception from a single pass so that the loop
                // carries on. The loop itself ends only through a return.
                try {
                    int au;
                    while (true) {
                        try {
                            // Checked before any read, so once onDestroy sets the flag at most one
                            // more pass runs before join returns.
                            if(stopping)
                                return;
                            au = recorder.getAudioSource();
                            // If the configured source no longer matches the open recorder, a stop
                            // is requested. The pass still runs to its end, and the loop keeps
                            // going until onDestroy sets stopping.
                            boolean reset = AidsState.instance.audioSource != au;
                            if(reset){
                                stopSelf();
                            }
                            // 将录制的音频数据读到数组，蓝牙时只读半个上混缓冲区
                            int bufferReadSize = recorder.read(pcmBuffer, 0, isBluetoothMode() ? upmixBuffer.length/2 : pcmBuffer.length);
                            // Holds the number of shorts read. In Bluetooth mode it is doubled
                            // after the upmix so that it counts the samples actually sent on.
                            sampleCount = bufferReadSize;
                            // A zero count is skipped. A negative error code (e.g. the device
                            // was lost) stops the service, which opens a new recorder when
                            // started again.
                            if (bufferReadSize == 0) {
                                continue;
                            }
                            if (bufferReadSize < 0) {
                                stopSelf();
                                return;
                            }

                            // While aid is off, every pass reaches the stopSelf below and does no
                            // playback, encoding or transmitting.
                            if (AidsState.instance.aidding) {
                                // TTS sender when aidding
                                if(AidsState.instance.enabledFlag){
                                    // The server is created once, when first enabled; the IP comes
                                    // from EarAidApp and the port from a string resource. A failed
                                    // start leaves streamer non-null, so it is not created again.
                                    // A non-numeric port throws, is caught by the pass's catch,
                                    // and is tried again on the next pass.
                                    if(streamer == null){
                                        String wsaddr = EarAidApp.getIpAddress();

                                        int wsport = Integer.valueOf(getResources().getString(R.string.wsport));
                                        streamer = new TtsHttpServer(wsaddr,wsport);
                                        try {
                                            streamer.start();
                                        } catch (IOException ioe) {
                                            ioe.getMessage();
                                        }
                                    }
                                }else{
                                    // Dropping the reference means that enabling the flag again
                                    // creates and starts a new server.
                                    if(streamer != null){
                                        streamer.stop();
                                        streamer = null;
                                    }
                                }

                                // -------- 重载环节 --------

                                // adjust VQ only when NS level has changed.
                                if(lastNsLevel != AidsState.instance.nsPolicy) {
                                    // The cache is updated before the call, so a processor call
                                    // that throws is not repeated on later passes.
                                    lastNsLevel = AidsState.instance.nsPolicy;
                                    processor.setNsLevel(AidsState.instance.nsPolicy);
                                }

                                // set VQ only when gain level has changed.
                                if(lastGainLeft != AidsState.instance.lVolumeFactor) {
                                    lastGainLeft = AidsState.instance.lVolumeFactor;

                                    // With EQ on, the factor is remembered but the processor gets
                                    // unity gain 1. In Bluetooth mode the processor is not touched
                                    // at all, because that path bypasses it.
                                    if(AidsState.instance.eqSwitch == 0) {
                                      if(!isBluetoothMode()) processor.setGainL(lastGainLeft);
                                    } else {
                                      if(!isBluetoothMode()) processor.setGainL(1);
                                    }
                                }
                                if(lastGainRight != AidsState.instance.rVolumeFactor) {
                                    lastGainRight = AidsState.instance.rVolumeFactor;

                                    if(AidsState.instance.eqSwitch == 0) {
                                      if(!isBluetoothMode()) processor.setGainR(lastGainRight);
                                    } else {
                                      if(!isBluetoothMode()) processor.setGainR(1);
                                    }
                                }

                                // The gain branches above fire only when a factor changes. A
                                // change of eqSwitch alone therefore has to push gains itself: 1
                                // and 1 when EQ turns on, and the cached factors when it turns
                                // off.
                                if(lastEqSwitch != AidsState.instance.eqSwitch){
                                    if(AidsState.instance.eqSwitch == 1){
                                      if(!isBluetoothMode()) {
                                        processor.setGainL(1);
                                        processor.setGainR(1);
                                      }
                                    }else{
                                      if(!isBluetoothMode()) {
                                        processor.setGainL(lastGainLeft);
                                        processor.setGainR(lastGainRight);
                                      }
                                    }
                                    lastEqSwitch = AidsState.instance.eqSwitch;
                                }
                                // --- 录音处理 ---
                                // Encoding starts only once a file is open; without one it is tried again next pass.
                                if(encodingState == 0 && AidsState.instance.recording && openRecordingFile(EarAidService.this)){ // enable recording
                                    // Reached only after openRecordingFile has returned true, so
                                    // bufferedOutput exists before any encoded bytes are written.
                                    try {
                                        {
                                            int numChannels = 2;
                                            try {
                                                DrawChart.lame_init(sampleRate, numChannels, 16000, 64, 2);
                                            } catch (Exception e) {
                                                e.getMessage();
                                            }
                                        }
                                        encodingState = 1;
                                        // Starts the two-hour clock for the file that was just
                                        // opened.
                                        lastEncodeMillis = System.currentTimeMillis();
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }else if(encodingState == 1 &&   !AidsState.instance.recording){ //disable recording
                                    // flushEncoder writes the remaining encoded bytes into
                                    // bufferedOutput, which closeOutput then flushes and closes.
                                    // In the other order the flush would write to a closed or null
                                    // stream.
                                    encodingState = 0; lastEncodeMillis = 0;
                                    try {
                                        flushEncoder();
                                        closeOutput();
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }

                                // Each mono sample is written twice: upmixBuffer[0] and [1] take
                                // pcmBuffer[0], [2] and [3] take pcmBuffer[1], and so on. The 160
                                // entries use pcmBuffer[0..79].
                                if(isBluetoothMode()){
                                    // 单声=>双声
                                    for (int i = 0; i < upmixBuffer.length; i++) {
                                        upmixBuffer[i] = pcmBuffer[i / 2];
                                    }
                                    // For example, 80 samples read become a count of 160 after the
                                    // upmix.
                                    sampleCount *= 2;
                                }
                                // The Bluetooth path skips both the processor and the delay line.
                                // The headsetPlugged check used on the other path does not apply
                                // here.
                                if(isBluetoothMode()){
                                    if(!AidsState.instance.paused) {
                                        player.write(upmixBuffer, 0, upmixBuffer.length);
                                        // From here on, outputBuffer and upmixBuffer are the same
                                        // array.
                                        outputBuffer = upmixBuffer;
                                    }
                                }else{
                                    // 除了蓝牙以外都走处理器
                                    processor.processStream(pcmBuffer, processedBuffer, pcmBuffer.length, sampleRate, 2, -1);
                                    // Only the copy sent to the player is delayed. processedBuffer
                                    // itself stays current for transmission and encoding below.
                                    short[] delayed = delay(processedBuffer);
                                    // 播放音频
                                    if(AidsState.instance.headsetPlugged && !AidsState.instance.paused)
                                        player.write(delayed, 0, delayed.length);
                                }

                                // 传输：按采样率抽样送入共享列表
                                if(AidsState.instance.transmitting){
                                    // In Bluetooth mode every upmixed sample is added, up to
                                    // sampleCount (160 for an 80-sample read).
                                    if(isBluetoothMode()){
                                        for (int i = 0; i < sampleCount; i++) {
                                            SyncShortList.add(outputBuffer[i]);
                                        }
                                    }else{
                                        // Keeping only index multiples of 2, 4 or 6 from the
                                        // interleaved stereo block keeps left-channel samples at
                                        // one of every 1, 2 or 3 frames. Each case gives 16000
                                        // samples per second: 160 of the 320 at 16000 Hz. Any
                                        // other rate adds nothing.
                                        for (int i = 0; i < sampleCount; i++) {
                                            short sput = processedBuffer[i];
                                            if(sampleRate == 16000){
                                                if(i % 2 == 0)
                                                    SyncShortList.add(sput);
                                            }else if(sampleRate == 32000){
                                                if(i % 4 == 0)
                                                    SyncShortList.add(sput);
                                            }else if(sampleRate == 48000){
                                                if(i % 6 == 0)
                                                    SyncShortList.add(sput);
                                            }
                                        }
                                    }
                                }

                                // 编码
                                if(encodingState > 0 && !AidsState.instance.paused) {
                                    try {
                                        if (isBluetoothMode()) {
                                            // The output goes into the larger stereo byte buffer.
                                            // Only the byte count returned by the encoder is
                                            // written to the file.
                                            int encodedSize = DrawChart.lame_encode(outputBuffer, outputBuffer, outputBuffer.length, mp3BufferStereo);
                                            bufferedOutput.write(mp3BufferStereo, 0, encodedSize);
                                        } else {
                                            // Even indices go to the left channel and odd ones to
                                            // the right, at position i/2. For example, i = 5
                                            // writes rightChannel[2], and 320 samples fill 160 of
                                            // each.
                                            for (int i = 0; i < sampleCount; i++) {
                                                short sput = processedBuffer[i];

                                                // deinterleave between right and left channel
                                                int uindex = i/2;
                                                if(i%2 == 0)
                                                    leftChannel[uindex] = sput;
                                                else
                                                    rightChannel[uindex] = sput;
                                            }
                                            int encodedSize = DrawChart.lame_encode(leftChannel, rightChannel, rightChannel.length, mp3BufferMono);
                                            bufferedOutput.write(mp3BufferMono, 0, encodedSize);
                                        }

                                        // 2 × 60 × 60 × 1000 = 7200000 ms. After two hours the
                                        // encoder is flushed, the file is closed, and a new file
                                        // and a new encoder are started. Without a new file
                                        // encoding stops, and the branch above opens one on a
                                        // later pass.
                                        if(System.currentTimeMillis() - lastEncodeMillis > 2 * 60 * 60 * 1000){ //每2H换一个文件
                                            //flush
                                            flushEncoder();
                                            closeOutput();

                                            // closeOutput has just nulled both streams, which
                                            // openRecordingFile requires before it will open the
                                            // next file.
                                            if (!openRecordingFile(EarAidService.this)) {
                                                encodingState = 0;
                                            } else {
                                                int numChannels = 2;
                                                try {
                                                    DrawChart.lame_init(sampleRate, numChannels, 16000, 64, 2);
                                                } catch (Exception e) { e.getMessage();
                                                }
                                            }
                                            // The clock is reset even when no new file opened, so
                                            // a failed attempt does not trigger rotation again on
                                            // every pass.
                                            lastEncodeMillis = System.currentTimeMillis();
                                        }
                                    } catch (Exception e) {
                                        e.getMessage();
                                        e.printStackTrace();
                                    }
                                }

                                // Any of these four flags counts as activity. Without any of them,
                                // the else branch measures idle time from the last active pass.
                                if ((AidsState.instance.headsetPlugged || AidsState.instance.recording
                                        || AidsState.instance.transmitting || AidsState.instance.enabledFlag)) {
                                    // Read again on every active pass. A missing "freefr" key
                                    // gives -9999, which never counts as free minutes; a missing
                                    // "efsb" key gives 0.
                                    SharedPreferences settings = EarAidApp.appContext.getSharedPreferences("pstats", 0);
                                    int freeMinletLeft = settings.getInt("freefr", -9999);
                                    int freeStat = settings.getInt("efsb", 0);
                                    // Refreshed only on active passes, so the idle check below
                                    // measures time since the last pass that had activity, or
                                    // since construction.
                                    lastStatsTime = System.currentTimeMillis();
                                    // Aid is turned off only when all five conditions hold
                                    // together: headset plugged, aid not allowed, no free trial,
                                    // no free minutes and freeStat 0.
                                    if(AidsState.instance.headsetPlugged &&
                                           !AidsState.instance.isAidsAllowed() &&
                                           !(AidsState.instance.freeTrial) &&
                                           !(freeMinletLeft > 0) &&
                                           freeStat == 0)
                                        AidsState.instance.setAidding(false);

                                    // Milliseconds since the last stat time kept in AidsState.
                                    // Whole minutes come from integer division, so 185000 ms gives
                                    // 3.
                                    long lastStatOffset = lastStatsTime - AidsState.instance.lastStatTime;
                                    long lastStatOffMinute = lastStatOffset / 60000;
                                    // More than 2 minutes since the last stat, combined with a
                                    // server time outside the window, turns aid off whatever the
                                    // free-use settings are.
                                    if (lastStatOffset > 120000
                                            && !DateFormats.isWithinWindow(baseInfo.lastTimeServer)) {
                                        AidsState.instance.setAidding(false);
                                    }
                                    // These limits apply only when neither the efsb flag is 1 nor
                                    // any free minutes remain.
                                    if(!(freeStat == 1 || freeMinletLeft > 0)){
                                        // When aid is not allowed, the limit is 150000 ms, which
                                        // is 2.5 minutes.
                                        if(!AidsState.instance.isAidsAllowed() && lastStatOffset > 150000)
                                            AidsState.instance.setAidding(false);
                                        else if(lastStatOffset > 120000 && lastStatOffMinute % 3 == 0){
                                            // The flag makes the noise level reset happen once per
                                            // matching minute. For example, offsets of 180000 to
                                            // 239999 ms give minute 3 (3 % 3 == 0) and one call;
                                            // minute 4 clears the flag, and minute 6 allows the
                                            // next call.
                                            if (!aidDbLimited){
                                                processor.setNsLevel(AidsState.instance.nsPolicy);
                                                aidDbLimited = true;
                                            }
                                        } else {
                                            aidDbLimited = false;
                                        }
                                    }

                                } else {
                                    // 一分钟无活动则停止助听
                                    if (System.currentTimeMillis() - lastStatsTime > 60000) {
                                        // The 60000 ms idle time is measured from lastStatsTime,
                                        // which only active passes update.
                                        AidsState.instance.setAidding(false);
                                    }
                                }
                            } else {
                                // Requested again on every pass while aid is off. The loop keeps
                                // running until onDestroy sets stopping.
                                stopSelf();
                            }

                            // stat
                            if(AidsState.instance.calculateDb) {
                                // Mean mode. In Bluetooth mode the length passed is 160, the size
                                // of upmixBuffer; otherwise 0 is passed, which makes calculate use
                                // the whole of pcmBuffer.
                                AidsState.instance.db = calculate(pcmBuffer, false, isBluetoothMode() ? upmixBuffer.length : 0);
                            }
                        } catch (Exception e) {
                            // An exception skips the rest of this pass only; the loop then
                            // continues with the next block.
                            e.getMessage();
                        }
                    } //while true
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        })).start();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Set first, and the capture thread awaited, so it has returned on its next check before
        // the player, recorder and encoder are released below. There is no thread and no player
        // when onCreate could not open the audio source.
        stopping = true;
        try {
            // join blocks until the thread sees stopping, which includes waiting for any read
            // already in progress to return. Only after that are the objects the thread uses
            // released.
            if (captureThread != null) captureThread.join();
        } catch (InterruptedException e) {
            e.getMessage();
        }
        if(processor != null){
            // The EQ is released before the audio objects below are released.
            processor.releaseEq();
        }
        if (player != null) {
            // The player is stopped before release; release alone would free its resources without
            // stopping playback first.
            player.stop();
            player.release();
        }
        if (recorder != null) {
            // The same guard as in onCreate: stop only an initialized recorder that is recording,
            // then release it in every case.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED
                    && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
            recorder.release();
        }
        // Resets the shared state so that other readers see aid off and a zero level once the
        // service is gone.
        AidsState.instance.setAidding(false);
        AidsState.instance.db = 0;
        // Flush comes before close, so the last encoded bytes reach the file before the streams
        // are closed.
        flushEncoder();
        closeOutput();

        // Passing true also removes the notification posted in onStartCommand.
        stopForeground(true);
        if(streamer != null){
            streamer.stop();
            streamer = null;
        }
        super.onDestroy();
    }

    // Level in dB of the peak (abs) or mean absolute value of the given samples
    public static double calculate(short[] buf, boolean abs, int bufferValidLen) {

        // Defaults to the whole array. A positive bufferValidLen limits the scan to its first
        // bufferValidLen samples.
        int len = buf.length;

        if (bufferValidLen > 0) {
            len = bufferValidLen;
        }

        double max = 0;
        double sum = 0;
        for (int i = 0; i < len; i++) {
            // Working in int lets -32768 become 32768; negating it as a short would wrap back to a
            // negative value.
            int a = buf[i];
            if (a < 0) {
                a = -a;
            }
            if (abs){
                if (a > max) {
                    max = a;
                }
            }else{
                sum += a;
            }
        }
        // In mean mode, max takes the average absolute value. For example, 320 samples that all
        // have magnitude 1000 give 1000.
        if (!abs) max = sum / buf.length;
        // The floor keeps log10 away from zero. Silence gives 20*log10(0.5*2) = 0 dB.
        if(max < 0.5) max = 0.5;
        // With the doubling, a mean of 1000 gives 20*log10(2000) ≈ 66.0 dB, and a full-scale peak
        // of 32768 gives about 96.3 dB.
        return 20 * Math.log10(max * 2);
    }

    /**
     * Returns true only when the source is VOICE_COMMUNICATION, a Bluetooth headset is connected
     * and SCO is on. The result is not cached: onCreate and every capture pass call this again.
     */
    public final boolean isBluetoothMode() {
        if (AidsState.instance.audioSource != MediaRecorder.AudioSource.VOICE_COMMUNICATION
                || !HeadsetReceiver.isBluetoothHeadsetConnected()
                || !audioManager.isBluetoothScoOn()) return false;
        return true;
    }

    /**
     * Null while no TTS server runs. The capture thread creates and stops it, and onDestroy stops
     * it as well.
     */
    public TtsHttpServer streamer;

    // Encoder
    public int encodingState = 0; //disabled
    /**
     * Both streams are null together when no file is open. openRecordingFile needs both to be
     * null, and closeOutput needs both to be non-null.
     */
    public FileOutputStream fileOutput = null;
    public BufferedOutputStream bufferedOutput = null;
    /**
     * Arrays are sized in onCreate and reused on every pass, so each pass overwrites the previous
     * block.
     */
    public short pcmBuffer[] = null;
    public short upmixBuffer[] = null;
    public int sampleCount;
    public short processedBuffer[] = null;
    public short outputBuffer[] = null;
    public short leftChannel[] = null;
    public short rightChannel[] = null;
    public byte mp3BufferMono[] = null;
    public byte mp3BufferStereo[] = null;

    /**
     * Set when the service object is constructed, so the one-minute idle limit also counts from
     * then until the first active pass.
     */
    public long lastStatsTime = System.currentTimeMillis();

    // Delay: the spinner's setting (AidsState.delayValue) and the sound held back for it.
    public int lastDelay = 0;
    /**
     * A ring buffer of interleaved stereo samples, holding delayValue seconds of sound.
     */
    public short[] delayLine = new short[0];
    /**
     * The next slot to read and overwrite, always within 0 to delayLine.length - 1.
     */
    public int delayPosition = 0;
    /**
     * The output array, reused across calls and reallocated only when the block size changes.
     */
    public short[] delayedBuffer = new short[0];

    /**
     * Returns the processed sound to play now: delayValue seconds late (1 or 3), or as it is for 0
     * and for automatic (-1), which adds nothing to the platform's own buffering. A changed setting
     * starts an empty line, so the first seconds after it are silent.
     */
    public final short[] delay(short[] processed) {
        // lastDelay starts at 0, so a delayValue of 0 never allocates a line.
        if (lastDelay != AidsState.instance.delayValue) {
            lastDelay = AidsState.instance.delayValue;
            // Seconds × rate × 2 channels: 1 s at 16000 Hz gives 32000 shorts and 3 s gives 96000.
            // The automatic setting (-1) gives 0.
            delayLine = new short[lastDelay > 0 ? lastDelay * sampleRate * 2 : 0];
            delayPosition = 0;
        }
        // With no line, the caller gets the input array itself, not a copy.
        if (delayLine.length == 0) {
            return processed;
        }
        // The block size is fixed after onCreate, so this normally allocates only once, on the
        // first delayed call.
        if (delayedBuffer.length != processed.length) {
            delayedBuffer = new short[processed.length];
        }
        // Each sample goes into the line in place of the one held longest, which is played.
        for (int i = 0; i < processed.length; i++) {
            // Read before write: a slot's old sample is taken out before the new one replaces it.
            delayedBuffer[i] = delayLine[delayPosition];
            delayLine[delayPosition] = processed[i];
            // With a 32000-short line and 320 samples per call, the position wraps after 100
            // calls, which is 1 s.
            delayPosition = (delayPosition + 1) % delayLine.length;
        }
        // The same array is overwritten by the next call, so the caller must use it (here, by
        // writing it to the player) before calling again.
        return delayedBuffer;
    }

    /**
     * Writes the encoder's remaining bytes to the open file, then closes the encoder. It does not
     * touch the file streams; closeOutput handles those.
     */
    public final void flushEncoder() {
        // 已关闭时不再flush
        if (DrawChart.lame_closed() == 1){
            return;
        }

        try {
            // The buffer is picked by the current mode, matching the buffer the encode calls use
            // in that mode.
            int outputMp3Size = DrawChart.lame_flush(isBluetoothMode() ? mp3BufferStereo : mp3BufferMono);
            // Only a positive count is written. A null bufferedOutput throws here, the exception
            // is caught, and the close below still runs.
            if (outputMp3Size > 0) {
                bufferedOutput.write(isBluetoothMode() ? mp3BufferStereo : mp3BufferMono, 0, outputMp3Size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs after the flush attempt whether or not that attempt succeeded.
            DrawChart.lame_close();
        } catch (Exception e) {
            e.getMessage();
            return;
        }

    }

    public final void closeOutput() {
        // Nothing happens unless both streams are open. The buffered stream is flushed and closed
        // before the file stream underneath it.
        if (fileOutput != null && bufferedOutput != null) {
            try {
                bufferedOutput.flush();
                bufferedOutput.close();
                fileOutput.close();
                // Clearing both fields lets openRecordingFile open the next file.
                bufferedOutput = null; //重要！
                fileOutput = null;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }


    /**
     * Opens <external files dir>/zhiting/recorde/<formatted date>/<millis>.mp3. It returns true
     * only when a new stream was opened, and false if a file is already open, storage is not
     * mounted, the folder cannot be made or anything throws.
     */
    public static boolean openRecordingFile(EarAidService service){
        boolean opened = false;
        if(service.fileOutput == null && service.bufferedOutput == null){
            try {
                // The app's external files directory can be used only while external storage is
                // mounted.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                    // The current time in milliseconds serves both as the file name and as the
                    // value formatted into the folder name.
                    long fileName = System.currentTimeMillis();

                    File baseDir = EarAidApp.appContext.getExternalFilesDir("zhiting");
                    File recordDir = new File(baseDir, "recorde/" + DateFormats.recordFormat.format(fileName));
                    // If the folder is missing and mkdirs fails, nothing is opened and the method
                    // returns false.
                    if (!recordDir.exists() && !recordDir.mkdirs()) {
                        recordDir.getAbsolutePath();
                    } else {
                        recordDir.getAbsolutePath();
                        File file = new File(recordDir, fileName + ".mp3");
                        // Any file with the same millisecond name is deleted and then created
                        // again empty.
                        if(file.exists())
                            file.delete();
                        file.createNewFile();

                        // Both fields are assigned together, which keeps the both-null / both-set
                        // rule that closeOutput and this method rely on.
                        service.fileOutput = new FileOutputStream(file);
                        service.bufferedOutput = new BufferedOutputStream(service.fileOutput);
                        opened = true;
                    }
                }
            }catch (Exception e){
                // Any exception leaves opened false, so the caller tries again on a later pass.
                e.getMessage();
            }
        }
        return opened;
    }

    /**
     * Logs every input while sending, then returns the first input that suits the configured
     * source, or null. A null result passed to setPreferredDevice leaves the default routing in
     * place.
     */
    public static AudioDeviceInfo selectInputDevice(AudioManager audioManager) {
        AudioDeviceInfo preferred_device = null;

        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (int i = 0; i < audioDeviceInfos.length; i++) {
            AudioDeviceInfo ainfo = audioDeviceInfos[i];
            if (AidsState.instance.sending) {
                String log = AidsState.instance.audioSource + "-" + AidsState.instance.sending + "-" + i + "-[" + ainfo.getProductName() + "]-" + ainfo.getType() + "-" + ainfo.getId();
                // The message is built on the calling thread and then logged on the background
                // executor.
                BackgroundExecutor.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("ISee003...input..." + log, null);
                    }
                });
            }

            Objects.toString(ainfo.getProductName());
            ainfo.getType();
            ainfo.getId();
        }
        // 按声源类型选择输入设备
        int audioSource = AidsState.instance.audioSource;
        // For CAMCORDER, the wired flag chooses between a USB input and the built-in microphone.
        if (audioSource == MediaRecorder.AudioSource.CAMCORDER) {
            for (int i = 0; i < audioDeviceInfos.length; i++) {
                AudioDeviceInfo ainfo = audioDeviceInfos[i];
                if (AidsState.instance.wired ?
                        AudioDeviceInfo.TYPE_USB_DEVICE == ainfo.getType() :
                        AudioDeviceInfo.TYPE_BUILTIN_MIC == ainfo.getType()) {
                    preferred_device = ainfo;
                    break;
                }
            }
        } else if (audioSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
            // For VOICE_COMMUNICATION, the first Bluetooth SCO input is chosen, the one that
            // Bluetooth mode records from.
            for (int i = 0; i < audioDeviceInfos.length; i++) {
                AudioDeviceInfo ainfo = audioDeviceInfos[i];
                if (ainfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    preferred_device = ainfo;
                    break;
                }
            }
        } else {
            // For any other source, the first wired or USB headset-type input is chosen.
            for (int i = 0; i < audioDeviceInfos.length; i++) {
                AudioDeviceInfo ainfo = audioDeviceInfos[i];
                if (ainfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        ainfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        ainfo.getType() == AudioDeviceInfo.TYPE_USB_DEVICE ||
                        ainfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    preferred_device = ainfo;
                    break;
                }
            }
        }
        if(preferred_device != null) {
            Objects.toString(preferred_device.getProductName());
            preferred_device.getType();
            preferred_device.getId();
        }

        // Null when no input matched the rule for the configured source.
        return preferred_device;
    }

}

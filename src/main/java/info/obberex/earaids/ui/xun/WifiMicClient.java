/*
 * startForegroundService causes onCreate to build the recorder and start a worker thread, after
 * which onStartCommand posts the notification and calls startForeground. The worker retries
 * recorder setup every 300 ms, then reads buffers and sends each non-empty one as a datagram to
 * the address and port copied in onCreate. The running flag, the recorder and the socket are
 * shared between the worker and onDestroy. onDestroy clears running, closes the socket and
 * releases the recorder, so the worker ends through its loop checks or its exception catch.
 */
package info.obberex.earaids.ui.xun;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import app.aids.AidsState;

import info.obberex.earaids.R;

/**
 * Started-only foreground service that records stereo 16-bit 48 kHz audio and sends the raw PCM in
 * UDP packets to the host in AidsState. It stops sending when destroyed or when addRemoteAidOn
 * is cleared.
 */
public class WifiMicClient extends Service {
    public InetAddress targetAddress = null;
    public int targetPort = 0;
    public DatagramSocket socket;
    public DatagramPacket packet;
    public AudioRecord recorder;
    public int bufferSize;
    /**
     * Cleared in onDestroy; both worker loops test it.
     */
    public boolean running = true;

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final void onCreate() {
        int frequency = 48000;
        int channelConfiguration = AudioFormat.CHANNEL_IN_STEREO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        // 录制通道
        bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration,
                audioEncoding);
        // Rounds the buffer up to a multiple of 640 bytes, which is 160 stereo 16-bit frames. For
        // example, 3500 becomes 3500 - 300 + 640 = 3840, and 3840 stays unchanged. Every read uses
        // this size.
        int bufferSize2 = bufferSize % 640;
        if (bufferSize2 > 0)
            bufferSize = bufferSize - bufferSize2 + 640;// 向上取整为640的倍数

        // 1.尝试去初始化录音
        if (recorder != null) {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
            recorder.release();
        }
        // Uses the CAMCORDER source. The constructor can leave the recorder uninitialized, a case
        // the worker's retry loop covers.
        recorder = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, // 音源
                frequency, channelConfiguration, audioEncoding,
                bufferSize);

        // 3.获取到ip、port
        targetAddress = AidsState.instance.address;
        // Copied once here, so the running worker never sees later changes to the address or port
        // in AidsState.
        targetPort = AidsState.instance.port;
        // 4、进行采集
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 录音线程
                try {
                    // 2.录制是否成功，不成功则重试，服务销毁时停止
                    while (running && AudioRecord.STATE_UNINITIALIZED == recorder.getState()) {
                        try {
                            recorder.release();
                            Thread.sleep(300);
                            recorder = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, frequency, channelConfiguration, audioEncoding,bufferSize);
                        } catch (InterruptedException ie) {
                            String iex=ie.getMessage();

                        }
                    }

                    // 2.开始录制
                    recorder.startRecording();
                    // Created on the worker only after recording starts, so onDestroy may find it
                    // still null and skip the close.
                    socket = new DatagramSocket();
                    socket.setBroadcast(false);
                    int bytesRead;
                    while (running && AidsState.instance.addRemoteAidOn) { // 发送音频数据
                        // A fresh array for each read, so a packet never shares its buffer with
                        // the next read.
                        byte[] buffer = new byte[bufferSize];
                        bytesRead = recorder.read(buffer, 0, buffer.length);
                        // A read of 0 bytes waits 100 ms instead of sending an empty datagram.
                        if (bytesRead == 0) {
                            Thread.sleep(100); //睡100毫秒。。。
                        } else {
                            // Only bytesRead bytes are sent, so a short read produces a shorter
                            // datagram.
                            packet = new DatagramPacket(buffer, bytesRead, targetAddress, targetPort);
                            socket.send(packet);
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends the thread here without a retry, including a send on the
                    // socket closed by onDestroy.
                    String emsg = e.getMessage();
                }
            }
        }).start();
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        // Set first so both worker loops exit at their next check.
        running = false;
        if (socket != null)
            socket.close();
        if (recorder != null) {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
            recorder.release();
        }
        // Keeps the join flag in step with the service, so JoinFragment treats the join as ended
        // once the service is gone.
        AidsState.instance.setAddRemoteAidOn(false);
        // Passing true removes the notification as the service leaves the foreground.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Tapping the notification opens WifiMicActivity through the immutable PendingIntent built
        // below.
        Intent resultIntent = new Intent(this, WifiMicActivity.class);
        String channelId = "CHANNEL_TWO_ID";
        NotificationChannel notificationChannel;
        int importance;
        importance = NotificationManager.IMPORTANCE_HIGH; // 设置重要性
        // Creating a channel with an id that already exists does not add a second channel, so this
        // code can run on every start command.
        notificationChannel = new NotificationChannel(channelId, "运行状态", importance);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setShowBadge(true);  //设置是否显示角标
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(notificationChannel);
        //带推送图标
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId)
                .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo))
                .setContentTitle("智听，听见美") //设置通知标题
                .setSmallIcon(R.mipmap.logo) //设置通知小ICON
                .setContentText("一个普惠、智能的助听App") //通知内容
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // startForeground must follow startForegroundService soon, or the system stops the app.
        // The id 111 is reused on every start, so the same notification is replaced each time.
        startForeground(111, notification);
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, and it is only passed to super here.
        return START_STICKY;
    }
}

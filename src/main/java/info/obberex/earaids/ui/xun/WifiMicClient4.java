/*
 * Runs as a started foreground service that receives 16-bit little-endian PCM datagrams from a
 * multicast group and plays them on a 48 kHz stereo AudioTrack after passing them through the
 * shared DrawChart processor. onCreate builds and starts the track, then launches a receive
 * thread; before each packet the thread copies any changed noise and gain settings from AidsState
 * into the chart, and it stops once addRemoteAidOn goes false. onStartCommand promotes the service
 * to the foreground with a notification. onDestroy clears running, closes the socket to unblock
 * the thread, releases the equalizer and the track, and resets the AidsState flag.
 */
package info.obberex.earaids.ui.xun;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;

import androidx.annotation.Nullable;

import info.obberex.earaids.R;
import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import app.aids.AidsState;

public class WifiMicClient4 extends Service {

    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }

    /**
     * Filled from AidsState.port in onCreate just before the thread starts; the socket binds to
     * this port.
     */
    public int port = 0;

    //是否接收线程启动运行的标记
    public boolean running = true;

    /**
     * Written by the receive thread and closed by onDestroy; closing it makes a blocked receive
     * throw, which ends the thread through the catch.
     */
    public MulticastSocket socket = null;

    public int bufferSize;

    public AudioTrack audioTrack;

    public final DrawChart chart = DrawChart.INSTANCE;

    /**
     * Last values pushed to the chart. -99 makes the first pass send nsPolicy unless nsPolicy is
     * itself -99; the gains start at 2 and 3, so a state factor already equal to those is not sent
     * until it changes.
     */
    public int lastNsLevel = -99;
    public int lastGainL = 2;
    public int lastGainR = 3;

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        // Only started mode is supported; any bind request throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final void onCreate() {
        AidsState as = AidsState.instance;
        if (as.eqSwitch == 1) {
            // 均衡器开启时与均衡器模块同步
            synchronized (DrawChart.INSTANCE) {
            }
        }

        bufferSize = AudioTrack.getMinBufferSize(48000,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                48000,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);

        audioTrack.play();

        port = as.port;
        Thread receiveThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    socket = new MulticastSocket(port);
                    InetAddress address = InetAddress.getByName(getString(R.string.multicast_group));
                    socket.joinGroup(address);

                    byte[] buffer = new byte[10 * 1024];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    // Ends when running goes false or AidsState.addRemoteAidOn is cleared, but
                    // both are checked only between packets, so a thread blocked in receive waits
                    // for the next datagram or the socket close.
                    while (running) {
                        AidsState as = AidsState.instance;
                        if (!as.addRemoteAidOn) {
                            break;
                        }
                        // Each setting reaches the chart only when it differs from the last value
                        // sent, so an unchanged setting costs nothing per packet.
                        if (lastNsLevel != as.nsPolicy) {
                            lastNsLevel = as.nsPolicy;
                            chart.setNsLevel(lastNsLevel);
                        }

                        if (lastGainL != as.lVolumeFactor) {
                            lastGainL = as.lVolumeFactor;
                            chart.setGainL(lastGainL);
                        }
                        if (lastGainR != as.rVolumeFactor) {
                            lastGainR = as.rVolumeFactor;
                            chart.setGainR(lastGainR);
                        }

                        socket.receive(packet);
                        // getData returns the packet's own array, so buffer holds the bytes just
                        // received; getLength tells how many of them are valid.
                        buffer = packet.getData();

                        //播放音频数据
                        if (as.headsetPlugged) {
                            // Two bytes per sample, so an odd trailing byte is dropped. A
                            // 3840-byte packet gives 1920 shorts, that is 960 interleaved stereo
                            // frames, or 20 ms at 48 kHz. With no headset plugged, the packet is
                            // read and discarded.
                            int lenOfShort = packet.getLength() / 2;
                            short[] buffer2 = new short[lenOfShort];

                            // 把小端字节数组转化为short
                            for (int k = 0; k < lenOfShort; k++) {
                                int low = buffer[k * 2] & 0xff;
                                // Masking with 0xff stops sign extension; bytes 0x34 then 0x12
                                // give 0x1234.
                                buffer2[k] = (short) ((buffer[k * 2 + 1] & 0xff) << 8 | low);
                            }

                            short[] buffer3 = new short[lenOfShort];

                            // Processed samples land in buffer3 with the same count, and that
                            // count is what gets written, since write counts in shorts.
                            chart.processStream(buffer2, buffer3, lenOfShort, 48000, 2, -1);
                            audioTrack.write(buffer3, 0, lenOfShort);
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        receiveThread.start();

        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        // Set first so the loop stops at its next check; the socket close below is what unblocks a
        // pending receive.
        running = false;
        //释放资源
        if (socket != null) {
            socket.close();
        }
        if (chart != null) {
            chart.releaseEq();
        }
        audioTrack.stop();
        audioTrack.release();

        AidsState.instance.setAddRemoteAidOn(false);

        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String CHANNEL_ID = "CHANNEL_TWO_ID";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "运行状态", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);


        Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
        Intent notificationIntent = new Intent(this, info.obberex.earaids.ui.xun.WifiMicActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_icon);
        builder.setLargeIcon(icon).setContentTitle("智听，听见美").setSmallIcon(R.mipmap.ic_icon).setContentText("一个普惠、智能的助听App").setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        // Notification id 111 differs from the other services' ids (333, 444), so each service
        // keeps its own notification.
        startForeground(111, notification);

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and this method.
        return Service.START_STICKY;
    }
}

/*
 * Captures 48 kHz stereo 16-bit audio and sends each read as a UDP datagram to the multicast group
 * named by R.string.multicast_group. onCreate sizes and creates the AudioRecord, then starts a
 * thread that retries recorder setup until the recorder initializes. The thread then starts
 * recording, joins the group, advertises the chosen destination port through NSD, and loops
 * reading and sending until running or AidsState.remoteAidOn turns false. onStartCommand makes it
 * a foreground service; onDestroy unregisters NSD, closes the socket, and stops and releases the
 * recorder.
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
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;

import androidx.annotation.Nullable;

import info.obberex.earaids.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Random;

import app.chat.ServiceRegistrationListener;

import app.aids.AidsState;

public class WifiMicServer4 extends Service {
    /**
     * NSD state is filled and registered by the thread; onDestroy unregisters it with the same
     * listener object.
     */
    public NsdServiceInfo serviceInfo;
    public NsdManager nsdManager = null;
    public ServiceRegistrationListener registrationListener = null;

    //是否接收线程启动运行的标记
    public boolean running = true;

    public int bufferSize;

    /**
     * Replaced by the thread's retry loop while uninitialized, so onDestroy may see a different
     * instance than the one onCreate made.
     */
    public AudioRecord audioRecord;

    /**
     * Closed by onDestroy; a send on the closed socket throws, and that ends the thread.
     */
    public MulticastSocket socket = null;

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // 可选的组播地址
    public final String[] multicastAddresses = {
            "225.0.0.3", "226.0.0.4", "227.0.0.5", "228.0.0.6", "229.0.0.7", "230.0.0.8", "231.0.0.9", "232.0.0.2", "233.0.4.3", "234.1.0.2"
    };

    /**
     * Used to pick the destination port that is advertised and sent to.
     */
    public final Random random = new Random();

    @Override
    public final void onCreate() {

        bufferSize = AudioRecord.getMinBufferSize(48000,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // 缓冲区大小向上取整为640的倍数
        bufferSize = bufferSize % 640 > 0 ? bufferSize - bufferSize % 640 + 640 : bufferSize;

        // Any recorder already held is stopped if recording, then released before it is replaced,
        // so its native resources are freed.
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.getAudioSource();
                    audioRecord.stop();
                }
            }
            audioRecord.release();
        }
        // Same rate, channels and encoding used for the size computed above.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        Thread receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 录音未初始化则重试，服务销毁时停止
                    while(running && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                        // Each attempt releases the failed recorder, waits 300 ms and builds a new
                        // one; an interrupt skips the rebuild for that pass, and the loop tries
                        // again.
                        try {
                            audioRecord.release();
                            Thread.sleep(300);
                            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        } catch (InterruptedException e) {
                            e.getMessage();
                        }
                    }
                    // If running went false while the recorder was still uninitialized, this
                    // throws IllegalStateException; the catch takes it, and the thread only closes
                    // the socket.
                    audioRecord.startRecording();

                    // nextInt(50000) yields 0 to 49999, so the port falls in 10000 to 59999.
                    int port = random.nextInt(50000) + 10000; // 生成10000到60000之间的随机端口号
                    // The unbound constructor takes an ephemeral local port; the random port is
                    // only the destination written into each packet and into the NSD record.
                    socket = new MulticastSocket();


                    int multicastIndex = random.nextInt(multicastAddresses.length); // 生成随机索引
                    InetAddress address = InetAddress.getByName(getString(R.string.multicast_group));
                    socket.joinGroup(address);


                    ensureNsdInitialized(WifiMicServer4.this);

                    serviceInfo = new NsdServiceInfo();
                    String serviceName = "Bob'sChatApp";
                    AidsState as = AidsState.instance;
                    if (as.priority == 0) {
                        serviceName += "---47";
                    } else if (as.priority == 2) {
                        serviceName += "---69";
                    } else if (as.priority == 3) {
                        serviceName += "---70";
                    } else {
                        serviceName += "---58";
                    }
                    serviceInfo.setServiceName(serviceName);
                    serviceInfo.setServiceType("_http._tcp.");
                    // Advertising the destination port tells peers where the datagrams are sent.
                    serviceInfo.setPort(port);

                    nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);

                    while (running) {
                        as = AidsState.instance;
                        // Checked once per read, so clearing remoteAidOn stops sending within one
                        // buffer.
                        if (!as.remoteAidOn) {
                            break;
                        }
                        // A fresh array each pass; each read fills up to bufferSize bytes, which
                        // is a multiple of 640 after the rounding above.
                        byte[] buffer = new byte[bufferSize];
                        //读取音频数据
                        int readSize = audioRecord.read(buffer, 0, bufferSize);
                        // read returns 0 or a negative error code when it has no data, and such
                        // passes send nothing.
                        if (readSize <= 0) {
                            continue;
                        }
                        // Only readSize bytes are sent, so a short read yields a shorter datagram.
                        DatagramPacket packet = new DatagramPacket(buffer, readSize, address, port);
                        socket.send(packet);
                    }
                } catch (IOException | IllegalStateException e) {
                    e.getMessage();
                } finally {
                    //释放资源
                    try {
                        // Runs however the loop ended, including after a failed startRecording.
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        });
        receiveThread.start();
    }

    /**
     * Fills only the fields that are still null, so repeated calls keep the first manager and
     * listener.
     */
    public static void ensureNsdInitialized(WifiMicServer4 server) {
        if (server.nsdManager == null) {
            server.nsdManager = (NsdManager) server.getSystemService(NSD_SERVICE);
        }
        if (server.registrationListener == null) {
            server.registrationListener = new ServiceRegistrationListener();
        }
    }


    @Override
    public final void onDestroy() {
        // Uses the listener passed at registration. The manager stays null if the thread failed
        // before reaching registration.
        if (nsdManager != null) {
            nsdManager.unregisterService(registrationListener);
        }
        running = false;
        //释放资源
        if (socket != null) {
            // Closing here makes a pending send fail, which ends the thread.
            socket.close();
        }
        if (audioRecord != null) {
            // stop applies only to an initialized recorder that is recording, hence the two checks
            // before release.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            }
            audioRecord.release();
        }

        AidsState.instance.setRemoteAidOn(false);

        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        String CHANNEL_ID = "CHANNEL_ID4";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "运行状态4", NotificationManager.IMPORTANCE_HIGH);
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
        // Notification id 444 differs from the other services' ids, so each service keeps its own
        // notification.
        startForeground(444, notification);

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, rerunning
        // onCreate and this method.
        return Service.START_STICKY;
    }
}

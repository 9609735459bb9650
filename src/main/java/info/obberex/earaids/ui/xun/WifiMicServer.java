/*
 * Plays audio sent to it over unicast UDP. The receive thread binds a DatagramSocket to a free
 * port and advertises that port through NSD so peers can find it. It then decodes each datagram as
 * 16-bit little-endian PCM, runs it through the shared DrawChart processor and writes it to a 48
 * kHz stereo AudioTrack. applyChartSettings copies changed noise and gain settings from AidsState
 * into the chart before each receive, using the last* fields as a change cache. The loop ends when
 * remoteAidOn is cleared or the socket is closed; onDestroy unregisters NSD, closes the socket,
 * releases the equalizer and track, and clears remoteAidOn.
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
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;

import androidx.annotation.Nullable;

import info.obberex.earaids.R;
import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import app.chat.ServiceRegistrationListener;

import app.aids.AidsState;

public class WifiMicServer extends Service {

    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }

    /**
     * NSD state shared by the receive thread, which fills and registers it, and onDestroy, which
     * must unregister with the same listener object.
     */
    public NsdServiceInfo serviceInfo;
    public NsdManager nsdManager = null;
    public ServiceRegistrationListener registrationListener = null;

    //是否接收线程启动运行的标记
    public boolean running = true;

    public int bufferSize;

    public AudioTrack audioTrack;

    /**
     * Assigned on the receive thread. onDestroy closes it, which makes a blocked receive throw
     * IOException and sends the thread through its finally block.
     */
    public DatagramSocket socket;

    public final DrawChart chart = DrawChart.INSTANCE;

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

        Thread receiveThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // With no port given, the system picks a free one; that port is what gets
                    // advertised below.
                    socket = new DatagramSocket();
                    socket.setBroadcast(false);

                    int port = socket.getLocalPort();

                    // Must run before registerService, which needs both the manager and the
                    // listener.
                    ensureNsdInitialized(WifiMicServer.this);

                    serviceInfo = new NsdServiceInfo();

                    String serviceName = "Bob'sChatApp";
                    AidsState as = AidsState.instance;
                    // The name suffix is chosen from AidsState.priority: 0, 2 and 3 each have
                    // their own suffix, and any other value takes the last one.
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
                    serviceInfo.setPort(port);

                    // Registration completes asynchronously and reports through
                    // registrationListener; the loop starts receiving without waiting for it.
                    nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);


                    byte[] buffer = new byte[10 * 1024];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    while (running) {

                        as = AidsState.instance;
                        // Checked once per packet, so clearing remoteAidOn stops the loop only
                        // after the next datagram arrives or the socket closes.
                        if (!as.remoteAidOn) {
                            break;
                        }

                        // Runs before every receive, so a setting changed elsewhere takes effect
                        // from the next packet on.
                        applyChartSettings(WifiMicServer.this);

                        socket.receive(packet);
                        buffer = packet.getData();
                        //播放音频数据
                        if (as.headsetPlugged) {
                            // The byte count is halved to get samples, and an odd last byte is
                            // ignored; a 1920-byte datagram becomes 960 samples. Without a headset
                            // the data is received but not played.
                            int lenOfShort = packet.getLength() / 2;
                            //把Byte数组转化为short
                            short[] buffer2 = new short[lenOfShort];
                            for (int k = 0; k < lenOfShort; k++) {
                                int low = buffer[k * 2] & 0xff;
                                // Low byte first: bytes 0xCD then 0xAB make 0xABCD, and the 0xff
                                // masks keep negative bytes from sign-extending into the high
                                // bits.
                                buffer2[k] = (short) ((buffer[k * 2 + 1] & 0xff) << 8 | low);
                            }

                            short[] buffer3 = new short[lenOfShort];

                            // buffer3 receives the processed samples, and exactly lenOfShort of
                            // them go to the track.
                            chart.processStream(buffer2, buffer3, lenOfShort, 48000, 2, -1);
                            audioTrack.write(buffer3, 0, lenOfShort);
                        }
                    }
                } catch (IOException e) {
                    e.getMessage();
                } finally {
                    //释放资源
                    try {
                        // Runs however the loop ended, so the socket is released even when the
                        // loop exits through the flag rather than through onDestroy.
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
     * listener; the same listener object is later passed to unregisterService.
     */
    public static void ensureNsdInitialized(WifiMicServer server) {
        if (server.nsdManager == null) {
            server.nsdManager = (NsdManager) server.getSystemService(NSD_SERVICE);
        }
        if (server.registrationListener == null) {
            server.registrationListener = new ServiceRegistrationListener();
        }
    }

    // 上一次对自适应降噪强度变化的处理（变化到多少）
    public int lastNsLevel = -99;
    /**
     * Start at 2 and 3, so a gain factor that already equals these at startup is not sent until it
     * changes; the -99 above makes the first pass send nsPolicy.
     */
    public int lastGainL = 2;
    public int lastGainR = 3;
    // 应用 Chart 相关的设置
    public static void applyChartSettings(WifiMicServer server) {
        AidsState as = AidsState.instance;
        DrawChart chart = server.chart;
        if (server.lastNsLevel != as.nsPolicy) {
            server.lastNsLevel = as.nsPolicy;
            chart.setNsLevel(server.lastNsLevel);
        }

        if (server.lastGainL != as.lVolumeFactor) {
            server.lastGainL = as.lVolumeFactor;
            chart.setGainL(server.lastGainL);
        }
        if (server.lastGainR != as.rVolumeFactor) {
            server.lastGainR = as.rVolumeFactor;
            chart.setGainR(server.lastGainR);
        }
    }



    @Override
    public final void onDestroy() {
        // The whole teardown sits in one try: if a step throws, the remaining steps are skipped,
        // but super.onDestroy still runs.
        try {
            if (nsdManager != null) {
                // Uses the listener that was passed to registerService. Skipped when the thread
                // never created the manager.
                nsdManager.unregisterService(registrationListener);
            }

            if (socket != null) {
                // Closing before clearing running makes a receive in progress fail at once instead
                // of waiting for a packet.
                socket.close();
            }
            running = false;
            //释放资源

            if (chart != null) {
                chart.releaseEq();
            }
            audioTrack.stop();
            audioTrack.release();

            AidsState.instance.setRemoteAidOn(false);

            stopForeground(true);
        } catch (Exception e) {
            e.getMessage();
        }

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        String CHANNEL_ID = "CHANNEL_ID3";
        // Creating a channel whose id already exists leaves the existing channel in place, so this
        // runs safely on every start.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "运行状态3", NotificationManager.IMPORTANCE_HIGH);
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
        // Notification id 333 differs from the other services' ids, so each service keeps its own
        // notification.
        startForeground(333, notification);

        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}

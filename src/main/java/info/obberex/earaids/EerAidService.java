/*
 * Runs the aid's native engine as a sticky foreground service. onCreate takes the device output
 * rate, hands itself to the shared DrawChart and starts it, then starts a thread that polls every
 * 100 ms. That thread pushes changed settings from AidsState into the engine and asks the service
 * to stop once aiding is off. onDestroy sets stopping to end that thread, then stops and releases
 * the engine. onStartCommand only posts the notification, and no client can bind.
 */
package info.obberex.earaids;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import app.aids.AidsState;
import info.obberex.earaids.jfreeChartWapper.DrawChart;

/**
 * The hearing aid's foreground audio service in EER mode, beside EarAidService. Here the native
 * engine records and plays by itself (DrawChart.start); the service keeps the engine's gains and
 * noise level in step with AidsState and stops once aiding ends.
 */
public class EerAidService extends Service {
    /** Sample rate in Hz: the device's output rate while running; every stop of the aid resets it to 48000. */
    public static int sampleRate = 48000;
    /** Voice-recognition reads asked for and not yet served (DrawChart.readForVoiceRec). */
    public int pendingReads;

    /**
     * The single shared DrawChart. onCreate points its service field at this service before
     * starting it.
     */
    public final DrawChart processor = DrawChart.INSTANCE;
    /**
     * volatile so the polling thread sees the write in onDestroy and leaves its loop.
     */
    public volatile boolean stopping = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Creating a channel whose id already exists does not fail, so this can run on every start
        // command.
        NotificationChannel channel = new NotificationChannel("CHANNEL_ONE_ID", "运行状态1", NotificationManager.IMPORTANCE_HIGH);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        // The notification opens the app again.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(getApplicationContext(), "CHANNEL_ONE_ID")
                .setContentIntent(pendingIntent)
                .setContentTitle("智听，听见美")
                .setSmallIcon(R.mipmap.zh2)
                .setContentText("一个普惠、智能的助听App")
                .setWhen(System.currentTimeMillis())
                .build();
        // Each start command posts under the same id 112, which replaces the earlier notification.
        startForeground(112, notification);
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts the engine again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        String rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // The engine plays at the device's output rate; the hearing test's tones follow it.
        if (rate != null) {
            // A device reporting "44100" sets 44100. A null property keeps the current value.
            sampleRate = Integer.parseInt(rate);
        }
        // Set before start, so the engine already holds the service when it begins.
        processor.service = this;
        processor.start();
        new Thread(new Runnable() {
            // The first pass sends each setting unless it happens to equal these starting values:
            // -99, -2 and -2.
            public int lastNsLevel = -99;
            public int lastGainLeft = -2;
            public int lastGainRight = -2;

            @Override
            public void run() {
                while (!stopping) {
                    AidsState state = AidsState.instance;
                    if (!state.aidding) {
                        // stopSelf only requests a stop. The loop carries on, calling it every 100
                        // ms, until onDestroy sets stopping.
                        stopSelf();
                    }
                    // Settings reach the engine only when they change.
                    if (lastNsLevel != state.nsPolicy) {
                        lastNsLevel = state.nsPolicy;
                        processor.setNsLevel(lastNsLevel);
                    }
                    if (lastGainLeft != state.lVolumeFactor) {
                        lastGainLeft = state.lVolumeFactor;
                        processor.setGainL(lastGainLeft);
                    }
                    if (lastGainRight != state.rVolumeFactor) {
                        lastGainRight = state.rVolumeFactor;
                        processor.setGainR(lastGainRight);
                    }
                    try {
                        // Polling every 100 ms limits how long a changed setting waits before it
                        // reaches the engine.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the sleep short. The loop then checks stopping
                        // again.
                        e.getMessage();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Set first so the polling thread leaves its loop within about one sleep of 100 ms.
        stopping = true;
        processor.stop();
        processor.releaseEq();
        // Clears the shared aiding flag whatever stopped the service, so other code sees the aid
        // as off.
        AidsState.instance.setAidding(false);
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}

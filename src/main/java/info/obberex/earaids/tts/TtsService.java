/*
 * Foreground service that hosts a TtsHttpServer. onCreate builds the server only when none exists
 * and then starts it. onStartCommand registers a notification channel and promotes the service to
 * foreground with a notification that opens MainActivity. onDestroy stops the server, drops the
 * reference and leaves the foreground state. Binding is not supported, so the service has to be
 * started.
 */
package info.obberex.earaids.tts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.lorladex.TtsHttpServer;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import java.io.IOException;

/**
 * App的TTS前台服务。
 */
public class TtsService extends Service {
    public TtsHttpServer httpServer;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Any bindService attempt reaches this throw, so callers must use startService or
        // startForegroundService.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate(){
        // The null check keeps an existing server instance instead of building a second one on the
        // same port.
        if (httpServer==null){
            // The server binds to the address from getIpAddress and the port held in a string
            // resource; a non-numeric resource throws NumberFormatException.
            String ip=EarAidApp.getIpAddress();
            int port=Integer.valueOf(getResources().getString(R.string.token_server_port));
            httpServer=new TtsHttpServer(ip,port);
        }
        try {
            // An IOException from start is caught and only its message is read. onCreate therefore
            // returns normally even when the server did not start.
            httpServer.start();
        } catch (IOException e) {
            e.getMessage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpServer != null){
            httpServer.stop();
            // Clearing the reference makes a later onCreate build a new server instead of
            // restarting the stopped one.
            httpServer = null;
        }
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }
    // 服务启动时执行的操作
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String CHANNEL_ONE_ID = "CHANNEL_ID5";
        // 创建渠道对象
        NotificationChannel notificationChannel = null;
        String CHANNEL_ONE_NAME = "运行状态5";
            // The channel is registered on every start command. Creating a channel whose ID
            // already exists updates it instead of adding a duplicate.
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        // 构建需要启动的特定Activity的Intent对象
        Intent intent1 = new Intent(this, MainActivity.class);

        // 创建PendingIntent对象
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0, // requestCode
                intent1, // Intent对象
                PendingIntent.FLAG_IMMUTABLE
        );
        // The builder uses the same channel ID registered above, so the notification is posted in
        // that channel.
        Notification.Builder notified = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.for_app))
                    .setContentTitle("智听，听见美")
                    .setSmallIcon(R.drawable.for_app)
                    .setContentText("一个普惠、智能的助听App")
                    .setWhen(System.currentTimeMillis());
        Notification no = notified.build();
        // Notification ID 555 is fixed, so repeated start commands replace the same notification
        // rather than stacking new ones.
        startForeground(555, no);

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // may then receive a null intent, which this method does not read.
        return START_STICKY;
    }
}

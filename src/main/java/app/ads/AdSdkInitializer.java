package app.ads;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import util.BackgroundExecutor;
import info.obberex.earaids.EarAidApp;

public final class AdSdkInitializer
{
    public static boolean started;

    /**
     * May be called repeatedly. The Baidu init is queued only when neither initialized nor
     * initializing is set, and the GDT start repeats until one start succeeds.
     */
    public static synchronized void init()
    {
        synchronized (BaiduAdSdkState.class) {
            // The check and the set happen under the BaiduAdSdkState lock, so two callers cannot both
            // queue an init task.
            boolean initStarted = BaiduAdSdkState.initialized || BaiduAdSdkState.initializing;
            if (!initStarted) {
                BaiduAdSdkState.initializing = true;
                AdSdkInitTask initTask = new AdSdkInitTask();
                BackgroundExecutor.executor.submit(initTask);
            }
        }
        // started is set only by onStartSuccess. After a failed start, the next call runs
        // initWithoutStart and start again.
        if (started) {
            return;
        }

        // The Wo tab's consent switch: "agrpp2" 0 personalised (the default), 1 not.
        GlobalSetting.setPersonalizedState(EarAidApp.appContext.getSharedPreferences("agrpp", Context.MODE_PRIVATE).getInt("agrpp2", 0));
        GDTAdSdk.initWithoutStart(EarAidApp.appContext, "YOUR_GDT_APP_ID");

        GDTAdSdk.OnStartListener listener = new GDTAdSdk.OnStartListener()
        {
            @Override
            public final void onStartFailed(Exception e)
            {
                e.toString();
            }

            @Override
            public final void onStartSuccess()
            {
                started = true;
            }
        };

        GDTAdSdk.start(listener);
    }
}

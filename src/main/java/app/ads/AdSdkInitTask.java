package app.ads;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;

import info.obberex.earaids.EarAidApp;

/**
 * Builds and starts the Baidu ad config. AdSdkInitializer queues it only after setting
 * BaiduAdSdkState.initializing, so at most one init is in flight.
 */
public final class AdSdkInitTask implements Runnable
{
    @Override
    public final void run()
    {
        BDAdConfig config = new BDAdConfig.Builder()
                .setAppName("智听")
                .setAppsid("YOUR_BAIDU_APP_SID")
                .setDebug(false)
                .setWXAppid("YOUR_WECHAT_APP_ID")
                .setBDAdInitListener(new AdInitListener())
                .build(EarAidApp.appContext);
        config.init();

        // These permission flags are set after config.init() returns. The listener reports the
        // init outcome separately.
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionLocation(true);
        MobadsPermissionSettings.setPermissionStorage(true);
    }
}

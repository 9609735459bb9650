package app.ads;

import com.baidu.mobads.sdk.api.BDAdConfig;

import util.BackgroundExecutor;
import info.obberex.earaids.EarAidApp;

/**
 * initializing is cleared on both outcomes, so after a failure the next AdSdkInitializer.init call
 * queues a fresh attempt.
 */
public final class AdInitListener implements BDAdConfig.BDAdInitListener
{
    @Override
    public final void success()
    {
        BaiduAdSdkState.initialized = true;
        BaiduAdSdkState.initializing = false;
        // Preloading is skipped while the network is not ready.
        if (EarAidApp.isNetworkReady()) {
            PreloadTask task = new PreloadTask();
            BackgroundExecutor.executor.submit(task);
        }
    }

    @Override
    public final void fail()
    {
        BaiduAdSdkState.initializing = false;
    }
}

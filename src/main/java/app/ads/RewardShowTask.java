package app.ads;

import android.app.Activity;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

/**
 * Pay switch 1's reward video. Nothing in the app builds a GDT reward ad, so the status is the
 * Baidu one's. It waits up to 8 s for the ad to load, then shows it, or tips that none is there.
 */
public final class RewardShowTask implements Runnable
{
    public final Activity activity;

    public RewardShowTask(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        final RewardVideoManager manager = RewardVideoManager.instance;
        manager.useFallback = true;
        manager.fallbackManager.load();
        int status = manager.getStatus();
        for (int time = 80; status != 1 && status != 9 && time > 0; time--) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.getMessage();
            }
            status = manager.getStatus();
        }
        final boolean ready = status == 1;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                if (ready) {
                    manager.fallbackManager.ad.show();
                } else {
                    MainActivity.showToastAtOffset(activity, activity.getString(R.string.reward_video_none), 0);
                }
            }
        });
    }
}

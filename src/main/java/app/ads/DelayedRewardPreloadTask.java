package app.ads;

/**
 * Waits 500 ms before loading. An interrupt only shortens the wait; the load still runs.
 */
public final class DelayedRewardPreloadTask implements Runnable
{
    public final RewardVideoManager rewardManager;

    public DelayedRewardPreloadTask(RewardVideoManager manager)
    {
        rewardManager = manager;
    }

    @Override
    public final void run()
    {
        try {
            Thread.sleep(500);
        }
        catch (InterruptedException e) {
            e.getMessage();
        }
        rewardManager.fallbackManager.load();
    }
}

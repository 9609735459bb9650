package app.ads;

/**
 * Loads the Baidu reward ad of the given manager immediately.
 */
public final class RewardPreloadTask implements Runnable
{
    public final RewardVideoManager rewardManager;

    public RewardPreloadTask(RewardVideoManager manager)
    {
        rewardManager = manager;
    }

    @Override
    public final void run()
    {
        rewardManager.fallbackManager.load();
    }
}

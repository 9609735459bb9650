/*
 * Background runnable that polls the reward video manager's status every 100 ms, for at most 80
 * tries (about eight seconds). It reports to the fragment's handler: message 61 when the status is
 * 1, 62 when it is 9 or 10, and 63 if neither appears before the tries run out. It blocks its
 * thread with sleep, so running it on the main thread would freeze the UI.
 */
package app.ui.listeners;

import android.os.Message;

import app.ads.RewardVideoManager;
import info.obberex.earaids.ui.ting.TingFragment;

public final class PlaybackStatePoller implements Runnable {
    public final TingFragment fragment;

    public PlaybackStatePoller(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean NeedWatch = true;
        int time = 80;
        // The loop ends at the first matching status or when time reaches zero; each poll that
        // matches nothing costs one try and one sleep.
        while (NeedWatch && time > 0) {
            if (RewardVideoManager.instance.getStatus() == 1) {
                Message msg = new Message();
                msg.what = 61;
                fragment.messageHandler.sendMessage(msg);
                NeedWatch = false;

            } else if (RewardVideoManager.instance.getStatus() == 9
                    || RewardVideoManager.instance.getStatus() == 10) {

                Message msg = new Message();
                msg.what = 62;
                fragment.messageHandler.sendMessage(msg);
                NeedWatch = false;

            } else {
                --time;

                try {
                    // The InterruptedException is swallowed, so an interrupt only cuts that one
                    // sleep short and polling continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        }

        // time only drops in the non-matching branch, so it reaches zero only after 80 misses; a
        // match leaves it at 1 or more and skips message 63.
        if (time <= 0) {
            Message msg = new Message();
            msg.what = 63;
            fragment.messageHandler.sendMessage(msg);
        }
    }
}

package app.aid.core.ui.ting;

import android.media.AudioManager;

import app.aids.AidsState;
import info.obberex.earaids.ui.ting.TingFragment;

/**
 * An EER start with no Bluetooth connection under way: starts the SCO link and waits up to 10 s
 * for it. Once it is on, the state is prepared, so the next start goes on to the service.
 */
public final class ScoStartTask implements Runnable {
    public final TingFragment fragment;

    public ScoStartTask(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        AudioManager audioManager = fragment.audioManager;
        startSco(audioManager);
        if (audioManager.isBluetoothScoOn()) {
            AidsState.instance.prepare();
        }
    }

    /** Starts the SCO link and waits up to 10 s for it to be on. */
    public static void startSco(AudioManager audioManager) {
        audioManager.startBluetoothSco();
        try {
            for (int i = 0; i < 100 && !audioManager.isBluetoothScoOn(); i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }
}

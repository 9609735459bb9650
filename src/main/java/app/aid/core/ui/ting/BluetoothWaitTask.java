package app.aid.core.ui.ting;

import android.media.AudioManager;

import app.aids.AidsState;
import info.obberex.earaids.HeadsetReceiver;
import info.obberex.earaids.ui.ting.TingFragment;

/**
 * Starts the Bluetooth connection when the aid starts: with a Bluetooth headset whose SCO link is
 * off, the link is started and awaited for up to 10 s while AidsState.connecting is set.
 */
public final class BluetoothWaitTask implements Runnable {
    public final TingFragment fragment;

    public BluetoothWaitTask(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        AudioManager audioManager = fragment.audioManager;
        if (!HeadsetReceiver.isBluetoothHeadsetConnected() || audioManager.isBluetoothScoOn()) {
            return;
        }
        AidsState aid = AidsState.instance;
        aid.connecting = true;
        ScoStartTask.startSco(audioManager);
        aid.connecting = false;
    }
}

package app.aid.core.ui.ting;

import app.aids.AidsState;
import info.obberex.earaids.ui.ting.TingFragment;
import ui.login.DialogHelper;

/**
 * Answer to "waiting for the Bluetooth earphones" at an EER start: continue starts the aid again,
 * now past the prompt; exit drops the prepared connection.
 */
public final class BluetoothWaitPromptCallback implements DialogHelper.ConfirmCallback {
    public final TingFragment fragment;

    public BluetoothWaitPromptCallback(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            fragment.toggleAid();
        } else {
            AidsState.instance.connecting = false;
        }
    }
}

package app.chat;

import android.content.Intent;

import info.obberex.earaids.tts.LorlaDexActivity;
import info.obberex.earaids.ui.xun.XunFragment;

import ui.login.DialogHelper;

public final class OpenLorlaDexCallback implements DialogHelper.ConfirmCallback {
    public final XunFragment fragment;

    public OpenLorlaDexCallback(XunFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the TTS sender screen only when the user confirms. Declining does nothing.
     */
    @Override
    public final void onConfirm(boolean arg) {
        if (arg) {
            fragment.startActivity(new Intent(fragment.activity, LorlaDexActivity.class));
        }
    }
}

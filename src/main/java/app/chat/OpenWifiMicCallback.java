package app.chat;

import android.content.Intent;

import info.obberex.earaids.ui.xun.WifiMicActivity;
import info.obberex.earaids.ui.xun.XunFragment;

import ui.login.DialogHelper;

public final class OpenWifiMicCallback implements DialogHelper.ConfirmCallback {
    public final XunFragment fragment;

    public OpenWifiMicCallback(XunFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the Wi-Fi microphone screen only when the user confirms. Declining does nothing.
     */
    @Override
    public final void onConfirm(boolean arg) {
        if (arg) {
            fragment.startActivity(new Intent(fragment.activity, WifiMicActivity.class));
        }
    }
}

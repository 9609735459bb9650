/*
 * Confirm callback for the pay prompt that always acts, whatever the user chose. Pay switch 0
 * opens customer service and 1 starts the background task, both through MainActivity. Any other
 * value launches PayActivity from the fragment.
 */
package app.chat;

import android.content.Intent;

import app.aids.AidsState;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.ui.singleview.PayActivity;
import info.obberex.earaids.ui.xun.XunFragment;

import ui.login.DialogHelper;

public final class XunPayPermissions implements DialogHelper.ConfirmCallback {
    public final XunFragment fragment;

    public XunPayPermissions(XunFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm(boolean arg) {
        AidsState state = AidsState.instance;
        int pSwitch = state.getPaySwitch();
        if (pSwitch == 0) {
            ((MainActivity)fragment.activity).openCustomerService(0);
        } else if (state.getPaySwitch() == 1) {
            ((MainActivity)fragment.activity).startBackgroundTask();
        } else {
            fragment.startActivity(new Intent(fragment.activity, PayActivity.class));
        }
    }
}

/*
 * Dialog callback that, on confirm, asks the system for the stored permissions through the
 * fragment's activity with request code 1. The result arrives in that activity's permission-result
 * callback; declining does nothing.
 */
package app.ui.listeners;

import androidx.core.app.ActivityCompat;

import info.obberex.earaids.ui.ting.TingFragment;
import ui.login.DialogHelper;

public final class TingPermissionRequestListener implements DialogHelper.ConfirmCallback {
    public final TingFragment fragment;
    public final String[] permissions;

    public TingPermissionRequestListener(TingFragment fragment, String[] permissions) {
        this.fragment = fragment;
        this.permissions = permissions;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            ActivityCompat.requestPermissions(fragment.activity, permissions, 1);
        }
    }
}

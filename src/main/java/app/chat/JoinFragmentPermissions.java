/*
 * Dialog callback for the join screen. On confirm it requests the given permissions through the
 * fragment's activity; on decline it does nothing.
 */
package app.chat;

import androidx.core.app.ActivityCompat;

import info.obberex.earaids.ui.xun.JoinFragment;

import ui.login.DialogHelper;

public final class JoinFragmentPermissions implements DialogHelper.ConfirmCallback {
    public final JoinFragment fragment;
    public final String[] permissions;

    public JoinFragmentPermissions(JoinFragment fragment, String[] permissions) {
        this.fragment = fragment;
        this.permissions = permissions;
    }

    @Override
    public final void onConfirm(boolean arg) {
        if (arg) {
            // The permission-result callback sees request code 1.
            ActivityCompat.requestPermissions(fragment.activity, permissions, 1);
        }
    }
}

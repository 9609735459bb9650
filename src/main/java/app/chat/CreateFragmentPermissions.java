/*
 * Dialog callback for the create screen. When the user confirms, it requests the given permissions
 * through the fragment's activity; a declined dialog does nothing.
 */
package app.chat;

import androidx.core.app.ActivityCompat;

import info.obberex.earaids.ui.xun.CreateFragment;

import ui.login.DialogHelper;

/**
 * 对话框回调：确认后请求给定的权限
 */
public final class CreateFragmentPermissions implements DialogHelper.ConfirmCallback {
    public final CreateFragment fragment;
    public final String[] permissions;

    public CreateFragmentPermissions(CreateFragment fragment, String[] permissions) {
        this.fragment = fragment;
        this.permissions = permissions;
    }

    @Override
    public final void onConfirm(boolean arg) {
        if (arg) {
            // Request code 1 is the value the activity's permission-result callback receives for
            // this request.
            ActivityCompat.requestPermissions(fragment.activity, permissions, 1);
        }
    }
}

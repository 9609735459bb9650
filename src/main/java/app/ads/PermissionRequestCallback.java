package app.ads;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import ui.login.DialogHelper;

/**
 * Requests the stored permissions only when the dialog is confirmed. Declining requests nothing.
 */
public final class PermissionRequestCallback implements DialogHelper.ConfirmCallback
{
    public final Activity activity;

    public final String[] permissions;

    public PermissionRequestCallback(FragmentActivity activity,
                                     String[] permissions)
    {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onConfirm(boolean confirmed)
    {
        if (confirmed) {
            // Request code 4 identifies this request in the activity's permission result.
            ActivityCompat.requestPermissions(activity, permissions, 4);
        }
    }
}

/*
 * Acts as a DialogHelper confirm callback: on confirmation it asks the system for the stored
 * permissions on behalf of the held activity, using request code 3. The outcome arrives in that
 * activity's onRequestPermissionsResult with that code.
 */
package app.aids;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import ui.login.DialogHelper;

public final class PermissionRequestListener implements DialogHelper.ConfirmCallback {

    public final Activity activity;

    public final String[] permissions;

    public PermissionRequestListener(FragmentActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }


    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            int PERMISSION_REQUEST_CODE = 3;
            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
        }
    }
}

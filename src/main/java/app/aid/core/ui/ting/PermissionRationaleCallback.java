package app.aid.core.ui.ting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import info.obberex.earaids.ui.ting.TingFragment;
import ui.login.DialogHelper;

/**
 * Shown once the two system requests for the microphone are used up: confirm opens this app's
 * settings page, where the permission can still be granted; cancel does nothing.
 */
public final class PermissionRationaleCallback implements DialogHelper.ConfirmCallback {
    public final TingFragment fragment;

    public PermissionRationaleCallback(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", fragment.activity.getPackageName(), null));
            fragment.startActivity(intent);
        }
    }
}

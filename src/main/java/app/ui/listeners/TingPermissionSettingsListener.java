/*
 * Dialog callback that, on confirm, opens this app's system details settings page so permissions
 * can be granted by hand. On decline it calls the fragment's onPermissionDenied instead.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.ui.ting.TingFragment;
import ui.login.DialogHelper;

public final class TingPermissionSettingsListener implements DialogHelper.ConfirmCallback {
    public final TingFragment fragment;

    public TingPermissionSettingsListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings action needs a "package" scheme URI naming this app, built here from
            // the application context's package name.
            Uri uri = Uri.fromParts("package", EarAidApp.appContext.getPackageName(), null);
            intent.setData(uri);
            fragment.startActivity(intent);
        } else {
            fragment.onPermissionDenied();
        }
    }
}

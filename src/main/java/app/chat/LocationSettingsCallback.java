package app.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import info.obberex.earaids.ui.xun.XunFragment;

import ui.login.DialogHelper;

/**
 * 打开位置服务设置，失败时改为打开应用管理设置
 */
public final class LocationSettingsCallback implements DialogHelper.ConfirmCallback {
    public final XunFragment fragment;

    public LocationSettingsCallback(XunFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm(boolean arg) {
        if (arg) {
            Intent mIntent = new Intent();
            mIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The fallback reuses this intent and changes only its action, so NEW_TASK applies to
            // both attempts.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                fragment.startActivity(mIntent);
            } catch (ActivityNotFoundException ex) {
                mIntent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                try {
                    fragment.startActivity(mIntent);
                } catch (Exception e) {
                }
            }
        }
    }
}

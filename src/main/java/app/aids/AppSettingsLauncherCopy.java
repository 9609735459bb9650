/*
 * Serves as a DialogHelper confirm callback: when the user agrees, the stored activity starts the
 * system's manage-applications settings screen. When the user cancels, nothing happens.
 */
package app.aids;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import ui.login.DialogHelper;

/**
 * 确认后打开系统的应用管理设置界面
 */
public final class AppSettingsLauncherCopy implements DialogHelper.ConfirmCallback {

    public final Activity activity;

    public AppSettingsLauncherCopy(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            activity.startActivity(settingsIntent);
        }
    }
}

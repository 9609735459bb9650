/*
 * Dialog callback that opens customer service page 0 on the hosting MainActivity when the user
 * confirms, and does nothing when they decline.
 */
package app.ui.listeners;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import info.obberex.earaids.MainActivity;
import ui.login.DialogHelper;

public final class MainActivityGrantListener implements DialogHelper.ConfirmCallback {
    public final Context context;

    public MainActivityGrantListener(FragmentActivity activity) {
        // The activity is kept as a Context and cast back to MainActivity in onConfirm, so it must
        // be a MainActivity or the cast throws.
        this.context = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            ((MainActivity) context).openCustomerService(0);
        }
    }
}

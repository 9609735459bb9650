package app.voice;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.ui.wo.WoFragment;

import ui.login.DialogHelper;

/**
 * Bridges a confirm dialog to MainActivity.openCustomerService. It reads the fragment's activity
 * and mTableRowHeight when the answer arrives, not when the callback is built.
 */
public final class PrivacyTermsCallback implements DialogHelper.ConfirmCallback {

    public final WoFragment fragment;

    public PrivacyTermsCallback(WoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm(boolean ok) {
        // Only a confirmed answer calls openCustomerService. The host activity must be a
        // MainActivity, or the cast throws.
        if (ok) {
            ((MainActivity) fragment.activity).openCustomerService(fragment.mTableRowHeight);
        }
    }
}

/*
 * Dialog callback that acts only when the user declines: it asks MainActivity to share webpage 2,
 * and if that returns true it stores freefrValue minus one under "freefr". The count is taken from
 * the value captured at construction and is not re-read, so repeated calls write the same number.
 */
package app.ui.listeners;

import android.content.SharedPreferences;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.ui.ting.TingFragment;
import ui.login.DialogHelper;

public final class FreeTrialCounterListener implements DialogHelper.ConfirmCallback {
    public final TingFragment fragment;
    public final SharedPreferences freefrPreferences;
    public final int freefrValue;

    public FreeTrialCounterListener(TingFragment fragment, SharedPreferences freefrPreferences, int freefrValue) {
        this.fragment = fragment;
        this.freefrPreferences = freefrPreferences;
        this.freefrValue = freefrValue;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (!confirmed) {
            boolean enrollClicked = ((MainActivity) fragment.activity).shareWebpage(2);
            if (enrollClicked) {
                SharedPreferences.Editor editor = freefrPreferences.edit();
                editor.putInt("freefr", freefrValue - 1);
                // commit writes synchronously, so the new count is stored before onConfirm
                // returns.
                editor.commit();
            }
        }
    }
}

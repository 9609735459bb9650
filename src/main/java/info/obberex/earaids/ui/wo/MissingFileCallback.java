/*
 * Confirm callback for PlayPayClickListener's no-file dialog; onConfirm does nothing.
 */
package info.obberex.earaids.ui.wo;

import ui.login.DialogHelper;

public final class MissingFileCallback implements DialogHelper.ConfirmCallback {
    @Override
    public void onConfirm(boolean useThird) {
    }
}

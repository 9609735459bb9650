/*
 * Dialog callback that ignores the answer; passed when view has no selected record.
 */
package info.obberex.earaids.ui.ce;

import ui.login.DialogHelper;

public final class EditNoSelectionCallback implements DialogHelper.ConfirmCallback {
    @Override
    public void onConfirm(boolean confirmed) {
        // DO NOTHING
    }
}

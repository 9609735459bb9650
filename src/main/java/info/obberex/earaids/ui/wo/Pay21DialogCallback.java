/*
 * Confirm callback for MoneyBag's pid 21 not-ready dialog; onConfirm does nothing.
 */
package info.obberex.earaids.ui.wo;

import ui.login.DialogHelper;

public final class Pay21DialogCallback implements DialogHelper.ConfirmCallback {
    @Override
    public void onConfirm(boolean useThird) {
    }
}

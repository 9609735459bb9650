/*
 * This confirm callback ignores the dialog's answer, so confirming and cancelling behave alike.
 */
package app.ui.eartest;

import ui.login.DialogHelper;

/** 默认处理，消化函数。 */
public final class StopAidNoticeCallback implements DialogHelper.ConfirmCallback {
    @Override
    public final void onConfirm(final boolean res) {
    }
}

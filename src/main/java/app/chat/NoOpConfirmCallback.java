package app.chat;

import ui.login.DialogHelper;

/**
 * 空操作对话框回调
 */
public final class NoOpConfirmCallback implements DialogHelper.ConfirmCallback {
    /**
     * Does nothing on either answer, for dialogs that need no follow-up action.
     */
    @Override
    public final void onConfirm(boolean arg) { }
}

/*
 * Callback for the room-cancelled info dialog; it ignores the answer because the flag is already
 * cleared.
 */
package app.ui.listeners;

import ui.login.DialogHelper;

public final class VoiceMenuCancelCallback implements DialogHelper.ConfirmCallback {
    @Override
    public void onConfirm(boolean confirmed) {
        // No-op
    }
}

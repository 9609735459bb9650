/*
 * A confirm callback that changes no state on either answer.
 */
package app.voice;

import ui.login.DialogHelper;

/**
 * Ignores the answer. It backs the notice shown when delete has no selection.
 */
public final class V2tDeleteNoSelectionCallback implements DialogHelper.ConfirmCallback {
    @Override
    public final void onConfirm(boolean ok) {
        // 空实现
    }
}

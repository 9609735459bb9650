/*
 * Handles the rename button of the transcript screen. If no transcript row has been tapped in the
 * owning activity, it shows a one-button error dialog and stops. Otherwise it opens a text input
 * dialog whose answer goes to a RenameInputCallback, which reaches the owner through this
 * listener.
 */
package info.obberex.earaids.ui.wo;

import android.view.View;

import ui.login.DialogHelper;

import info.obberex.earaids.R;

/**
 * 重命名按钮监听器
 */
public final class RenameClickListener implements View.OnClickListener {
    public final ShowVoiceV2t owner;

    public RenameClickListener(ShowVoiceV2t owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.selectedFile == null) {
            DialogHelper.showOneButtonDialog(
                    owner.activity,
                    R.string.action_error_title,  // 标题
                    R.string.service_plz_select_error, // 消息
                    R.string.confirm,  // 确认按钮文本
                    new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm(boolean confirmed) {

                        }
                    }
            );
            // Without this return, the input dialog would open with no file to key the new name
            // on.
            return;
        }

        DialogHelper.showInputDialog(
                owner.activity,
                R.string.message_rename_title,
                R.string.message_plz_new_name,
                new RenameInputCallback(this)
        );
    }
}

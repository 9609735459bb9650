/*
 * Shows the account-check dialog on the looper it is given. A message with what 0 opens a
 * one-button dialog, and its button opens customer service. The activity passed in is stored as
 * context and cast to MainActivity when the button is pressed, so the handler must be built with a
 * MainActivity.
 */
package ui.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import info.obberex.earaids.MainActivity;

import java.util.Objects;

/**
 * 在指定循环上显示提示对话框的处理程序。
 */
public final class AccountCheckDialogHandler extends Handler {
    public final android.content.Context context;
    /**
     * 创建此处理程序的新实例。
     *
     * @param looper 要使用的循环
     */
    public AccountCheckDialogHandler(Looper looper, FragmentActivity activity) {
        // The given looper decides which thread runs handleMessage, so it must be the main looper
        // for the dialog to show.
        super(looper);
        this.context = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only messages with what == 0 show the dialog.
        if (message.what == 0) {
            Objects.toString(message.obj);
            // Pressing the button always opens customer service with argument 0, whatever the
            // confirmed flag is.
            DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm(boolean confirmed) {
                    ((MainActivity) context).openCustomerService(0);
                }
            };
            DialogHelper.showOneButtonDialog(context, info.obberex.earaids.R.string.enable_acc_6, info.obberex.earaids.R.string.enable_acc_7, info.obberex.earaids.R.string.ok_a, callback);
        }
    }
}

/*
 * Builds and shows AlertDialogs for text input and for one, two or three buttons, turning each
 * button press into a call on the matching callback interface. Each dialog is stored in the static
 * dialog field, replacing the previous reference, is made non-cancelable, swallows the search key
 * through SearchKeyListener and gets the same icon. A null callback is allowed; the buttons then
 * only close the dialog.
 */
package ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public final class DialogHelper {
    /**
     * The most recently built dialog; each show method overwrites it, so it holds no reference to
     * earlier dialogs.
     */
    public static AlertDialog dialog;
    public interface InputCallback {
        void onInput(String input, boolean confirmed);
    }
    public interface ConfirmCallback {
        // If the user confirms the action, the value is true.
        void onConfirm(boolean confirmed);
    }
    public interface ChoiceCallback {
        // The choice values are: 0 = negative, 1 = neutral, 2 = positive.
        void onChoice(int choice);
    }

    /**
     * title is a string resource resolved here, while negativeText goes to the builder as a
     * resource id.
     */
    public static void showInputDialog(android.content.Context context, int title, int negativeText, InputCallback callback) {
        // The layout is inflated with no parent because AlertDialog attaches it itself, and the
        // lint warning about that is suppressed.
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(context).inflate(info.obberex.earaids.R.layout.single_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button reports the typed text with true through InputConfirmListener; the
        // negative button reports null with false through ConfirmClickListener.
        DialogHelper.dialog = builder.setTitle(context.getResources().getString(title)).setView(dialogView).setPositiveButton(info.obberex.earaids.R.string.button_ok, new InputConfirmListener(callback, dialogView)).setNegativeButton(negativeText, new ConfirmClickListener(callback)).create();
        // Not cancelable: the back key and outside touches do not dismiss it, so a button press is
        // the only way out.
        DialogHelper.dialog.setCancelable(false);
        DialogHelper.dialog.setOnKeyListener(new SearchKeyListener());
        DialogHelper.dialog.setIcon(info.obberex.earaids.R.drawable.earaids);
        DialogHelper.dialog.show();
    }

    public static void showOneButtonDialog(android.content.Context context, int title, int message, int positiveText, DialogHelper.ConfirmCallback callback) {
        // With a single button, the callback can only ever receive true.
        DialogHelper.dialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(title)).setMessage(context.getResources().getString(message)).setPositiveButton(positiveText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onConfirm(true);
                }
            }
        }).create();
        DialogHelper.dialog.setCancelable(false);
        DialogHelper.dialog.setOnKeyListener(new SearchKeyListener());
        DialogHelper.dialog.setIcon(info.obberex.earaids.R.drawable.earaids);
        DialogHelper.dialog.show();
    }

    public static void showTwoButtonDialog(android.content.Context context, int title, int message, int positiveText, int negativeText, DialogHelper.ConfirmCallback callback) {
        // Positive passes true and negative false; these two buttons are the only ways to close
        // it.
        DialogHelper.dialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(title)).setMessage(context.getResources().getString(message)).setPositiveButton(positiveText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onConfirm(true);
                }
            }
        }).setNegativeButton(negativeText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onConfirm(false);
                }
            }
        }).create();
        DialogHelper.dialog.setCancelable(false);
        DialogHelper.dialog.setOnKeyListener(new SearchKeyListener());
        DialogHelper.dialog.setIcon(info.obberex.earaids.R.drawable.earaids);
        DialogHelper.dialog.show();
    }

    public static void showThreeButtonDialog(android.content.Context context, int title, int message, int positiveText, int neutralText, int negativeText, DialogHelper.ChoiceCallback callback) {
        // Each button passes a fixed value, so the callback learns which position was pressed, not
        // which texts were shown.
        DialogHelper.dialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(title)).setMessage(context.getResources().getString(message)).setPositiveButton(positiveText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onChoice(2);
                }
            }
        }).setNeutralButton(neutralText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onChoice(1);
                }
            }
        }).setNegativeButton(negativeText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onChoice(0);
                }
            }
        }).create();
        DialogHelper.dialog.setCancelable(false);
        DialogHelper.dialog.setOnKeyListener(new SearchKeyListener());
        DialogHelper.dialog.setIcon(info.obberex.earaids.R.drawable.earaids);
        DialogHelper.dialog.show();
    }
}

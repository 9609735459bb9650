/*
 * Dialog callback that always opens a payment screen: confirming starts PayActivity, declining
 * starts PayComActivity with an integer "pid" extra of 23.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import info.obberex.earaids.ui.singleview.PayActivity;
import info.obberex.earaids.ui.singleview.PayComActivity;
import ui.login.DialogHelper;

public final class PayRouteListener implements DialogHelper.ConfirmCallback {
    public final Context context;

    public PayRouteListener(FragmentActivity activity) {
        this.context = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            Intent intent = new Intent(context, PayActivity.class);
            // The stored context is the FragmentActivity from the constructor, so the activity
            // starts in the caller's task without a new-task flag.
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PayComActivity.class);
            intent.putExtra("pid", 23);
            context.startActivity(intent);
        }
    }
}

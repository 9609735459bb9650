/*
 * Dialog callback that ignores the ok answer, stores firstEnterTalk as false, and then starts
 * LorlaDexActivity from the fragment's activity.
 */
package app.voice;

import android.content.Intent;
import android.content.SharedPreferences;

import info.obberex.earaids.tts.LorlaDexActivity;
import info.obberex.earaids.ui.wo.WoFragment;

import ui.login.DialogHelper;

/**
 * Runs on either answer. It clears the first-visit flag, then opens LorlaDexActivity with
 * from=talk.
 */
public final class FirstTalkCallback implements DialogHelper.ConfirmCallback {

    public final WoFragment fragment;
    public final SharedPreferences preferences;

    public FirstTalkCallback(WoFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public final void onConfirm(boolean ok) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("firstEnterTalk", false);
        // commit writes synchronously, so the flag is saved before the next activity is launched.
        editor.commit();

        Intent intent = new Intent(this.fragment.activity, LorlaDexActivity.class);
        intent.putExtra("from", "talk");
        this.fragment.startActivity(intent);
    }
}

/*
 * Handles a three-way choice dialog. Choice 0 routes by the pay switch: 0 opens customer service,
 * 1 starts MainActivity's background task, and any other value shows the pay dialog. Choice 1
 * selects navigation item 3, and any other choice restores default audio settings on AidsState,
 * the delay spinner and the media stream volume.
 */
package app.ui.listeners;

import app.aids.AidsState;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.ui.ting.TingFragment;
import ui.login.DialogHelper;

public final class VoiceModeListener implements DialogHelper.ChoiceCallback {
    public final TingFragment fragment;

    public VoiceModeListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChoice(int choice) {
        if (choice == 0) {
            // getPaySwitch is called again in the else-if, so the switch is read up to twice for
            // one choice.
            if (AidsState.instance.getPaySwitch() == 0) {
                ((MainActivity) fragment.activity).openCustomerService(0);
            } else if (AidsState.instance.getPaySwitch() == 1) {
                ((MainActivity) fragment.activity).startBackgroundTask();
            } else {
                TingFragment.showPayDialog(fragment.activity);
            }
        } else if (choice == 1) {
            ((MainActivity) fragment.activity).selectNavItem(3);
        } else {
            // 恢复默认设置
            AidsState.instance.setLVolumeFactor(1);
            // Together with the left factor, both channel volume factors go back to 1; the EQ
            // switch is set to 0, the free-trial flag to true and NsPolicy to 1.
            AidsState.instance.setRVolumeFactor(1);
            AidsState.instance.setEqSwitch(0);
            AidsState.instance.freeTrial = true;
            AidsState.instance.setNsPolicy(1);
            // Selects the spinner's first entry as the default delay.
            fragment.delaySpinner.setSelection(0);
            // Multiplying before dividing keeps integer precision: a maximum of 7 gives 21 / 5 =
            // 4, where 7 / 5 * 3 would give 3; a maximum of 15 gives 9.
            int volume = fragment.audioManager
                    .getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) * 3 / 5;
            // 设置媒体音量为最大值的3/5
            fragment.audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
                    volume, android.media.AudioManager.FLAG_PLAY_SOUND);
        }
    }
}

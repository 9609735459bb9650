package info.obberex.earaids.ui.ce;

import android.media.AudioManager;

/**
 * Passed to requestAudioFocus; all focus changes are ignored.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        // focus changes are not handled
    }
}

/*
 * Starts playback whenever a seek finishes, so a seek also resumes a paused player.
 */
package app.voice;

import android.media.MediaPlayer;

/**
 * 播放器定位完成后的回调：从定位位置继续播放
 */
public final class ResumeOnSeekListener implements MediaPlayer.OnSeekCompleteListener {
    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}

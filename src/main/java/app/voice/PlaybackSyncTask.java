/*
 * Background loop that keeps polling the player and reads owner.lastPosition, which
 * TextRecordAdapter sets when a row gains focus. It ends only when a player call throws.
 */
package app.voice;

import android.media.MediaPlayer;

/**
 * 监视播放进度：播放位置超过所选段落起点 48 秒时跳回该起点
 */
public final class PlaybackSyncTask implements Runnable {

    public final TextRecordAdapter owner;
    public final MediaPlayer player;

    public PlaybackSyncTask(TextRecordAdapter owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void run() {
        // 持续轮询当前播放位置，出现异常时结束
        while (true) {
            try {
                if (player.isPlaying()) {
                    long current = player.getCurrentPosition();
                    long target = owner.lastPosition;
                    if (current - target > 48000L) {
                        // The seek lands on the chosen start, and ResumeOnSeekListener then
                        // continues playback from there.
                        player.seekTo((int) target, MediaPlayer.SEEK_CLOSEST);
                    }
                }
            } catch (Exception e) {
                break;
            }
        }
    }
}

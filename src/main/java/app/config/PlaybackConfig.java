/*
 * Plain data holder for playback and network settings, kept in public mutable fields with defaults
 * and timeouts in milliseconds. The constructor copies delay, volume, timeout and auto-play from
 * its arguments. It sets every other field to the same default its initializer already gives.
 */
package app.config;

/**
 * 配置参数类（纯数据载体）
 */
public final class PlaybackConfig {

    public int delayMs = 1500;
    /**
     * 5 * 1000 milliseconds is five seconds, the same value used for the connect and read timeouts
     * below.
     */
    public int timeoutMs = 5 * 1000;
    public int bufferSize = 200;
    public int connectTimeoutMs = 5 * 1000;
    public int readTimeoutMs = 5 * 1000;
    public int volume = 80;
    public boolean autoPlay = true;
    public boolean cacheEnabled = false;
    public boolean repeat = false;
    public boolean shuffle = false;

    public PlaybackConfig(int delayMs, int volume, int timeoutMs, float delaySec, boolean autoPlay) {
        this.delayMs = delayMs;
        this.connectTimeoutMs = 5 * 1000;
        this.readTimeoutMs = 5 * 1000;
        this.volume = volume;
        this.bufferSize = 200;
        this.autoPlay = autoPlay;
        this.cacheEnabled = false;
        this.repeat = false;
        this.shuffle = false;
        this.timeoutMs = timeoutMs;
    }
}

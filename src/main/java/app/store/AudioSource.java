/*
 * Four audio source values: LEFT, RIGHT, SYS and UNKNOW.
 */
package app.store;

public enum AudioSource {
    LEFT,
    RIGHT,
    SYS,
    UNKNOW;

    private AudioSource() {
    }
}

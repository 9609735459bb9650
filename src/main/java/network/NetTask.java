/*
 * Contract for the HTTP and WebSocket tasks: start, cancel and attach a listener.
 */
package network;

import j2.Bounds;
import app.asr.AsrListener;

public interface NetTask<T extends Bounds> {
    boolean cancel();

    void setListener(AsrListener asrListener);

    <T> T start();
}

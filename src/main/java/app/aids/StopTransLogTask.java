/*
 * Sends its stored stoptrans request through ServerApi.sendRequest when run; setTransmitting
 * queues it.
 */
package app.aids;

public final class StopTransLogTask implements Runnable {
    public final String message;

    public StopTransLogTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ServerApi.sendRequest(this.message, null);
    }
}

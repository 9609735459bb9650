/*
 * Sends its stored request string through ServerApi.sendRequest when run; setRecording queues it.
 */
package app.aids;

public final class RecordLogTask implements Runnable {
    public final String message;

    public RecordLogTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ServerApi.sendRequest(this.message, null);
    }
}

/*
 * Sends its message, prefixed with a fixed output tag, to the server through ServerApi.sendRequest
 * when run.
 */
package app.aids;

public final class LogOutputTask implements Runnable {
    public final String message;

    public LogOutputTask(String message) {
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServerApi.sendRequest("ISee004...output..." + this.message, null);
    }
}

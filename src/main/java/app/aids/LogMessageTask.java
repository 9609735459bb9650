/*
 * Sends its message unchanged to the server through ServerApi.sendRequest when run, ignoring the
 * result.
 */
package app.aids;

public final class LogMessageTask implements Runnable {
    public final String message;

    public LogMessageTask(String message) {
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServerApi.sendRequest(this.message, null);
    }
}

/*
 * Sends its message, prefixed with a different fixed tag, to the server through
 * ServerApi.sendRequest when run.
 */
package app.aids;

public final class LogPrefixedTask implements Runnable {
    public final String message;

    public LogPrefixedTask(String message) {
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServerApi.sendRequest("ISee005......" + this.message, null);
    }
}

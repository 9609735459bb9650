/*
 * Sends its stored request string through ServerApi.sendRequest, with null second argument, when
 * run.
 */
package app.aids;

public final class StringLogTask implements Runnable {
    public final String message;

    public StringLogTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ServerApi.sendRequest(this.message, null);
    }
}

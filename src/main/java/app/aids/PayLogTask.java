/*
 * Sends its stored request string through ServerApi.sendRequest when run; getPaySwitch queues it.
 */
package app.aids;

public final class PayLogTask implements Runnable {
    public final String message;

    public PayLogTask(String str) {
        this.message = str;
    }

    @Override
    public final void run() {
        ServerApi.sendRequest(this.message, null);
    }
}

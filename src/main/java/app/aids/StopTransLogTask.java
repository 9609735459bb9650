package app.aids;

public final class StopTransLogTask implements Runnable {
    public final String message;

    public StopTransLogTask(String str) {
        this.message = str;
    }

    @Override
    public final void run() {
        // Sends the stoptrans report on the thread that runs this task.
        ServerApi.sendRequest(this.message, null);
    }
}

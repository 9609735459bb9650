package app.aids;

public final class RecordLogTask implements Runnable {
    public final String message;

    public RecordLogTask(String str) {
        this.message = str;
    }

    @Override
    public final void run() {
        // Sends the beginrec or stoprec report on the running thread.
        ServerApi.sendRequest(this.message, null);
    }
}

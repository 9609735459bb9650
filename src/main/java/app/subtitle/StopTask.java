package app.subtitle;

/**
 * Stores the result of stopping the current index in flag[0], then releases the recognizer, also
 * when stop throws; flag then keeps its previous value.
 */
public final class StopTask implements Runnable {
    public StopTask(CaptionSession session, boolean[] flag) {
        this.session = session;
        this.flag = flag;
    }

    @Override
    public final void run() {

        try {
            if (this.session.recognizer != null) {
                try {
                    this.flag[0] = this.session.recognizer.stop(this.session.index);
                } finally {
                    this.session.recognizer.release();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final CaptionSession session;
    public final boolean[] flag;
}

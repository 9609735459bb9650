package app.aids;

// Stops hearing aid after a 30 second delay.
public final class StopAidsDelayTask implements Runnable {

    @Override
    public final void run() {
        try {
            // Blocks its executor thread for 30 s; an interrupt skips the stop entirely.
            Thread.sleep(30000L);
            AidsState.instance.setAidding(false);
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }
}

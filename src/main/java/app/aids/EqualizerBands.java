package app.aids;

import app.store.TestPoint;

/** The equaliser's bands: the hearing test's steps, left ear first, then right. */
public final class EqualizerBands {
    public static final TestPoint[] bands = HearingTestPlayer.testSteps;

    private EqualizerBands() {
    }
}

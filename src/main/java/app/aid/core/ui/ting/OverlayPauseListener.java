package app.aid.core.ui.ting;

import android.view.View;

import app.aids.AidsState;
import info.obberex.earaids.ui.ting.TingFragment;

/**
 * Overlay icon two: pauses the captions. The service stops handing audio to the recognizer while
 * transmitting is off; the session and the overlay stay.
 */
public final class OverlayPauseListener implements View.OnClickListener {
    public final TingFragment fragment;

    public OverlayPauseListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.transSession != null && !fragment.overlayPaused) {
            fragment.overlayPaused = true;
            AidsState.instance.setTransmitting(false);
        }
    }
}

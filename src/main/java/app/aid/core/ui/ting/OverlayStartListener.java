package app.aid.core.ui.ting;

import android.view.View;

import app.aids.AidsState;
import info.obberex.earaids.ui.ting.TingFragment;

/** Overlay icon three: resumes paused captions of the running session. */
public final class OverlayStartListener implements View.OnClickListener {
    public final TingFragment fragment;

    public OverlayStartListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.transSession != null && fragment.overlayPaused) {
            fragment.overlayPaused = false;
            AidsState.instance.setTransmitting(true);
        }
    }
}

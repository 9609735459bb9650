package app.aid.core.ui.ting;

import android.view.View;

import info.obberex.earaids.ui.ting.TingFragment;

/** Overlay icon one: ends the captions and hides the overlay, as turning the switch off does. */
public final class OverlayCloseListener implements View.OnClickListener {
    public final TingFragment fragment;

    public OverlayCloseListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.stopSession();
        // Without a session stopSession does nothing, so the overlay is hidden here too.
        fragment.overlayView.setVisibility(View.INVISIBLE);
        fragment.overlaySwitch.setChecked(false);
    }
}

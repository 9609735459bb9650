package app.aid.core.ui.ting;

import android.view.View;

import info.obberex.earaids.ui.ting.TingFragment;

/** Overlay icon five: goes to the home screen (message 6), leaving the captions floating. */
public final class OverlayHomeListener implements View.OnClickListener {
    public final TingFragment fragment;

    public OverlayHomeListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.messageHandler.sendEmptyMessage(6);
    }
}

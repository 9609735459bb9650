package app.aid.core.ui.ting;

import android.view.View;

import app.ui.listeners.MoreMenuClickListener;
import info.obberex.earaids.ui.ting.TingFragment;

/** Overlay icon four: the popup of recognition languages and room sharing, anchored at the icon. */
public final class OverlayMenuListener implements View.OnClickListener {
    public final TingFragment fragment;

    public OverlayMenuListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.menuButton = view;
        new MoreMenuClickListener(fragment).onClick(view);
    }
}

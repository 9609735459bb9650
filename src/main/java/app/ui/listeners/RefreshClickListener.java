/*
 * Click handler that passes straight to the fragment's refresh, the same call the voice menu makes
 * before changing the shared room flag.
 */
package app.ui.listeners;

import android.view.View;

import info.obberex.earaids.ui.ting.TingFragment;

public final class RefreshClickListener implements View.OnClickListener {
    public final TingFragment fragment;

    public RefreshClickListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.refresh();
    }
}

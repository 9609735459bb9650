/*
 * Click handler that flips the fragment's message text upside down and back: a rotation of exactly
 * 180 becomes 0, and any other rotation becomes 180.
 */
package app.ui.listeners;

import android.view.View;

import info.obberex.earaids.ui.ting.TingFragment;

public final class RotateClickListener implements View.OnClickListener {
    public final TingFragment fragment;

    public RotateClickListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.messageText.setRotation(fragment.messageText.getRotation() == 180 ? 0 : 180);
    }
}

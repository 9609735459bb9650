/*
 * Click handler that grows the overlay window's height in steps of 10% of overlayHeight, then
 * wraps back to 30%. The new params are applied through the fragment's window manager.
 */
package app.ui.listeners;

import android.view.View;
import android.view.WindowManager;

import info.obberex.earaids.ui.ting.TingFragment;

public final class WindowHeightClickListener implements View.OnClickListener {
    public final TingFragment fragment;

    public WindowHeightClickListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        WindowManager.LayoutParams params = fragment.overlayParams;
        // With overlayHeight 1000, heights go 300, 400 and so on up to 900. At 900 the check fails
        // and the height resets to 300, so the window cycles between 30% and 90%.
        if (params.height < fragment.overlayHeight * 90 / 100)
            params.height = params.height + (fragment.overlayHeight * 10 / 100);
        else
            params.height = fragment.overlayHeight * 30 / 100;

        // Update the layout of floating window
        fragment.windowManager.updateViewLayout(fragment.overlayView, params);
    }
}

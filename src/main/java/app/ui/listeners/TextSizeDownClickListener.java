/*
 * Click handler that shrinks the message text by 1 sp. getTextSize returns pixels, so it is
 * divided by scaledDensity to get sp first. For example, 48 px at a density of 3 is 16 sp, which
 * becomes 15 sp.
 */
package app.ui.listeners;

import android.util.TypedValue;
import android.view.View;

import info.obberex.earaids.ui.ting.TingFragment;

public final class TextSizeDownClickListener implements View.OnClickListener {
    public final TingFragment fragment;

    public TextSizeDownClickListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                fragment.messageText.getTextSize() / fragment.getResources().getDisplayMetrics().scaledDensity - 1.0f);
    }
}

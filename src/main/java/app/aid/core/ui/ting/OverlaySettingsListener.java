package app.aid.core.ui.ting;

import android.content.Intent;
import android.view.View;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.ui.ting.TingFragment;

/** Overlay icon six: brings the app back to the front on its settings tab, as the menu's settings item does. */
public final class OverlaySettingsListener implements View.OnClickListener {
    public final TingFragment fragment;

    public OverlaySettingsListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        fragment.activity.startActivity(intent);
        ((MainActivity) fragment.activity).showSettings(0);
    }
}

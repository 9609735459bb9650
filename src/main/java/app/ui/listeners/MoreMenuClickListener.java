/*
 * Click handler that builds a popup menu anchored to the fragment's menu button. It uses the audio
 * menu layout while the recognition session's shared flag is set and the plain voice menu
 * otherwise. Item clicks go to a VoiceMenuItemListener, which receives the popup so it can dismiss
 * it.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupMenu;

import info.obberex.earaids.R;
import info.obberex.earaids.ui.ting.TingFragment;
import recognition.RecognitionSession;

public final class MoreMenuClickListener implements View.OnClickListener {
    public final TingFragment fragment;

    public MoreMenuClickListener(TingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(fragment.activity, fragment.menuButton);
        // The flag is read on every click, so toggling it through the share or cancel room items
        // changes which layout the next popup shows.
        if (RecognitionSession.isSharedFlagSet()) {
            popup.getMenuInflater().inflate(R.menu.voice_select_audio, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.voice_select, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new VoiceMenuItemListener(fragment, popup));
        popup.setOnDismissListener(new MenuDismissListener());
        popup.show();
    }
}

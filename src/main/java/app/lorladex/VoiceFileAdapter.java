/*
 * List adapter over File items for the voice library screen. Each row shows a note name stored in
 * "ttsparas" under the file's name, or "-" when none is stored. Each row also has a more button
 * that records its file in selectedFile and opens the vmenu popup, handled by
 * VoiceMenuItemListener. Because selectedFile is shared, menu actions always apply to the row
 * tapped last. sourceTag, "ttssnd" by default, decides whether the recall action may return a
 * file.
 */
package app.lorladex;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.R;
import info.obberex.earaids.tts.TtsVoiceDbActivity;

import java.io.File;
import java.util.LinkedList;

public final class VoiceFileAdapter extends ArrayAdapter {
  /**
   * The resource indicating what views to inflate to display the content of this
   * array adapter.
   */
  public final int itemLayout;
  public final TtsVoiceDbActivity activity;

  public String sourceTag = "ttssnd";
  public File selectedFile = null;

  public VoiceFileAdapter(@NonNull FragmentActivity activity, @NonNull LinkedList objects) {
    super(activity, R.layout.voicefileitem, objects);
    this.itemLayout = R.layout.voicefileitem;
    // The cast requires a TtsVoiceDbActivity; any other FragmentActivity throws ClassCastException
    // here.
    this.activity = (TtsVoiceDbActivity) activity;
  }

  @Override
  @NonNull
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // A fresh row is inflated on every call; convertView is not reused.
    View view = inflater.inflate(this.itemLayout, null);

    File file = (File) getItem(position);
    String noteName;
    String fileName = file.getName();

    SharedPreferences prefs = EarAidApp.appContext.getSharedPreferences("ttsparas", Context.MODE_PRIVATE);
    // The note name is looked up by the bare file name, the same key that the delete action
    // removes.
    noteName = prefs.getString(fileName, "-");
    ((TextView) view.findViewById(R.id.vfname)).setText(noteName);
    view.findViewById(R.id.vfmore).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The file is stored on the adapter so the menu listener can act on it after the popup
        // closes.
        VoiceFileAdapter.this.selectedFile = file;
        PopupMenu popupMenu = new PopupMenu(VoiceFileAdapter.this.activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.vmenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new VoiceMenuItemListener(VoiceFileAdapter.this));
        popupMenu.setOnDismissListener(new PopupDismissListener());
        popupMenu.show();
      }
    });

    return view;
  }
}

/*
 * Carries out the voice popup's four actions on adapter.selectedFile: share, play, recall and
 * delete. It always returns true, so every item click counts as handled, including unknown items.
 */
package app.lorladex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MenuItem;
import android.widget.PopupMenu;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.tts.TtsVoiceDbActivity;
import info.obberex.earaids.ui.wo.ShowVoiceRec;

import java.io.IOException;

import ui.login.DialogHelper;

public final class VoiceMenuItemListener implements PopupMenu.OnMenuItemClickListener {
  public final VoiceFileAdapter adapter;

  public VoiceMenuItemListener(VoiceFileAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.vmshare:
        try {
          // Sharing failures are swallowed, leaving the menu closed with no feedback.
          ShowVoiceRec.shareFile(adapter.activity, adapter.selectedFile);
        } catch (Exception ex) {
          ex.getMessage();
        }
        break;
      case R.id.vmplay: {
        TtsVoiceDbActivity activity = adapter.activity;
        String path = adapter.selectedFile.getAbsolutePath();
        // One player is created lazily and then kept on the activity for later plays.
        if (activity.mediaPlayer == null) {
          activity.mediaPlayer = new MediaPlayer();
        }
        // A tap while audio is playing is ignored rather than interrupting the current file.
        if (!activity.mediaPlayer.isPlaying()) {
          try {
            // reset is needed on a reused player before a new data source can be set.
            activity.mediaPlayer.reset();
            activity.mediaPlayer.setDataSource(path);
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
          } catch (IOException ex) {
            ex.getMessage();
          }
        }
        break;
      }
      case R.id.vmrecall:
        // Only a list opened with the "ttssnd" tag may hand a file back; otherwise a toast
        // explains the restriction.
        if (adapter.sourceTag.equals("ttssnd")) {
          String selected = adapter.selectedFile.getAbsolutePath();
          // hand the chosen file back to the caller
          Intent intent = new Intent();
          // The absolute path goes back under "fileSelected" with RESULT_OK, and the list closes.
          intent.putExtra("fileSelected", selected);
          adapter.activity.setResult(Activity.RESULT_OK, intent);
          adapter.activity.finish();
        } else {
          MainActivity.showToastAtOffset(adapter.activity, adapter.activity.getResources().getString(R.string.only_from_wo), 0x100);
        }
        break;
      case R.id.vmdelete:

        // Deletion happens only after the user confirms in a two-button dialog.
        DialogHelper.showTwoButtonDialog(adapter.activity, R.string.notice_title, R.string.msg_confirm_delete, R.string.confirm, R.string.btn_cancel, new DialogHelper.ConfirmCallback() {

          @Override
          public void onConfirm(boolean confirm) {
            if (confirm) {
              adapter.selectedFile.delete();
              SharedPreferences prefs = EarAidApp.appContext.getSharedPreferences("ttsparas", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = prefs.edit();
              String fileName = adapter.selectedFile.getName();
              // The file's note name is removed too, so the stored name does not outlive the file.
              editor.remove(fileName).commit();

              // The list is rebuilt from a fresh directory listing rather than by removing one
              // item.
              adapter.clear();
              adapter.addAll(TtsVoiceDbActivity.listVoiceFiles());
              adapter.notifyDataSetChanged();
            }
          }
        });
        break;
      default:
    }
    return true;
  }
}

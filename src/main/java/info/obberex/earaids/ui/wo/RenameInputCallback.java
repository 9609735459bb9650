/*
 * Takes the text from the rename dialog and, when it is confirmed and not blank, saves it in the
 * private preferences store "v2tNames" under the selected file's path. It then rebuilds the
 * owner's list from disk.
 */
package info.obberex.earaids.ui.wo;

import android.content.Context;
import android.content.SharedPreferences;

import ui.login.DialogHelper;

import app.voice.V2tRecordingAdapter;

/**
 * 重命名文本的输入回调
 */
public final class RenameInputCallback implements DialogHelper.InputCallback {
    public final RenameClickListener renameListener;

    public RenameInputCallback(RenameClickListener renameListener) {
        this.renameListener = renameListener;
    }

    @Override
    public final void onInput(String inputText, boolean confirmed) {
        // The trimmed check rejects whitespace-only input, but the untrimmed text is stored, so "
        // a " keeps its spaces.
        if (confirmed && inputText != null && inputText.trim().length() > 0) {

            SharedPreferences.Editor editor1 = renameListener.owner.activity.getSharedPreferences(
                    "v2tNames",
                    Context.MODE_PRIVATE
            ).edit();
            editor1.putString(
                    renameListener.owner.selectedFile.getPath(),
                    inputText
            );
            // commit writes synchronously, so the name is saved before the list is rebuilt below;
            // the file on disk is not renamed.
            editor1.commit();

            // 刷新列表
            V2tRecordingAdapter adapter = renameListener.owner.adapter;
            adapter.clear();
            adapter.addAll(ShowVoiceV2t.listTranscripts());
            adapter.notifyDataSetChanged();
        }
    }
}

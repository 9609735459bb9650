/*
 * Delete and clear-all remove transcript files under the v2t directory, reload the adapter from
 * ShowVoiceV2t.listTranscripts(), and reset the selection and list choices. They also remove the
 * matching entries from the v2tNames preferences, keyed by file path. Delete and share need a
 * selected file and otherwise show a one-button notice. Share hands the file to
 * ShowVoiceRec.shareFile. Unlike the recordings menu, delete removes only the selected file, with
 * no companion text file.
 */
package app.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.wo.ShowVoiceRec;
import info.obberex.earaids.ui.wo.ShowVoiceV2t;

import java.io.File;

import ui.login.DialogHelper;

/**
 * 语音转写文本列表的菜单项点击处理（清空 / 删除 / 分享）
 * 这些操作同步更新列表、本地文件与名称记录。
 */
public final class V2tMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Screen whose selectedFile, adapter, listView and activity the actions read and reset.
     */
    public final ShowVoiceV2t v2t;
    public final View anchor;

    public V2tMenuListener(ShowVoiceV2t v2t, View anchor) {
        this.v2t = v2t;
        this.anchor = anchor;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // 根据菜单项点击进行清空、删除或分享操作，并同步刷新列表与记录
        int id = item.getItemId();

        if (id == R.id.v2t_delete) { // 删除
            if (v2t.selectedFile == null) {
                DialogHelper.showOneButtonDialog(v2t.activity,
                        R.string.notice_title,
                        R.string.service_plz_select_error,
                        R.string.confirm,
                        new V2tDeleteNoSelectionCallback());
            } else {
                DialogHelper.showTwoButtonDialog(v2t.activity,
                        R.string.notice_title, R.string.msg_confirm_delete, R.string.confirm,
                        R.string.btn_cancel,
                        new DialogHelper.ConfirmCallback() {
                            @Override
                            public final void onConfirm(boolean ok) {
                                if (ok) {
                                    // The path is kept before the selection is nulled below, since
                                    // it is the v2tNames key to drop.
                                    String path = v2t.selectedFile.getPath();
                                    v2t.selectedFile.delete();

                                    // Reloading from disk keeps the list rows matching the files
                                    // that remain.
                                    V2tRecordingAdapter adapter = v2t.adapter;
                                    adapter.clear();
                                    adapter.addAll(ShowVoiceV2t.listTranscripts());
                                    adapter.notifyDataSetChanged();
                                    v2t.selectedFile = null;
                                    v2t.listView.clearChoices();

                                    SharedPreferences.Editor editor = v2t.activity
                                            .getSharedPreferences("v2tNames", Context.MODE_PRIVATE).edit();
                                    editor.remove(path);
                                    editor.commit();
                                }
                            }
                        });
            }
        } else if (id == R.id.v2t_share) { // 分享
            if (v2t.selectedFile == null) {
                DialogHelper.showOneButtonDialog(v2t.activity,
                        R.string.notice_title,
                        R.string.service_plz_select_error,
                        R.string.confirm,
                        new V2tShareNoSelectionCallback());
            } else {
                try {
                    ShowVoiceRec.shareFile(v2t.activity, v2t.selectedFile);
                } catch (Exception e) {
                    // A failed share only prints a stack trace, and no dialog is shown.
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.v2t_clear_all) { // 清空
            DialogHelper.showTwoButtonDialog(anchor.getContext(),
                    R.string.notice_title,
                    R.string.msg_confirm_clear_all,
                    R.string.confirm,
                    R.string.btn_cancel,
                    new DialogHelper.ConfirmCallback() {
                        @Override
                        public final void onConfirm(boolean ok) {
                            // 遍历目录逐个删除文本文件，并清空偏好中的文本标题
                            if (ok) {
                                // Transcripts sit inside child folders of v2t under the app's
                                // external zhiting directory.
                                File root = new File(EarAidApp.appContext.getExternalFilesDir("zhiting"), "v2t");
                                // Null when v2t is missing; nothing is deleted then, but the list
                                // is still reloaded and the names cleared.
                                File[] dateDirs = root.listFiles();

                                if (dateDirs != null && dateDirs.length > 0) {
                                    for (File dir : dateDirs) {
                                        File[] files = dir.listFiles();
                                        if (files != null && files.length > 0) {
                                            for (File f : files) {
                                                f.delete();
                                            }
                                        }
                                        // A folder can only be removed once it is emptied, so this
                                        // follows the file loop; a top-level plain file is removed
                                        // here too.
                                        dir.delete();
                                    }
                                }

                                // 重新加载列表
                                V2tRecordingAdapter adapter = v2t.adapter;
                                adapter.clear();
                                adapter.addAll(ShowVoiceV2t.listTranscripts());
                                adapter.notifyDataSetChanged();
                                // Clearing the selection keeps a later delete or share from
                                // pointing at a removed file.
                                v2t.selectedFile = null;
                                v2t.listView.clearChoices();

                                SharedPreferences.Editor editor = anchor.getContext()
                                        .getSharedPreferences("v2tNames", Context.MODE_PRIVATE).edit();
                                // Every name is dropped because all the files it named were just
                                // deleted.
                                editor.clear();
                                editor.commit();
                            }
                        }
                    });
        }
        // Returns true, marking every click as consumed, including ids that matched no branch.
        return true;
    }
}

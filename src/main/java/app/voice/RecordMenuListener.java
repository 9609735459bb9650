/*
 * Handles the recordings popup menu: share, rename, delete and clear-all act on ShowVoiceRec's
 * selected file and recordings directory. Share, rename and delete first check rec.selectedFile
 * and show a one-button notice when nothing is selected. Rename, delete and clear-all do their
 * work inside dialog callbacks. After a change, the adapter is emptied, refilled from
 * ShowVoiceRec.listRecordings() and notified. The display names in the recordNames preferences,
 * keyed by file path, are updated to match. Delete and clear-all also reset the selection and list
 * choices, so later actions see no file.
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

import java.io.File;

import ui.login.DialogHelper;

public final class RecordMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Screen whose selectedFile, adapter, listView and activity the menu actions read and reset.
     */
    public final ShowVoiceRec rec;
    /**
     * View the menu was anchored to; most dialogs, the share call and the preference lookups use
     * its context.
     */
    public final View anchor;

    public RecordMenuListener(ShowVoiceRec rec, View anchor) {
        this.rec = rec;
        this.anchor = anchor;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // 根据菜单项ID执行分享、删除、重命名或清空动作
        int id = item.getItemId();

        if (id == R.id.rec_share) { // 分享
            if (rec.selectedFile == null) {
                DialogHelper.showOneButtonDialog(rec.activity,
                        R.string.notice_title,
                        R.string.service_plz_select_error,
                        R.string.confirm,
                        new ShareNoSelectionCallback());
            } else {
                try {
                    ShowVoiceRec.shareFile(anchor.getContext(), rec.selectedFile);
                } catch (Exception e) {
                    // A failed share is dropped here with no message shown, and the click still
                    // completes.
                    e.getMessage();
                }
            }
        } else if (id == R.id.rec_rename) { // 重命名
            if (rec.selectedFile == null) {
                DialogHelper.showOneButtonDialog(rec.activity,
                        R.string.notice_title,
                        R.string.service_plz_select_error,
                        R.string.confirm,
                        new RenameNoSelectionCallback());
            } else {
                DialogHelper.showInputDialog(anchor.getContext(),
                        R.string.message_rename_title, R.string.btn_cancel, new DialogHelper.InputCallback() {
                            @Override
                            public final void onInput(String text, boolean confirm) {
                                // Only a confirmed, non-blank name is stored; cancel or
                                // whitespace-only input leaves the old name. The untrimmed text is
                                // what gets saved.
                                if (confirm && text != null && text.trim().length() > 0) {
                                    SharedPreferences.Editor editor = anchor.getContext()
                                            .getSharedPreferences("recordNames", Context.MODE_PRIVATE)
                                            .edit();
                                    // Keyed by the full path, the same key RecordingAdapter reads,
                                    // so the new name shows after the refresh below.
                                    editor.putString(rec.selectedFile.getPath(), text);
                                    editor.commit();

                                    // Reloading from disk rather than updating one row keeps the
                                    // list in step with the directory.
                                    RecordingAdapter adapter = rec.adapter;
                                    adapter.clear();
                                    adapter.addAll(ShowVoiceRec.listRecordings());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        } else if (id == R.id.rec_clear_all) { // 清空
            DialogHelper.showTwoButtonDialog(anchor.getContext(),
                    R.string.notice_title,
                    R.string.msg_confirm_clear_all,
                    R.string.confirm,
                    R.string.btn_cancel,
                    new DialogHelper.ConfirmCallback() {
                        @Override
                        public final void onConfirm(boolean ok) {
                            // 遍历并删除录音目录下的所有文件与子目录，然后清空偏好
                            if (ok) {
                                // Recordings sit inside child folders of recorde under the app's
                                // external zhiting directory.
                                File root = new File(EarAidApp.appContext.getExternalFilesDir("zhiting"), "recorde");
                                // listFiles gives null when recorde is missing or not a directory;
                                // nothing is deleted then, but the list is still reloaded and the
                                // names cleared.
                                File[] dateDirs = root.listFiles();

                                if (dateDirs != null && dateDirs.length > 0) {
                                    for (File dir : dateDirs) {
                                        // A plain file at the top level yields null here and is
                                        // removed by the dir.delete call below.
                                        File[] files = dir.listFiles();
                                        if (files != null && files.length > 0) {
                                            for (File f : files) {
                                                f.delete();
                                            }
                                        }
                                        // A folder can only be removed once it is empty, so this
                                        // call must follow the file loop.
                                        dir.delete();
                                    }
                                }

                                // 重新加载列表
                                RecordingAdapter adapter = rec.adapter;
                                adapter.clear();
                                adapter.addAll(ShowVoiceRec.listRecordings());
                                adapter.notifyDataSetChanged();

                                // Clearing the selection stops a later share, rename or delete
                                // from using a removed file.
                                rec.selectedFile = null;
                                rec.listView.clearChoices();

                                SharedPreferences.Editor editor = anchor.getContext()
                                        .getSharedPreferences("recordNames", Context.MODE_PRIVATE).edit();
                                // All names are dropped at once because every recording they named
                                // was just deleted.
                                editor.clear();
                                editor.commit();
                            }
                        }
                    });
        } else if (id == R.id.rec_delete) { // 删除
            if (rec.selectedFile == null) {
                DialogHelper.showOneButtonDialog(rec.activity, R.string.notice_title,
                        R.string.service_plz_select_error, R.string.confirm, new DeleteNoSelectionCallback());
            } else {
                DialogHelper.showTwoButtonDialog(anchor.getContext(),
                        R.string.notice_title, R.string.msg_confirm_delete, R.string.confirm,
                        R.string.btn_cancel,
                        new DialogHelper.ConfirmCallback() {
                            @Override
                            public final void onConfirm(boolean ok) {
                                if (ok) {
                                    // 与录音同名的文本文件也一并清理
                                    String selectedFileName = rec.selectedFile.getName();
                                    // Drops the last four characters as the extension: 12345.abc
                                    // gives 12345, so 12345.txt beside it is removed too. A name
                                    // shorter than four characters throws
                                    // StringIndexOutOfBoundsException here.
                                    String baseName = selectedFileName.substring(0, selectedFileName.length() - 4);

                                    File txtFile = new File(rec.selectedFile.getParentFile(), baseName + ".txt");
                                    if (txtFile.exists()) {
                                        txtFile.delete();
                                    }

                                    // The path is kept before the selection is nulled below, since
                                    // it is the recordNames key to remove.
                                    String path = rec.selectedFile.getPath();
                                    rec.selectedFile.delete();

                                    // 本地列表重新刷新，并清除该录音的名称记录
                                    RecordingAdapter adapter = rec.adapter;
                                    adapter.clear();
                                    adapter.addAll(ShowVoiceRec.listRecordings());
                                    adapter.notifyDataSetChanged();

                                    rec.selectedFile = null;
                                    rec.listView.clearChoices();

                                    SharedPreferences.Editor editor = anchor.getContext()
                                            .getSharedPreferences("recordNames", Context.MODE_PRIVATE)
                                            .edit();
                                    editor.remove(path);
                                    editor.commit();
                                }
                            }
                        });
            }
        }
        // Returning false reports the click as not consumed, even after an action ran.
        return false;
    }
}

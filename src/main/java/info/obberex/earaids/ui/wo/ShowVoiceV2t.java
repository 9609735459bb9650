/*
 * Shows the saved speech-to-text transcripts in a list and lets the user open, rename or share the
 * one tapped last. listTranscripts scans the app's external files directory and feeds the adapter.
 * A tap on a row stores that row's file in selectedFile, which the view and rename buttons read
 * and which stays set after the list is refreshed. The rename flow runs through
 * RenameClickListener and RenameInputCallback, which read this activity's activity, selectedFile
 * and adapter fields, so those must be set in onCreate before any click.
 */
package info.obberex.earaids.ui.wo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.R;

import java.io.File;
import java.util.LinkedList;

import app.voice.V2tMenuDismissListener;
import app.voice.V2tMenuListener;
import app.voice.V2tRecordingAdapter;

public class ShowVoiceV2t extends AppCompatActivity {

    public ShowVoiceV2t activity;

    public ListView listView;

    public static final int DEFAULT_INDEX = 0;

    /**
     * File of the last tapped row; it is null until the first tap, and the view and rename buttons
     * check it before use.
     */
    public File selectedFile = null;
    public V2tRecordingAdapter adapter = null;

    /**
     * 列出本地已存的文本转录
     */
    public static LinkedList listTranscripts() {
        LinkedList rs = new LinkedList();
        try {
            String sdcardState = Environment.getExternalStorageState();
            // Scans only when external storage is mounted; otherwise an empty list is returned.
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                File sdCardDir = EarAidApp.appContext.getExternalFilesDir("zhiting");
                File v2tDir = new File(sdCardDir, "v2t");
                if (v2tDir.exists()) {
                    String[] dirNames = v2tDir.list();
                    int i = dirNames.length;
                    // The pre-decrement walks indexes from the last down to 0, so length 3 visits
                    // 2, 1, 0 and length 0 visits none; entries therefore come out in the reverse
                    // of the order list() returned.
                    while (--i>=0) {
                        File dateDir = new File(v2tDir, dirNames[i]);
                        if (dateDir.isDirectory()) {
                            String[] fileNames = dateDir.list();
                            int j = fileNames.length;
                            while (--j>=0) {
                                File txtFile = new File(dateDir, fileNames[j]);
                                // 只收录文件名长度为17的 .txt 文件
                                if (txtFile.isFile()
                                        && fileNames[j].endsWith(".txt")
                                        && fileNames[j].length()== 17) {
                                    rs.add(txtFile);
                                    txtFile.getPath();
                                }

                            }
                        }
                    }
                    rs.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_voice2text);
        activity = this;
        setTitle(this.getText(R.string.title_converts).toString());

        adapter =  new V2tRecordingAdapter(activity, listTranscripts());

        // 获得ListView
        listView = findViewById(R.id.list_v2t);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 用户点击了某个项目时的操作
                ShowVoiceV2t.this.selectedFile = ShowVoiceV2t.this.adapter.getItem(position);
            }
        });

        // 查看文本按钮
        Button viewTextButton = findViewById(R.id.button_viewText);
        viewTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedFile == null) {
                        DialogHelper.showOneButtonDialog(
                                activity,
                                R.string.action_error_title,  // 标题
                                R.string.service_plz_select_error, // 消息
                                R.string.confirm,  // 确认按钮文本
                                new DialogHelper.ConfirmCallback() {
                                    @Override
                                    public void onConfirm(boolean confirmed) {

                                    }
                                }
                        );
                        return;
                    }

                    selectedFile.getPath();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The MIME type is looked up from the file's extension, which is txt for every
                    // listed transcript, so viewer apps can match on it.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(selectedFile).toString());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // FileProvider turns the path into a content URI; the authority string has to
                    // match the provider declared in the manifest, otherwise getUriForFile throws
                    // and the catch below only prints it.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, "info.obberex.earaids.fileProvider", selectedFile), mimeType);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 重命名按钮
        Button renameButton = findViewById(R.id.button_rename);
        renameButton.setOnClickListener(new RenameClickListener(this));

        // 分享按钮
        Button shareButton = findViewById(R.id.button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored on the pressed button, and the item handler receives both
                // the activity and that button.
                PopupMenu popup = new PopupMenu(ShowVoiceV2t.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_share, popup.getMenu());
                popup.setOnMenuItemClickListener(new V2tMenuListener(ShowVoiceV2t.this, v));
                popup.setOnDismissListener(new V2tMenuDismissListener());
                popup.show();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


}

/*
 * Activity that lists recorded mp3 files and acts on the one selected. listRecordings scans the
 * app's external files, and RecordingAdapter shows the result. An item tap stores the file in
 * selectedFile, which the play_pay button, the show_txt_rec button and the share popup's
 * RecordMenuListener work on. Other apps reach files only through FileProvider content URIs under
 * one authority. The options menu sends a webpage share through the IWXAPI registered in onCreate.
 */
package info.obberex.earaids.ui.wo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import image.ImageUtil;

import java.io.File;
import java.util.LinkedList;

import app.voice.RecordingAdapter;
import app.voice.RecordMenuListener;
import app.voice.RecordMenuDismissListener;

import app.aids.AidsState;

public class ShowVoiceRec extends AppCompatActivity {
    /**
     * Self reference set in onCreate; PlayPayClickListener and the anonymous listeners use it as
     * the Context for dialogs, toasts and intents.
     */
    public ShowVoiceRec activity;
    public ListView listView;
    public final static int DEFAULT_INDEX = 0;
    /**
     * Stays null until a list item is tapped; the play and view actions check it first and show a
     * dialog when it is unset.
     */
    public File selectedFile = null;
    public RecordingAdapter adapter = null;
    /**
     * Set in onCreate; PlayPayClickListener disables it while waiting for a fonts report.
     */
    public Button playButton = null;

    public IWXAPI wxApi;

    public ShowVoiceRec() {
        new MediaPlayer();
    }

    /**
     * Collects regular files under the external files directory zhiting, in
     * recorde/<subdirectory>/. A file is kept only if its name ends in ".mp3" and is exactly 17
     * characters long, which leaves 13 characters that PlayPayClickListener parses as a long. Both
     * levels are walked from the last array index to the first, and File.list promises no order.
     * Unmounted storage or a missing recorde directory gives an empty list. An exception returns
     * whatever was gathered before it.
     */
    public static LinkedList listRecordings() {
        LinkedList list = new LinkedList();

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File root = EarAidApp.appContext.getExternalFilesDir("zhiting");

                File file = new File(root, "recorde");
                if (file.exists()) {
                    String[] dirNames = file.list();

                    for (int i = dirNames.length; --i >= 0; ) {
                        File dateDir = new File(file, dirNames[i]);

                        if (!dateDir.isDirectory()) continue;

                        String[] fileNames = dateDir.list();

                        for (int j = fileNames.length; --j >= 0; ) {
                            File f = new File(dateDir, fileNames[j]);

                            if (!f.isFile()) continue;

                            if (fileNames[j].endsWith(".mp3") && fileNames[j].length() == 17) {
                                list.add(f);
                                f.getPath();
                            }
                        }
                    }

                    list.size();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return list;
    }

    /**
     * The file becomes a content URI under the app's FileProvider authority. Its MIME type comes
     * from the extension of that URI, and the read grant lets the chosen app open it. A file that
     * does not exist is silently skipped.
     */
    public static void shareFile(Context ctx, File file) {
        if (file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(ctx, "info.obberex.earaids.fileProvider", file);
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(type);
            ctx.startActivity(Intent.createChooser(shareIntent, ctx.getResources().getString(R.string.share_file)));
        }
    }

    /** The FileProvider's content URI of a recording, for the player. */
    public static Uri getUri(Context ctx, File file) {
        return FileProvider.getUriForFile(ctx, "info.obberex.earaids.fileProvider", file);
    }

    /** Exports a transcript through the share chooser, as a recording is shared. */
    public static void exportFile(Context ctx, File file) {
        shareFile(ctx, file);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_voice_rec);

        activity = this;

        this.setTitle(getText(R.string.show_voice_rec).toString());

        // The API object is created and registered once per activity instance;
        // onOptionsItemSelected sends every share through it.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // The recordings are listed once, on the main thread, when the activity is created; files
        // recorded later appear only after the activity is created again.
        adapter = new RecordingAdapter(activity, ShowVoiceRec.listRecordings());

        listView = this.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap only records the selection; the buttons decide what happens to it.
                selectedFile = adapter.getItem(position);
            }
        });

        playButton = this.findViewById(R.id.play_pay);
        playButton.setOnClickListener(new PlayPayClickListener(this));

        // Opens the selected recording in an external app with ACTION_VIEW and a FileProvider URI,
        // after switching aidding off. With no selection it shows a dialog instead. Any exception,
        // including no app for the type, is swallowed without feedback.
        this.findViewById(R.id.show_txt_rec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedFile == null) {
                        DialogHelper.showOneButtonDialog(activity,
                                R.string.about_system_title,
                                R.string.none_current_txt_file_to_show,
                                R.string.btn_cancel,
                                new NoRecordCallback()
                        );

                        return;
                    }

                    AidsState state = AidsState.instance;
                    if (state.aidding) {
                        state.setAidding(false);
                    }

                    selectedFile.getPath();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String authority = "info.obberex.earaids.fileProvider";
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri fileUri = FileProvider.getUriForFile(activity, authority, selectedFile);
                    String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileUri, type);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        this.findViewById(R.id.share_rec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped view; RecordMenuListener receives both the
                // activity and that anchor view.
                PopupMenu popup = new PopupMenu(ShowVoiceRec.this, v);
                MenuInflater inflater = popup.getMenuInflater();

                inflater.inflate(R.menu.menu_record_opt, popup.getMenu());
                popup.setOnMenuItemClickListener(new RecordMenuListener(ShowVoiceRec.this, v));
                popup.setOnDismissListener(new RecordMenuDismissListener());
                popup.show();
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_log, menu);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Every options item leads to the same share, and the result of super is ignored. A
        // missing package or missing network gives a toast and returns true, consuming the item.
        if (!EarAidApp.isPackageInstalled(this, "com.tencent.mm")) {
            // 未安装微信
            MainActivity.showToast(this, getResources().getString(R.string.install_wechat_tip));
            return true;
        }

        if (!EarAidApp.isNetworkReady()) {
            MainActivity.showToast(this, getResources().getString(R.string.net_not_ready));
            return true;
        }

        // The description joins fixed text with the service_qq resource string.
        String say = "智听，听见美（" + EarAidApp.appContext.getString(R.string.service_qq) + "）";
        String url = MainActivity.buildShareUrl();
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = url;

        WXMediaMessage message = new WXMediaMessage(webpage);

        message.title = "录音转成逐字稿，用它，又快又准！";
        message.description = say;
        // The thumbnail is the qr_free drawable, decoded and passed through ImageUtil.toThumbData.
        message.thumbData = ImageUtil.toThumbData(BitmapFactory.decodeResource(getResources(), R.drawable.qr_free));

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // Current milliseconds make each request's transaction distinct, for example
        // "webpage12345".
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends the page to a single chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        wxApi.sendReq(req);

        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}

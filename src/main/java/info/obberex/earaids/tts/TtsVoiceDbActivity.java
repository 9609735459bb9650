/*
 * Shows the voice files saved under tts/sav/ in the app's external "zhiting" directory, using a
 * VoiceFileAdapter tagged with the caller's "from" extra. If no file is found, a one-button dialog
 * appears and confirming it closes the activity. onDestroy releases the playback MediaPlayer if
 * one was assigned.
 */
package info.obberex.earaids.tts;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.lorladex.VoiceFileAdapter;

import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.R;

import java.io.File;
import java.util.LinkedList;

public class TtsVoiceDbActivity extends AppCompatActivity {

    public VoiceFileAdapter adapter = null;
    public TtsVoiceDbActivity activity;

    /**
     * Returns a raw LinkedList of File objects for regular files only, skipping subdirectories. A
     * missing directory gives an empty list. The order follows listFiles, which is not sorted.
     */
    public static LinkedList listVoiceFiles(){
        LinkedList r = new LinkedList();
        File externalFilesDir = EarAidApp.appContext.getExternalFilesDir("zhiting");
        String svd = "tts/sav/";
        // 遍历保存目录下的文件，加入列表
        File saveDir = new File(externalFilesDir, svd);
        if(saveDir.exists()){
            File[] files = saveDir.listFiles();

            for(File f: files){
                if(f.isFile())
                    r.add(f);
            }
        }

        return r;
    }

    public MediaPlayer mediaPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tts_voice_db);
        // A self-reference so that the anonymous dialog callback and the adapter can reach this
        // activity.
        activity = this;
        setTitle(getText(R.string.tts_voice_db).toString());

        String from = getIntent().getStringExtra("from");
        // 列出保存过的音色
        adapter = new VoiceFileAdapter(activity, listVoiceFiles());
        // The tag is the "from" string extra of the launching intent, or null when the intent has
        // none.
        adapter.sourceTag = from;
        ((ListView)findViewById(R.id.voice_list)).setAdapter(adapter);

        // 列表为空，说明用户没保存过数据，先提醒他。
        if(adapter.getCount()==0){
            // The callback finishes the activity whatever isOk is, so an empty list always closes
            // the screen once the button is pressed.
            DialogHelper.showOneButtonDialog( activity, R.string.tips, R.string.voice_db_empty, R.string.OK, new DialogHelper.ConfirmCallback(){

                @Override
                public void onConfirm(boolean isOk) {
                    activity.finish();
                }
            } );
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // stop and release run only if a player was assigned. Setting the field to null afterwards
        // stops a later call from touching the released player.
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

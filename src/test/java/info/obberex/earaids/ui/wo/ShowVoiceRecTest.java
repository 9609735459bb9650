/*
 * Exercises ShowVoiceRec, the recordings list, and FontssActivity, the transcription screen, on
 * real MP3 files. record writes such files with the same native encoder, so their lengths and
 * voiced stretches are exactly known. menu opens the list's popup and runs one action. The main
 * test walks through selection, rename, share and delete, then the minutes check in AidsState that
 * gates transcription and the purchase prompt. Finally it runs transcription itself, fed through
 * Robolectric's MediaExtractor and MediaPlayer shadows and the test's Mp3Decoder. It ends with a
 * screen started without a file and a recording already cut into two pieces.
 */
package info.obberex.earaids.ui.wo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.aids.AidsState;
import app.store.BaseInfo;
import app.voice.Segment;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.R;
import info.obberex.earaids.jfreeChartWapper.DrawChart;
import info.obberex.earaids.ui.singleview.PayComActivity;
import ui.login.DialogHelper;

/** The recordings list of the Wo tab: rename, share, delete, and transcription behind paid minutes. */
@RunWith(RobolectricTestRunner.class)
public class ShowVoiceRecTest extends AppTestSupport {

    /**
     * An MP3 recording of the given seconds, encoded by the native lame encoder as the aid's
     * recorder does (16 kHz stereo): a 440 Hz tone during the voiced seconds, silence otherwise.
     * Named by its start time and last modified at its end, as the recorder leaves it.
     */
    static File record(int seconds, int... voiced) throws Exception {
        // end stands for the moment recording stopped; the file name takes the start, end −
        // seconds × 1000 ms.
        long end = System.currentTimeMillis();
        File dir = new File(EarAidApp.appContext.getExternalFilesDir("zhiting"), "recorde/20261215");
        dir.mkdirs();
        File file = new File(dir, (end - seconds * 1000L) + ".mp3");
        // Encoder state is global, so init, encode, flush and close must run in this order around
        // a single file.
        DrawChart.lame_init(16000, 2, 16000, 64, 2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            short[] pcm = new short[16000];
            byte[] mp3 = new byte[32000];
            // Encodes one second at a time: 16000 samples, passed as both the left and right
            // channel.
            for (int s = 0; s < seconds; s++) {
                boolean tone = false;
                // voiced holds start/end pairs of seconds, with the end exclusive, and an odd last
                // value is ignored. For example, 62, 3, 9, 50, 56 voices seconds 3–8 and 50–55.
                for (int i = 0; i + 1 < voiced.length; i += 2) {
                    tone |= s >= voiced[i] && s < voiced[i + 1];
                }
                for (int i = 0; i < pcm.length; i++) {
                    pcm[i] = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)) : 0;
                }
                // lame_encode returns how many bytes of mp3 it filled; the buffer is twice the
                // sample count of each call.
                out.write(mp3, 0, DrawChart.lame_encode(pcm, pcm, pcm.length, mp3));
            }
            // The flush writes the frames the encoder still holds, so the file reaches its full
            // length.
            out.write(mp3, 0, DrawChart.lame_flush(mp3));
        }
        DrawChart.lame_close();
        // Set after the stream is closed, so that no later write moves it.
        file.setLastModified(end);
        return file;
    }

    static void menu(ShowVoiceRec rec, int item) {
        // The share_rec button opens the popup that holds rename, share and delete.
        rec.findViewById(R.id.share_rec).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
        // runDue runs what the chosen action posted, so its dialog or intent exists on return.
        runDue();
    }

    @Test
    public void listRenameShareDeleteAndTranscribeBehindPaidMinutes() throws Exception {
        register();
        // as a fresh start has them: the minutes and the pay switch not asked for yet
        AidsState.instance.setLastFontTime(-999);
        AidsState.instance.setPaySwitch(-1);
        // Recordings are read from external storage, which must report itself as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shortOne = record(20, 5, 10);
        File lecture = record(62, 3, 9, 50, 56);
        ShowVoiceRec rec = Robolectric.buildActivity(ShowVoiceRec.class).setup().get();
        ListView list = rec.listView;
        assertEquals(2, list.getAdapter().getCount());

        // Nothing selected: the menu's actions ask for a selection.
        menu(rec, R.id.rec_share);
        assertEquals(rec.getString(R.string.service_plz_select_error),
                ((TextView) DialogHelper.dialog.findViewById(android.R.id.message)).getText().toString());
        ok();

        // Row order is not asserted, so the lecture's row is found by comparing the adapter's File
        // item.
        int lectureRow = list.getAdapter().getItem(0).equals(lecture) ? 0 : 1;
        shadowOf(list).performItemClick(lectureRow);
        menu(rec, R.id.rec_rename);
        ((EditText) DialogHelper.dialog.findViewById(R.id.dialog_input)).setText("Lecture");
        ok();
        TextView name = list.getAdapter().getView(lectureRow, null, list).findViewById(R.id.item_name);
        assertEquals("Lecture", name.getText().toString());

        menu(rec, R.id.rec_share);
        Intent chooser = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider, with a content URI that mirrors its
        // path below the zhiting files dir.
        assertEquals("content://info.obberex.earaids.fileProvider/zhiting/recorde/20261215/" + lecture.getName(), shared.toString());

        shadowOf(list).performItemClick(1 - lectureRow);
        menu(rec, R.id.rec_delete);
        ok();
        // Delete applies to the row selected last, the short recording, and removes its file from
        // disk.
        assertFalse(shortOne.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Transcription: the first tap only asks the backend for the minutes left (held back
        // until the tap has checked them: the backend answers under its own lock).
        shadowOf(list).performItemClick(0);
        synchronized (backend) {
            // Holding the backend's monitor during the tap keeps the backend's answer out until
            // the tap has read the minutes.
            rec.playButton.performClick();
        }
        assertEquals(rec.getString(R.string.remember_report_fonts), ShadowToast.getTextOfLatestToast());
        // The answer sets lastFontTime to 0, meaning no minutes are left.
        await("minutes known", 60, () -> AidsState.instance.lastFontTime == 0);
        // No minutes: going on leads to paying for them.
        rec.playButton.performClick();
        // Confirming the prompt opens PayComActivity for pid 21.
        ok();
        Intent pay = started(rec, PayComActivity.class);
        assertEquals(21, pay.getIntExtra("pid", 0));

        // Credits five minutes, then asks AidsState to fetch them again.
        backend.credit("#" + BaseInfo.loadFromDatabase().sinceTimeServer, 0, 5);
        AidsState.reportFonts(0L, "");
        await("minutes credited", 60, () -> AidsState.instance.lastFontTime == 5);
        rec.playButton.performClick();
        // Starting the 62-second lecture takes the minutes from 5 down to 3.
        assertEquals(3, AidsState.instance.lastFontTime);
        Intent transcribe = started(rec, FontssActivity.class);
        assertEquals(lecture, transcribe.getSerializableExtra("file"));

        // FontssActivity plays the recording and has it transcribed in 45 s pieces.
        Mp3Decoder.register();
        // MediaExtractor gets the file's bytes under its path, and Mp3Decoder turns them into PCM
        // for the recognizer.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(lecture.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 16000, 2), Files.readAllBytes(lecture.toPath()));
        // The player is told the lecture runs 62000 ms and prepares without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec, ShowVoiceRec.getUri(rec, lecture)),
                new ShadowMediaPlayer.MediaInfo(62000, 0));
        ActivityController<FontssActivity> controller = Robolectric.buildActivity(FontssActivity.class, transcribe).setup();
        FontssActivity fontss = controller.get();
        await("transcribed", 60, () -> fontss.adapter != null);
        // One subtitle per piece, naming the voiced stretches the recognizer found in it.
        assertEquals(2, fontss.subtitles.size());
        Segment first = fontss.subtitles.get(0);
        Segment second = fontss.subtitles.get(1);
        assertEquals(1, first.startMs);
        assertEquals(45001, second.startMs);
        // The first piece's voiced stretch is 3–9 s. The second piece's 50–56 s reads as 5–11 s,
        // relative to its start at 45 s. Each bound may run up to half a second late.
        assertTrue(first.text, first.text.matches("\\[3\\.[0-4]\\d-9\\.[0-4]\\ds/-\\d+dBFS\\]"));
        assertTrue(second.text, second.text.matches("\\[5\\.[0-4]\\d-11\\.[0-4]\\ds/-\\d+dBFS\\]"));
        fontss.exportButton.performClick();
        Intent export = (Intent) shadowOf(fontss).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Export shares a text file named like the recording, with .txt in place of .mp3.
        assertTrue(export.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(lecture.getName().replace(".mp3", ".txt")));
        // Released with the screen, the player ends the subtitle sync task's polling.
        shadowOf(fontss.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.destroy();

        // Without a file the screen just closes.
        ActivityController<FontssActivity> none = Robolectric.buildActivity(FontssActivity.class).setup();
        assertTrue(none.get().isFinishing());
        none.destroy();
        // Already cut in two pieces; the recognizer refuses the first (no MP3), the second still goes.
        File talk = record(50, 3, 9);
        String base = talk.getName().replace(".mp3", "");
        Files.write(new File(talk.getParentFile(), base + ".mp3_1").toPath(), new byte[64]);
        Files.copy(talk.toPath(), new File(talk.getParentFile(), base + ".mp3_2").toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec, ShowVoiceRec.getUri(rec, talk)),
                new ShadowMediaPlayer.MediaInfo(50000, 0));
        Robolectric.buildActivity(FontssActivity.class, new Intent().putExtra("file", talk)).setup();
        // Only the second piece can yield .txt_2, which shows the first piece's refusal does not
        // stop the second.
        await("second piece transcribed", 60, () -> new File(talk.getParentFile(), base + ".txt_2").exists());
    }
}

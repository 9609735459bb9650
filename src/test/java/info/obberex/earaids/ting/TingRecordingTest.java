/*
 * Checks that each start of the aid with a headset writes one new MP3 under zhiting/recorde. The
 * test starts and stops the aid twice through the rig and compares the file list with the one
 * taken before. mpegFrames then walks each new file header by header, so a file that is cut short
 * or carries extra bytes fails. The backend must also have received a command beginning with
 * "beginrec:".
 */
package info.obberex.earaids.ting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import app.aids.AidsState;
import info.obberex.earaids.EarAidService;
import info.obberex.earaids.ui.ting.TingFragment;

/** Recording: each run of the aid with a headset is written to an MP3 file under zhiting/recorde. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TingRig.Speaker.class)
public class TingRecordingTest extends TingRig {
    @Test
    public void eachRunWithAHeadsetRecordsAnMp3File() throws Exception {
        signIn();
        shadowApp().grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        plugHeadset();
        TingFragment ting = openTing();
        File recorde = new File(app().getExternalFilesDir("zhiting"), "recorde");
        // Taken first so only the files this test creates are counted.
        List<File> before = filesUnder(recorde, ".mp3");

        for (int run = 0; run < 2; run++) {
            ting.startButton.performClick();
            ServiceController<EarAidService> service = runService(EarAidService.class,
                    shadowApp().getNextStartedService());
            try {
                // Recording is on as soon as the service has started.
                assertTrue(AidsState.instance.recording);
                speak(voice(0.5));
                // Waits up to 100 × 100 ms for this run's file: after run r, before.size() + r + 1
                // files are expected, so one new file after the first run and two after the
                // second.
                for (int i = 0; i < 100 && filesUnder(recorde, ".mp3").size() < before.size() + run + 1; i++) {
                    Thread.sleep(100);
                }
                // Lets the recording run longer before the stop, so the file holds enough frames
                // for the check below.
                Thread.sleep(900);
                ting.startButton.performClick();
            } finally {
                // In finally so a failed assertion still clears the running list and destroys the
                // service.
                endService(service);
            }
            Thread.sleep(20);
        }

        List<File> files = filesUnder(recorde, ".mp3");
        // removeAll compares Files by path, so every file that existed before is dropped.
        files.removeAll(before);
        assertEquals(2, files.size());
        for (File file : files) {
            assertTrue(file.getName(), mpegFrames(Files.readAllBytes(file.toPath())) > 20);
        }
        assertTrue(backend.commands().stream().anyMatch(c -> c.startsWith("beginrec:")));
    }

    /**
     * Walks the file as a chain of MPEG audio layer III frames (the header gives each frame's
     * length) and returns how many there are; fails unless the chain covers the whole file.
     */
    private static int mpegFrames(byte[] data) {
        // Bitrates in kbps, indexed by the header's 4-bit bitrate index: row 0 for MPEG-1, row 1
        // for MPEG-2 and 2.5 layer III.
        int[][] kbps = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
        // Sample rates in Hz: one row per version, indexed by the header's 2-bit rate index.
        int[][] rates = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};
        int at = 0;
        int frames = 0;
        // A header needs 4 bytes; if fewer remain, the loop stops and the length check below
        // fails.
        while (at + 4 <= data.length) {
            int b1 = data[at + 1] & 0xff;
            int b2 = data[at + 2] & 0xff;
            // The 11 sync bits: all of byte 0 and the top three bits of byte 1.
            assertTrue("frame sync at " + at, (data[at] & 0xff) == 0xff && (b1 & 0xe0) == 0xe0);
            // Layer bits 01 mean layer III.
            assertEquals("layer III", 1, (b1 >> 1) & 3);
            int version = (b1 >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int rate = rates[version == 3 ? 0 : version == 2 ? 1 : 2][(b2 >> 2) & 3];
            int bitrate = kbps[version == 3 ? 0 : 1][b2 >> 4];
            // Frame length in bytes is 144000 × kbps / Hz for MPEG-1 (72000 for the others), plus
            // the padding bit. For example, 128 kbps at 44100 Hz gives 18432000 / 44100 = 417, or
            // 418 with padding.
            at += (version == 3 ? 144000 : 72000) * bitrate / rate + ((b2 >> 1) & 1);
            frames++;
        }
        // at must land exactly on the end; a last frame that is cut short leaves at past it.
        assertEquals("the frames fill the file", data.length, at);
        return frames;
    }
}

package info.obberex.earaids;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The hearing aid's foreground audio service in EER mode, beside EarAidService. */
public class EerAidService extends Service {
    /** Sample rate in Hz; every stop of the aid resets it to 48000. */
    public static int sampleRate = 48000;
    /** Voice-recognition reads asked for and not yet served (DrawChart.readForVoiceRec). */
    public int pendingReads;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Click handler of ShowVoiceRec's play_pay button that decides whether a recording may be opened
 * in FontssActivity. It checks in order for a selected file, network, a fonts report in AidsState
 * and a recording longer than 60 seconds. A recording already marked in the payed_zzg preferences
 * opens directly. Otherwise its minute count is compared with AidsState.lastFontTime. A larger
 * count offers payment through PayConfirmCallback. A count that fits is reported, the handler
 * waits for lastFontTime to change, and then the file is marked as paid and opened.
 */
package info.obberex.earaids.ui.wo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import app.aids.AidsState;

public final class PlayPayClickListener implements View.OnClickListener {
    public final ShowVoiceRec activity;

    public PlayPayClickListener(ShowVoiceRec activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ShowVoiceRec me = activity;

        if (me.selectedFile == null) {
            DialogHelper.showOneButtonDialog(me.activity,
                    R.string.about_system_title,
                    R.string.none_current_txt_file_to_show,
                    R.string.btn_cancel,
                    new MissingFileCallback()
            );

            return;
        }

        if (!EarAidApp.isNetworkReady()) {
            String tip = me.activity.getResources().getString(R.string.net_not_ready);

            MainActivity.showToast(me.activity, tip);
            return;
        }

        AidsState state = AidsState.instance;

        // The fonts report is issued before lastFontTime is read; the value -999 in that field
        // leads to the remember_report_fonts toast and stops the click.
        AidsState.reportFonts(0L, "");

        if (state.lastFontTime == -999L) {
            String tip = me.activity.getResources().getString(R.string.remember_report_fonts);

            MainActivity.showToast(me.activity, tip);
            return;
        }


        // Any running aidding state is switched off before the recording is handled.
        if (state.aidding) {
            state.setAidding(false);
        }

        String name = me.selectedFile.getName();
        // The name minus its four-character ".mp3" is parsed as the start time in milliseconds,
        // and lastModified is taken as the end. For example, start 1000000 and modified 1150000
        // give 150 seconds. A name that does not parse throws NumberFormatException out of
        // onClick.
        long recStartTime = Long.valueOf(name.substring(0, name.length() - 4));
        long recEndTime = me.selectedFile.lastModified();
        long recMinutes = (recEndTime - recStartTime) / 1000; // seconds

        // Recordings of 60 seconds or less are refused with a toast.
        if (recMinutes <= 60) {
            String tip = me.activity.getResources().getString(R.string.minutes_too_short_tip);

            MainActivity.showToast(me.activity, tip);
            return;
        }

        // The same start-time string keys the paid flag, so each recording is charged once.
        String key = me.selectedFile.getName().substring(0, me.selectedFile.getName().length() - 4);

        SharedPreferences sp = me.activity.getSharedPreferences("payed_zzg", 0);
        boolean payed = sp.getBoolean(key, false);

        if (!payed) {
            long minutes = state.lastFontTime;
            // Whole minutes plus one, so a partial minute counts: 150 s gives 2 + 1 = 3, and
            // exactly 120 s also gives 3.
            long withTail = recMinutes / 60 + 1; // minute

            // For example, a need of 3 against a lastFontTime of 2 shows the two-button dialog
            // instead of charging.
            if (withTail > minutes) {
                DialogHelper.showTwoButtonDialog(me.activity,
                        R.string.about_system_title,
                        R.string.not_enough_fonts,
                        R.string.btn_cancel,
                        R.string.btn_goon,
                        new PayConfirmCallback(this)
                );
            } else {
                if (!EarAidApp.isNetworkReady()) {
                    String tip = me.activity.getResources().getString(R.string.net_not_ready);

                    MainActivity.showToast(me.activity, tip);
                    return;
                }

                // The consumed minutes are reported under this recording's key; the loop below
                // waits for AidsState.instance.lastFontTime to differ from the value read before
                // this call.
                AidsState.reportFonts(withTail, key);

                // 等待网络响应，最长约20秒
                me.playButton.setEnabled(false);

                // The loop polls every 200 ms with the button disabled. After 101 sleeps, about 20
                // s, with no change, it re-enables the button and returns without marking or
                // opening. An interrupted sleep skips the counter step for that pass.
                for (int i = 0; AidsState.instance.lastFontTime == minutes;) {
                    try {
                        Thread.sleep(200);

                        if (++i > 100) {
                            me.playButton.setEnabled(true);
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                }

                me.playButton.setEnabled(true);

                // The key is marked only after lastFontTime changed, so later taps take the direct
                // branch. commit writes synchronously before the activity opens.
                SharedPreferences.Editor editor = sp.edit();

                editor.putBoolean(key, true);
                editor.commit();

                Intent intent = new Intent(me.activity, FontssActivity.class);

                intent.putExtra("file", me.selectedFile);
                me.activity.startActivity(intent);
            }
        } else {
            // The recording is already marked as paid, so it opens without another report.
            Intent intent = new Intent(me.activity, FontssActivity.class);

            intent.putExtra("file", me.selectedFile);
            me.activity.startActivity(intent);
        }
    }
}

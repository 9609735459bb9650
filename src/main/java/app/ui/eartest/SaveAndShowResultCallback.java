/*
 * Handles the name dialog's answer after an ear test. When saving is chosen, it sorts the
 * TestPoint results into left and right threshold arrays and saves an EarTestRecord locally. It
 * then queues SaveRecordTask on the background executor and opens ShowEarTestActivity2 with both
 * arrays. Whatever the choice, it then clears the shared chunyinTesting flag and the fragment's
 * test session.
 */
package app.ui.eartest;

import android.content.Intent;

import app.aids.AidsState;
import app.store.AudioSource;
import app.store.EarTestRecord;
import app.store.TestPoint;
import util.BackgroundExecutor;
import util.DateFormats;
import info.obberex.earaids.ui.ce.CeChunyinFragment;
import info.obberex.earaids.ui.ce.ShowEarTestActivity2;

import ui.login.DialogHelper;

/** 保存并显示结果的回调函数。 */
public final class SaveAndShowResultCallback implements DialogHelper.InputCallback {
    
    public final CeChunyinFragment fragment;
    
    public final TestPoint[] results;

    public SaveAndShowResultCallback(final CeChunyinFragment fragment, final TestPoint[] results) {
        this.fragment = fragment;
        this.results = results;
    }
    
    @Override
    public final void onInput(final String name, final boolean save) {
        if (save) {
            // 生成2个ear
            int[] mEarL = new int[results.length / 2], mEarR = new int[results.length / 2];
            int l = 0, r = 0;
            for (int i = 0, length = results.length; i < length; i++) {
                final TestPoint result = results[i];
                // Any side other than LEFT counts as the right ear. A gain is kept only when the
                // point was heard on its own side or reported as SYS; UNKNOW or the opposite side
                // records 95. For example, a LEFT point at gain 40 detected on the right stores 95
                // in mEarL.
                if (result.side.equals(AudioSource.LEFT)) {
                    if (result.detectedSide.equals(AudioSource.UNKNOW)) {
                        mEarL[l++] = 95;
                    } else if (result.detectedSide.equals(result.side)
                            || result.detectedSide.equals(AudioSource.SYS)) {
                        mEarL[l++] = result.gain;
                    } else {
                        mEarL[l++] = 95;
                    }

                } else {
                    if (result.detectedSide.equals(AudioSource.UNKNOW)) {
                        mEarR[r++] = 95;
                        
                    } else if (result.detectedSide.equals(result.side)
                            || result.detectedSide.equals(AudioSource.SYS)) {
                        mEarR[r++] = result.gain;
                    
                    } else {
                        mEarR[r++] = 95;
                    }
                }
            }
            
            final String formateName;
            // Null names, or names shorter than two characters after trimming, get the formatted
            // current time appended.
            if (name == null || name.trim().length() < 2) {
                formateName = android.support.v4.media.StringConcat.builder(name).append(DateFormats.nameFormat.format(System.currentTimeMillis())).toString();
            } else {
                formateName = name;
            }
            final EarTestRecord record = new EarTestRecord(results, formateName);
            // 数据本地化保存
            final long id = record.save();
            
            // The local save runs first, on the calling thread, and its returned id goes into the
            // intent. The upload then runs separately on the executor.
            BackgroundExecutor.executor.execute(new SaveRecordTask(record));

            // 显示结果
            final Intent intent = new Intent(fragment.activity, ShowEarTestActivity2.class);
            intent.putExtra("LEFTDATA", mEarL);
            intent.putExtra("RIGHTDATA", mEarR);
            intent.putExtra("saved", save);
            intent.putExtra("id", id);
            intent.putExtra("name", record.name);
            fragment.startActivity(intent);
        }

        // This runs whether or not the user chose to save, ending the test state in AidsState.
        AidsState.instance.chunyinTesting = false;
        fragment.testSession = null;
    }
}

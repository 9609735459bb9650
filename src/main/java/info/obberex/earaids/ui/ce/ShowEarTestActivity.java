/*
 * Shows an audiogram in a WebView page. The left and right thresholds from the LEFTDATA and
 * RIGHTDATA extras go into its URL as dash-joined query parameters, and the user can move single
 * points. The two checkboxes choose which sides go into the URL, and the twelve labels are visible
 * only while exactly one side is shown. Labels 1 to 6 get EarTestRaiseClick2 to 7 listeners and
 * labels 7 to 12 get EarTestLowerClick2 to 7, each built with this activity. adjustThreshold moves
 * one value and reloads the page. When an id extra is present, it also writes the values back into
 * that EarTestRecord's eqStrLocal and, with EQ on, into AidsState.
 */
package info.obberex.earaids.ui.ce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.store.EarTestRecord;

import app.aids.AidsState;

import app.ui.eartest.EarTestRaiseClick2;
import app.ui.eartest.EarTestRaiseClick3;
import app.ui.eartest.EarTestRaiseClick4;
import app.ui.eartest.EarTestRaiseClick5;
import app.ui.eartest.EarTestRaiseClick6;
import app.ui.eartest.EarTestRaiseClick7;
import app.ui.eartest.EarTestLowerClick2;
import app.ui.eartest.EarTestLowerClick3;
import app.ui.eartest.EarTestLowerClick4;
import app.ui.eartest.EarTestLowerClick5;
import app.ui.eartest.EarTestLowerClick6;
import app.ui.eartest.EarTestLowerClick7;

import util.BackgroundExecutor;

import ui.login.DialogHelper;

import info.obberex.earaids.EarAidService;
import info.obberex.earaids.EerAidService;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.util.Iterator;

public class ShowEarTestActivity extends AppCompatActivity{
    public CheckBox leftCheckBox;
    public CheckBox rightCheckBox;
    public TextView label1, label2, label3, label4, label5, label6,
            label7, label8, label9, label10, label11, label12;
    /**
     * Null when the intent lacks the extra. The build methods then return an empty string, but
     * adjustThreshold indexes these arrays directly.
     */
    public int[] leftValues = null;
    public int[] rightValues = null;
    public WebView webView = null;
    /**
     * Stays -1 without an "id" extra, and adjustThreshold writes back to the database only when it
     * is 0 or more.
     */
    public long testId = -1;
    public final String testUrl = "file:///android_asset/web/testshow6p.html";
    /**
     * Runs on the thread that built the activity; message what 0 hides the labels, and other codes
     * are ignored.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setLabelsVisible(ShowEarTestActivity.this, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Joins indexes 2 through length-2 with dashes, leaving out the first two values and the last.
     * For example, [50,50,25,30,50] gives "25-30". A null array, or one of length 1 or less, gives
     * "".
     */
    public String buildLeftParams() {
        String paral = "";
        if (null != leftValues && leftValues.length > 1) {
            for (int i = 2; i< leftValues.length-1; i++) {
                paral = paral + "-" + leftValues[i];
            }
            // Drops the dash that the loop puts before the first value.
            paral = paral.substring(1);
        }
        return paral;
    }

    /**
     * Same rule as buildLeftParams, applied to rightValues.
     */
    public String buildRightParams() {
        String parar = "";
        if (null != rightValues && rightValues.length > 1) {
            for (int i = 2; i< rightValues.length-1; i++) {
                parar = parar + "-" + rightValues[i];
            }
            parar = parar.substring(1);
        }
        return parar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_eartest);
        Intent intent = getIntent();
        leftValues = intent.getIntArrayExtra("LEFTDATA");
        rightValues = intent.getIntArrayExtra("RIGHTDATA");
        // "saved" only controls the confirmation toast; it changes nothing else on the screen.
        final boolean saved = intent.getBooleanExtra("saved",false);
        if (saved) {
            MainActivity.showToast(ShowEarTestActivity.this, this.getResources().getString(R.string.msg_chunyin_identifyed));
        }
        testId = intent.getLongExtra("id",-1);
        String name = intent.getStringExtra("name");
        if (null != name) {
            this.setTitle(name);
        }

        webView=findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // TestWebViewClient keeps link loads inside this WebView and swaps in the error page when
        // the main page fails.
        webView.setWebViewClient(new TestWebViewClient());
        // The first load shows both sides; the background task below then hides the labels to
        // match.
        String url = testUrl + "?paral=" + buildLeftParams() + "&parar=" + buildRightParams();
        webView.loadUrl(url);
        webView.reload();

        leftCheckBox = findViewById(R.id.LeftCheckBox);
        // With both boxes checked, both sides show and the labels hide, since adjustThreshold
        // refuses edits in that state. With exactly one box checked, that side shows with labels.
        // With neither checked, the bare page loads. The right box mirrors this.
        leftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (rightCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity.this, false);
                        webView.loadUrl(testUrl + "?paral=" + buildLeftParams() + "&parar=" + buildRightParams());
                    } else {
                        setLabelsVisible(ShowEarTestActivity.this, true);
                        webView.loadUrl(testUrl + "?paral=" + buildLeftParams());
                    }
                } else {
                    if (rightCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity.this, true);
                        webView.loadUrl(testUrl + "?parar=" + buildRightParams());
                    } else {
                        setLabelsVisible(ShowEarTestActivity.this, false);
                        webView.loadUrl(testUrl);
                    }
                }
            }
        });

        rightCheckBox = findViewById(R.id.RightCheckBox);
        rightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (leftCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity.this, false);
                        webView.loadUrl(testUrl + "?paral=" + buildLeftParams() + "&parar=" + buildRightParams());
                    } else {
                        setLabelsVisible(ShowEarTestActivity.this, true);
                        webView.loadUrl(testUrl + "?parar=" + buildRightParams());
                    }
                } else {
                    if (leftCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity.this, true);
                        webView.loadUrl(testUrl + "?paral=" + buildLeftParams());
                    } else {
                        setLabelsVisible(ShowEarTestActivity.this, false);
                        webView.loadUrl(testUrl);
                    }
                }
            }
        });

        label1 = findViewById(R.id.label1);
        label2 = findViewById(R.id.label2);
        label3 = findViewById(R.id.label3);
        label4 = findViewById(R.id.label4);
        label5 = findViewById(R.id.label5);
        label6 = findViewById(R.id.label6);
        label7 = findViewById(R.id.label7);
        label8 = findViewById(R.id.label8);
        label9 = findViewById(R.id.label9);
        label10 = findViewById(R.id.label10);
        label11 = findViewById(R.id.label11);
        label12 = findViewById(R.id.label12);
        // Labels 1 to 6 get the Raise classes numbered 2 to 7, and labels 7 to 12 get the Lower
        // classes numbered 2 to 7.
        label1.setOnClickListener(new EarTestRaiseClick2(this));
        label2.setOnClickListener(new EarTestRaiseClick3(this));
        label3.setOnClickListener(new EarTestRaiseClick4(this));
        label4.setOnClickListener(new EarTestRaiseClick5(this));
        label5.setOnClickListener(new EarTestRaiseClick6(this));
        label6.setOnClickListener(new EarTestRaiseClick7(this));
        label7.setOnClickListener(new EarTestLowerClick2(this));
        label8.setOnClickListener(new EarTestLowerClick3(this));
        label9.setOnClickListener(new EarTestLowerClick4(this));
        label10.setOnClickListener(new EarTestLowerClick5(this));
        label11.setOnClickListener(new EarTestLowerClick6(this));
        label12.setOnClickListener(new EarTestLowerClick7(this));

        // Sends what 0 from a background thread, so the labels are hidden on the handler's thread
        // once this method has returned.
        BackgroundExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        });
        boolean custom = intent.getBooleanExtra("custom",false);
        // setChecked fires the listeners only when a box's state changes. If either box was
        // checked, confirming ends on the bare page with the labels hidden.
        if (custom) {
            DialogHelper.showOneButtonDialog(this, R.string.title_chunyin_differentech, R.string.msg_chunyin_differentech, R.string.button_ok, new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm(boolean flag) {
                    leftCheckBox.setChecked(false);
                    rightCheckBox.setChecked(false);
                }
            });
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the labels keep their place in the layout.
     */
    public static void setLabelsVisible(ShowEarTestActivity activity, boolean visible) {
        if (visible) {
            activity.label1.setVisibility(View.VISIBLE);
            activity.label2.setVisibility(View.VISIBLE);
            activity.label3.setVisibility(View.VISIBLE);
            activity.label4.setVisibility(View.VISIBLE);
            activity.label5.setVisibility(View.VISIBLE);
            activity.label6.setVisibility(View.VISIBLE);
            activity.label7.setVisibility(View.VISIBLE);
            activity.label8.setVisibility(View.VISIBLE);
            activity.label9.setVisibility(View.VISIBLE);
            activity.label10.setVisibility(View.VISIBLE);
            activity.label11.setVisibility(View.VISIBLE);
            activity.label12.setVisibility(View.VISIBLE);
        } else {
            activity.label1.setVisibility(View.INVISIBLE);
            activity.label2.setVisibility(View.INVISIBLE);
            activity.label3.setVisibility(View.INVISIBLE);
            activity.label4.setVisibility(View.INVISIBLE);
            activity.label5.setVisibility(View.INVISIBLE);
            activity.label6.setVisibility(View.INVISIBLE);
            activity.label7.setVisibility(View.INVISIBLE);
            activity.label8.setVisibility(View.INVISIBLE);
            activity.label9.setVisibility(View.INVISIBLE);
            activity.label10.setVisibility(View.INVISIBLE);
            activity.label11.setVisibility(View.INVISIBLE);
            activity.label12.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the given point of one side by 5, up if raise is true, else down, clamped to 5..95.
     * For example, 93 up gives 95 and 7 down gives 5. Nothing happens while both sides are shown.
     * Afterwards, if testId is set, the record's eqStrLocal is rewritten.
     */
    public static void adjustThreshold(ShowEarTestActivity activity, int point, boolean raise, boolean isLeft) {
        // The guard only blocks the state where both boxes are checked. With neither checked, the
        // edit still goes ahead and the page switches to the edited side.
        if(!(activity.leftCheckBox.isChecked() && activity.rightCheckBox.isChecked())) {
            int unitStep = -5;
            if (raise) {
                unitStep = 5;
            }
            if (true == isLeft) {
                // point indexes the full array, but the page only shows indexes 2 to length-2, so
                // edits elsewhere are saved without being drawn.
                activity.leftValues[point] += unitStep;
                if (activity.leftValues[point] > 95) {
                    activity.leftValues[point] = 95;
                }
                if (activity.leftValues[point] < 5) {
                    activity.leftValues[point] = 5;
                }
                // The reload carries only the edited side's parameters.
                activity.webView.loadUrl(activity.testUrl + "?paral=" + activity.buildLeftParams());
            } else {
                activity.rightValues[point] += unitStep;
                if (activity.rightValues[point] > 95) {
                    activity.rightValues[point] = 95;
                }
                if (activity.rightValues[point] < 5) {
                    activity.rightValues[point] = 5;
                }
                activity.webView.loadUrl(activity.testUrl + "?parar=" + activity.buildRightParams());
            }
        } else {
            return;
        }
        //数据点调整后将当前的数据保存到数据库
        if (activity.testId >= 0) {
            // A linear scan for the matching rowId. eartestRecord is reset to null after each
            // miss, so no match leaves it null and nothing is written.
            Iterator<EarTestRecord> iterator = EarTestRecord.loadAll().iterator();
            EarTestRecord eartestRecord = null;
            while (iterator.hasNext()) {
                eartestRecord = iterator.next();
                if (eartestRecord.rowId == activity.testId) {
                    break;
                }
                eartestRecord = null;
            }
            if (null != eartestRecord) {
                // Each '|' entry keeps the text before its first "g=" and gets "g=" plus the new
                // value. An entry "Xg=40" becomes "Xg=35" after a lower. The first half takes
                // leftValues[index] and the second half rightValues[index - half], so with 4
                // entries, entry 3 takes rightValues[1]. The entry count must be twice the
                // per-side array length.
                String[] eqSet = eartestRecord.eqStrLocal.split("\\|");
                for (int index = 0; index < eqSet.length; index++) {
                    String gain = eqSet[index].split("g=")[0] + "g=";
                    gain += (index< eqSet.length/2) ? activity.leftValues[index] : activity.rightValues[index -eqSet.length/2];
                    eqSet[index] = gain;
                }

                // The entries are rejoined with '|' between them and none at the end, matching the
                // split above.
                String localStore = "";
                for (int j = 0; j < eqSet.length; ++j) {
                    localStore += eqSet[j];
                    if (j < eqSet.length - 1) {
                        localStore += "|";
                    }
                }
                //新的调整点写数据库

                eartestRecord.setEqStrLocal(localStore);
                // With EQ on, the live EQ string is replaced too. While aiding, EQ is switched off
                // and back on. The empty synchronized block in between waits for any holder of
                // DrawChart.INSTANCE to release it.
                if (AidsState.instance.eqSwitch ==1){
                    AidsState.instance.setEqStr(localStore);
                    if(AidsState.instance.aidding){
                        AidsState.instance.setEqSwitch(0);
                        int timeDataInterval = 20;
                        if (!AidsState.instance.aidMode) {
                            timeDataInterval = EerAidService.sampleRate;
                        } else {
                            timeDataInterval = EarAidService.sampleRate;
                        }
                        synchronized (DrawChart.INSTANCE) {
                        }
                        AidsState.instance.setEqSwitch(1);
                    }
                }
            }
        }
    }
}

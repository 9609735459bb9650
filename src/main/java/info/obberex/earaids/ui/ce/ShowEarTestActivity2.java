/*
 * Shows a hearing test's per-band levels for the left and right ear on a bundled HTML page in a
 * WebView. The levels are passed as dash-joined query parameters named paral and parar. Two
 * checkboxes choose which ear the page draws. The eighteen adjust labels are shown only when
 * exactly one ear is checked, and a background timer hides them two seconds after start through
 * the handler. Each adjustment moves one band by 5 within 5..95 and reloads the page. When testId
 * names a stored record, the adjustment also rewrites that record's eq string and, if EQ is on,
 * the live AidsState. onCreate must run before adjustLevel, because it fills the level arrays, the
 * views and the WebView that adjustLevel uses.
 */
package info.obberex.earaids.ui.ce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.aids.AidsState;

import util.BackgroundExecutor;

import app.ui.eartest.EarTest2RaiseClick0;
import app.ui.eartest.EarTest2LowerClick0;
import app.ui.eartest.EarTest2RaiseClick1;
import app.ui.eartest.EarTest2LowerClick1;
import app.ui.eartest.EarTest2RaiseClick2;
import app.ui.eartest.EarTest2LowerClick2;
import app.ui.eartest.EarTest2RaiseClick3;
import app.ui.eartest.EarTest2LowerClick3;
import app.ui.eartest.EarTest2RaiseClick4;
import app.ui.eartest.EarTest2LowerClick4;
import app.ui.eartest.EarTest2RaiseClick5;
import app.ui.eartest.EarTest2LowerClick5;
import app.ui.eartest.EarTest2RaiseClick6;
import app.ui.eartest.EarTest2LowerClick6;
import app.ui.eartest.EarTest2RaiseClick7;
import app.ui.eartest.EarTest2LowerClick7;
import app.ui.eartest.EarTest2RaiseClick8;
import app.ui.eartest.EarTest2LowerClick8;

import info.obberex.earaids.EarAidService;
import info.obberex.earaids.EerAidService;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.util.LinkedList;

import app.store.EarTestRecord;

/**
 * The views and level arrays are public fields, and the two static helpers take the activity as a
 * parameter; onCreate passes this activity to each click handler it creates.
 */
public class ShowEarTestActivity2 extends AppCompatActivity {
    /**
     * These checkboxes decide which ear's curve the page shows; while both are checked,
     * adjustLevel returns without changing anything.
     */
    public CheckBox leftCheckBox;
    public CheckBox rightCheckBox;

    /**
     * There are nine raise labels, bound in onCreate to the leftN view ids; the digit in each
     * field name does not match the numeral of the click class it receives.
     */
    public TextView raiseLabel8;
    public TextView raiseLabel2;
    public TextView raiseLabel5;
    public TextView raiseLabel7;
    public TextView raiseLabel1;
    public TextView raiseLabel4;
    public TextView raiseLabel6;
    public TextView raiseLabel9;
    public TextView raiseLabel3;

    /**
     * There are nine lower labels, bound in onCreate to the rightN view ids; their click classes
     * follow field order in the same way as the raise labels.
     */
    public TextView lowerLabel8;
    public TextView lowerLabel2;
    public TextView lowerLabel5;
    public TextView lowerLabel7;
    public TextView lowerLabel1;
    public TextView lowerLabel4;
    public TextView lowerLabel6;
    public TextView lowerLabel9;
    public TextView lowerLabel3;

    /**
     * These hold the levels from the intent extras LEFTDATA and RIGHTDATA; adjustLevel changes
     * them in place, and each stays null when its extra is absent.
     */
    public int[] leftLevels = null;
    public int[] rightLevels = null;
    public WebView webView = null;

    public long testId = -1; // 如果是数据库中保存的测试，测试记录有id，其它来源的值都是-1
    /**
     * This is the page loaded with paral, parar, both or neither, depending on the checkboxes; the
     * bare URL is loaded when no ear is checked.
     */
    public final String testPageUrl = "file:///android_asset/web/testshow.html";

    // 启动两秒后隐藏调整标签
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setLabelsVisible(ShowEarTestActivity2.this, false);
                    break;
            }
        }
    };

    /**
     * Moves band gindex of one ear by +5 or -5, clamps the result to 5..95 and reloads the page
     * with only that ear's parameter; for a stored test it then saves the levels. For example, 90
     * raised gives 95, raised again stays 95, and 5 lowered stays 5. gindex must be a valid index
     * into the chosen array.
     */
    public static void adjustLevel(ShowEarTestActivity2 activity, int gindex, boolean add, boolean isLeft) {
        // The call returns only when both ears are checked; with one ear or neither checked, it
        // carries on and adjusts the level.
        if (activity.leftCheckBox.isChecked() && activity.rightCheckBox.isChecked()) return; // 不能调整

        if (isLeft) {
            activity.leftLevels[gindex] += (add ? 5 : -5);
            if (activity.leftLevels[gindex] > 95) {
                activity.leftLevels[gindex] = 95;
            }
            if (activity.leftLevels[gindex] < 5) {
                activity.leftLevels[gindex] = 5;
            }
            // The reload passes only paral, which matches the left-only view that the checkbox
            // listeners produce.
            String loadUrl = activity.testPageUrl + "?paral=" + activity.getLeftParams();
            activity.webView.loadUrl(loadUrl);
        } else {
            activity.rightLevels[gindex] += (add ? 5 : -5);
            if (activity.rightLevels[gindex] > 95) {
                activity.rightLevels[gindex] = 95;
            }
            if (activity.rightLevels[gindex] < 5) {
                activity.rightLevels[gindex] = 5;
            }
            String loadUrl = activity.testPageUrl + "?parar=" + activity.getRightParams();
            activity.webView.loadUrl(loadUrl);
        }

        if(activity.testId >= 0) { //如果是数据库中保存的测试
            // 从数据库中修改测试数据
            LinkedList<EarTestRecord> list = EarTestRecord.loadAll();
            // Every record is loaded and scanned for a matching rowId; if none matches, nothing is
            // written.
            for (EarTestRecord record : list) {
                if (record.rowId == activity.testId) {
                    // 把当前的 leftLevels[] 和 rightLevels[] 保存到数据库中
                    String[] eqStr2 = record.eqStrLocal.split("\\|");
                    // Segments in the first half are treated as left bands and those in the second
                    // half as right bands. Each segment keeps its text before the first "g=" and
                    // gets the new level after it, so everything after that "g=" is replaced. With
                    // 18 segments, segment 3 takes leftLevels[3] and segment 12 takes
                    // rightLevels[3]. The segment count is expected to be twice the length of each
                    // level array.
                    for (int i = 0; i < eqStr2.length; i++) {
                        String[] parts = eqStr2[i].split("g=");
                        eqStr2[i] = parts[0] + "g=" + ((i < eqStr2.length / 2) ? activity.leftLevels[i] : activity.rightLevels[i - eqStr2.length / 2]);
                    }
                    String newEqString = "";
                    // Rejoins the segments with "|" between them and no trailing separator.
                    for (int i = 0; i < eqStr2.length; i++) {
                        newEqString = newEqString + eqStr2[i];
                        if (i < eqStr2.length - 1) newEqString = newEqString + "|";
                    }
                    // The stored record is updated first; the live aid state below receives the
                    // same string only when EQ is on.
                    record.setEqStrLocal(newEqString);
                    // 实时保存到手机艾滋中
                    AidsState aidsState = AidsState.instance;
                    // When eqSwitch is not 1, only the stored record changes, and the active
                    // equaliser is left as it was.
                    if (aidsState.eqSwitch == 1) {
                        aidsState.setEqStr(newEqString);
                        // While amplifying, the switch drops to 0 and returns to 1 once
                        // DrawChart.INSTANCE is free, since entering the block waits for any thread
                        // holding it.
                        if (aidsState.aidding) {
                            aidsState.setEqSwitch(0);
                            if (!aidsState.aidMode) {
                                int sampleRate = EerAidService.sampleRate;
                            } else {
                                int sampleRate = EarAidService.sampleRate;
                            }
                            synchronized (DrawChart.INSTANCE) {
                            }
                            aidsState.setEqSwitch(1);
                        }
                    }
                    // 修改结束
                    break;
                }
            }
        }
    }

    /**
     * Sets all eighteen adjust labels to VISIBLE or INVISIBLE. INVISIBLE keeps each label's space
     * in the layout. Callers run on the main thread: the handler and the checkbox listeners.
     */
    public static void setLabelsVisible(ShowEarTestActivity2 activity, boolean visible) {
        if (visible) {
            activity.raiseLabel8.setVisibility(View.VISIBLE);
            activity.raiseLabel2.setVisibility(View.VISIBLE);
            activity.raiseLabel5.setVisibility(View.VISIBLE);
            activity.raiseLabel7.setVisibility(View.VISIBLE);
            activity.raiseLabel1.setVisibility(View.VISIBLE);
            activity.raiseLabel4.setVisibility(View.VISIBLE);
            activity.raiseLabel6.setVisibility(View.VISIBLE);
            activity.raiseLabel9.setVisibility(View.VISIBLE);
            activity.raiseLabel3.setVisibility(View.VISIBLE);

            activity.lowerLabel8.setVisibility(View.VISIBLE);
            activity.lowerLabel2.setVisibility(View.VISIBLE);
            activity.lowerLabel5.setVisibility(View.VISIBLE);
            activity.lowerLabel7.setVisibility(View.VISIBLE);
            activity.lowerLabel1.setVisibility(View.VISIBLE);
            activity.lowerLabel4.setVisibility(View.VISIBLE);
            activity.lowerLabel6.setVisibility(View.VISIBLE);
            activity.lowerLabel9.setVisibility(View.VISIBLE);
            activity.lowerLabel3.setVisibility(View.VISIBLE);
        } else {
            activity.raiseLabel8.setVisibility(View.INVISIBLE);
            activity.raiseLabel2.setVisibility(View.INVISIBLE);
            activity.raiseLabel5.setVisibility(View.INVISIBLE);
            activity.raiseLabel7.setVisibility(View.INVISIBLE);
            activity.raiseLabel1.setVisibility(View.INVISIBLE);
            activity.raiseLabel4.setVisibility(View.INVISIBLE);
            activity.raiseLabel6.setVisibility(View.INVISIBLE);
            activity.raiseLabel9.setVisibility(View.INVISIBLE);
            activity.raiseLabel3.setVisibility(View.INVISIBLE);

            activity.lowerLabel8.setVisibility(View.INVISIBLE);
            activity.lowerLabel2.setVisibility(View.INVISIBLE);
            activity.lowerLabel5.setVisibility(View.INVISIBLE);
            activity.lowerLabel7.setVisibility(View.INVISIBLE);
            activity.lowerLabel1.setVisibility(View.INVISIBLE);
            activity.lowerLabel4.setVisibility(View.INVISIBLE);
            activity.lowerLabel6.setVisibility(View.INVISIBLE);
            activity.lowerLabel9.setVisibility(View.INVISIBLE);
            activity.lowerLabel3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps every link navigation inside this WebView by loading the URL itself and returning
     * true. On a load error it swaps in the bundled error page. This onReceivedError overload is
     * called for failed subresources as well as the main page.
     */
    public static final class ErrorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            view.loadUrl("file:///android_asset/web/networkerr.html");
        }
    }

    /**
     * Joins the left levels with "-"; for example, {40,45,50} becomes "40-45-50", where
     * substring(1) removes the dash the loop puts first. A null array, or one with fewer than two
     * entries, gives an empty string, so a single band yields "".
     */
    public final String getLeftParams() {
        String params = "";
        if (leftLevels != null && leftLevels.length > 1) {
            for (int i = 0; i < leftLevels.length; i++) {
                params = params + "-" + leftLevels[i];
            }
            params = params.substring(1);
        }

        return params;
    }

    /**
     * Builds the right ear's string in the same format and with the same empty cases as
     * getLeftParams.
     */
    public final String getRightParams() {
        String params = "";
        if (rightLevels != null && rightLevels.length > 1) {
            for (int i = 0; i < rightLevels.length; i++) {
                params = params + "-" + rightLevels[i];
            }
            params = params.substring(1);
        }

        return params;
    }

    /**
     * Reads the test from the intent, loads the page with both ears, wires the checkboxes and the
     * adjust labels, and finally starts the two-second hide timer.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eartest_show2);

        Intent testResult = getIntent();
        leftLevels = testResult.getIntArrayExtra("LEFTDATA");
        rightLevels = testResult.getIntArrayExtra("RIGHTDATA");
        // The toast with the bcss string appears only when the caller sets "saved" to true;
        // otherwise nothing is shown.
        if (testResult.getBooleanExtra("saved", false)) {
            String saveResultText = this.getResources().getString(R.string.bcss);
            MainActivity.showToast(this, saveResultText);
        }

        testId = testResult.getLongExtra("id", -1); //数据库中测试记录的id，如果不是值就是-1
        String testName = testResult.getStringExtra("name"); //测试的名字
        if(testName != null) { // 如果有测试名字，设置标题
            this.setTitle(testName);
        }


        webView = findViewById(R.id.webview2);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        ErrorWebViewClient errorHandler = new ErrorWebViewClient();
        webView.setWebViewClient(errorHandler);
        // The first load passes both ears; a level array missing from the intent gives an empty
        // parameter value.
        String loadUrl = testPageUrl + "?paral=" + getLeftParams() + "&parar=" + getRightParams();
        webView.loadUrl(loadUrl);
        webView.reload();

        // 当两侧选项改变时，同时去改变“调整”面板上的视图
        leftCheckBox = findViewById(R.id.checkBoxLeft);
        // The left and right listeners mirror each other. After a change, both ears checked shows
        // both curves and hides the labels; exactly one checked shows that ear and shows the
        // labels; none checked loads the bare page and hides the labels. This listener reads
        // rightCheckBox, which is assigned a few lines below; it only fires on later check
        // changes, by which time the field is set.
        leftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(rightCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity2.this, false);
                        String loadUrl = testPageUrl + "?paral=" + getLeftParams() + "&parar=" + getRightParams();
                        webView.loadUrl(loadUrl);
                    } else {
                        setLabelsVisible(ShowEarTestActivity2.this, true);
                        String loadUrl = testPageUrl + "?paral=" + getLeftParams();
                        webView.loadUrl(loadUrl);
                    }
                } else {
                    if (rightCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity2.this, true);
                        String loadUrl = testPageUrl + "?parar=" + getRightParams();
                        webView.loadUrl(loadUrl);
                    } else {
                        setLabelsVisible(ShowEarTestActivity2.this, false);
                        String loadUrl = testPageUrl;
                        webView.loadUrl(loadUrl);
                    }
                }
            }
        });

        rightCheckBox = findViewById(R.id.checkBoxRight);
        // This listener mirrors the left one with the two ears swapped.
        rightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(leftCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity2.this, false);
                        String loadUrl = testPageUrl + "?paral=" + getLeftParams() + "&parar=" + getRightParams();
                        webView.loadUrl(loadUrl);
                    } else {
                        setLabelsVisible(ShowEarTestActivity2.this, true);
                        String loadUrl = testPageUrl + "?parar=" + getRightParams();
                        webView.loadUrl(loadUrl);
                    }
                } else {
                    if (leftCheckBox.isChecked()) {
                        setLabelsVisible(ShowEarTestActivity2.this, true);
                        String loadUrl = testPageUrl + "?paral=" + getLeftParams();
                        webView.loadUrl(loadUrl);
                    } else {
                        setLabelsVisible(ShowEarTestActivity2.this, false);
                        String loadUrl = testPageUrl;
                        webView.loadUrl(loadUrl);
                    }
                }
            }
        });

        raiseLabel8 = findViewById(R.id.left8);
        raiseLabel2 = findViewById(R.id.left2);
        raiseLabel5 = findViewById(R.id.left5);
        raiseLabel7 = findViewById(R.id.left7);
        raiseLabel1 = findViewById(R.id.left1);
        raiseLabel4 = findViewById(R.id.left4);
        raiseLabel6 = findViewById(R.id.left6);
        raiseLabel9 = findViewById(R.id.left9);
        raiseLabel3 = findViewById(R.id.left3);

        lowerLabel8 = findViewById(R.id.right8);
        lowerLabel2 = findViewById(R.id.right2);
        lowerLabel5 = findViewById(R.id.right5);
        lowerLabel7 = findViewById(R.id.right7);
        lowerLabel1 = findViewById(R.id.right1);
        lowerLabel4 = findViewById(R.id.right4);
        lowerLabel6 = findViewById(R.id.right6);
        lowerLabel9 = findViewById(R.id.right9);
        lowerLabel3 = findViewById(R.id.right3);

        // Each raise click class gets its numeral from field order, not from the digit in the
        // field name: raiseLabel8 gets 0, raiseLabel2 gets 1, and so on to raiseLabel3, which gets
        // 8.
        raiseLabel8.setOnClickListener(new EarTest2RaiseClick0(this));
        raiseLabel2.setOnClickListener(new EarTest2RaiseClick1(this));
        raiseLabel5.setOnClickListener(new EarTest2RaiseClick2(this));
        raiseLabel7.setOnClickListener(new EarTest2RaiseClick3(this));
        raiseLabel1.setOnClickListener(new EarTest2RaiseClick4(this));
        raiseLabel4.setOnClickListener(new EarTest2RaiseClick5(this));
        raiseLabel6.setOnClickListener(new EarTest2RaiseClick6(this));
        raiseLabel9.setOnClickListener(new EarTest2RaiseClick7(this));
        raiseLabel3.setOnClickListener(new EarTest2RaiseClick8(this));

        // The lower labels follow the same field-order mapping, from lowerLabel8 with 0 to
        // lowerLabel3 with 8.
        lowerLabel8.setOnClickListener(new EarTest2LowerClick0(this));
        lowerLabel2.setOnClickListener(new EarTest2LowerClick1(this));
        lowerLabel5.setOnClickListener(new EarTest2LowerClick2(this));
        lowerLabel7.setOnClickListener(new EarTest2LowerClick3(this));
        lowerLabel1.setOnClickListener(new EarTest2LowerClick4(this));
        lowerLabel4.setOnClickListener(new EarTest2LowerClick5(this));
        lowerLabel6.setOnClickListener(new EarTest2LowerClick6(this));
        lowerLabel9.setOnClickListener(new EarTest2LowerClick7(this));
        lowerLabel3.setOnClickListener(new EarTest2LowerClick8(this));

        // Sleeps two seconds off the UI thread, then sends message 0 so the handler hides the
        // labels on the UI thread; an interrupt skips the hide.
        BackgroundExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        });

    }
}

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
import java.util.Objects;

import app.store.EarTestRecord;

/**
 * Shows one saved or passed-in hearing test per ear as a chart in a WebView and lets one ear's
 * levels be nudged while only that ear is shown.
 */
public class ShowEarTestActivity2 extends AppCompatActivity {
    public CheckBox leftCheckBox;
    public CheckBox rightCheckBox;

    public TextView leftValue8;
    public TextView leftValue2;
    public TextView leftValue5;
    public TextView leftValue7;
    public TextView leftValue1;
    public TextView leftValue4;
    public TextView leftValue6;
    public TextView leftValue9;
    public TextView leftValue3;

    public TextView rightValue8;
    public TextView rightValue2;
    public TextView rightValue5;
    public TextView rightValue7;
    public TextView rightValue1;
    public TextView rightValue4;
    public TextView rightValue6;
    public TextView rightValue9;
    public TextView rightValue3;

    public int[] leftLevels = null;
    public int[] rightLevels = null;
    public WebView webView = null;

    /**
     * -1 means the levels came from elsewhere, so adjustLevel writes nothing back to the store.
     */
    public long testId = -1; // 如果是数据库中保存的测试，测试记录有id，其它来源的值都是-1
    public final String testPageUrl = "file:///android_asset/web/testshow.html";

    // 启动两秒后隐藏调整标签
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is sent from the background task in onCreate about two seconds
                    // after start.
                    Objects.toString(msg.obj);
                    setLabelsVisible(ShowEarTestActivity2.this, false);
                    break;
            }
        }
    };

    /**
     * Moves one level by 5 and clamps it to 5..95, e.g. 93+5 gives 95 and 8-5 gives 5. gindex must
     * be a valid index and the side's array must not be null.
     */
    public static void adjustLevel(ShowEarTestActivity2 activity, int gindex, boolean add, boolean isLeft) {
        // Adjustment is refused while both ears are shown, matching the labels being hidden in
        // that state.
        if (activity.leftCheckBox.isChecked() && activity.rightCheckBox.isChecked()) return; // 不能调整

        if (isLeft) {
            activity.leftLevels[gindex] += (add ? 5 : -5);
            if (activity.leftLevels[gindex] > 95) {
                activity.leftLevels[gindex] = 95;
            }
            if (activity.leftLevels[gindex] < 5) {
                activity.leftLevels[gindex] = 5;
            }
            // Only the adjusted ear is passed, so the page redraws just that side.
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

        // Only a stored record is kept in step with the edited levels.
        if(activity.testId >= 0) { //如果是数据库中保存的测试
            // 从数据库中修改测试数据
            LinkedList<EarTestRecord> list = EarTestRecord.loadAll();
            for (EarTestRecord record : list) {
                if (record.rowId == activity.testId) {
                    // 把当前的 leftLevels[] 和 rightLevels[] 保存到数据库中
                    String[] eqStr2 = record.eqStrLocal.split("\\|");
                    for (int i = 0; i < eqStr2.length; i++) {
                        // Text before the first "g=" is kept and everything after it is replaced
                        // by the new level; an entry without "g=" gets "g=level" appended.
                        String[] vvv = eqStr2[i].split("g=");
                        eqStr2[i] = vvv[0] + "g=" + ((i < eqStr2.length / 2) ? activity.leftLevels[i] : activity.rightLevels[i - eqStr2.length / 2]);
                    }
                    // Rejoins with "|" between entries and none at the end, the same layout split
                    // above.
                    String newEqString = "";
                    for (int i = 0; i < eqStr2.length; i++) {
                        newEqString = newEqString + eqStr2[i];
                        if (i < eqStr2.length - 1) newEqString = newEqString + "|";
                    }
                    record.setEqStrLocal(newEqString);
                    // 实时保存到手机艾滋中
                    AidsState aidsState = AidsState.instance;
                    // The live filter string is only replaced while the filter switch is on.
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
     * INVISIBLE keeps the labels' layout space, so the chart and checkboxes do not shift when they
     * hide.
     */
    public static void setLabelsVisible(ShowEarTestActivity2 activity, boolean visible) {
        if (visible) {
            activity.leftValue8.setVisibility(View.VISIBLE);
            activity.leftValue2.setVisibility(View.VISIBLE);
            activity.leftValue5.setVisibility(View.VISIBLE);
            activity.leftValue7.setVisibility(View.VISIBLE);
            activity.leftValue1.setVisibility(View.VISIBLE);
            activity.leftValue4.setVisibility(View.VISIBLE);
            activity.leftValue6.setVisibility(View.VISIBLE);
            activity.leftValue9.setVisibility(View.VISIBLE);
            activity.leftValue3.setVisibility(View.VISIBLE);

            activity.rightValue8.setVisibility(View.VISIBLE);
            activity.rightValue2.setVisibility(View.VISIBLE);
            activity.rightValue5.setVisibility(View.VISIBLE);
            activity.rightValue7.setVisibility(View.VISIBLE);
            activity.rightValue1.setVisibility(View.VISIBLE);
            activity.rightValue4.setVisibility(View.VISIBLE);
            activity.rightValue6.setVisibility(View.VISIBLE);
            activity.rightValue9.setVisibility(View.VISIBLE);
            activity.rightValue3.setVisibility(View.VISIBLE);
        } else {
            activity.leftValue8.setVisibility(View.INVISIBLE);
            activity.leftValue2.setVisibility(View.INVISIBLE);
            activity.leftValue5.setVisibility(View.INVISIBLE);
            activity.leftValue7.setVisibility(View.INVISIBLE);
            activity.leftValue1.setVisibility(View.INVISIBLE);
            activity.leftValue4.setVisibility(View.INVISIBLE);
            activity.leftValue6.setVisibility(View.INVISIBLE);
            activity.leftValue9.setVisibility(View.INVISIBLE);
            activity.leftValue3.setVisibility(View.INVISIBLE);

            activity.rightValue8.setVisibility(View.INVISIBLE);
            activity.rightValue2.setVisibility(View.INVISIBLE);
            activity.rightValue5.setVisibility(View.INVISIBLE);
            activity.rightValue7.setVisibility(View.INVISIBLE);
            activity.rightValue1.setVisibility(View.INVISIBLE);
            activity.rightValue4.setVisibility(View.INVISIBLE);
            activity.rightValue6.setVisibility(View.INVISIBLE);
            activity.rightValue9.setVisibility(View.INVISIBLE);
            activity.rightValue3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps every link inside this WebView and swaps any load error for the bundled error page.
     */
    public static final class ErrorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView loading the URL itself, so it loads once, through
            // this call.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            view.loadUrl("file:///android_asset/web/networkerr.html");
        }
    }

    /**
     * Joins levels with "-", e.g. {40, 45, 50} gives "40-45-50". A null or single-element array
     * gives "". substring(1) drops the leading "-".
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
     * Same format as getLeftParams, for the right ear.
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

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eartest_show2);

        Intent testResult = getIntent();
        // Missing extras leave these null; the params then come out empty and the page gets no
        // levels.
        leftLevels = testResult.getIntArrayExtra("LEFTDATA");
        rightLevels = testResult.getIntArrayExtra("RIGHTDATA");
        // Set by the caller when the test was just stored, to confirm the save.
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
        // Both ears are drawn at start.
        String loadUrl = testPageUrl + "?paral=" + getLeftParams() + "&parar=" + getRightParams();
        webView.loadUrl(loadUrl);
        webView.reload();

        // 当两侧选项改变时，同时去改变“调整”面板上的视图
        leftCheckBox = findViewById(R.id.checkBoxLeft);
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

        leftValue8 = findViewById(R.id.left8);
        leftValue2 = findViewById(R.id.left2);
        leftValue5 = findViewById(R.id.left5);
        leftValue7 = findViewById(R.id.left7);
        leftValue1 = findViewById(R.id.left1);
        leftValue4 = findViewById(R.id.left4);
        leftValue6 = findViewById(R.id.left6);
        leftValue9 = findViewById(R.id.left9);
        leftValue3 = findViewById(R.id.left3);

        rightValue8 = findViewById(R.id.right8);
        rightValue2 = findViewById(R.id.right2);
        rightValue5 = findViewById(R.id.right5);
        rightValue7 = findViewById(R.id.right7);
        rightValue1 = findViewById(R.id.right1);
        rightValue4 = findViewById(R.id.right4);
        rightValue6 = findViewById(R.id.right6);
        rightValue9 = findViewById(R.id.right9);
        rightValue3 = findViewById(R.id.right3);

        // Listener numbers 0-8 are paired with views in this fixed order, which does not follow
        // the id digits.
        leftValue8.setOnClickListener(new EarTest2RaiseClick0(this));
        leftValue2.setOnClickListener(new EarTest2RaiseClick1(this));
        leftValue5.setOnClickListener(new EarTest2RaiseClick2(this));
        leftValue7.setOnClickListener(new EarTest2RaiseClick3(this));
        leftValue1.setOnClickListener(new EarTest2RaiseClick4(this));
        leftValue4.setOnClickListener(new EarTest2RaiseClick5(this));
        leftValue6.setOnClickListener(new EarTest2RaiseClick6(this));
        leftValue9.setOnClickListener(new EarTest2RaiseClick7(this));
        leftValue3.setOnClickListener(new EarTest2RaiseClick8(this));

        rightValue8.setOnClickListener(new EarTest2LowerClick0(this));
        rightValue2.setOnClickListener(new EarTest2LowerClick1(this));
        rightValue5.setOnClickListener(new EarTest2LowerClick2(this));
        rightValue7.setOnClickListener(new EarTest2LowerClick3(this));
        rightValue1.setOnClickListener(new EarTest2LowerClick4(this));
        rightValue4.setOnClickListener(new EarTest2LowerClick5(this));
        rightValue6.setOnClickListener(new EarTest2LowerClick6(this));
        rightValue9.setOnClickListener(new EarTest2LowerClick7(this));
        rightValue3.setOnClickListener(new EarTest2LowerClick8(this));

        // Hides the labels about two seconds after start. The wait runs off the UI thread and the
        // hiding is posted back through handler.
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

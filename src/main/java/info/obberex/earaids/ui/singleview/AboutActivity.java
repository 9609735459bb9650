/*
 * Shows an about screen in full screen. One text carries two clickable spans that open
 * PrivacyPolicy with different URLs, and the policy text has a clickable span over its last 17
 * characters that opens CommonBrowser. Stored SpInfo records fill four text views, and when a
 * record's sts matches the sinceTimeServer stored in BaseInfo, a 200x200 QR code of a registration
 * URL is drawn for it. On each resume a three-button consent dialog appears until the user agrees,
 * and that agreement is recorded in shared preferences.
 */
package info.obberex.earaids.ui.singleview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.store.BaseInfo;
import app.store.SpInfo;

import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.R;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class AboutActivity extends AppCompatActivity {

    /**
     * Holds the activity so the anonymous ClickableSpan callbacks below can pass it as the Intent
     * context, because inside those classes this refers to the span.
     */
    public AboutActivity self;
    public TextView nameView;
    public TextView addressView;
    public TextView wechatView;
    public TextView phoneView;
    public TextView policyView;
    public ImageView qrCodeView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        self = this;

        // Hiding both the status bar and the action bar makes the screen full screen; the action
        // bar may be absent, hence the null check.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        nameView = findViewById(R.id.about_name);
        addressView = findViewById(R.id.about_code);
        wechatView = findViewById(R.id.about_date);
        phoneView = findViewById(R.id.about_status);
        policyView = findViewById(R.id.about_policy);
        qrCodeView = findViewById(R.id.about_qr);

        SpannableString spanableInfo = new SpannableString(getResources().getString(R.string.priv_pol));
        // Spans use half-open ranges [start, end), so this one covers characters 0 to 3 and the
        // next covers 5 to 8, leaving character 4 plain. The string must be at least 9 characters
        // long or setSpan throws IndexOutOfBoundsException.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // 页面跳转
                String url = getResources().getString(R.string.about_qs);
                Intent intent = new Intent(self, PrivacyPolicy.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
            }
        }, 0, 4,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Opens the same activity as the first span, but passes the privacy_policy string as the
        // url extra instead of about_qs.
        spanableInfo.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        String url = getResources().getString(R.string.privacy_policy);
                        Intent intent = new Intent(self, PrivacyPolicy.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                    }
                }, 5, 9,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView tv = findViewById(R.id.about_qs);
        tv.setText(spanableInfo);
        // 不然点击链接失效
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Picks the record to display: the first one by default, replaced by the first whose sts
        // equals the stored sinceTimeServer. With an empty list nothing is filled in and the views
        // keep their layout text. With no match the first record's fields are shown but no QR code
        // is drawn.
        LinkedList<SpInfo> lst = SpInfo.loadAll();
        if (lst.size() > 0) {
            SpInfo spInfo = lst.get(0);
            BaseInfo bi = BaseInfo.loadFromDatabase();
            boolean found = false;
            Iterator<SpInfo> it = lst.iterator();
            while(it.hasNext()) {
                SpInfo sp = it.next();
                if (sp.sts == bi.sinceTimeServer) {
                    spInfo = sp;
                    found = true;
                    break;
                }
            }

            nameView.setText(spInfo.spName);
            addressView.setText(spInfo.addr);
            wechatView.setText(spInfo.wx);
            phoneView.setText(spInfo.phone);

            spInfo.toString();

            if (found) {
                // The sts and bsId values are appended with no separator, so sts 12 and bsId 34
                // give sp=1234.
                String strToQrCode = "https://service.example/app/view/jsp/registersp.jsp?sp=" +
                        spInfo.sts + spInfo.bsId;
                Bitmap bmpQrCode;
                if (!TextUtils.isEmpty(strToQrCode)) {
                    try {
                        // Encoding hints ask for UTF-8 text, the highest error-correction level H,
                        // and a zero quiet-zone margin so the code fills the image.
                        Hashtable hints = new Hashtable<>();
                        if (!TextUtils.isEmpty("UTF-8")) {
                            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                        }
                        if (!TextUtils.isEmpty("H")) {
                            hints.put(EncodeHintType.ERROR_CORRECTION, "H");
                        }
                        if (!TextUtils.isEmpty("0")) {
                            hints.put(EncodeHintType.MARGIN, "0");
                        }
                        BitMatrix matrix = new QRCodeWriter().encode(strToQrCode, BarcodeFormat.QR_CODE, 200, 200, hints);
                        // 按模块颜色逐像素填充 200x200 的二维码图
                        int[] pixels = new int[200 * 200];
                        for (int y = 0; y < 200; y++) {
                            for (int x = 0; x < 200; x++) {
                                // The matrix is encoded at 200x200, so each pixel reads one
                                // point of it.
                                if (matrix.get(x, y)) {
                                    // Pixels are stored in row-major order, so pixel (x=3, y=2)
                                    // lands at 2*200+3 = 403. Set modules become opaque black and
                                    // the rest opaque white.
                                    pixels[y * 200 + x] = 0xff000000;
                                } else {
                                    pixels[y * 200 + x] = 0xffffffff;
                                }
                            }
                        }
                        bmpQrCode = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                        bmpQrCode.setPixels(pixels, 0, 200, 0, 0, 200, 200);
                    } catch (WriterException e) {
                        // On an encoding failure the bitmap is null, so setImageBitmap(null)
                        // clears the image, yet the view is still made visible below.
                        bmpQrCode = null;
                    }
                } else {
                    bmpQrCode = null;
                }
                qrCodeView.setImageBitmap(bmpQrCode);
                qrCodeView.setVisibility(View.VISIBLE);
            }
        }

        // The clickable span covers the last 17 characters, so a 30-character string gives the
        // range 13 to 29. A string shorter than 17 characters gives a negative start, and setSpan
        // then throws.
        String strPrivacy = getResources().getString(R.string.privacy);
        SpannableString ss = new SpannableString(strPrivacy);
        ss.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View v) {
                           String url = getResources().getString(R.string.home_author);
                           Intent intent = new Intent(self, CommonBrowser.class);
                           intent.putExtra("url", url);
                           startActivity(intent);
                       }

                       @Override
                       public void updateDrawState(TextPaint paint) {
                           super.updateDrawState(paint);
                       }
                   }, strPrivacy.length() - 17, strPrivacy.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        policyView.setText(ss);
        // 不然点击链接失效
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs on every resume, including the return from a PrivacyPolicy page opened by the dialog,
     * so the dialog keeps reappearing until the stored agrpp1 value equals "111".
     */
    @Override
    public final void onResume() {
        super.onResume();

        BaseInfo bi = BaseInfo.loadFromDatabase();
        SharedPreferences sp = EarAidApp.appContext.getSharedPreferences("agrpp", Context.MODE_PRIVATE);
        if (!"111".equals(sp.getString("agrpp1", ""))) {
            DialogHelper.showThreeButtonDialog(this, R.string.priv_pol, R.string.priv_statement,
                    R.string.comfirm, R.string.readpp,
                    R.string.no_comfirm, new DialogHelper.ChoiceCallback() {
                        @Override
                        public void onChoice(int choice) {
                            // Choice 0 sends the user to the home screen without finishing this
                            // activity, so the dialog shows again on the next resume. Choice 1
                            // opens PrivacyPolicy without a url extra, and any other choice
                            // records the agreement.
                            if (choice == 0) {
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startActivity(startMain);
                            }
                            else if (choice == 1) {
                                startActivity(new Intent(self, PrivacyPolicy.class));
                            }
                            else {
                                SharedPreferences sp = EarAidApp.appContext.getSharedPreferences("agrpp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("agrpp1", "111");
                                // commit writes synchronously, so the value is stored before the
                                // next onResume reads it.
                                editor.commit();
                            }
                        }
                    });
        }
    }

    /**
     * Takes a View to match the shape of a click handler; the argument is ignored.
     */
    public void quit(View v) {
        finish();
    }
}

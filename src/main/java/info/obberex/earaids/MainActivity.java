/*
 * Hosts the bottom navigation and collects the actions other screens call on it: toasts, tab
 * switching, the reward video, the pay page, and WeChat sharing and customer-service chat.
 * onCreate stores the AudioManager and this instance in static fields, so static callers can reach
 * them only after the activity has been created. The customer-service account travels through the
 * "exbigs" preferences. refreshKfInfo fetches it on a background thread and writes it there.
 * openCustomerService reads it later and keeps the string resources until a fetch has succeeded.
 */
package info.obberex.earaids;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.ads.AdSdkInitializer;
import app.ads.RewardShowTask;
import app.aids.ServerApi;
import app.store.BaseInfo;
import app.voice2.VoiceCodec;
import image.ImageUtil;
import info.obberex.earaids.ui.singleview.PayActivity;
import util.BackgroundExecutor;

/** The launcher: a bottom navigation over the four tabs Ting, Ce, Xun and Wo. */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate; null until the activity is first created.
     */
    public static AudioManager audioManager;

    public BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Published before the layout is set, so other screens can reach this instance through
        // current.
        current = this;
        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);
        // These four top-level destinations get no Up arrow in the action bar.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_ting, R.id.navigation_ce, R.id.navigation_xun, R.id.navigation_wo)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The same short toast with the arguments in the other order.
     */
    public static void showToast(String text, Context context) {
        showToast(context, text);
    }

    /** A toast on the application context; {@link EarAidApp#TOAST_ERROR} shows it longer. */
    public static void showToast(String text, int type) {
        // Uses the application context, so callers need no activity at hand.
        Toast.makeText(EarAidApp.appContext, text,
                type == EarAidApp.TOAST_ERROR ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** A toast near the top of the screen, {@code yOffset} pixels down. */
    public static void showToastAtOffset(Context context, String text, int yOffset) {
        showMessage(text, context, 0, yOffset);
    }

    public static void showMessage(String text, Context context, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // With TOP and CENTER_HORIZONTAL, yOffset counts down from the top edge and xOffset shifts
        // from the centre.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        toast.show();
    }

    /** Selects the bottom-navigation tab at {@code index}: 0 Ting, 1 Ce, 2 Xun, 3 Wo. */
    public void selectNavItem(int index) {
        Menu menu = navView.getMenu();
        // Indexes outside the menu, negatives included, are ignored instead of throwing.
        if (index >= 0 && index < menu.size()) {
            navView.setSelectedItemId(menu.getItem(index).getItemId());
        }
    }

    public void showTab(int index) {
        // Passes the index through unchanged, so 3 shows the Wo tab.
        selectNavItem(index);
    }

    /** Opens the hearing-test tab. */
    public void showTest(int index) {
        selectNavItem(index);
    }

    /** Pay switch 1's way to earn time: a reward video, once the ad SDK has started. */
    public void startBackgroundTask() {
        // The ad SDK is initialised before the task that shows the video is queued on the shared
        // background executor.
        AdSdkInitializer.init();
        BackgroundExecutor.executor.submit(new RewardShowTask(this));
    }

    /** Opens the pay page. */
    public void showPage(int index) {
        // The index is not used; this always opens PayActivity.
        startActivity(new Intent(this, PayActivity.class));
    }

    /** Opens the Wo tab, where the settings rows are. */
    public void showSettings(int index) {
        // The index is not used; this always selects tab 3.
        selectNavItem(3);
    }

    /** The page a share links to. */
    public static String buildShareUrl() {
        BaseInfo info = BaseInfo.loadFromDatabase();
        // When no BaseInfo is stored, the sp parameter is 0.
        return "https://service.example/share.html?sp=" + (info == null ? 0 : info.sinceTimeServer);
    }

    /**
     * Shares the app's page to WeChat: 1 to a chat, 2 to Moments. False when WeChat is missing
     * or the network is down, after a tip.
     */
    public boolean shareWebpage(int scene) {
        // WeChat must be installed before the network is checked; each failure shows its own tip
        // and sends nothing.
        if (!EarAidApp.isPackageInstalled(this, "com.tencent.mm")) {
            showToast(this, getString(R.string.install_wechat_tip));
            return false;
        }
        if (!EarAidApp.isNetworkReady()) {
            showToast(this, getString(R.string.net_not_ready));
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = buildShareUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = getString(R.string.app_name);
        message.description = getString(R.string.app_version_name);
        message.thumbData = ImageUtil.toThumbData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nb_icon_512_512));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any scene other than 2, including 1, goes to a chat.
        req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Returns whatever the SDK's sendReq reports, so true means the request was handed to
        // WeChat.
        return createWxApi().sendReq(req);
    }

    /**
     * Opens WeChat's customer-service chat with the backend's service account; without WeChat a
     * tip shows {@code yOffset} pixels from the top.
     */
    public void openCustomerService(int yOffset) {
        if (!EarAidApp.isPackageInstalled(this, "com.tencent.mm")) {
            showToastAtOffset(this, getString(R.string.install_wechat_tip), yOffset);
            return;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.url = getString(R.string.wx_kf_url);
        req.corpId = getString(R.string.wx_corp_id);
        // The default "-" has no separator, so the resource values stay in place until a fetch
        // stores an account.
        String kfinfo = EarAidApp.appContext.getSharedPreferences("exbigs", Context.MODE_PRIVATE).getString("kfinfo", "-");
        // The stored value splits on ":::" and must have at least three parts: part 1 is the corp
        // id and part 2 the URL. For example, "a:::c1:::u1" gives corpId c1 and url u1.
        if (kfinfo.contains(":::")) {
            String[] parts = kfinfo.split(":::");
            req.corpId = parts[1];
            req.url = parts[2];
        }
        createWxApi().sendReq(req);
    }

    /** Fetches the customer-service account from the backend into the "exbigs" settings. */
    public void refreshKfInfo() {
        // The backend request runs on the background executor, so the main thread never waits on
        // the network.
        BackgroundExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseInfo info = BaseInfo.loadFromDatabase();
                VoiceCodec codec = new VoiceCodec(4);
                // The request carries both since-times from BaseInfo. Only a zero result with a
                // payload is stored; otherwise the previous account is kept.
                if (info != null && ServerApi.sendRequest("getkfinfo:sincTimeLocal=" + info.sinceTimeLocal
                        + ",sincTimeServer=" + info.sinceTimeServer, codec) == 0 && codec.payload != null) {
                    SharedPreferences.Editor editor = EarAidApp.appContext.getSharedPreferences("exbigs", Context.MODE_PRIVATE).edit();
                    editor.putString("kfinfo", (String) codec.payload);
                    // commit writes synchronously, which is acceptable here because this runs off
                    // the main thread.
                    editor.commit();
                }
            }
        });
    }

    public IWXAPI createWxApi() {
        // Builds a new API object on every call, using the app id from resources.
        return WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id));
    }

    /** The launcher below the screens it opens (LorlaDexActivity), which use its pay actions. */
    public static MainActivity current;
}

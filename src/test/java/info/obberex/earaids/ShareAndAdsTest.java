/*
 * Exercises MainActivity's WeChat features with and without a package named com.tencent.mm
 * installed, and reads the share and customer-service requests from the intents the activity
 * starts. A third test writes the ad-consent preference before launch, then starts the background
 * task and waits for the toast saying no reward video was found. It finally checks that the ad
 * SDKs were set up with that consent.
 */
package info.obberex.earaids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static info.obberex.earaids.AppTestSupport.awaitDue;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qq.e.comm.managers.setting.GlobalSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ads.BaiduAdSdkState;

/** WeChat share and customer service, and pay switch 1's reward video. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndAdsTest {
    /**
     * Builds and sets up a fresh MainActivity and returns it once the starts queued during its
     * launch have been read off.
     */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each call to getNextStartedActivity removes one queued start, so the loop ends with the
        // queue empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // only what the test does next is looked at
        }
        return activity;
    }

    @Test
    public void withoutWeChatShareAndServiceShowTheInstallTip() {
        MainActivity activity = launch();
        // With no WeChat package installed, sharing returns false and shows the install tip.
        assertFalse(activity.shareWebpage(1));
        assertEquals(activity.getString(R.string.install_wechat_tip), ShadowToast.getTextOfLatestToast());
        // Cleared, so the next assertion can only pass from a toast shown by the customer-service
        // call.
        ShadowToast.reset();
        activity.openCustomerService(0);
        assertEquals(activity.getString(R.string.install_wechat_tip), ShadowToast.getTextOfLatestToast());
        // Neither call started any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withWeChatTheRequestsGoToIt() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under WeChat's name in the shadow package manager makes the app
        // treat WeChat as present.
        shadowOf(EarAidApp.appContext.getPackageManager()).installPackage(wechat);
        MainActivity activity = launch();

        assertTrue(activity.shareWebpage(2));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // Scene argument 2 arrives in the request as scene extra 1, and the webpage URL is the one
        // buildShareUrl gives.
        assertEquals(1, share.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(MainActivity.buildShareUrl(), share.getStringExtra("_wxwebpageobject_webpageUrl"));

        // The kfinfo value is split on :::, with the middle field taken as the corp id and the
        // last as the URL, as the assertions below show.
        EarAidApp.appContext.getSharedPreferences("exbigs", 0).edit().putString("kfinfo", "kf:::ww-corp:::http://127.0.0.1/kf").commit();
        activity.openCustomerService(0);
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals("ww-corp", service.getStringExtra("_wxapi_open_customer_service_chat_corpId"));
        assertEquals("http://127.0.0.1/kf", service.getStringExtra("_wxapi_open_customer_service_chat_url"));
    }

    @Test
    public void rewardVideoStartsTheAdSdkWithTheConsentAndFindsNoAd() throws Exception {
        // the Wo tab's switch turned personalised ads off
        EarAidApp.appContext.getSharedPreferences("agrpp", 0).edit().putInt("agrpp2", 1).commit();
        MainActivity activity = launch();
        activity.startBackgroundTask();
        String none = activity.getString(R.string.reward_video_none);
        // Polls, running due main-thread messages between checks, until the no-ad toast has been
        // shown.
        awaitDue("no ad", 10, () -> ShadowToast.showedToast(none));
        // Personalised state 1 matches the agrpp2 value written above.
        assertEquals(1, GlobalSetting.getPersonalizedState());
        assertTrue(BaiduAdSdkState.initialized);
    }
}

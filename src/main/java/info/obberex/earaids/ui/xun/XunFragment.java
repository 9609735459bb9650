/*
 * Builds a menu screen in which every row's icon, label and arrow share one click action, and
 * turns those clicks into in-app browser pages, plain activities or feature launches guarded by
 * checks. Three feature launchers run their gates in a fixed order: a pending-refresh dialog, an
 * ADB check, then either Wi-Fi plus subscription checks or network plus location-service and
 * location-permission flows. Each failed gate shows a toast or a two-button dialog and stops.
 * onCreateView must run before any launcher, since it sets the activity and itemHeight fields they
 * read. The options menu forwards its items to the hosting MainActivity.
 */
package info.obberex.earaids.ui.xun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.aids.AidsState;
import app.aids.AppSettingsLauncher;
import app.aids.LocationTracker;
import app.aids.PermissionRequestListener;

import app.chat.NoOpConfirmCallback;
import app.chat.LocationSettingsCallback;
import app.chat.XunLoginPermissions;
import app.chat.XunPayPermissions;
import app.chat.OpenLorlaDexCallback;
import app.chat.OpenWifiMicCallback;

import ui.login.CustomDialog;
import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.EventBroadcastReceiver;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.tts.LorlaDexActivity;
import info.obberex.earaids.ui.singleview.CommonBrowser;
import info.obberex.earaids.ui.singleview.HelpActivity;
import info.obberex.earaids.ui.singleview.QrActivity;

public class XunFragment extends Fragment {
    /**
     * Passed to MainActivity.openCustomerService when the GoodShop5 menu item is chosen.
     */
    public static final int DEFAULT_INDEX = 0;
    public View rootView;
    /**
     * Assigned in onCreateView and null before it; every static open method and dialog below reads
     * it.
     */
    public FragmentActivity activity;

    public ImageView goodsIcon;
    public TextView goodsText;
    public ImageView goodsArrow;

    public ImageView kpIcon;
    public TextView kpText;
    public ImageView kpArrow;

    public ImageView ttsIcon;
    public TextView ttsText;
    public ImageView ttsArrow;
    public ImageView wifiMicIcon;
    public TextView wifiMicText;
    public ImageView wifiMicArrow;
    public ImageView fzdIcon;
    public TextView fzdText;
    public ImageView fzdArrow;
    public ImageView helpIcon;
    public TextView helpText;
    public ImageView helpArrow;
    public ImageView qrIcon;
    public TextView qrText;
    public ImageView qrArrow;
    public ImageView noticeIcon;
    public ImageView noticeArrow;
    public TextView noticeText;

    /**
     * One-eleventh of the screen height in pixels, set in onCreateView and used as the vertical
     * offset of gate toasts; it stays 0 until the view is created.
     */
    public int itemHeight = 0;

    /**
     * Hands the page URL and a localized title to CommonBrowser through intent extras.
     */
    public static void openGoodsShop(XunFragment fragment){
        Intent intent = new Intent(fragment.activity, CommonBrowser.class);
        intent.putExtra("url", "https://portal.example/nbzt/view/jsp/goodshop.jsp");
        intent.putExtra("title", fragment.getText(R.string.rental_goodshop).toString());
        fragment.startActivity(intent);
    }
    public static void openKpPage(XunFragment fragment){
        Intent intent = new Intent(fragment.activity, CommonBrowser.class);
        // Appending the current epoch milliseconds as the t parameter gives each opening a
        // distinct URL.
        intent.putExtra("url", "https://portal.example/kp/kp.html?t=" + System.currentTimeMillis());
        intent.putExtra("title", fragment.getText(R.string.rental_kp).toString());
        fragment.startActivity(intent);
    }
    /**
     * Returns true after showing a cancelable preparing dialog when the app reports it needs a
     * refresh; each launcher returns at once on true, so no other gate runs. A new dialog is built
     * on each call and no reference to it is kept.
     */
    public final boolean showDialogIfNeeded(){
        if(EarAidApp.needsRefresh()){
            View dialogContent = getLayoutInflater().inflate(R.layout.preparing_layout, null);
            Dialog dialog = new CustomDialog(activity, dialogContent);
            dialog.setCancelable(true);
            dialog.show();
            return true;
        }
        return false;
    }
    /**
     * Runs the gates in order (refresh, ADB, Wi-Fi, subscription); only when all of them pass does
     * LorlaDexActivity start.
     */
    public static void openLorlaDex(XunFragment fragment){
        if(fragment.showDialogIfNeeded()){
            return;
        }
        // With ADB enabled, two toasts are shown, the first offset by itemHeight, and nothing is
        // opened.
        if(EarAidApp.isAdbEnabled(fragment.activity)){
            String infoStr = fragment.activity.getResources().getString(R.string.rental_txt_info);
            MainActivity.showToastAtOffset(fragment.activity, infoStr, fragment.itemHeight);
            String infoStr2 = fragment.activity.getResources().getString(R.string.rental_txt_info2);
            MainActivity.showToast(fragment.activity, infoStr2);
            return;
        }
        // Calling equals on the literal means a null network type counts as not Wi-Fi instead of
        // throwing.
        if(!"WIFI".equals(EventBroadcastReceiver.getNetworkType(fragment.activity))){
            DialogHelper.showTwoButtonDialog(fragment.activity, R.string.dialog_title, R.string.aids_wifi_required,
                    R.string.know, R.string.cancel, new OpenLorlaDexCallback(fragment));
            return;
        }
        // When use is not yet allowed, a missing network only yields a toast; otherwise the price
        // is reported and the subscribe-or-later dialog follows.
        if(!AidsState.instance.isAidsAllowed()){
            if(!EarAidApp.isNetworkReady()) {
                String networkStr = fragment.activity.getResources().getString(R.string.need_network);
                MainActivity.showToastAtOffset(fragment.activity, networkStr, fragment.itemHeight);
                return;
            }
            AidsState.reportPrice();
            DialogHelper.showTwoButtonDialog(fragment.activity, R.string.dialog_title, R.string.go_pay,
                    R.string.to_subscribe, R.string.pay_later, new XunLoginPermissions(fragment));
            return;
        }

        // Reached only after all four gates have passed.
        Intent intent = new Intent(fragment.activity, LorlaDexActivity.class);
        fragment.startActivity(intent);
    }
    /**
     * Same gate order as openLorlaDex; only the listener of the Wi-Fi and pay dialogs and the
     * target activity differ.
     */
    public static void openWifiMic(XunFragment fragment){
        if(fragment.showDialogIfNeeded()){
            return;
        }
        if(EarAidApp.isAdbEnabled(fragment.activity)){
            String infoStr = fragment.activity.getResources().getString(R.string.rental_txt_info);
            MainActivity.showToastAtOffset(fragment.activity, infoStr, fragment.itemHeight);
            String infoStr2 = fragment.activity.getResources().getString(R.string.rental_txt_info2);
            MainActivity.showToast(fragment.activity, infoStr2);
            return;
        }
        if(!"WIFI".equals(EventBroadcastReceiver.getNetworkType(fragment.activity))){
            DialogHelper.showTwoButtonDialog(fragment.activity, R.string.dialog_title, R.string.aids_wifi_required,
                    R.string.know, R.string.cancel, new OpenWifiMicCallback(fragment));
            return;
        }
        if(!AidsState.instance.isAidsAllowed()){
            if(!EarAidApp.isNetworkReady()) {
                String networkStr = fragment.activity.getResources().getString(R.string.need_network);
                MainActivity.showToastAtOffset(fragment.activity, networkStr, fragment.itemHeight);
                return;
            }
            AidsState.reportPrice();
            DialogHelper.showTwoButtonDialog(fragment.activity, R.string.dialog_title, R.string.go_pay,
                    R.string.to_subscribe, R.string.pay_later, new XunPayPermissions(fragment));
            return;
        }

        Intent intent = new Intent(fragment.activity, WifiMicActivity.class);
        fragment.startActivity(intent);
    }
    /**
     * Unlike the other two launchers, this one skips the Wi-Fi and subscription gates and instead
     * requires a ready network and then works through the location tracker's state.
     */
    public static void openFzd(XunFragment fragment){
        if(fragment.showDialogIfNeeded()){
            return;
        }
        if(EarAidApp.isAdbEnabled(fragment.activity)){
            String infoStr = fragment.activity.getResources().getString(R.string.rental_txt_info);
            MainActivity.showToastAtOffset(fragment.activity, infoStr, fragment.itemHeight);
            String infoStr2 = fragment.activity.getResources().getString(R.string.rental_txt_info2);
            MainActivity.showToast(fragment.activity, infoStr2);
            return;
        }
        if(!EarAidApp.isNetworkReady()) {
            String networkStr = fragment.activity.getResources().getString(R.string.need_network);
            // This network toast is shown without the itemHeight offset that the other gate toasts
            // use.
            MainActivity.showToast(fragment.activity, networkStr);
            return;
        }

        LocationTracker locationTracker = LocationTracker.getInstance(fragment.activity);
        // If tracking has already started, the tracker may restart when stale, and the network is
        // checked again before FzdActivity opens; if the network dropped, the tap does nothing
        // visible.
        if(locationTracker.started){
            locationTracker.restartIfStale();
            if(EarAidApp.isNetworkReady()) {
                Intent intent = new Intent(fragment.activity, FzdActivity.class);
                fragment.startActivity(intent);
            }
            return;
        }

        if(locationTracker.isLocationServiceEnabled()){
            // The fzd flag in the funcflag preferences is written before the permission check, so
            // it is set even when permission is then refused; commit writes synchronously before
            // the next step.
            SharedPreferences sp = EarAidApp.appContext.getSharedPreferences("funcflag", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("fzd", 1);
            edit.commit();

            if(locationTracker.hasLocationPermission()){
                // With permission granted, tracking starts and the method returns without opening
                // FzdActivity itself.
                locationTracker.startTracking("dscv");
                return;
            }

            int sdkInt = Build.VERSION.SDK_INT;
            // On Android 11 (API 30) and later, the user is sent to the app's settings screen
            // instead of getting an in-app permission request.
            if(sdkInt >= Build.VERSION_CODES.R){
                DialogHelper.showTwoButtonDialog(fragment.activity, R.string.location_permission_title, R.string.location_permission_hint,
                        R.string.to_authorize, R.string.cancel, new AppSettingsLauncher(fragment.activity));
            }else if(locationTracker.permissionRequestCount >= 1){
                if(!locationTracker.hasLocationPermission()){
                    DialogHelper.showTwoButtonDialog(fragment.activity, R.string.location_permission_title, R.string.location_permission_denied_hint,
                            R.string.to_authorize, R.string.cancel, new AppSettingsLauncher(fragment.activity));
                }
            }else{
                // The counter is raised before the dialog, so only the first tap asks in-app. For
                // example, the first tap sees count 0, shows the request dialog and leaves 1; the
                // next tap, if still denied, takes the settings branch.
                locationTracker.permissionRequestCount++;
                // Background location is requested as well from Android 10 on
                String[] permissions = sdkInt >= Build.VERSION_CODES.Q
                        ? new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_BACKGROUND_LOCATION"}
                        : new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"};
                // The permission array chosen above is passed on to the listener that performs the
                // request.
                DialogHelper.showTwoButtonDialog(fragment.activity, R.string.location_permission_title, R.string.location_permission_hint,
                        R.string.to_authorize, R.string.cancel, new PermissionRequestListener(fragment.activity, permissions));
            }

        }else{
            // With the location service off, the dialog offers the system location settings
            // through LocationSettingsCallback.
            DialogHelper.showTwoButtonDialog(fragment.activity, R.string.location_title, R.string.location_service_hint,
                    R.string.to_set, R.string.cancel, new LocationSettingsCallback(fragment));
        }
    }
    public static void showNoticeDialog(XunFragment fragment){
        // The confirm button's callback does nothing, so both buttons only close the dialog.
        DialogHelper.showTwoButtonDialog(fragment.activity, R.string.dialog_title, R.string.info_notice,
                R.string.to_set, R.string.cancel, new NoOpConfirmCallback());
    }

    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only the entries from R.menu.xun, whatever the menu held before.
        menu.clear();
        inflater.inflate(R.menu.xun, menu);
    }

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity is captured here, and the MainActivity casts below depend on the host
        // actually being a MainActivity; any other host throws ClassCastException.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_xun, container, false);

        goodsIcon = rootView.findViewById(R.id.by_goods_icon);
        goodsText = rootView.findViewById(R.id.by_goods_text);
        goodsArrow = rootView.findViewById(R.id.by_goods_arrow);
        goodsIcon.setOnClickListener(view -> openGoodsShop(this));
        goodsText.setOnClickListener(view -> openGoodsShop(this));
        goodsArrow.setOnClickListener(view -> openGoodsShop(this));
        // The goods row is wired but hidden; INVISIBLE keeps its layout space, so the rows below
        // keep their positions.
        goodsIcon.setVisibility(View.INVISIBLE);
        goodsText.setVisibility(View.INVISIBLE);
        goodsArrow.setVisibility(View.INVISIBLE);

        kpIcon = rootView.findViewById(R.id.by_kp_icon);
        kpText = rootView.findViewById(R.id.by_kp_text);
        kpArrow = rootView.findViewById(R.id.by_kp_arrow);
        kpIcon.setOnClickListener(view -> openKpPage(this));
        kpText.setOnClickListener(view -> openKpPage(this));
        kpArrow.setOnClickListener(view -> openKpPage(this));

        ttsIcon = rootView.findViewById(R.id.by_tts_sender_icon);
        ttsText = rootView.findViewById(R.id.by_tts_sender_text);
        ttsArrow = rootView.findViewById(R.id.by_tts_sender_arrow);
        ttsIcon.setOnClickListener(view -> openLorlaDex(this));
        ttsText.setOnClickListener(view -> openLorlaDex(this));
        ttsArrow.setOnClickListener(view -> openLorlaDex(this));

        wifiMicIcon = rootView.findViewById(R.id.by_wifi_mic_icon);
        wifiMicText = rootView.findViewById(R.id.by_wifi_mic_text);
        wifiMicArrow = rootView.findViewById(R.id.by_wifi_mic_arrow);
        wifiMicIcon.setOnClickListener(view -> openWifiMic(this));
        wifiMicText.setOnClickListener(view -> openWifiMic(this));
        wifiMicArrow.setOnClickListener(view -> openWifiMic(this));

        fzdIcon = rootView.findViewById(R.id.by_fzd_icon);
        fzdText = rootView.findViewById(R.id.by_fzd_text);
        fzdArrow = rootView.findViewById(R.id.by_fzd_arrow);
        fzdIcon.setOnClickListener(view -> openFzd(this));
        fzdText.setOnClickListener(view -> openFzd(this));
        fzdArrow.setOnClickListener(view -> openFzd(this));

        // The help, QR and notice rows look their views up in a different order than the others,
        // but each view still gets the same action.
        helpIcon = rootView.findViewById(R.id.by_help_icon);
        helpArrow = rootView.findViewById(R.id.by_help_arrow);
        helpText = rootView.findViewById(R.id.by_help_text);
        helpIcon.setOnClickListener(view -> startActivity(new Intent(activity, HelpActivity.class)));
        helpArrow.setOnClickListener(view -> startActivity(new Intent(activity, HelpActivity.class)));
        helpText.setOnClickListener(view -> startActivity(new Intent(activity, HelpActivity.class)));

        qrIcon = rootView.findViewById(R.id.by_qr_icon);
        qrText = rootView.findViewById(R.id.by_qr_text);
        qrArrow = rootView.findViewById(R.id.by_qr_arrow);
        qrIcon.setOnClickListener(view -> startActivity(new Intent(activity, QrActivity.class)));
        qrText.setOnClickListener(view -> startActivity(new Intent(activity, QrActivity.class)));
        qrArrow.setOnClickListener(view -> startActivity(new Intent(activity, QrActivity.class)));

        noticeIcon = rootView.findViewById(R.id.by_notice_icon);
        noticeArrow = rootView.findViewById(R.id.by_notice_arrow);
        noticeText = rootView.findViewById(R.id.by_notice_text);
        noticeIcon.setOnClickListener(view -> showNoticeDialog(this));
        noticeArrow.setOnClickListener(view -> showNoticeDialog(this));
        noticeText.setOnClickListener(view -> showNoticeDialog(this));



        // Without this call the fragment's menu callbacks below are not invoked.
        setHasOptionsMenu(true);

        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division drops the remainder: a 2340-pixel-tall display gives an itemHeight of
        // 212.
        itemHeight = displayMetrics.heightPixels / 11;
        ((MainActivity)activity).refreshKfInfo();
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids map to host actions; the two share items pass 1 and 2 to shareWebpage.
        switch (item.getItemId()) {
            case R.id.GoodShop5:
                ((MainActivity)activity).openCustomerService(DEFAULT_INDEX);
                break;
            case R.id.menu_weixin:
                ((MainActivity)activity).shareWebpage(1);
                break;
            case R.id.menu_weixin_circle:
                ((MainActivity)activity).shareWebpage(2);
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

}

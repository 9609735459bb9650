/*
 * Lets this device find a remote hearing-aid host on the local network and join or leave its audio
 * stream. The search button runs a series of state checks and then starts NSD discovery of
 * "_http._tcp." services, with a new discovery listener and a new resolve listener for each
 * search. JoinHandler turns message codes into screen state: 2 means a search is running, 1 means
 * nothing was found, and 0 means a service was found, with its name in obj. The action button
 * starts or stops the mic client service chosen by AidsState priority and flips
 * AidsState.addRemoteAidOn. When the view is recreated, the status text and button label are
 * rebuilt from AidsState.
 */
package info.obberex.earaids.ui.xun;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ui.login.DialogHelper;

import app.aids.AidsState;
import app.chat.JoinDiscoveryListener;
import app.chat.JoinFragmentPermissions;
import app.chat.JoinResolveListener;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.HeadsetReceiver;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ting.TingFragment;

import java.net.InetAddress;

public class JoinFragment extends Fragment {
    public FragmentActivity activity;
    /**
     * Display name of the host's role. It is first set from AidsState.priority in onCreateView and
     * is overwritten when JoinHandler matches a found service name.
     */
    public String roleName;
    /**
     * Fetched from the system on each search and null before the first one.
     */
    public NsdManager nsdManager = null;
    /**
     * Replaced with a new instance on every search and null before the first one.
     */
    public JoinResolveListener resolveListener = null;
    public int hostPort = 0;
    public TextView statusText;
    public Button actionButton;
    // Toast显示的纵向偏移：屏幕高度的一半
    public int halfScreenHeight = 0;

    public boolean discovering = false;//如果为true防重复搜索。

    public static final int defaultValue = 0;
    /**
     * Must be set before a what=0 message is handled, because that case calls
     * hostAddress.getHostAddress().
     */
    public InetAddress hostAddress;
    /**
     * Created when the fragment is constructed, so it is bound to the looper of the constructing
     * thread. Its messages run on that thread and update views directly.
     */
    @SuppressLint("HandlerLeak")
    public final JoinHandler handler = new JoinHandler();
    public View rootView;
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = this.getActivity();
        // Priority 1, and any value other than 0, 2 or 3, keeps the father role set here. For
        // example, priority 2 ends with the mother role.
        roleName = activity.getResources().getString(R.string.role_father);
        if(AidsState.instance.priority == 0) {
            roleName = activity.getResources().getString(R.string.role_patient);
        }else if(AidsState.instance.priority == 2) {
            roleName = activity.getResources().getString(R.string.role_mother);
        }else if(AidsState.instance.priority == 3) {
            roleName = activity.getResources().getString(R.string.role_grandma);
        }
        rootView = inflater.inflate(R.layout.fragment_join, container, false);
        statusText = rootView.findViewById(R.id.text_join_status);
        actionButton = rootView.findViewById(R.id.btn_join_action);
        // Stays hidden until the handler reports a found service or an active join is restored
        // further down.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            // Checks run in this order: a local aid session in progress, then an outgoing remote
            // aid, then the microphone permission. Each blocking case shows a toast at half screen
            // height and returns without changing the join state.
            @Override
            public void onClick(View v) {
                //加入服务。
                if(AidsState.instance.aidding) {
                    String xTips=activity.getResources().getString(R.string.tips_calling);
                    MainActivity.showToastAtOffset(activity,xTips,halfScreenHeight);
                    return;
                }
                if(AidsState.instance.remoteAidOn) {
                    String xTips=activity.getResources().getString(R.string.tips_already_remote_aiding);
                    MainActivity.showToastAtOffset(activity,xTips,halfScreenHeight);
                    return;
                }
                String sRecord = Manifest.permission.RECORD_AUDIO;
                // With RECORD_AUDIO granted, the click toggles the join. Without it, a two-button
                // dialog is shown and addRemoteAidOn is left as it was.
                if (ContextCompat.checkSelfPermission(activity, sRecord) == PackageManager.PERMISSION_GRANTED) {
                    //判断是否插上耳机。
                    if(!AidsState.instance.headsetPlugged) {
                        // A headset detected now is recorded in AidsState. With no headset,
                        // priority 3 only gets a warning toast and the join or quit below still
                        // runs.
                        if(HeadsetReceiver.isBluetoothHeadsetConnected() || HeadsetReceiver.hasWiredHeadset(activity)) {
                            AidsState.instance.setHeadsetPlugged(true);
                        }else{
                            if(AidsState.instance.priority == 3) { //奶奶，没外放喇叭不行。
                                String xTips=activity.getResources().getString(R.string.tips_phone_alone_not_helpful);
                                MainActivity.showToastAtOffset(activity,xTips,halfScreenHeight);
                            }
                        }
                    }
                    // Priority 3 uses WifiMicClient4 and every other priority uses WifiMicClient.
                    // The string passed to isServiceRunning is the chosen class's simple name.
                    Class serviceClass;
                    String serviceName;
                    if (AidsState.instance.priority == 3) {
                        serviceClass = WifiMicClient4.class;
                        serviceName = "WifiMicClient4";
                    } else {
                        serviceClass = WifiMicClient.class;
                        serviceName = "WifiMicClient";
                    }
                    // Both branches print AidsState.address, so it must be non-null here.
                    // Clearing the flag also ends the send loop in WifiMicClient, which tests it.
                    if (AidsState.instance.addRemoteAidOn) { //服务进行中，此时是希望停止服务。
                        actionButton.setText(R.string.action_join);
                        statusText.setText("探测到【远距离助听服务】\n\n服务者IP："+AidsState.instance.address.getHostAddress() + "\n\n服务者角色："+roleName+"\n\n等待加入......");
                        AidsState.instance.setAddRemoteAidOn(false);
                        //判断服务是否开启
                        if (TingFragment.isServiceRunning(activity, serviceName)) {
                            // Stopped only when the check finds it running, and only after
                            // addRemoteAidOn has already been cleared.
                            Intent startIntent = new Intent(activity, serviceClass);
                            activity.stopService(startIntent);
                        }
                    } else { //未加入，希望加入。
                        actionButton.setText(R.string.action_quit);
                        statusText.setText("探测到【远距离助听服务】\n\n服务者IP："+AidsState.instance.address.getHostAddress() + "\n\n服务者角色："+roleName+"\n\n加入成功！");
                        AidsState.instance.setAddRemoteAidOn(true);
                        //判断服务是否开启
                        if (!TingFragment.isServiceRunning(activity, serviceName)) {
                            // Started only when not already running. Android requires a service
                            // started this way to call startForeground soon afterwards, which
                            // WifiMicClient does in onStartCommand.
                            Intent startIntent = new Intent(activity, serviceClass);
                            activity.startForegroundService(startIntent);
                        }
                    }
                } else {
                    //没有录音权限，弹窗提示。
                    String[] permissions = {Manifest.permission.RECORD_AUDIO};
                    int titleId = R.string.dialog_title_mic_permission;
                    int negativeId = R.string.negative_button;
                    int msgId = R.string.dialog_content_record_permission;
                    int positiveId = R.string.positive_button;
                    DialogHelper.ConfirmCallback confirmResult = new JoinFragmentPermissions(JoinFragment.this, permissions);
                    DialogHelper.showTwoButtonDialog(activity, titleId, msgId, positiveId, negativeId, confirmResult);
                }
            }
        });
        Button button = rootView.findViewById(R.id.btn_join_search);
        button.setOnClickListener(new View.OnClickListener() {
            // Guards run in this order: outgoing remote aid active, USB debugging enabled (two
            // toasts), already joined, and search already running. A search starts only when all
            // of them pass.
            @Override
            public void onClick(View v) {
                if(AidsState.instance.remoteAidOn) {
                    String xTips=activity.getResources().getString(R.string.tips_already_remote_aiding);
                    MainActivity.showToastAtOffset(activity,xTips,halfScreenHeight);
                    return;
                }
                if( EarAidApp.isAdbEnabled(activity)){
                    String xTips=activity.getResources().getString(R.string.tips_open_usb_debug_just_now);
                    MainActivity.showToastAtOffset(activity,xTips,halfScreenHeight);
                    xTips=activity.getResources().getString(R.string.tips_go_open_usb_debug);
                    MainActivity.showToast(activity,xTips);
                    return;
                }
                if(AidsState.instance.addRemoteAidOn) {
                    return;//已经开启服务，此按钮无效。
                }
                if(discovering)
                    return;//重复搜索保护。
                // The searching state goes through the handler instead of being set directly, so
                // it is applied after this click returns. It also stops any mic client that is
                // running.
                Message message = new Message();
                message.what = 2;//2为正在搜索中
                handler.sendMessage(message);
                nsdManager = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
                NsdManager.DiscoveryListener discoveryListener = new JoinDiscoveryListener(JoinFragment.this);
                resolveListener = new JoinResolveListener(JoinFragment.this);
                // Discovery runs asynchronously. This click returns at once, and results go to the
                // discovery listener built with this fragment.
                nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            }
        });
        // Restores the joined look when the view is recreated during an active join. This requires
        // AidsState.address to be non-null.
        if(AidsState.instance.addRemoteAidOn) {
            actionButton.setText(R.string.action_quit);
            statusText.setText("探测到【远距离助听服务】\n\n服务者IP："+AidsState.instance.address.getHostAddress() + "\n\n服务者角色："+roleName+"\n\n加入成功！");
            actionButton.setVisibility(View.VISIBLE);
        }
        // 获取屏幕宽度和高度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Display height in pixels sets the toast offset. For example, a 2400 px tall display
        // gives halfScreenHeight 1200. It is set before this method returns, so no click can read
        // the initial 0.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        halfScreenHeight = screenHeight/2;
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Applies the screen change for each known message code and ignores any other code.
     */
    public class JoinHandler extends Handler {
        public JoinHandler() {
            super(Looper.myLooper());
        }
        @Override
        public final void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Searching: hides the action button and stops the mic client for the current
                // priority if it is running.
                case 2://正在搜索中
                    statusText.setText(R.string.tips_searching_aid_service);
                    actionButton.setVisibility(View.INVISIBLE);
                    Class serviceClass;
                    String serviceName;
                    if (AidsState.instance.priority == 3) {
                        serviceClass = WifiMicClient4.class;
                        serviceName = "WifiMicClient4";
                    } else {
                        serviceClass = WifiMicClient.class;
                        serviceName = "WifiMicClient";
                    }
                    //判断服务是否开启
                    if (TingFragment.isServiceRunning(activity, serviceName)) {
                        Intent startIntent = new Intent(activity, serviceClass);
                        activity.stopService(startIntent);
                    }
                    break;
                // Not found: the action button stays hidden, so there is nothing to join.
                case 1://没找到
                    statusText.setText(R.string.tips_not_found_aid_service);
                    actionButton.setVisibility(View.INVISIBLE);
                    break;
                case 0://找到了
                    //确定角色
                    if("Bob'sChatApp---47".equals(msg.obj)) {
                        roleName = activity.getResources().getString(R.string.role_patient);
                        AidsState.instance.priority = 0;
                    }else if("Bob'sChatApp---58".equals(msg.obj)) {
                        roleName = activity.getResources().getString(R.string.role_father);
                        AidsState.instance.priority = 1;
                    }else if("Bob'sChatApp---69".equals(msg.obj)) {
                        roleName = activity.getResources().getString(R.string.role_mother);
                        AidsState.instance.priority = 2;
                    }else if("Bob'sChatApp---70".equals(msg.obj)) {
                        roleName = activity.getResources().getString(R.string.role_grandma);
                        AidsState.instance.priority = 3;
                    }
                    // The action button now appears, labelled for joining.
                    statusText.setText("探测到【远距离助听服务】\n\n服务者IP："+hostAddress.getHostAddress() + "\n\n服务者角色："+roleName+"\n\n等待加入......");
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.action_join);
                    break;
                default:
            }
        }
    }
}

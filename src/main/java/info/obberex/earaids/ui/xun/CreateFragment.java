/*
 * Lets the user start or stop hosting the Wi-Fi microphone service from one button; its label and
 * the status text follow AidsState.remoteAidOn. The flag is changed before the service is started
 * or stopped, and showState runs after each toggle so the screen matches the new flag. The service
 * class depends on AidsState.priority at the moment of the tap. Starting the recording host first
 * needs the microphone permission, which is requested through a dialog.
 */
package info.obberex.earaids.ui.xun;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ui.login.DialogHelper;

import app.aids.AidsState;
import app.chat.CreateFragmentPermissions;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

/**
 * Host side of the Wi-Fi microphone: starts or stops the service that JoinFragment finds on the
 * local network. Priority 3 hosts by multicast (WifiMicServer4 records and sends); any other
 * priority by unicast (WifiMicServer receives and plays).
 */
public class CreateFragment extends Fragment {
    public FragmentActivity activity;
    public TextView statusText;
    public Button actionButton;
    // Toast显示的纵向偏移：屏幕高度的一半
    public int halfScreenHeight = 0;
    public View rootView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();
        rootView = inflater.inflate(R.layout.fragment_create, container, false);
        statusText = rootView.findViewById(R.id.text_create_status);
        actionButton = rootView.findViewById(R.id.btn_create_action);
        // Every tap goes through toggleService, which decides between stop, start and the
        // permission dialog.
        actionButton.setOnClickListener(v -> toggleService());
        // Half the display height, in pixels, used as the tip's offset from the top; for example,
        // a 2400-pixel screen gives 1200.
        halfScreenHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;
        // Drawn from the shared flag, so reopening the tab shows a service that is still running.
        showState();
        return rootView;
    }

    public final void showState() {
        boolean on = AidsState.instance.remoteAidOn;
        actionButton.setText(on ? R.string.action_stop_create : R.string.action_create);
        statusText.setText(on ? R.string.tips_create_running : R.string.tips_create_idle);
    }

    /**
     * Refused while the aid runs. Clearing remoteAidOn also ends the server's loop, which tests it.
     */
    public final void toggleService() {
        AidsState as = AidsState.instance;
        // While the aid runs, a tap only shows the tip, and the button and status stay as they
        // were.
        if (as.aidding) {
            MainActivity.showToastAtOffset(activity, getString(R.string.tips_calling), halfScreenHeight);
            return;
        }
        // Priority 3 selects WifiMicServer4; every other value selects WifiMicServer.
        Intent intent = new Intent(activity, as.priority == 3 ? WifiMicServer4.class : WifiMicServer.class);
        if (as.remoteAidOn) {
            as.setRemoteAidOn(false);
            activity.stopService(intent);
        } else if (as.priority != 3 || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            as.setRemoteAidOn(true);
            // As a foreground service it must post its notification soon after starting, or the
            // platform stops it.
            activity.startForegroundService(intent);
        } else {
            // The recording host needs the microphone; the dialog's callback asks for it.
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            // In this branch the flag stays false, so the showState call below still shows idle.
            // CreateFragmentPermissions receives this fragment and the permission list.
            DialogHelper.showTwoButtonDialog(activity, R.string.dialog_title_mic_permission,
                    R.string.dialog_content_mic_permission, R.string.positive_button,
                    R.string.negative_button, new CreateFragmentPermissions(this, permissions));
        }
        // Runs after every branch except the refusal while the aid runs.
        showState();
    }
}

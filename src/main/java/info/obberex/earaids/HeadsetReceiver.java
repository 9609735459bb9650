/*
 * Reports which headsets are attached. The broadcast callback copies wired plug events into the
 * shared AidsState. The two static checks ask the system directly each time they are called: one
 * uses the default Bluetooth adapter's headset profile, the other the list of audio outputs. The
 * receiver keeps no state of its own, so callers can use the static checks without registering it.
 */
package info.obberex.earaids;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import app.aids.AidsState;

/** Tracks headset plugging and tells which headsets are connected. */
public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // The plug broadcast's "state" extra is 1 when plugged in; a missing extra reads as 0
            // and so counts as unplugged.
            AidsState.instance.setHeadsetPlugged(intent.getIntExtra("state", 0) == 1);
        }
    }

    public static boolean isBluetoothHeadsetConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** A wired (jack or USB) headset or headphones. */
    public static boolean hasWiredHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }
}

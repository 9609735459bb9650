/*
 * Drives the hearing-aid control screen, with the AidsState.instance singleton as its shared
 * state. Listeners on the step buttons, mode radios, delay spinner and switches write that state,
 * start or stop the ear-aid services, route audio through speaker, microphone or Bluetooth SCO,
 * and run a floating caption window fed by a CaptionSession. onCreateView must run first, because
 * it assigns the view, activity and audio fields that every other method uses. Sleeping worker
 * threads hand view work back by posting numbered messages to messageHandler. A 200 ms loop on
 * uiHandler copies state back into the widgets and calls stopAid when captioning or the service
 * flag outlives the aid.
 */
package info.obberex.earaids.ui.ting;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.aid.core.EnterpriseTask;
import app.store.BaseInfo;
import app.store.EarTestRecord;
import app.store.TimeSyncTask;
import app.subtitle.CaptionServer;
import app.subtitle.CaptionSession;
import app.subtitle.StopTask;
import app.subtitle.SyncShortList;
import app.voice2.VoiceCodec;
import ui.login.CustomDialog;
import ui.login.DialogHelper;
import ui.login.DialogHelper.ConfirmCallback;
import app.aid.core.ui.ting.BluetoothWaitTask;
import app.aid.core.ui.ting.OverlayCloseListener;
import app.aid.core.ui.ting.OverlayHomeListener;
import app.aid.core.ui.ting.OverlayMenuListener;
import app.aid.core.ui.ting.OverlayPauseListener;
import app.aid.core.ui.ting.OverlaySettingsListener;
import app.aid.core.ui.ting.OverlayStartListener;
import app.aid.core.ui.ting.PermissionRationaleCallback;
import app.aid.core.ui.ting.BluetoothWaitPromptCallback;
import app.aid.core.ui.ting.ScoStartTask;
import app.aid.core.util.TokenUtil;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.EarAidService;
import info.obberex.earaids.EerAidService;
import info.obberex.earaids.EventBroadcastReceiver;
import info.obberex.earaids.HeadsetReceiver;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ce.TestSelectActivity;
import info.obberex.earaids.ui.singleview.AboutActivity;
import info.obberex.earaids.ui.singleview.PayComActivity;
import info.obberex.earaids.ui.singleview.QrActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 听:显示助听控制界面
 */
public class TingFragment extends Fragment {

    /**
     * Inflated in onCreateView; each view field below except the overlay ones is looked up from
     * it.
     */
    public View rootView;
    public ImageButton increaseLeftButton;
    public TextView leftValueText;
    public ImageButton decreaseLeftButton;
    public ImageButton startButton;
    public ImageButton increaseRightButton;
    public TextView rightValueText;
    public SeekBar volumeSeekBar;
    public TextView volumeText;
    public RadioButton modeRadio5;
    public RadioButton modeRadio1;
    public RadioButton modeRadio3;
    public RadioGroup modeGroup;
    public Spinner delaySpinner;
    public ArrayAdapter<String> spinnerAdapter;
    public Switch testSwitch;
    /**
     * A Handler built with no Looper binds to the looper of the thread creating the fragment. It
     * carries the 200 ms poll loop from onCreateView, and onDestroyView removes all of its
     * callbacks.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Assigned from getActivity at the start of onCreateView and null before then, so toasts,
     * dialogs and service calls here need the view to have been created.
     */
    public FragmentActivity activity;
    public Switch overlaySwitch;
    public Switch serviceSwitch;
    /**
     * Taken from MainActivity's static field in onCreateView; stopAid, raiseMediaVolume and the
     * SCO receiver all read it.
     */
    public AudioManager audioManager;

    public boolean overlayPaused = false;

    /**
     * startRotation replaces this animator on each call. toggleAid shortens its duration when
     * stopping, so the current turn ends at once.
     */
    public ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(startButton, "rotation", 0.0F, 360.0F);


    /**
     * Bound to Looper.myLooper of the constructing thread so worker threads can reach the views.
     * Codes: 0 shows caption text, 1 to 3 re-enable one switch each, 4 re-enables the three mode
     * radios, 5 stops captioning and offers the purchase, 6 opens the home screen. Any other code
     * is ignored.
     */
    public final Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // show received text in the overlay
                    new StringBuilder("receive message:").append(msg.obj).toString();
                    // msg.obj must be a String; any other object makes this cast throw
                    // ClassCastException. The text is parsed as HTML, so markup in a caption is
                    // rendered rather than shown literally.
                    String text = (String) msg.obj;
                    messageText.setText(Html.fromHtml(text));
                    break;
                // Codes 1 to 3 undo a setEnabled(false) made before a delay. Codes 2 and 3 are
                // posted 5 s after the overlay or service switch is turned on.
                case 1:
                    testSwitch.setEnabled(true);
                    break;
                case 2:
                    overlaySwitch.setEnabled(true);
                    break;
                case 3:
                    serviceSwitch.setEnabled(true);
                    break;
                // Sent when SCO connects, both from the receiver and from the sticky state handled
                // at registration, and by the 10 s watchdog thread in registerScoReceiver.
                case 4:
                    modeRadio1.setEnabled(true);
                    modeRadio5.setEnabled(true);
                    modeRadio3.setEnabled(true);
                    break;
                case 5: {
                    stopSession();
                    // The enabled flag (product 22) is cleared so the next overlay enable hits the
                    // purchase prompt again.
                    AidsState.instance.enabled = false;
                    // Confirming opens PayComActivity with pid 22, the same path the overlay
                    // switch takes when enabled is false.
                    DialogHelper.showTwoButtonDialog(activity, R.string.title_enable_trans, R.string.hint_buy_app_first,
                             R.string.button_confirm, R.string.button_cancel, new ConfirmCallback() {
                                @Override
                                public void onConfirm(boolean confirmed) {
                                    if (confirmed) {
                                        Intent intent = new Intent(activity, PayComActivity.class);
                                        intent.putExtra("pid",22);
                                        activity.startActivity(intent);
                                    }

                                }
                            });
                    break;
                }
                // Same effect as the menu_move_home item: launching the home screen moves the app
                // to the background without finishing it.
                case 6: {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Filled with four delay labels in onCreateView and emptied in onDestroyView. Each rebuilt
     * view therefore starts with exactly four items, whose positions 0 to 3 match the spinner
     * listener's cases.
     */
    public List<String> spinnerItems = new LinkedList<>();
    /**
     * Limit passed to CaptionSession.start. The fourth dash-separated field of the key reply
     * overwrites it; 2 is only the value before the first reply.
     */
    public long sessionLimit = 2L;
    /**
     * The first three fields of the key reply. refresh reuses them to restart recognition without
     * fetching keys again.
     */
    public String keyPart1, keyPart2, keyPart3;
    /**
     * Created by the overlay worker thread on first enable and nulled by stopSession; refresh
     * reads it into a local before use.
     */
    public CaptionSession transSession = null;

    /**
     * Caption text view inside the overlay, inflated from R.layout.edittext; message code 0 writes
     * it.
     */
    public TextView messageText;
    /**
     * Shown with progressText only while eerEnabled is on under Android 8 or later. The poll loop
     * fills both from the truncated db level, labelled out of 99.
     */
    public ProgressBar progressBar;
    public TextView progressText;
    /// 首次显示悬浮窗时记录的屏幕高度
    public int overlayHeight = -1;

    /**
     * Moves the overlay window while it is dragged.
     */
    public class OverlayDragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the previous event. Each move adds only the change since then,
         * so the window follows the finger without jumping to it.
         */
        public int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    // Example: a down at (100, 200) and then a move to (130, 190) add (+30, -10)
                    // to overlayParams.x and y, and the next move is measured from (130, 190).
                    int offsetX = moveX - lastX;
                    int offsetY = moveY - lastY;
                    lastX = moveX;
                    lastY = moveY;
                    // With gravity TOP|CENTER_HORIZONTAL, x is an offset from the horizontally
                    // centred position and y is measured from the top edge.
                    overlayParams.x += offsetX;
                    overlayParams.y += offsetY;
                    windowManager.updateViewLayout(v, overlayParams);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning false does not consume the event, so the view's own onTouchEvent still
            // gets it.
            return false;
        }
    }

    /**
     * Fetched in onCreateView. The overlay is added to it at most once per fragment, guarded by
     * overlayAttached, and later only shown or hidden.
     */
    public WindowManager windowManager;
    public View overlayView;
    /**
     * The same params object is used for the first addView and for every drag update, so drag
     * offsets persist while the view stays attached.
     */
    public WindowManager.LayoutParams overlayParams;
    public ImageView overlayIconOne;
    public ImageView overlayIconTwo;
    public ImageView overlayIconThree;
    public ImageView overlayIconFour;
    public ImageView overlayIconFive;
    public ImageView overlayIconSix;
    /**
     * Set before addView so that later enables only make the view visible again; stopSession hides
     * the view and leaves this flag as it is.
     */
    public boolean overlayAttached = false;
    public static boolean scoReceiverRegistered;
    public BroadcastReceiver scoReceiver;

    /**
     * Scans up to 128 running services and matches a substring of the class name. "EarAidService"
     * matches "info.obberex.earaids.EarAidService", and also any longer name that contains it.
     * From Android 8 the platform returns at least the caller's own services to this call.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(128);
        if (services.size() <= 0) {
            return false;
        }
        boolean rt = false;
        for (int i = 0; i < services.size(); i++) {
            String name = services.get(i).service.getClassName();
            // The loop stops at the first match; an empty list has already returned false.
            if(name.contains(className)){
                rt = true;
                break;
            }
        }
        return rt;
    }

    /**
     * Update the headset status in audio routing.
     */
    public final void updateHeadsetRouting() {
        // For a Bluetooth headset with SCO available, voice communication is set at once if SCO is
        // already on, else by the receiver on connect. startBluetoothSco is called in both cases.
        if (HeadsetReceiver.isBluetoothHeadsetConnected()) {
            if (audioManager.isBluetoothScoAvailableOffCall()) {
                if (audioManager.isBluetoothScoOn()) {
                    AidsState.instance.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                } else {
                    registerScoReceiver();
                }
                audioManager.startBluetoothSco();
            } else {
                MainActivity.showToast(activity.getResources().getString(R.string.notification_bluetooth_sco_not_available), activity);
            }
        } else {
            // With neither a Bluetooth nor a wired headset, the radios are forced to the speaker
            // choice and the source becomes CAMCORDER. With only a wired headset connected,
            // nothing changes here.
            if (!HeadsetReceiver.hasWiredHeadset(activity)) { // Use speaker
                MainActivity.showToast("\u9009\u84dd\u7259\u8033\u673a\u8bdd\u7b52\uff0c\u672a\u68c0\u6d4b\u5230\u8033\u673a", activity);
                modeRadio5.setChecked(true);
                modeRadio1.setChecked(false);
                modeRadio3.setChecked(false);
                AidsState.instance.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                MainActivity.showToast(activity.getResources().getString(R.string.notification_earphone_select), activity);
            } // end if use speaker
        }
    }

    /**
     * Pause recording and make sure the UI to be updated.
     */
    public final void stopAid() {
        // Captioning is torn down and the service flag cleared on every call, even when the aid is
        // already off.
        stopSession();
        AidsState aid = AidsState.instance;
        aid.setServiceActive(false);
        // The null check covers serviceSwitch only; when aidding is true, the radios and
        // startButton used below must already exist.
        if (serviceSwitch != null) {
            serviceSwitch.setChecked(false);
        }
        // Everything inside runs only while the aid is on, so a repeated stopAid repeats only the
        // session and service teardown above.
        if (aid.aidding) {
            modeRadio1.setEnabled(true);
            modeRadio5.setEnabled(true);
            // A stop always falls back to the speaker radio with a CAMCORDER source and leaves
            // Bluetooth mode, whatever the mode was before.
            modeRadio5.setChecked(true);
            aid.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            if (aid.bluetoothMode) {
                aid.bluetoothMode = false;
            } // end if bluetooth mode
            // Dips the media volume to its minimum and restores it one second later on a separate
            // thread.
            raiseMediaVolume();
            long now = System.currentTimeMillis();
            startButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_start));
            aid.setAidding(false);
            // lastStopTime pairs with lastStartTime, which toggleAid sets when the aid starts.
            aid.lastStopTime = now;
            if (HeadsetReceiver.isBluetoothHeadsetConnected()) {
                if (audioManager.isBluetoothScoOn()) {
                    audioManager.stopBluetoothSco();
                } // end if sco on
            } // end if bluetooth headset
            // In aidMode, setRecording(true) is called again once the aid is off, but only with a
            // Bluetooth or wired headset present.
            if (aid.aidMode) {
                if (HeadsetReceiver.isBluetoothHeadsetConnected() || HeadsetReceiver.hasWiredHeadset(activity)) { // start recording when headphone plugged.
                    aid.setRecording(true);
                } else {
                    MainActivity.showToast(activity.getResources().getString(R.string.not_record_no_headset), activity);
                } // end if headset is plugged
            } // end if eer mode
            // Each service is stopped only if the substring scan in isServiceRunning finds it, so
            // both can be stopped in one call.
            if (isServiceRunning(activity, "EarAidService")) {
                Intent intent = new Intent(activity, EarAidService.class);
                activity.stopService(intent);
            } // end if earid service running
            if (isServiceRunning(activity, "EerAidService")) {
                Intent intent = new Intent(activity, EerAidService.class);
                activity.stopService(intent);
            } // end if eer service running
        } // end if aid running
    }

    /**
     * Makes Bluetooth SCO drive the audio source: on connect the source becomes
     * VOICE_COMMUNICATION and both ear factors rise by one. The mode radios are disabled until a
     * connect message or the watchdog thread re-enables them.
     */
    public final void registerScoReceiver() {
        // The flag is static, so the receiver is registered once per process, not once per
        // fragment instance, until onDestroy unregisters it.
        if (!scoReceiverRegistered) {
            // ACTION_SCO_AUDIO_STATE_UPDATED is a sticky broadcast, so registerReceiver returns
            // the last state intent, or null if there is none. That result is checked just below
            // so a link that is already connected is not missed.
            Intent intent = activity.registerReceiver(scoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra yields -1, which matches neither branch below and leaves
                    // everything unchanged.
                    int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    int previous = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
                    boolean scoOn = audioManager.isBluetoothScoOn();
                    if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) { // SCO connected
                        audioManager.startBluetoothSco();
                        AidsState.instance.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                        // Values are saved before the raise and restored on disconnect. Example:
                        // left 5 and right 7 become 6 and 8, then 5 and 7 again. A second connect
                        // with no disconnect between saves 6 and 8, so the later disconnect
                        // restores 6 and 8.
                        savedLeft = AidsState.instance.lVolumeFactor;
                        savedRight = AidsState.instance.rVolumeFactor;
                        AidsState.instance.setLVolumeFactor(savedLeft + 1);
                        AidsState.instance.setRVolumeFactor(savedRight + 1);
                        Message message = new Message();
                        message.what = 4;
                        messageHandler.sendMessage(message);
                    } else if (AudioManager.SCO_AUDIO_STATE_CONNECTING != state
                            && AudioManager.SCO_AUDIO_STATE_DISCONNECTED == state) {
                        // Only DISCONNECTED restores the saved factors; CONNECTING, ERROR and a
                        // missing extra change nothing.
                        AidsState.instance.setLVolumeFactor(savedLeft);
                        AidsState.instance.setRVolumeFactor(savedRight);
                    }
                }

                public int savedLeft, savedRight;

                {
                    // Initial saved values, so a disconnect that arrives before any connect
                    // restores the factors as they stood at registration.
                    savedLeft = AidsState.instance.lVolumeFactor;
                    savedRight = AidsState.instance.rVolumeFactor;
                }
            }, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            scoReceiverRegistered = true;
            if (intent != null && AudioManager.SCO_AUDIO_STATE_CONNECTED == intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
                audioManager.setBluetoothScoOn(true);
                AidsState.instance.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                Message message = new Message();
                message.what = 4;
                messageHandler.sendMessage(message);
            }
            // While these radios are disabled, toggleAid refuses to start and shows the
            // fix-recording-mode toast instead.
            modeRadio5.setEnabled(false);
            modeRadio1.setEnabled(false);
            modeRadio3.setEnabled(false);

            new Thread(new Runnable() {
                // Re-enable the mode buttons after 10 seconds if they are still disabled.
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                        // Code 4 is posted only while the aid is off. If the aid has started by
                        // then, the radios are left as they are, and stopAid or the poll loop
                        // re-enables them later.
                        if (!AidsState.instance.aidding) {
                            if (!modeRadio1.isEnabled()) {
                                Message message = new Message();
                                message.what = 4;
                                messageHandler.sendMessage(message);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Start rotate the picture of the start button.
     */
    public final void startRotation() {
        // Each call builds a fresh one-turn, 5 s linear animator. onAnimationEnd starts the next
        // turn while aidding stays true, which keeps the button spinning without a repeat count
        // and stops it at the end of a turn.
        rotateAnimator = ObjectAnimator.ofFloat(startButton, "rotation", 0.0F, 360.0F);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (AidsState.instance.aidding) {
                    startRotation();
                } // end if running
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        rotateAnimator.setDuration(5000);
        rotateAnimator.start();
    }

    /**
     * Drop the media volume to its minimum, then restore the saved volume a second later.
     */
    public final void raiseMediaVolume() {
        // Only with a wired headset or in aidMode; in any other case the media volume is left
        // untouched.
        if (HeadsetReceiver.hasWiredHeadset(activity) || AidsState.instance.aidMode) {
            int writeVolume = AidsState.instance.sysVolume;
            // A sysVolume of 0 counts as unset, and half the music maximum is used instead, in
            // integer division: 15 steps give 7.
            if (writeVolume == 0) {
                writeVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
            } // end if volume not set.
            int minVolume = 0;
            // getStreamMinVolume exists from API 28; before that 0 is taken as the minimum.
            if (Build.VERSION.SDK_INT >= 28) {
                minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            } // end if android 9 or later
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, AudioManager.FLAG_PLAY_SOUND);
            // Copied into an effectively final local so the anonymous Runnable can capture it.
            int savedVolume = writeVolume;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted sleep only brings the restore forward; the saved volume
                        // is still written.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.getMessage();
                    } // end try...catch needed
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }).start();
        }
    }

    public final void stopSession() {
        // With no session, nothing happens at all: the overlay is not hidden and the switch is not
        // unchecked.
        if (transSession != null) {
            AidsState aid = AidsState.instance;
            if (aid.transmitting) {
                aid.setTransmitting(false);
            } // end if overlay turned on
            CaptionSession session = this.transSession;
            // closed[0] starts true and is shared with the StopTask thread, which runs
            // concurrently and is not joined. The session reference is dropped at the end only if
            // the flag still reads true then.
            boolean[] closed = {true};
            new Thread(new StopTask(session, closed)).start();
            // Pending captions are written before the writers are flushed and closed: the buffered
            // writer first, which closes the file writer under it too. Both writers are then
            // nulled so a second stop skips this block. Any exception here is swallowed.
            if (session.bufferedWriter != null && session.fileWriter != null) {
                try {
                    synchronized (session.captions) {
                        for (Map.Entry<String, String> entry : session.captions.entrySet()) {
                            session.writeCaption(entry.getKey());
                        }
                    }
                    session.bufferedWriter.flush();
                    session.bufferedWriter.close();
                    session.fileWriter.close();
                    session.fileWriter = null;
                    session.bufferedWriter = null;
                } catch (Exception exception) {
                    exception.getMessage();
                } // end try...catch needed
            } // end if not null
            CaptionServer hub = session.server;
            if (hub != null) {
                // Close server: its socket, every open client connection, then wait for its thread
                hub.stop();
                session.server = null;
            } // end if not null
            if (closed[0]) {
                this.transSession = null;
            }
            // SyncShortList.values is reached through the class, so this clears state shared by
            // every user of that list, not only this session.
            SyncShortList.values.clear();
            // Hidden rather than removed, so the next enable only sets it visible again. This
            // needs overlayView and overlaySwitch, which onCreateView creates.
            overlayView.setVisibility(View.INVISIBLE);
            overlaySwitch.setChecked(false);
        }
    }

    /**
     * Steps one ear factor by one within 0..20, wrapping at both ends: 20 + 1 gives 0 and 0 - 1
     * gives 20. Each label is rebuilt from the stored value after the setter. Any view other than
     * the three named buttons counts as decrease-right, which is how the local decreaseRightButton
     * is handled.
     */
    public void onStepButtonClick(View view) {
        if (view == increaseLeftButton) {
            int volume = AidsState.instance.lVolumeFactor;
            if (volume == 20) {
                AidsState.instance.setLVolumeFactor(0);
            } else {
                volume += 1;
                AidsState.instance.setLVolumeFactor(volume);
            }
            leftValueText.setText(new StringBuilder("\u5de6").append(AidsState.instance.lVolumeFactor).append("").toString());
        } else if (view == decreaseLeftButton) {
            int volume = AidsState.instance.lVolumeFactor;
            if (volume == 0) {
                AidsState.instance.setLVolumeFactor(20);
            } else {
                volume -= 1;
                AidsState.instance.setLVolumeFactor(volume);
            }
            leftValueText.setText(new StringBuilder("\u5de6").append(AidsState.instance.lVolumeFactor).append("").toString());
        } else if (view == increaseRightButton) {
            int volume = AidsState.instance.rVolumeFactor;
            if (volume == 20) {
                AidsState.instance.setRVolumeFactor(0);
            } else {
                volume += 1;
                AidsState.instance.setRVolumeFactor(volume);
            }
            rightValueText.setText(new StringBuilder("\u53f3").append(AidsState.instance.rVolumeFactor).append("").toString());
        } else { // decrease right button
            int volume = AidsState.instance.rVolumeFactor;
            if (volume == 0) {
                AidsState.instance.setRVolumeFactor(20);
            } else {
                volume -= 1;
                AidsState.instance.setRVolumeFactor(volume);
            }
            rightValueText.setText(new StringBuilder("\u53f3").append(AidsState.instance.rVolumeFactor).append("").toString());
        } // end if increase left
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first means exactly one of three menus shows. sinceTimeServer 0 picks
        // main_click_logout and marks the app shown; otherwise a null or blank primaryKey picks
        // main_click_logged, and any other key picks main_click.
        menu.clear();
        BaseInfo info = BaseInfo.loadFromDatabase();
        if (info.sinceTimeServer == 0) {
            EarAidApp.markShown();
            menuInflater.inflate(R.menu.main_click_logout, menu);
        } else {
            String token = info.primaryKey;
            if (token == null || token.trim().length() == 0) {
                menuInflater.inflate(R.menu.main_click_logged, menu);
            } else {
                menuInflater.inflate(R.menu.main_click, menu);
            }
        } // end not shown before
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        activity = this.getActivity();
        // timeInfo is the snapshot that the service switch listener and the license-icon check
        // below read. Those listeners keep this row from view creation and do not reload it.
        BaseInfo timeInfo = BaseInfo.loadFromDatabase();
        BaseInfo timeInfo2 = BaseInfo.loadFromDatabase();
        long currentTime = System.currentTimeMillis();
        // Without a valid key and with aboutShown false, AboutActivity opens on every view
        // creation. With either one, it opens only when the time since sinceTimeLocal lies
        // strictly between 172800000 and 864000000 ms, that is between 2 and 10 days.
        if (TokenUtil.isValid(timeInfo2.primaryKey) || AidsState.instance.aboutShown) {
            long diff = currentTime - timeInfo2.sinceTimeLocal;
            if (diff > 172800000L && diff < 864000000L) {
                Intent inte = new Intent(activity, AboutActivity.class);
                startActivity(inte);
            }
        } else { // never paid
            Intent inte = new Intent(activity, AboutActivity.class);
            startActivity(inte);
        }
        rootView = inflater.inflate(R.layout.fragment_ting, container, false);
        // Needed before the volume setup below, which writes the stored volume to the music stream
        // at once.
        audioManager = MainActivity.audioManager;

        progressBar = rootView.findViewById(R.id.ting_progress);
        progressText = rootView.findViewById(R.id.text_progress);


        // A one-element array, so the anonymous Runnable can change the counter; the speaker
        // branch below resets it at each multiple of 100.
        final long[] ticks = {0};
        // First run after 200 ms, then the loop reposts itself every 200 ms until onDestroyView
        // removes all uiHandler callbacks.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ++ticks[0];
                AidsState aid = AidsState.instance;
                // db is truncated toward zero, and the label always shows it out of 99: a db of
                // 42.8 shows "42/99".
                int dbLevel = (int) aid.db;
                if (aid.eerEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        progressBar.setProgress(dbLevel, true);
                    } else {
                        progressBar.setProgress(dbLevel);
                    } // end SDK_INT >= 24
                    progressText.setText(dbLevel + "/" + 99);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                } // end enable enhancement


                // With voice communication the volume controls are disabled and not refreshed, so
                // the seek bar keeps its last value.
                if (MediaRecorder.AudioSource.VOICE_COMMUNICATION == aid.audioSource) {
                    volumeText.setEnabled(false);
                    volumeSeekBar.setEnabled(false);
                } else {
                    volumeText.setEnabled(true);
                    volumeSeekBar.setEnabled(true);
                    // Max, min and progress are read again on every tick, so a change from the
                    // hardware volume keys shows within about 200 ms.
                    volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    int minVolume = 0;
                    if (Build.VERSION.SDK_INT >= 28) {
                        minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
                    } // end if android 9 or later
                    if (Build.VERSION.SDK_INT >= 26) {
                        volumeSeekBar.setMin(minVolume);
                    }
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    volumeText.setText(volumeSeekBar.getProgress() + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                }
                // sysVolume follows the seek bar and saveState runs on every tick, five times a
                // second. With voice communication the frozen bar value keeps being saved.
                aid.sysVolume = TingFragment.this.volumeSeekBar.getProgress();

                aid.saveState();

                // Refresh start button
                if (!aid.aidding) {
                    startButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_start));
                    modeRadio1.setEnabled(true);
                    modeRadio5.setEnabled(true);
                    modeRadio3.setEnabled(true);
                    if (MediaRecorder.AudioSource.CAMCORDER == aid.audioSource) {
                        modeRadio5.setChecked(true);
                        // SCO is stopped only when the counter reaches 100 in this branch, so at
                        // most once every 20 s (100 × 200 ms), while the source stays CAMCORDER.
                        if ((ticks[0] % 100) == 0L) {
                            if (audioManager.isBluetoothScoOn()) {
                                audioManager.stopBluetoothSco();
                            }
                            ticks[0] = 0;
                        }
                    } else if (aid.bluetoothMode) {
                        modeRadio3.setChecked(true);
                        modeRadio1.setChecked(false);
                    } else {
                        modeRadio1.setChecked(true);
                        modeRadio3.setChecked(false);
                    }
                    // If captioning or the service flag is still on after the aid stopped, stopAid
                    // clears both on the next tick.
                    if (aid.transmitting || aid.enabledFlag) {
                        stopAid();
                    }
                } // end if not running
                // Repeat
                uiHandler.postDelayed(this, 200);
            }

        }, 200);

        increaseLeftButton = rootView.findViewById(R.id.button_increase_left);
        // setAlpha(0) makes the background drawable fully transparent so only the button image
        // shows; each button below does the same.
        increaseLeftButton.getBackground().setAlpha(0);
        increaseLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStepButtonClick(v);
            }


        });

        leftValueText = rootView.findViewById(R.id.label_value_left);
        leftValueText.setText(new StringBuilder("\u5de6").append(AidsState.instance.lVolumeFactor).append("").toString());
        decreaseLeftButton = rootView.findViewById(R.id.button_decrease_left);
        decreaseLeftButton.getBackground().setAlpha(0);
        decreaseLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStepButtonClick(v);
            }

        });

        startButton = rootView.findViewById(R.id.button_start);
        startButton.getBackground().setAlpha(0);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAid();
            }

        });


        increaseRightButton = rootView.findViewById(R.id.button_increase_right);
        increaseRightButton.getBackground().setAlpha(0);
        increaseRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStepButtonClick(v);
            }


        });

        rightValueText = rootView.findViewById(R.id.label_value_right);
        rightValueText.setText(new StringBuilder("\u53f3").append(AidsState.instance.rVolumeFactor).append("").toString());

        // Kept local; onStepButtonClick reaches it through its final else branch, which takes any
        // view not matched before.
        ImageButton decreaseRightButton = rootView.findViewById(R.id.button_decrease_right);
        decreaseRightButton.getBackground().setAlpha(0);
        decreaseRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStepButtonClick(v);
            }

        });

        volumeSeekBar = rootView.findViewById(R.id.seekbar_volume);
        volumeText = rootView.findViewById(R.id.label_volume);
        // The stored sysVolume is written to the music stream on every view creation, before the
        // poll loop first reads it back. A stored 0 is written as 0 here, whereas raiseMediaVolume
        // treats 0 as unset.
        int initialVolume = AidsState.instance.sysVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, AudioManager.FLAG_PLAY_SOUND);
        volumeSeekBar.setProgress(initialVolume);
        volumeText.setText(initialVolume + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        modeRadio5 = rootView.findViewById(R.id.radio_mode_5);
        modeRadio1 = rootView.findViewById(R.id.radio_mode_1);
        modeRadio3 = rootView.findViewById(R.id.radio_mode_3);
        modeGroup = rootView.findViewById(R.id.group_recording_mode);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a user press gets past this check. Checks made from code return here unless
                // one of the radios happens to be pressed at that moment.
                if (!modeRadio5.isPressed() && !modeRadio1.isPressed() && !modeRadio3.isPressed()) {
                    return;
                }
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_mode_1:
                        AidsState.instance.setAudioSource(MediaRecorder.AudioSource.MIC);
                        updateHeadsetRouting();
                        AidsState.instance.bluetoothMode = false;
                        break;
                    // Speaker choice: CAMCORDER source, any SCO link stopped, Bluetooth mode off.
                    case R.id.radio_mode_5:
                        AidsState.instance.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        if (audioManager.isBluetoothScoOn()) {
                            audioManager.stopBluetoothSco();
                        }
                        AidsState.instance.bluetoothMode = false;
                        break;
                    case R.id.radio_mode_3: {
                        // Bluetooth mode needs the stored pstatus preference to equal "10"; any
                        // other value, or none, takes the purchase branch below.
                        SharedPreferences ps = EarAidApp.appContext.getSharedPreferences("pstats", Context.MODE_PRIVATE);
                        String pstatus = ps.getString("pstatus", "");
                        if ("10".equals(pstatus)) {
                            // The microphone source is set first. Voice communication replaces it
                            // only if SCO is already on; otherwise the receiver sets it on connect.
                            AidsState.instance.setAudioSource(MediaRecorder.AudioSource.MIC);
                            if (HeadsetReceiver.isBluetoothHeadsetConnected()) {
                                if (!HeadsetReceiver.hasWiredHeadset(activity)) { // Use speaker
                                    MainActivity.showToast(activity.getResources().getString(R.string.notification_bluetooth_earphone_select), activity);
                                } // end if use speaker

                                if (audioManager.isBluetoothScoAvailableOffCall()) {
                                    if (audioManager.isBluetoothScoOn()) {
                                        AidsState.instance.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                                    } else {
                                        registerScoReceiver();
                                    }
                                    audioManager.startBluetoothSco();
                                } else {
                                    MainActivity.showToast(activity.getResources().getString(R.string.notification_bluetooth_sco_not_available), activity);
                                }
                            } else {
                                // Revert to speaker
                                modeRadio5.setChecked(true);
                                modeRadio1.setChecked(false);
                                modeRadio3.setChecked(false);
                                AidsState.instance.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                                MainActivity.showToast(activity.getResources().getString(R.string.notification_bluetooth_no_earphone), activity);
                            }
                            AidsState.instance.bluetoothMode = true;
                        } else {
                            AidsState.instance.bluetoothMode = false;
                            // Bluetooth mode is cleared, and confirming opens MainActivity page 0,
                            // the same page the menu_pay item opens.
                            DialogHelper.showTwoButtonDialog(activity, R.string.title_enable_bluetooth, R.string.message_enable_bluetooth,
                                     R.string.button_buy, R.string.button_cancel, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm(boolean confirmed) {
                                            if (confirmed) {
                                                ((MainActivity)activity).showPage(0);
                                            }

                                        }
                                    });
                        } // end if pay bluetooth
                    } // mode 3
                    break;
                    default:
                        break;
                } // end switch check id
                // A change pressed while the aid runs stops it. stopAid then checks the speaker
                // radio and sets CAMCORDER, so the source ends up CAMCORDER whichever radio was
                // pressed.
                if (AidsState.instance.aidding) {
                    stopAid();
                    MainActivity.showToast(activity.getResources().getString(R.string.notification_mode_changed), activity);
                } // end if running, close the current first
            }
        });

        // clearCheck followed by a single setChecked restores the saved choice. Any source other
        // than CAMCORDER shows radio 1 and runs headset routing again; the poll loop then moves
        // the check to radio 3 when bluetoothMode is set.
        modeGroup.clearCheck();
        if (AidsState.instance.audioSource == MediaRecorder.AudioSource.CAMCORDER) {
            modeRadio5.setChecked(true);
        } else {
            modeRadio1.setChecked(true);
            updateHeadsetRouting();
        }

        // The order is fixed: positions 0 to 3 map to delays 0, 1, 3 and -1, both in the listener
        // below and in the restore after it.
        spinnerItems.add(activity.getResources().getString(R.string.delay_0_value));
        spinnerItems.add(activity.getResources().getString(R.string.delay_1_value));
        spinnerItems.add(activity.getResources().getString(R.string.delay_3_value));
        spinnerItems.add(activity.getResources().getString(R.string.delay_a_value));
        delaySpinner = rootView.findViewById(R.id.spinner_delay);
        spinnerAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.support_simple_spinner_dropdown_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        delaySpinner.setAdapter(spinnerAdapter);
        delaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 3:
                        AidsState.instance.setDelay(-1);
                        break;
                    case 2:
                        AidsState.instance.setDelay(3);
                        break;
                    case 1:
                        AidsState.instance.setDelay(1);
                        break;
                    case 0:
                        AidsState.instance.setDelay(0);
                        break;
                } // end switch select id
                adapterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                adapterView.setVisibility(View.VISIBLE);
            }
        });

        // Restores the saved delay. A stored value other than -1, 0, 1 or 3 leaves the spinner
        // selection unchanged.
        int delay = AidsState.instance.delayValue;
        if (delay == -1) {
            delaySpinner.setSelection(3);
        } else if (delay == 0) {
            delaySpinner.setSelection(0);
        } else if (delay == 1) {
            delaySpinner.setSelection(1);
        } else if (delay == 3) {
            delaySpinner.setSelection(2);
        }

        // A time sync starts in the background on each view creation, and nothing waits for it.
        TimeSyncTask task = new TimeSyncTask();
        new Thread(task).start();

        testSwitch = rootView.findViewById(R.id.switch_test);
        testSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // Turning on needs at least one stored hearing-test record; with records
                    // TestSelectActivity opens and eqSwitch is not changed here. With none, the
                    // switch reverts, eqSwitch is saved as 0, and confirming the dialog calls
                    // showTest(1).
                    List<EarTestRecord> list = EarTestRecord.loadAll();
                    if (list != null && list.size() > 0) {
                        Intent intent = new Intent(activity, TestSelectActivity.class);
                        startActivity(intent);
                    } else {
                        // No test data, go to test fragment to load some
                        testSwitch.setChecked(false);
                        AidsState.instance.eqSwitch = 0;
                        AidsState.instance.saveState();
                        DialogHelper.showTwoButtonDialog(activity, R.string.title_enable_trans, R.string.dialog_no_test_record,
                                 R.string.button_confirm, R.string.button_cancel, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm(boolean confirmed) {
                                        if (confirmed) {
                                            ((MainActivity)activity).showTest(1);
                                        }

                                    }
                                });

                    }
                } else {
                    AidsState.instance.eqSwitch = 0;
                    AidsState.instance.saveState();
                }
            }
        });
        // When eqSwitch is 1, the switch is checked again only while records still exist;
        // otherwise eqStr is emptied and eqSwitch set to 0. The setChecked here is not a press, so
        // the listener returns without opening TestSelectActivity.
        if (AidsState.instance.eqSwitch == 1) {
            List<EarTestRecord> list = EarTestRecord.loadAll();
            if (list != null && list.size() > 0) {
                testSwitch.setChecked(true);
            } else {
                AidsState.instance.eqStr = "";
                AidsState.instance.saveState();
                AidsState.instance.eqSwitch = 0;
                AidsState.instance.saveState();
            }
        }

        //---------------------------------------------------
        // overlay
        //---------------------------------------------------
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        overlayParams = new WindowManager.LayoutParams();

        // Inflated with no parent because it goes into its own window through
        // windowManager.addView, not into rootView.
        overlayView = inflater.inflate(R.layout.edittext, null);
        messageText = overlayView.findViewById(R.id.edit_message);
        messageText.setMaxEms(15);

        overlaySwitch = rootView.findViewById(R.id.switch_overlay);
        // Turning on passes these gates in order: logged in, the enabled flag, a running aid, a
        // valid key or a sinceTimeServer of 0, then draw-over-apps permission. Each gate that
        // fails unchecks the switch before its toast or dialog.
        overlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                if (isChecked) {
                    if (!EarAidApp.isLoggedIn()) {
                        overlaySwitch.setChecked(false);
                        MainActivity.showToast(activity.getResources().getString(R.string.times_login_invalid), activity);
                    } else {
                        EarAidApp.markShown();
                        if (!AidsState.instance.enabled) {
                            overlaySwitch.setChecked(false);
                            DialogHelper.showTwoButtonDialog(activity, R.string.title_enable_trans, R.string.hint_buy_app_first,
                                     R.string.button_confirm, R.string.button_cancel, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm(boolean confirmed) {
                                            if (confirmed) {
                                                Intent intent = new Intent(activity, PayComActivity.class);
                                                intent.putExtra("pid",22);
                                                activity.startActivity(intent);
                                            }

                                        }
                                    });
                        } else {
                            AidsState aid = AidsState.instance;
                            if (!aid.aidding) {
                                overlaySwitch.setChecked(false);
                                DialogHelper.showOneButtonDialog(activity, R.string.title_enable_trans, R.string.hint_start_earid_first,
                                        R.string.button_confirm, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm(boolean confirmed) {
                                                // Nothing
                                            }
                                        });
                                return;
                            }
                            BaseInfo timeInfo = BaseInfo.loadFromDatabase();
                            // An invalid key is refused only once sinceTimeServer is positive;
                            // with sinceTimeServer 0 the flow goes on to the overlay.
                            if (!TokenUtil.isValid(timeInfo.primaryKey) && timeInfo.sinceTimeServer > 0) {
                                overlaySwitch.setChecked(false);
                                DialogHelper.showTwoButtonDialog(activity, R.string.title_enable_trans, R.string.notice_transfer_only,
                                         R.string.button_confirm, R.string.button_cancel, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm(boolean confirmed) {
                                                if (confirmed) {
                                                    View layout = getLayoutInflater().inflate(R.layout.fragment_about, null);
                                                    Dialog infoDialog = new CustomDialog(activity, layout, R.style.info_Theme_dialog);
                                                    infoDialog.setCancelable(true);
                                                    infoDialog.show();
                                                }

                                            }
                                        });
                            } else {
                                // Everything is ready
                                if (Settings.canDrawOverlays(activity)) {
                                    // Locks the switch for 5 s against repeated taps; message code
                                    // 2 unlocks it.
                                    overlaySwitch.setEnabled(false);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(5000);
                                                Message message = new Message();
                                                message.what = 2;
                                                messageHandler.sendMessage(message);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                    if (Settings.canDrawOverlays(activity) && !overlayAttached) {
                                        // Set before addView, so the drag listener, the params and
                                        // the six icon listeners are set up once per fragment, and
                                        // later enables only reach the else branch.
                                        overlayAttached = true;
                                        overlayView.setOnTouchListener(new OverlayDragListener());
                                        // From Android 8 overlay windows must use
                                        // TYPE_APPLICATION_OVERLAY; earlier releases use
                                        // TYPE_PHONE.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                        } else {
                                            overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                                        } // end if android 8 +
                                        overlayParams.format = PixelFormat.RGBA_8888;
                                        Display display = windowManager.getDefaultDisplay();
                                        Point screenSize = new Point();
                                        display.getRealSize(screenSize);
                                        int windowWidth = screenSize.x;
                                        int windowHeight = screenSize.y;
                                        if (overlayHeight < 0) {
                                            overlayHeight = windowHeight;
                                        } // end if overlay height not set
                                        overlayParams.width = windowWidth;
                                        // Full screen width and 40% of the real screen height,
                                        // with integer division: a 1080 × 2400 screen gives a 1080
                                        // × 960 window at the top.
                                        overlayParams.height = windowHeight * 40 / 100;
                                        overlayParams.y = 0;
                                        overlayParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                        overlayParams.alpha = 0.9f;

                                        // NOT_TOUCH_MODAL passes touches outside the window to
                                        // whatever lies beneath; NOT_FOCUSABLE keeps key input and
                                        // the keyboard away from the overlay.
                                        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                                        overlayIconOne = overlayView.findViewById(R.id.overlay_icon_one);
                                        overlayIconOne.setOnClickListener(new OverlayCloseListener(TingFragment.this));
                                        overlayIconTwo = overlayView.findViewById(R.id.overlay_icon_two);
                                        overlayIconTwo.setOnClickListener(new OverlayPauseListener(TingFragment.this));
                                        overlayIconThree = overlayView.findViewById(R.id.overlay_icon_three);
                                        overlayIconThree.setOnClickListener(new OverlayStartListener(TingFragment.this));
                                        overlayIconFour = overlayView.findViewById(R.id.overlay_icon_four);
                                        overlayIconFour.setOnClickListener(new OverlayMenuListener(TingFragment.this));
                                        overlayIconFive = overlayView.findViewById(R.id.overlay_icon_five);
                                        overlayIconFive.setOnClickListener(new OverlayHomeListener(TingFragment.this));
                                        overlayIconSix = overlayView.findViewById(R.id.overlay_icon_six);
                                        overlayIconSix.setOnClickListener(new OverlaySettingsListener(TingFragment.this));

                                        windowManager.addView(overlayView, overlayParams);
                                        overlayView.setVisibility(View.VISIBLE);
                                    } else if (overlayAttached) {
                                        overlayView.setVisibility(View.VISIBLE);
                                    }
                                    String startMessage = new StringBuilder("begintrans:sincTimeLocal=").append(timeInfo.sinceTimeLocal)
                                            .append(",sincTimeServer=").append(timeInfo.sinceTimeServer).append(",").toString();
                                    // Both request strings are built from the timeInfo snapshot.
                                    // The key request is sent first, and the start message only
                                    // after the session connects.
                                    String keyMessage = new StringBuilder("getkey20210320:sincTimeLocal=").append(timeInfo.sinceTimeLocal)
                                            .append(",sincTimeServer=").append(timeInfo.sinceTimeServer).toString();
                                    // ServerApi.sendRequest returns each reply in this holder's
                                    // payload field; the same holder serves both requests.
                                    VoiceCodec holder = new VoiceCodec(4);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Result 0 counts as success. The payload must then
                                            // hold at least four dash-separated fields:
                                            // "a-b-c-120" gives three key parts and a sessionLimit
                                            // of 120. Fewer fields throw
                                            // ArrayIndexOutOfBoundsException, and a non-numeric
                                            // fourth field throws NumberFormatException, which
                                            // ends this thread.
                                            int resultCode = ServerApi.sendRequest(keyMessage, holder);
                                            if (resultCode == 0) {
                                                String keys[] = ((String) holder.payload).split("-");
                                                keyPart1 = keys[0];
                                                keyPart2 = keys[1];
                                                keyPart3 = keys[2];
                                                sessionLimit = Long.valueOf(keys[3]);
                                                // A session left over from an earlier enable is
                                                // reused; stopSession nulls the field, so the enable
                                                // after a stop builds a new one.
                                                if (transSession == null) {
                                                    transSession = new CaptionSession();
                                                }
                                                CaptionSession session = transSession;

                                                // The actual work
                                                boolean isConnected = false;
                                                // Copied into locals so the start call uses one
                                                // consistent set of values even if the fields change
                                                // during it.
                                                String currentKey1 = keyPart1;
                                                String currentKey2 = keyPart2;
                                                String currentKey3 = keyPart3;
                                                TextView textView = messageText;
                                                Handler messageHandle = messageHandler;
                                                long limit = sessionLimit;
                                                try {
                                                    // Builds the recognizer again only when it was
                                                    // never ready or a key part changed, starts
                                                    // recognition, the transcript file and, with
                                                    // remoteLevel > 0, the LAN page on port 8800.
                                                    isConnected = session.start(currentKey1, currentKey2, currentKey3, textView, messageHandle, limit);
                                                } catch (Exception ex) {
                                                    ex.getMessage();
                                                }// end try...catch needed
                                                if (isConnected) {
                                                    AidsState.instance.setTransmitting(true);
                                                    // The holder is cleared before reuse so the earlier
                                                    // key string cannot be parsed as the limit. The
                                                    // limit from this second fetch replaces the one
                                                    // taken from the key fields. The local session
                                                    // stays set if a stop clears the field.
                                                    holder.payload = null;
                                                    ServerApi.sendRequest(startMessage, holder);
                                                    // Long.valueOf throws NumberFormatException on a
                                                    // null or non-numeric payload, which ends the thread
                                                    // before beginTime is set.
                                                    session.timeLimit = Long.valueOf((String) holder.payload);
                                                    session.beginTime = System.currentTimeMillis();
                                                    // Logs a begintrans event tagged with the session
                                                    // index, and stores that index as lastSessionId.
                                                    EventBroadcastReceiver.logEvent(System.currentTimeMillis(),"begintrans",new StringBuilder().append(session.index).append("").toString());
                                                    AidsState.instance.lastSessionId = session.index;
                                                } else {
                                                    MainActivity.showToast(activity.getResources().getString(R.string.time_entire_failure), activity);
                                                    AidsState.instance.setTransmitting(false);
                                                }
                                            } else {
                                                MainActivity.showToast(activity.getResources().getString(R.string.service_unavailable), activity);
                                            }

                                        }
                                    }).start();
                                } else {
                                    // Without permission, confirming opens the system page for
                                    // this package, built from "package:" and the package name.
                                    overlaySwitch.setChecked(false);
                                    DialogHelper.showTwoButtonDialog(activity, R.string.title_overlay_permission, R.string.permission_overlay_request,
                                             R.string.button_confirm, R.string.button_cancel, new ConfirmCallback() {
                                                @Override
                                                public void onConfirm(boolean confirmed) {
                                                    if (confirmed) {
                                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(new StringBuilder("package:")
                                                                .append(activity.getPackageName()).toString()));
                                                        startActivity(intent);
                                                    }

                                                }
                                            });

                                } // end if overlay allowed
                            } // end if aid running
                        } // end if paid
                    } // end if logged on
                } else {
                    // Unchecking by hand always runs stopSession, which does nothing when no
                    // session exists.
                    stopSession();
                }
            }

        });

        serviceSwitch = rootView.findViewById(R.id.switch_service);
        // Turning on needs a running aid. The switch is then locked for 5 s, with code 3 unlocking
        // it, and setServiceActive(true) is called.
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                if (isChecked) {
                    AidsState aid = AidsState.instance;
                    if (!aid.aidding) {
                        serviceSwitch.setChecked(false);
                        DialogHelper.showOneButtonDialog(activity, R.string.title_enable_trans, R.string.hint_start_earid_first,
                                 R.string.button_confirm, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm(boolean confirmed) {
                                        // Nothing
                                    }
                                });
                    } else {
                        // timeInfo is the snapshot from onCreateView; a sinceTimeServer of 0 there
                        // marks the app shown.
                        if (timeInfo.sinceTimeServer == 0) {
                            EarAidApp.markShown();
                        }
                        serviceSwitch.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                    Message message = new Message();
                                    message.what = 3;
                                    messageHandler.sendMessage(message);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        aid.setServiceActive(true);
                    }
                } else {
                    AidsState.instance.setServiceActive(false);
                }
            }

        });
        // Restores both switches from state. These setChecked calls are not presses, so neither
        // listener acts on them.
        if (AidsState.instance.enabledFlag) {
            serviceSwitch.setChecked(true);
        } else {
            serviceSwitch.setChecked(false);
        }
        if (!AidsState.instance.transmitting) {
            overlaySwitch.setChecked(false);
        } else {
            overlaySwitch.setChecked(true);
        }

        // A view rebuilt while the aid runs shows the busy image, spins and locks the radios; the
        // poll loop re-enables them only once the aid stops.
        if (AidsState.instance.aidding) {
            startButton.setImageDrawable(this.getResources().getDrawable(R.drawable.button_busy));
            startRotation();
            modeRadio1.setEnabled(false);
            modeRadio5.setEnabled(false);
            modeRadio3.setEnabled(false);
        } else {
            startButton.setImageDrawable(this.getResources().getDrawable(R.drawable.button_start));
        }

        // Without a valid key, both license icons, both labels and both switches are hidden, so
        // captioning and the service can't be turned on from this screen.
        if (timeInfo == null || !TokenUtil.isValid(timeInfo.primaryKey)) {
            ImageView iv61 = rootView.findViewById(R.id.icon_value_license);
            ImageView iv01 = rootView.findViewById(R.id.icon_service_license);
            View transLabel = rootView.findViewById(R.id.label_trans);
            View serviceLabel = rootView.findViewById(R.id.label_service);
            iv61.setVisibility(View.INVISIBLE);
            iv01.setVisibility(View.INVISIBLE);
            transLabel.setVisibility(View.INVISIBLE);
            serviceLabel.setVisibility(View.INVISIBLE);
            overlaySwitch.setVisibility(View.INVISIBLE);
            serviceSwitch.setVisibility(View.INVISIBLE);
        } // end if
        // Required so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters through the same activity the receiver was registered on, and clears the
        // static flag so the next fragment instance can register again.
        if (scoReceiver != null) {
            activity.unregisterReceiver(scoReceiver);
            scoReceiver = null;
            scoReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The poll loop and the delay items belong to this view; the next view adds its own.
        uiHandler.removeCallbacksAndMessages(null);
        spinnerItems.clear();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every branch leads to the same return false, so even handled items are reported as not
        // consumed.
        int menuId = menuItem.getItemId();
        switch (menuId) {
            case R.id.menu_about: {
                View layout = getLayoutInflater().inflate(R.layout.fragment_about, null);
                Dialog infoDialog = new CustomDialog(activity, layout, R.style.info_Theme_dialog);
                infoDialog.setCancelable(true);
                infoDialog.show();
            } // end case menu about
            break;
            case R.id.menu_pay:
                ((MainActivity)activity).showPage(0);
                break;
            case R.id.menu_test: {
                ((MainActivity) activity).showTab(1);
            }
            break;
            case R.id.menu_move_home: {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            break;
            case R.id.menu_menu_set: {
                ((MainActivity) activity).showSettings(0);
            }
            break;
            case R.id.menu_qr_code: {
                Intent intent = new Intent(activity, QrActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.menu_language: {
                ((MainActivity) activity).showTab(2);
            }
            break;
            // Below Android 8 only a toast appears. Otherwise eerEnabled flips and the aid stops,
            // so the next start in toggleAid picks the service that matches the new setting.
            case R.id.menu_eer_menu_item: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    MainActivity.showToast(activity.getResources().getString(R.string.eer_not_supported), activity);
                    break;
                }
                if (AidsState.instance.eerEnabled) {
                    AidsState.instance.eerEnabled = false;
                } else {
                    AidsState.instance.eerEnabled = true;
                }
                stopAid();
            }
            break;
            default:
                break;
        } // end switch menu item
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Members the caption-window handlers of app.ui.listeners call:
    /** Where the recognition-language popup is anchored (the overlay's menu icon). */
    public View menuButton;

    /** Starts recognition again with the current keys, so a changed language or room setting applies. */
    public final void refresh() {
        // The field is read once into a local, so a stopSession that nulls it meanwhile does not
        // affect this run. With no session, nothing happens, and the start's result is not
        // checked.
        final CaptionSession session = transSession;
        if (session != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    session.start(keyPart1, keyPart2, keyPart3, messageText, messageHandler, sessionLimit);
                }
            }).start();
        }
    }

    /** The microphone stays refused: the aid cannot start. */
    public final void onPermissionDenied() {
        MainActivity.showToast(activity.getResources().getString(R.string.permission_audio_record_request), activity);
    }

    /** Offers the purchase; confirming opens the pay page as the menu's pay item does. */
    public static void showPayDialog(final FragmentActivity activity) {
        // Static, so it needs no fragment instance, but confirming casts the argument to
        // MainActivity, which it must therefore be.
        DialogHelper.showTwoButtonDialog(activity, R.string.title_enable_trans, R.string.go_pay,
                R.string.button_buy, R.string.pay_later, new ConfirmCallback() {
                    @Override
                    public void onConfirm(boolean confirmed) {
                        if (confirmed) {
                            ((MainActivity) activity).showPage(0);
                        }
                    }
                });
    }

    /**
     * Stops the aid when it is running and otherwise tries to start it. Both paths first pass the
     * blocked and login checks; the start path then passes the trial, microphone, Bluetooth-wait
     * and mode-radio gates before it picks a service.
     */
    public final void toggleAid() {
        if (EarAidApp.isBlocked(activity)) {
            final String resetTime = activity.getResources().getString(R.string.reset_blocked_time_span);
            MainActivity.showToast(resetTime, activity);
            return;
        } // end if blocked
        int[] frequencies = EarTestRecord.levelOffsets;
        // Update start time from server
        TimeSyncTask task = new TimeSyncTask();
        // The sync runs on its own thread and is not awaited. The BaseInfo read just below holds
        // whatever is stored at this moment, not the synced result.
        new Thread(task).start();
        BaseInfo timeInfo = BaseInfo.loadFromDatabase();
        // sinceTimeServer 0 with no login ends the press here; with a login the app is marked
        // shown and the press goes on.
        if (timeInfo.sinceTimeServer == 0) { // no login first
            if (!EarAidApp.isLoggedIn()) {
                MainActivity.showToast(getResources().getString(R.string.times_login_invalid), activity);
                return;
            } else { // first time ok
                EarAidApp.markShown();
            } // end if login successful
        } // end if login first
        // newestTimeLocal is stamped and stored on every press that gets past the login check,
        // whether it starts or stops the aid.
        timeInfo.setNewestTimeLocal(System.currentTimeMillis());
        timeInfo.update();
        AidsState aid = AidsState.instance;
        if (aid.aidding) {
            stopAid();
            if (aid.showWarning) {
                MainActivity.showToast(activity.getResources().getString(R.string.savings_total_by_now), activity);
            } // end if warning is on
            // A 2 ms duration finishes the current turn at once; onAnimationEnd then sees aidding
            // false and starts no further turn.
            rotateAnimator.setDuration(2);
        } else {
            // Service times expired?
            if (EarAidApp.isTrialExpired()) {
                // An expired trial refuses the start once more than 360000 ms have passed since
                // sinceTimeLocal: a logged-in user sees the about dialog and anyone else a login
                // toast. Within that window the start goes on.
                long now = System.currentTimeMillis();
                long interval = now - timeInfo.sinceTimeLocal;
                if (interval > 360000) { // 6 minutes passed since the local sync time
                    if (EarAidApp.isLoggedIn()) {
                        View layout = getLayoutInflater().inflate(R.layout.fragment_about, null);
                        Dialog infoDialog = new CustomDialog(activity, layout, R.style.info_Theme_dialog);
                        infoDialog.setCancelable(true);
                        infoDialog.show();
                    } else {
                        MainActivity.showToast(getResources().getString(R.string.times_login_invalid), activity);
                    } // end if login
                    return;
                } // end if too early to use
            } // end if trial expired

            boolean haveAudioState = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (!haveAudioState) {
                // The system prompt is shown for attempts 0 and 1, with the count saved each time.
                // From the third press the rationale dialog appears instead. Either way the press
                // ends without starting, and the request-code-1 result goes to the activity.
                int permissionCount = aid.permissionAttempts;
                if (permissionCount < 2) {
                    aid.permissionAttempts = permissionCount + 1;
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    EarAidApp.saveState();
                } else {
                    DialogHelper.showTwoButtonDialog(activity, R.string.title_overlay_permission, R.string.permission_audio_record_request,
                             R.string.button_confirm, R.string.button_cancel, new PermissionRationaleCallback(this));
                } // end if should show permission
                return;
            } // end if permission not granted

            // A BluetoothWaitTask starts whenever connecting is false, before the checks that
            // follow.
            if (!aid.connecting) { // start bluetooth connection
                new Thread(new BluetoothWaitTask(this)).start();
            }

            // With connecting false and aidMode off, the press ends in the Bluetooth wait prompt
            // after aid.prepare(); BluetoothWaitPromptCallback handles the user's answer.
            if (!aid.connecting && !aid.aidMode) { // waiting for bluetooth at eer
                if (!EarAidApp.isLoggedIn()) {
                    MainActivity.showToast(activity.getResources().getString(R.string.times_login_invalid), activity);
                    return;
                }
                aid.prepare();
                DialogHelper.showTwoButtonDialog(activity, R.string.title_enable_trans, R.string.message_waiting_bluetooth,
                         R.string.button_continue, R.string.button_exit, new BluetoothWaitPromptCallback(this));
            } else {
                // Disabled radios refuse the start with a toast; startRotation below still runs,
                // and its chain ends after one turn because aidding stays false.
                if (!modeRadio5.isEnabled()) {
                    MainActivity.showToast(activity.getResources().getString(R.string.dialog_fix_recording_mode), activity);
                } else {
                    if (aid.aidMode) {
                        if (HeadsetReceiver.isBluetoothHeadsetConnected() || HeadsetReceiver.hasWiredHeadset(activity)) { // start recording when headphone plugged.
                            aid.setRecording(true);
                        } else {
                            MainActivity.showToast(activity.getResources().getString(R.string.not_record_no_headset), activity);
                        } // end if headset is plugged
                    } // end if eer mode

                    if (!aid.aidMode && !aid.connecting) {
                        new Thread(new ScoStartTask(this)).start();
                    } else if (aid.bluetoothMode && !audioManager.isBluetoothScoOn()) {
                        // Not on, keep waiting
                        audioManager.startBluetoothSco();
                        MainActivity.showToast(activity.getResources().getString(R.string.dialog_fix_recording_mode), activity);
                    } else {
                        // Start: the radios are locked, the busy image shown, aidding set and the
                        // media volume dipped, then a service is chosen.
                        modeRadio1.setEnabled(false);
                        modeRadio5.setEnabled(false);
                        modeRadio3.setEnabled(false);
                        startButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_busy));
                        aid.setAidding(true);
                        raiseMediaVolume();
                        // In aidMode, or with eerEnabled on Android 8 or later, EarAidService
                        // starts; EerAidService starts only on Android 8 or later without
                        // eerEnabled. Below Android 8 EarAidService is always the one started.
                        // startForegroundService obliges the service to call startForeground
                        // within the system time limit.
                        if (aid.aidMode) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!isServiceRunning(activity, "EarAidService")) {
                                    Intent intent = new Intent(activity, EarAidService.class);
                                    activity.startForegroundService(intent);
                                } // end if service not running
                            } else {
                                if (!isServiceRunning(activity, "EarAidService")) {
                                    Intent intent = new Intent(activity, EarAidService.class);
                                    activity.startService(intent);
                                } // end if service not running
                            } // end if SDK level
                        } else { // start eer service
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!aid.eerEnabled) {
                                    if(!isServiceRunning(activity, "EerAidService")) {
                                        Intent intent = new Intent(activity, EerAidService.class);
                                        activity.startForegroundService(intent);
                                    }
                                } else {
                                    if (!isServiceRunning(activity, "EarAidService")) {
                                        Intent intent = new Intent(activity, EarAidService.class);
                                        activity.startForegroundService(intent);
                                    }
                                } // end if enable enhancement method
                            } else {
                                if (!isServiceRunning(activity, "EarAidService")) {
                                    Intent intent = new Intent(activity, EarAidService.class);
                                    activity.startService(intent);
                                } // end if service not running
                            }

                        } // end if eer mode
                        // lastStartTime pairs with the lastStopTime that stopAid stores.
                        aid.lastStartTime = System.currentTimeMillis();
                        // When logged in, the enterprise request uses a fresh BaseInfo read rather
                        // than timeInfo, which was stamped and updated above.
                        if (EarAidApp.isLoggedIn()) {
                            BaseInfo currentInfo = BaseInfo.loadFromDatabase();
                            String message = new StringBuilder("getV2tEnterprice:sincTimeLocal=").append(currentInfo.sinceTimeLocal)
                                    .append(",sincTimeServer=").append(currentInfo.sinceTimeServer).toString();
                            new Thread(new EnterpriseTask(aid, message)).start();
                        } // end if logged in
                    } // end if
                } // end if mode buttons enabled
                // Runs for every press that reaches this branch, including refused ones; the
                // rotation then lasts as long as aidding stays true.
                startRotation();
            }
        } // end if aid is running
        // After every press that gets this far, read and write storage permissions are requested
        // with code 2 unless the version name starts with 1.1, 1.2 or 1.3. Any exception here is
        // swallowed.
        if (!EarAidApp.getVersionName().startsWith("1.1") && !EarAidApp.getVersionName().startsWith("1.2") && !EarAidApp.getVersionName().startsWith("1.3")) {
            try {
                boolean haveStorageState = (ContextCompat.checkSelfPermission(EarAidApp.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(EarAidApp.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (!haveStorageState) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    EarAidApp.saveState();
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        } else {
            final String versionStr = EarAidApp.getVersionName();
        }
    }

    /**
     * Called by WoFragment once the user confirms that, with consent withdrawn, the aid is not
     * available: the aid stops, and either service with it.
     */
    public static void onAidsDisabled(Context context) {
        // Only the aidding flag and both services change here; views, the caption session and SCO
        // are left as they are, and the poll loop of a live TingFragment shows the stopped state
        // on its next tick.
        AidsState.instance.setAidding(false);
        context.stopService(new Intent(context, EarAidService.class));
        context.stopService(new Intent(context, EerAidService.class));
    }
}

/*
 * Runs the pure-tone test screen. The play icon and the stop button both call toggleTest. Before
 * it starts a HearingTestPlayer on BackgroundExecutor, toggleTest checks ADB, server sign-in, a
 * running aid session, a headset and audio focus, and it raises media volume to the maximum. A 10
 * ms handler loop reads the player's playing, finished, stepIndex and currentStep fields and
 * redraws the progress bar, ear icon and button labels from them. The detection button marks the
 * current step with the ear implied by stepIndex. restoreVolume is the shared exit that puts back
 * savedVolume and abandons focus; toggleTest, onPause and the finished-result path call it.
 */
package info.obberex.earaids.ui.ce;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.aids.AidsState;
import app.aids.HearingTestPlayer;
import app.store.AudioSource;
import app.store.BaseInfo;
import app.store.EarTestRecord;
import app.store.TestPoint;
import app.ui.eartest.StopAidNoticeCallback;
import app.ui.eartest.WearHeadsetNoticeCallback;
import app.ui.eartest.SaveAndShowResultCallback;

import util.BackgroundExecutor;
import util.DateFormats;

import ui.login.CustomDialog;
import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.HeadsetReceiver;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.singleview.QrActivity;

import java.util.Random;

/**
 * Pure-tone hearing test screen. It starts and stops a HearingTestPlayer and records which ear
 * heard each step. It also offers a link that builds a randomized sample chart. Running state is
 * AidsState.instance.chunyinTesting, and every stop path clears it.
 */
public class CeChunyinFragment extends Fragment {
    /**
     * Set in onCreateView and cast to MainActivity for sharing, customer service and kf refresh,
     * so the host must be a MainActivity.
     */
    public FragmentActivity activity;
    public View rootView;
    /**
     * Stays null until onCreateView runs, so restoreVolume and toggleTest must not be called
     * before the view exists.
     */
    public AudioManager audioManager = null;
    /**
     * Carries the self-reposting UI poller; onDestroyView removes everything queued on it.
     */
    public final Handler handler = new Handler();
    /**
     * Null until the first successful start, and replaced by a new player on each start. The
     * player runs on a background thread while the poller and buttons read its fields from the UI
     * thread.
     */
    public HearingTestPlayer testSession;
    public Button actionButton;
    public Button stopButton;
    public TextView linkText;
    public ProgressBar progressBar;
    public TextView progressText, rangeText;
    public ImageButton toggleButton;
    /**
     * The same instance goes to requestAudioFocus and abandonAudioFocus, because AudioManager
     * matches an abandon to its request by the listener.
     */
    public final AudioFocusListener afChangeListener = new AudioFocusListener();

    /**
     * 测试开始时会修改媒体音量
     * 需要保存当前音量并在结束测试后恢复到修改之前音量
     */
    public int savedVolume = AidsState.instance.sysVolume;

    /**
     * A 100 ms one-shot buzz at default amplitude, played on every press of the detection button.
     */
    public final VibrationEffect timeEffect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first makes only one of the three menus below show, whatever was inflated
        // before.
        menu.clear();
        BaseInfo baseInfo = BaseInfo.loadFromDatabase();
        // A zero sinceTimeServer starts EarAidApp.refreshDeviceInfo and shows the fail menu.
        // Otherwise the phone number picks the ok or unregistered menu.
        if (0L == baseInfo.sinceTimeServer) {
            EarAidApp.refreshDeviceInfo();
            inflater.inflate(R.menu.ce_menu_fail, menu);
        }else {
            if(DateFormats.isValidPhoneNum(baseInfo.phoneNum)){
                inflater.inflate(R.menu.ce_menu_ok,menu);
            }else{
                inflater.inflate(R.menu.ce_menu_unregistered,menu);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_chunyin, container, false);
        // Fetched here so that restoreVolume and toggleTest have an AudioManager once the view
        // exists.
        audioManager=(AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        final Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_play);

        progressBar =  rootView.findViewById(R.id.progress_bar);
        progressText =  rootView.findViewById(R.id.progress_text);
        rangeText = rootView.findViewById(R.id.text_range);
        // Every 10 ms, from creation until onDestroyView, this recomputes all progress and button
        // views from testSession and AidsState. The click handlers therefore change state only and
        // never set these views themselves.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int progress ;
                // While a player is playing, the bar shows the current step's gain, or 0 before
                // the player sets its first step. Otherwise it shows AidsState.db against 99.
                if ((null != testSession) && (testSession.playing)) {
                    //可能会出现未初始化的情况
                    TestPoint step = testSession.currentStep;
                    if (null != step) {
                        progress = step.gain;
                        progressText.setText(""+progress);
                    } else {
                        progress = 0;
                    }
                    // The counter shows stepIndex over testSteps.length+1. With 18 test points,
                    // index 4 reads "4/19".
                    rangeText.setText(""+testSession.stepIndex+"/"+(HearingTestPlayer.testSteps.length+1));
                } else{
                    progress=(int)AidsState.instance.db;
                    progressText.setText(""+progress+"/99");
                    rangeText.setText("");
                }
                // The two-argument setProgress animates the change and needs API 24 or higher.
                progressBar.setProgress(progress,true);

                if (AidsState.instance.chunyinTesting) {
                    // The first half of testSteps is the left ear: stepIndex up to length/2
                    // inclusive shows the left icon. With 18 points, indexes 0 to 9 are left. The
                    // detection button uses the same split.
                    if ((null != testSession) && (testSession.stepIndex<= HearingTestPlayer.testSteps.length/2)) {
                        toggleButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_ear_left_light));
                        actionButton.setText(activity.getResources().getText(R.string.btn_action_nodetected));
                    } else {
                        toggleButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_ear_right_light));
                    }
                    stopButton.setText(activity.getResources().getText(R.string.btn_stop));
                    // Once the player reports finished, the action label switches so the next
                    // press opens the result dialog.
                    if (null != testSession && testSession.finished) {
                        actionButton.setText(activity.getResources().getText(R.string.action_check_result));
                    }
                } else {
                    toggleButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_light));
                    stopButton.setText(activity.getResources().getText(R.string.btn_start));
                    actionButton.setText(activity.getResources().getText(R.string.btn_action_nodetected));
                }
                // The poller reposts itself; only handler.removeCallbacksAndMessages in
                // onDestroyView ends the loop.
                handler.postDelayed(this, 10);
            }
        }, 10);
        // The poller posted above reads these three buttons. They are assigned below, before its
        // first 10 ms delay runs out.
        toggleButton = rootView.findViewById(R.id.btn_play);
        // The background alpha is zeroed so only the drawable that the poller swaps in is visible.
        toggleButton.getBackground().setAlpha(0);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTest();
            }
        });

        actionButton = rootView.findViewById(R.id.btn_nodetected);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Vibrator)EarAidApp.appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(timeEffect);
                // The buzz happens before any check. With no session, or a session that is neither
                // playing nor finished, the press only shows msg_noaction.
                if (null == testSession) {
                    String msg = activity.getResources().getString(R.string.msg_noaction);
                    MainActivity.showToast(activity,msg);
                    return;
                } else if (testSession.playing || testSession.finished) {
                    AudioSource audioSource = AudioSource.RIGHT;
                    // The side follows the same stepIndex rule as the ear icon, so the recorded
                    // ear matches the one shown.
                    if (testSession.stepIndex<= HearingTestPlayer.testSteps.length/2) {
                        audioSource = AudioSource.LEFT;
                    }
                    // Ignored while the player has not yet set its first step.
                    if (null != testSession.currentStep) {
                        testSession.currentStep.setDetectedSide(audioSource);
                    }
                } else {
                    String msg = activity.getResources().getString(R.string.msg_noaction);
                    MainActivity.showToast(activity,msg);
                    return;
                }
                //播放完毕时弹出结果窗口
                if(testSession.finished){
                    // On a press after the player has finished, the full testSteps array goes to
                    // SaveAndShowResultCallback behind a name-input dialog, and the saved volume
                    // and focus are given back.
                    TestPoint[] testPointsAll = HearingTestPlayer.testSteps;
                    SaveAndShowResultCallback saveAndShowResultCallback = new SaveAndShowResultCallback(CeChunyinFragment.this, testPointsAll);
                    DialogHelper.showInputDialog(getActivity(), R.string.title_test_result, R.string.title_inputresulttitle, saveAndShowResultCallback);
                    restoreVolume();
                }
            }
        });

        // The stop button shares toggleTest with the play icon, so either one starts an idle test
        // or stops a running one.
        stopButton = rootView.findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTest();
            }
        });

        linkText = rootView.findViewById(R.id.text_link);
        String str = getResources().getString(R.string.title_test_boom);
        SpannableString spannableString = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                // Builds a sample chart without playing tones. Gains are written into copies of the
                // HearingTestPlayer.testSteps points, so a running test keeps its own.
                TestPoint[] testPointsTemp = new TestPoint[HearingTestPlayer.testSteps.length];
                // Each side gets exactly half the slots. The left and right counters index these
                // arrays, so testSteps must hold length/2 points per side, or the counters run
                // past the end.
                int[] leftSteps = new int[HearingTestPlayer.testSteps.length/2];
                int[] rightSteps = new int[HearingTestPlayer.testSteps.length/2];
                int left = 0;
                int right = 0;
                Random rand = new Random();
                for (int i = 0; i<testPointsTemp.length; i++) {
                    TestPoint testPointTemp = testPointsTemp[i] = new TestPoint(HearingTestPlayer.testSteps[i].frequency, HearingTestPlayer.testSteps[i].side, HearingTestPlayer.testSteps[i].intensity);
                    if (testPointTemp.side.equals(AudioSource.LEFT)) {
                        // On each side, the points counted 0, 1 and 8 get a fixed gain of 50. The
                        // rest get random gains: 20 to 39 on the left, from nextInt(20)+20, and 20
                        // to 34 on the right, from nextInt(15)+20.
                        if (0 == left || 1 == left || 8 == left) {
                            leftSteps[left] = 50;
                            testPointTemp.setGain(50);
                            left ++;
                            continue;
                        }
                        leftSteps[left] = rand.nextInt(20) + 20;
                        testPointTemp.setGain(leftSteps[left]);
                        left ++;
                    } else {
                        if (0 == right || 1 == right || 8 == right) {
                            rightSteps[right] = 50;
                            testPointTemp.setGain(50);
                            right++;
                            continue;
                        }
                        rightSteps[right] = rand.nextInt(15) + 20;
                        testPointTemp.setGain(rightSteps[right]);
                        right++;
                    }
                }
                // The suffix is the current milliseconds mod 1000, so it ranges over 0 to 999 and
                // names can repeat.
                String recordName = "听力图"+System.currentTimeMillis()%1000;
                EarTestRecord earTestRecord = new EarTestRecord(testPointsTemp, recordName);
                earTestRecord.createdBy = 1;
                // The row id returned here becomes the "id" extra, so ShowEarTestActivity can
                // later rewrite this record when points are moved.
                long testId = earTestRecord.save();
                Intent showEartestActitiviy = new Intent(activity, ShowEarTestActivity.class);
                showEartestActitiviy.putExtra("LEFTDATA", leftSteps);
                showEartestActitiviy.putExtra("RIGHTDATA", rightSteps);
                // With "custom" true, ShowEarTestActivity shows its notice dialog, and confirming
                // it unchecks both sides.
                showEartestActitiviy.putExtra("custom",true);
                showEartestActitiviy.putExtra("id",testId);
                showEartestActitiviy.putExtra("name",earTestRecord.name);
                startActivity(showEartestActitiviy);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
            }
         };
        // Characters 7 to 10 of title_test_boom become the link, so that string must be at least
        // 11 characters long.
        spannableString.setSpan(clickableSpan, 7, 7+4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        linkText.setText(spannableString);
        // LinkMovementMethod is what delivers taps on the span to its onClick.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        ((MainActivity) activity).refreshKfInfo();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's poller goes with it; onCreateView posts a new one.
        handler.removeCallbacksAndMessages(null);
        // If a test is running, this clears the player's playing flag and the shared testing flag
        // so a later view does not treat a test as running.
        if (AidsState.instance.chunyinTesting) {
            testSession.playing=false;
            AidsState.instance.chunyinTesting = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int menuId = item.getItemId();
        switch(menuId) {
            case R.id.menu_qr:
                startActivity(new Intent(activity, QrActivity.class));
                break;
            case R.id.menu_share_qq:
                ((MainActivity) activity).shareWebpage(2);
                break;
            case R.id.menu_share_wx:
                ((MainActivity) activity).shareWebpage(1);
                break;
            // While a refresh is pending, this shows only a cancelable loading dialog instead of
            // opening TestSelectActivity.
            case R.id.menu_work_time:
                if (EarAidApp.needsRefresh()) {
                    View loadingView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
                    Dialog loadingDialog = new CustomDialog(activity,loadingView);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                    break;
                }
                Intent intent = new Intent(activity, TestSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_set_phonenum:
            case R.id.menu_set_phonenum2:
                ((MainActivity) activity).openCustomerService(0);
                break;
            case R.id.action_refresh: {
                View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
                Dialog loading = new CustomDialog(activity,view);
                loading.setCancelable(true);
                loading.show();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Restores the media volume saved when the test started and gives back audio focus. */
    public final void restoreVolume() {
        // savedVolume is reread only when a test starts. Before then it holds AidsState.sysVolume
        // as read when the fragment was constructed.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        audioManager.abandonAudioFocus(afChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops a running test by clearing the session's playing flag and the shared
        // testing state, and restores the saved volume and audio focus.
        if (AidsState.instance.chunyinTesting) {
            // testSession is checked for null here, since a pause can arrive in any state.
            if (null != testSession) {
                testSession.playing = false;
            }
            AidsState.instance.chunyinTesting = false;
            restoreVolume();
        }
    }

    public void toggleTest() {        
        // While ADB is enabled, only the two toasts appear. Nothing starts, and a running test is
        // not stopped either.
        if(EarAidApp.isAdbEnabled(activity)){
            String msg = activity.getResources().getString(R.string.msg_chunyin_adbopend);
            MainActivity.showToast(activity,msg);
            msg = activity.getResources().getString(R.string.msg_chunyin_adbopend_hint);
            MainActivity.showToast(activity,msg);
        }else{
                // With sinceTimeServer zero, no network aborts with msg_chunyin_signinfail. With a
                // network, refreshDeviceInfo is called and the toggle goes on.
                if(0 == BaseInfo.loadFromDatabase().sinceTimeServer) {
                    if(!EarAidApp.isNetworkReady()){
                    String msg = getResources().getString(R.string.msg_chunyin_signinfail);
                    MainActivity.showToast(activity,msg);
                    return;
                }
                EarAidApp.refreshDeviceInfo();
            }
            // Stopping clears the playing flag, resets the shared state, then restores the saved
            // volume and gives back audio focus.
            if (AidsState.instance.chunyinTesting) {
                testSession.playing = false;
                AidsState.instance.chunyinTesting = false;
                //恢复原先音量
                restoreVolume();
            }else {
                // A running aid session blocks the start; the notice's StopAidNoticeCallback
                // handles the follow-up.
                if (AidsState.instance.aidding) {
                    DialogHelper.showOneButtonDialog(activity,R.string.button_attetion, R.string.msg_dumpbutton, R.string.button_ok, new StopAidNoticeCallback());
                    return;
                }

                // A false headsetPlugged flag is rechecked against Bluetooth and wired headsets,
                // and the shared flag is corrected before the start is refused.
                if (!AidsState.instance.headsetPlugged) {
                    if(HeadsetReceiver.isBluetoothHeadsetConnected() || HeadsetReceiver.hasWiredHeadset(activity)) {
                        AidsState.instance.setHeadsetPlugged(true);
                    }else {
                        DialogHelper.showOneButtonDialog(activity,R.string.button_attetion, R.string.msg_wearheadset, R.string.button_ok, new WearHeadsetNoticeCallback());
                        return;
                    }
                }
                //耳机音量过大提示注意防护
                if(AidsState.instance.db>30){
                    String s = activity.getResources().getString(R.string.msg_volume_unsafe);
                    MainActivity.showToast(activity,s);
                }

                // Focus is requested before any volume change, so a refusal returns with the
                // user's volume untouched.
                int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    String msg = activity.getResources().getString(R.string.msg_chunyin_noaudiofocus);
                    MainActivity.showToast(activity, msg);
                    return;
                }
                //保存用户音量，以便测试完成或测试结束时恢复
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                //测试时音量切换至最大
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,AudioManager.FLAG_PLAY_SOUND);
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // When a refresh is pending, only the loading dialog appears and no session
                // starts, so the saved volume and audio focus are given back.
                if(EarAidApp.needsRefresh()) {
                    restoreVolume();
                    if(!EarAidApp.isNetworkReady()){
                        String msg = getResources().getString(R.string.msg_chunyin_signinfail);
                        MainActivity.showToast(activity,msg);
                        return;
                    }
                    View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
                    Dialog loading = new CustomDialog(activity,view);
                    loading.setCancelable(true);
                    loading.show();
                } else {
                    // Each start makes a new player. The shared flag is set after the player is
                    // handed to the executor, and the poller then shows it as running.
                    testSession = new HearingTestPlayer();
                    BackgroundExecutor.executor.execute(testSession);
                    AidsState.instance.chunyinTesting = true;
                }
            }
        }
    }
}

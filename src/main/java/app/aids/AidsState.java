/*
 * Holds the hearing-aid app's process-wide settings and runtime flags in one singleton, keeps part
 * of them in a single State_Table row, and drives an Android DynamicsProcessing effect from them.
 * The constructor loads that row, or inserts one, and keeps its id; each persisting setter then
 * rewrites all eight stored columns through saveState. The equalizer path runs from
 * setAudioSession or setEqSwitch into setupEqualizer, which builds the effect and calls
 * applyEqualizer to turn eqStr into per-band settings for two channels. Other setters log state
 * changes through EventBroadcastReceiver and hand request strings to background tasks that call
 * ServerApi.sendRequest.
 */
package app.aids;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.audiofx.DynamicsProcessing;
import android.os.BatteryManager;

import app.store.AppDatabase;
import app.store.BaseInfo;
import app.store.EarTestRecord;
import recognition.RecognitionSession;
import util.BackgroundExecutor;
import util.StringUtils;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.EarAidService;
import info.obberex.earaids.EerAidService;
import info.obberex.earaids.EventBroadcastReceiver;
import info.obberex.earaids.HeadsetReceiver;
import info.obberex.earaids.MainActivity;

import java.net.InetAddress;

public final class AidsState {
    /**
     * Assigned by the constructor from AppDatabase.instance.database; insertState and saveState
     * both write through it, so it must be set before either runs.
     */
    public static SQLiteDatabase database;
    /**
     * Created during class initialization, so the first use of AidsState runs the constructor's
     * database read.
     */
    public static final AidsState instance = new AidsState();
    public InetAddress address;
    public boolean aidding;
    /**
     * -1 means no audio session; setAudioSession and setEqSwitch only build the effect for values
     * above -1.
     */
    public int audioSession;
    public int audioSource;
    public boolean enabled;
    public boolean enabledFlag;
    public String engineModel;
    public int eqSwitch;
    /**
     * Pipe-separated band entries parsed by applyEqualizer; an empty string keeps the effect from
     * being built or updated.
     */
    public String eqStr;
    /**
     * Owned here: created by setupEqualizer, then disabled, released and nulled when the session
     * goes to -1 or eqSwitch is turned off.
     */
    public DynamicsProcessing dynamicsProcessor;
    /**
     * Like rVolumeFactor, its setter only accepts 1 to 24, while the constructor copies the stored
     * value without a range check.
     */
    public int lVolumeFactor;
    /**
     * setAidding takes the logged run time from this on stop and then resets it to 0.
     */
    public long lastStartTime;
    public long lastStatTime;
    public long lastStopTime;
    public int mode;
    /**
     * Kept within -1..2 by setNsPolicy.
     */
    public int nsPolicy;
    /**
     * -1 means not yet known; getPaySwitch fetches it and falls back to 2.
     */
    public int paySwitch;
    public int sysVolume;
    public int port;
    public boolean remoteAidOn;
    public int remoteLevel;
    public int rVolumeFactor;
    public final boolean calculateDb = true;
    public double db = 0.0d;
    /**
     * Row id of the loaded or inserted State_Table row: 0 if the read threw, -1 if the insert
     * failed; saveState uses it as the row filter.
     */
    public final long stateId;
    public int count = 0;
    public boolean paused;
    public boolean chunyinTesting;
    public boolean needLogin;
    public boolean allowAids;
    /**
     * isAidsAllowed treats this as the start time of a 30-minute window; any value of 0 or less
     * means no window.
     */
    public long tempAllowUntil;
    public boolean ready;
    public String tmpCode;
    public boolean aidMode;
    public boolean wired;
    public int stage;
    public boolean stopped;
    public boolean headsetPlugged;
    public boolean recording;
    public boolean pendingStop;
    public boolean freeTrial;
    public int priority;
    public boolean sending;
    public String refreshMillis;
    public String backgroundColor;
    public String textColor;
    public long lastFontTime;
    /**
     * Logged and reset to 0 when setTransmitting turns transmission off.
     */
    public int transCount = 0;
    public boolean transmitting;
    public boolean addRemoteAidOn;
    public int threshold1;
    public int threshold2;
    public int threshold3;
    // In memory only, for the Ting tab:
    public boolean aboutShown;
    public boolean bluetoothMode;
    public boolean eerEnabled;
    public boolean showWarning;
    public int permissionAttempts;
    public boolean connecting;
    public int lastSessionId;
    /** Cleared when the backend's time limit (repost 50) ends a transcription. */
    public boolean active;
    /** The aid's delay choice: 0, 1, 3, or -1 for automatic. */
    public int delayValue;

    /**
     * Sets every default first, then overrides the persisted subset from the first State_Table
     * row, so an empty table yields the defaults plus a newly inserted row.
     */
    public AidsState() {
        this.mode = 0;
        this.aidding = false;
        this.audioSession = -1;
        this.enabled = true;
        this.dynamicsProcessor = null;
        this.engineModel = "16k_0";
        this.enabledFlag = false;
        this.recording = false;
        this.remoteAidOn = false;
        this.addRemoteAidOn = false;
        this.pendingStop = false;
        this.priority = 1;
        this.lastStatTime = 0;
        this.lastStartTime = 0;
        this.lastStopTime = System.currentTimeMillis();
        this.headsetPlugged = false;
        // CAMCORDER is also the source setHeadsetPlugged restores on unplug.
        this.audioSource = MediaRecorder.AudioSource.CAMCORDER;
        this.lVolumeFactor = 9;
        this.rVolumeFactor = 9;
        this.paused = false;
        this.chunyinTesting = false;
        this.nsPolicy = 1;
        this.needLogin = false;
        this.freeTrial = false;
        this.allowAids = true;
        this.tempAllowUntil = -1;
        this.ready = true;
        this.tmpCode = null;
        this.eqSwitch = 0;
        this.eqStr = "";
        this.sysVolume = 10;
        this.aidMode = true;
        this.wired = false;
        this.stopped = false;
        this.remoteLevel = 0;
        this.textColor = "#ffffff";
        this.backgroundColor = "#000000";
        this.refreshMillis = "500";
        this.lastFontTime = -999;
        this.transmitting = false;
        this.sending = false;
        this.stage = 10;
        this.paySwitch = -1;
        this.threshold1 = 1688;
        this.threshold2 = 9999;
        this.threshold3 = 29800;
        // stays 0 when the state table can't be read
        long id = 0L;
        String state_allowAids;
        try {
            SQLiteDatabase stateDatabase = AppDatabase.instance.database;
            // The static field must be set here, before insertState below writes through it.
            database = stateDatabase;
            // Only the first row is read; the column order here fixes the getX indexes used below.
            Cursor query = stateDatabase.query("State_Table", new String[]{"state_id", "state_allowAids", "state_audioSource", "state_lvfactor", "state_rvfactor", "state_nspolicy", "state_eqswitch", "state_eqstr", "state_sysvolume"}, null, null, null, null, null);
            if (query != null) {
                if (query.moveToNext()) {
                    id = query.getLong(0);
                    state_allowAids = query.getString(1);
                    // Compared as strings: a stored 19 blocks aiding, 20 allows it, and anything
                    // else leaves the default true.
                    if ("19".equals(state_allowAids)) {
                        this.allowAids = false;
                    } else if ("20".equals(state_allowAids)) {
                        this.allowAids = true;
                    }
                    query.getInt(2);
                    this.audioSource = query.getInt(2);
                    this.lVolumeFactor = query.getInt(3);
                    this.rVolumeFactor = query.getInt(4);
                    this.nsPolicy = query.getInt(5);
                    this.eqSwitch = query.getInt(6);
                    this.eqStr = query.getString(7);
                    this.sysVolume = query.getInt(8);
                } else {
                    // An empty table gets a row built from the defaults above, and its id becomes
                    // stateId.
                    id = insertState();
                }
                query.close();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        this.stateId = id;
    }

    /**
     * Out-of-range values such as 0 or 25 are ignored, but the row is still rewritten with the
     * current values.
     */
    public final void setRVolumeFactor(int factor) {
        if (factor >= 1 && factor <= 24) {
            this.rVolumeFactor = factor;
        }
        saveState();
    }

    public final void setLVolumeFactor(int factor) {
        if (factor >= 1 && factor <= 24) {
            this.lVolumeFactor = factor;
        }
        saveState();
    }

    /**
     * Does nothing without a live processor and a non-empty eqStr. With n =
     * EqualizerBands.bands.length / 2, entries 0..n-1 set channel 0 and entries n..2n-1 set
     * channel 1; fewer than 2n entries or a malformed entry throws.
     */
    public final void applyEqualizer() {
        if (this.dynamicsProcessor != null && this.eqStr.length() > 0) {
            String[] split = this.eqStr.split("\\|");
            DynamicsProcessing.Eq postEqByChannelIndex = this.dynamicsProcessor.getPostEqByChannelIndex(0);
            DynamicsProcessing.Eq postEqByChannelIndex2 = this.dynamicsProcessor.getPostEqByChannelIndex(1);
            DynamicsProcessing.Mbc mbcByChannelIndex = this.dynamicsProcessor.getMbcByChannelIndex(0);
            DynamicsProcessing.Mbc mbcByChannelIndex2 = this.dynamicsProcessor.getMbcByChannelIndex(1);
            for (int i = 0; i < EqualizerBands.bands.length / 2; i++) {
                // Token 0 is skipped; tokens 1 to 3 must each read key=value with an integer
                // value.
                String[] split2 = split[i].split(" ");
                int xLgn = Integer.valueOf(split2[1].split("=")[1]);
                int xRgn = Integer.valueOf(split2[2].split("=")[1]);
                int yLgn = Integer.valueOf(split2[3].split("=")[1]);
                // The band gain comes from EarTestRecord.computeLevel applied to the first and
                // third values.
                int filter = EarTestRecord.computeLevel(xLgn, yLgn);
                // Cutoff is the first value plus half the second, e.g. 1000 and 500 give 1250.
                postEqByChannelIndex.getBand(i).setCutoffFrequency((xRgn / 2) + xLgn);
                // Bands whose first value is 150 or below, or 6000 or above, keep the gain they
                // already had.
                if (xLgn > 150 && xLgn < 6000) {
                    postEqByChannelIndex.getBand(i).setGain(filter);
                }
                mbcByChannelIndex.getBand(i).setCutoffFrequency((xRgn / 2) + xLgn);
                // The noise gate threshold is the band's EarTestRecord.levelOffsets entry minus
                // 95, so levelOffsets needs at least n entries.
                mbcByChannelIndex.getBand(i).setNoiseGateThreshold(EarTestRecord.levelOffsets[i] - 95);
                mbcByChannelIndex.getBand(i).setExpanderRatio(5.0f);
                // The second channel repeats these steps with the entry n places further on.
                String[] split3 = split[(EqualizerBands.bands.length / 2) + i].split(" ");
                int xLgn2 = Integer.valueOf(split3[1].split("=")[1]);
                int xRgn2 = Integer.valueOf(split3[2].split("=")[1]);
                int yLgn2 = Integer.valueOf(split3[3].split("=")[1]);
                int filter2 = EarTestRecord.computeLevel(xLgn2, yLgn2);
                postEqByChannelIndex2.getBand(i).setCutoffFrequency((xRgn2 / 2) + xLgn2);
                if (xLgn2 > 150 && xLgn2 < 6000) {
                    postEqByChannelIndex2.getBand(i).setGain(filter2);
                }
                mbcByChannelIndex2.getBand(i).setCutoffFrequency((xRgn2 / 2) + xLgn2);
                mbcByChannelIndex2.getBand(i).setNoiseGateThreshold(EarTestRecord.levelOffsets[i] - 95);
                mbcByChannelIndex2.getBand(i).setExpanderRatio(5.0f);
            }
            // Each edited stage is passed back to the processor only after all of its bands are
            // set.
            this.dynamicsProcessor.setPostEqByChannelIndex(0, postEqByChannelIndex);
            this.dynamicsProcessor.setPostEqByChannelIndex(1, postEqByChannelIndex2);
            this.dynamicsProcessor.setMbcByChannelIndex(0, mbcByChannelIndex);
            this.dynamicsProcessor.setMbcByChannelIndex(1, mbcByChannelIndex2);
        }
    }

    /**
     * Saves before touching the effect. Turning on builds the effect if none exists, or re-applies
     * eqStr to the existing one, but only with a session above -1 and a non-empty eqStr; any value
     * other than 1 releases it.
     */
    public final void setEqSwitch(int eqSwitch) {
        this.eqSwitch = eqSwitch;
        saveState();
        HeadsetReceiver.isBluetoothHeadsetConnected();
        // With the voice-communication source the processor is never created or released here.
        if (this.audioSource != MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
            if (eqSwitch == 1) {
                if (this.audioSession > -1 && this.eqStr.length() > 0) {
                    if (this.dynamicsProcessor == null) {
                        setupEqualizer(this.audioSession);
                    } else {
                        applyEqualizer();
                    }
                }
            } else if (this.dynamicsProcessor != null) {
                this.dynamicsProcessor.setEnabled(false);
                this.dynamicsProcessor.release();
                this.dynamicsProcessor = null;
            }
        }
    }

    public final void setupEqualizer(int sessionId) {
        // Arguments: variant 0, two channels, pre-EQ off, then MBC, post-EQ and limiter on, each
        // EQ and MBC stage with n = EqualizerBands.bands.length / 2 bands.
        DynamicsProcessing.Config.Builder builder = new DynamicsProcessing.Config.Builder(0, 2, false, EqualizerBands.bands.length / 2, true, EqualizerBands.bands.length / 2, true, EqualizerBands.bands.length / 2, true);
        // Priority 0 on the given audio session; whatever processor the field held is replaced.
        this.dynamicsProcessor = new DynamicsProcessing(0, sessionId, builder.build());
        // The music stream is set to half its maximum, e.g. 7 when the maximum is 15.
        MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MainActivity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_PLAY_SOUND);
        // Enabled before applyEqualizer, which works on the field assigned above.
        this.dynamicsProcessor.setEnabled(true);
        applyEqualizer();
    }

    /**
     * Logs only on a real change: a start record with aidMode, Bluetooth, wired headset,
     * isAidsAllowed and battery level, or a stop record with the settings, battery and run time.
     * Every call with false also drops the audio session, which releases the effect.
     */
    public final void setAidding(boolean z) {
        long currentTimeMillis = System.currentTimeMillis();
        if (z && !this.aidding) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.aidMode);
            stringBuilder.append("-");
            stringBuilder.append(HeadsetReceiver.isBluetoothHeadsetConnected());
            stringBuilder.append("-");
            stringBuilder.append(HeadsetReceiver.hasWiredHeadset(EarAidApp.appContext));
            stringBuilder.append("-");
            stringBuilder.append(isAidsAllowed());
            stringBuilder.append("-");
            stringBuilder.append(EarAidApp.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            EventBroadcastReceiver.logEvent(currentTimeMillis, "开始助听", stringBuilder.toString());
        } else if (!z && this.aidding) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(this.lVolumeFactor);
            stringBuilder2.append("-");
            stringBuilder2.append(this.rVolumeFactor);
            stringBuilder2.append("-");
            stringBuilder2.append(this.sysVolume);
            stringBuilder2.append("-");
            stringBuilder2.append(this.audioSource);
            stringBuilder2.append("-");
            stringBuilder2.append(this.nsPolicy);
            stringBuilder2.append("-");
            stringBuilder2.append(this.eqSwitch);
            stringBuilder2.append("-");
            stringBuilder2.append(HeadsetReceiver.isBluetoothHeadsetConnected());
            stringBuilder2.append("-");
            stringBuilder2.append(HeadsetReceiver.hasWiredHeadset(EarAidApp.appContext));
            stringBuilder2.append("-1.0");
            String stopInfo = stringBuilder2.toString();
            // Keeps the start time for the duration, then zeroes the field.
            long j = this.lastStartTime;
            this.lastStartTime = 0;
            EventBroadcastReceiver.logEvent(currentTimeMillis, "停止助听",
                    StringUtils.newBuilder("", stopInfo, "-").append(EarAidApp.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)).append("-").append(currentTimeMillis - j).toString());
            // Both services are set back to 48000 whenever aiding stops.
            EarAidService.sampleRate = 48000;
            EerAidService.sampleRate = 48000;
        }
        this.aidding = z;
        // A blocked user loses freeTrial once aiding ends.
        if (!this.aidding && !this.allowAids) {
            instance.freeTrial = false;
        }
        if (!this.aidding) {
            // Runs on every false call, even when aiding was already off.
            setAudioSession(-1);
        }
    }

    /**
     * Sends a getfonts request with BaseInfo's sync times on the background executor; reqId and
     * fen are added only when j is positive, e.g. j = 3 and str = "a" append ",reqId=a,fen=3".
     */
    public static void reportFonts(long j, String str) {
        BaseInfo loadFromDatabase = BaseInfo.loadFromDatabase();
        String str2 = "getfonts:sincTimeLocal=" + loadFromDatabase.sinceTimeLocal + ",sincTimeServer=" + loadFromDatabase.sinceTimeServer;
        if (j > 0) {
            str2 = str2 + ",reqId=" + str + ",fen=" + j;
        }
        final String str3 = str2;
        BackgroundExecutor.executor.execute(new Runnable() {
            @Override
            public final void run() {
                ServerApi.sendRequest(str3, null);
            }
        });
    }

    /**
     * Going from allowed to blocked schedules StopAidsDelayTask, which ends aiding 30 seconds
     * later, unless the pstats flag efsb is 1. Setting true also grants freeTrial and stores
     * freefr = -9999 with a synchronous commit.
     */
    public final void setAllowAids(boolean v) {
        if (this.allowAids && !v && EarAidApp.appContext.getSharedPreferences("pstats", 0).getInt("efsb", 0) != 1) {
            BackgroundExecutor.executor.execute(new StopAidsDelayTask());
        }
        // Set before saving so the row stores the matching 20 or 19.
        this.allowAids = v;
        saveState();
        if (v) {
            this.freeTrial = true;
            SharedPreferences.Editor edit = EarAidApp.appContext.getSharedPreferences("pstats", 0).edit();
            edit.putInt("freefr", -9999);
            edit.commit();
        }
    }

    /**
     * Same request shape as reportFonts without the extras, sent on a new thread instead of the
     * shared executor.
     */
    public static void reportPrice() {
        BaseInfo loadFromDatabase = BaseInfo.loadFromDatabase();
        final String str = "getprice:sincTimeLocal=" + loadFromDatabase.sinceTimeLocal + ",sincTimeServer=" + loadFromDatabase.sinceTimeServer;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ServerApi.sendRequest(str, null);
            }
        }).start();
    }

    /**
     * Always stores the id first. Above -1 it builds a new effect when eqSwitch is 1 and eqStr is
     * non-empty; -1 releases any effect. Under VOICE_COMMUNICATION neither happens.
     */
    public final void setAudioSession(int sessionId) {
        this.audioSession = sessionId;
        HeadsetReceiver.isBluetoothHeadsetConnected();
        if (this.audioSource != MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
            if (sessionId > -1) {
                if (this.eqSwitch == 1 && this.eqStr.length() > 0) {
                    setupEqualizer(sessionId);
                }
            } else if (this.dynamicsProcessor != null) {
                this.dynamicsProcessor.setEnabled(false);
                this.dynamicsProcessor.release();
                this.dynamicsProcessor = null;
            }
        }
    }

    /**
     * Changes only the stored source; an effect already attached stays as it is.
     */
    public final void setAudioSource(int source) {
        this.audioSource = source;
        // The voice-communication source always forces aidMode on.
        if (source == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
            this.aidMode = true;
        }
        saveState();
    }

    /**
     * Persists first, then re-applies only to an existing effect; it never creates one, so a new
     * string on a session without an effect takes hold when setupEqualizer next runs.
     */
    public final void setEqStr(String eqStr) {
        this.eqStr = eqStr;
        saveState();
        if (eqStr.length() > 0 && this.eqSwitch == 1 && this.audioSession > -1 && this.dynamicsProcessor != null) {
            applyEqualizer();
        }
    }

    /**
     * Any call made while aiding stops it first, even if the plug state has not changed.
     */
    public final void setHeadsetPlugged(boolean plugged) {
        if (this.aidding) {
            setAidding(false);
        }
        // Unplugging switches back to the camcorder source and saves it.
        if (this.headsetPlugged && !plugged) {
            instance.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        this.headsetPlugged = plugged;
    }

    public final void markStopped() {
        this.stopped = true;
    }

    public final void setThreshold3(int threshold3) {
        this.threshold3 = threshold3;
    }

    public final void setThreshold1(int threshold1) {
        this.threshold1 = threshold1;
    }

    public final void setThreshold2(int v) {
        this.threshold2 = v;
    }

    /**
     * Acts only when sw is false; stages other than 10, 11, 12, 22 and 23 do nothing.
     */
    public static void handleStage(boolean sw) {
        AidsState inst = instance;
        switch (inst.stage) {
            case 10:
            case 11:
            case 12:
                if (!sw) {
                    // setAllowAids(true) sets freeTrial, so the clearing line must come after it;
                    // setNeedLogin then schedules the delayed stop.
                    inst.setAllowAids(true);
                    inst.freeTrial = false;
                    inst.setNeedLogin(true);
                }
                break;
            case 22:
                if (!sw) {
                    inst.enabled = true;
                }
                break;
            case 23:
                if (!sw) {
                    SharedPreferences.Editor edit = EarAidApp.appContext.getSharedPreferences("pstats", 0).edit();
                    // Setting efsb to 1 keeps later setAllowAids(false) calls from scheduling
                    // their own delayed stop; setNeedLogin still schedules one here.
                    edit.putInt("efsb", 1);
                    edit.commit();
                    inst.setNeedLogin(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clamps to -1..2, e.g. 5 becomes 2 and -3 becomes -1, then saves.
     */
    public final void setNsPolicy(int policy) {
        if (policy < -1) {
            this.nsPolicy = -1;
        } else if (policy > 2) {
            this.nsPolicy = 2;
        } else {
            this.nsPolicy = policy;
        }
        saveState();
    }

    /**
     * Logs only when the flag actually changes.
     */
    public final void setRemoteAidOn(boolean on) {
        if (on && !this.remoteAidOn) {
            EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "发远助", "-");
        } else if (!on && this.remoteAidOn) {
            EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "停远助", "-");
        }
        this.remoteAidOn = on;
    }

    public final void setAddRemoteAidOn(boolean on) {
        if (on && !this.addRemoteAidOn) {
            EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "加远助", "-");
        } else if (!on && this.addRemoteAidOn) {
            EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "退远助", "-");
        }
        this.addRemoteAidOn = on;
    }

    public final void setRemoteLevel(int i) {
        this.remoteLevel = i;
    }

    public final void setLastFontTime(long j) {
        this.lastFontTime = j;
    }

    /**
     * Sends and logs a beginrec or stoprec request only on a change, though BaseInfo is loaded on
     * every call.
     */
    public final void setRecording(boolean recording) {
        BaseInfo loadFromDatabase = BaseInfo.loadFromDatabase();
        String str = null;
        if (recording && !this.recording) {
            str = "beginrec:sincTimeLocal=" + loadFromDatabase.sinceTimeLocal + ",sincTimeServer=" + loadFromDatabase.sinceTimeServer;
            EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "beginrec", "");
        } else if (!recording && this.recording) {
            str = "stoprec:sincTimeLocal=" + loadFromDatabase.sinceTimeLocal + ",sincTimeServer=" + loadFromDatabase.sinceTimeServer;
            EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "stoprec", "");
        }
        if (str != null) {
            BackgroundExecutor.executor.execute(new RecordLogTask(str));
        }
        this.recording = recording;
    }

    /**
     * true schedules a stop of aiding 30 seconds later; false does not cancel one already
     * scheduled.
     */
    public final void setNeedLogin(boolean z) {
        if (z) {
            BackgroundExecutor.executor.execute(new StopAidsDelayTask());
        }
        this.needLogin = z;
    }

    public final void setDelay(int delay) {
        this.delayValue = delay;
    }

    public final void setTmpCode(String str) {
        this.tmpCode = str;
    }

    /**
     * On a change from on to off it sends stoptrans only while no RecognitionSession is active,
     * then always logs transCount and resets it to 0.
     */
    public final void setTransmitting(boolean transmitting) {
        if (this.transmitting && !transmitting) {
            if (!RecognitionSession.isActive()) {
                BaseInfo loadFromDatabase = BaseInfo.loadFromDatabase();
                String task = "stoptrans:sincTimeLocal=" + loadFromDatabase.sinceTimeLocal + ",sincTimeServer=" + loadFromDatabase.sinceTimeServer;
                BackgroundExecutor.executor.execute(new StopTransLogTask(task));
            }
            EventBroadcastReceiver.logEvent(System.currentTimeMillis(), "stoptrans",
                    android.support.v4.media.StringConcat.appendToString(new StringBuilder(), this.transCount, ""));
            this.transCount = 0;
        }
        this.transmitting = transmitting;
    }

    /**
     * A known value returns at once. Otherwise it queues a getpayswitch request and polls every
     * 100 ms, blocking the calling thread, until paySwitch turns non-negative, e.g. through
     * setPaySwitch; the fallback 2 is stored, so later calls return at once.
     */
    public final int getPaySwitch() {
        if (this.paySwitch >= 0) {
            return this.paySwitch;
        }
        BaseInfo loadFromDatabase = BaseInfo.loadFromDatabase();
        String str = "getpayswitch:sincTimeLocal=" + loadFromDatabase.sinceTimeLocal + ",sincTimeServer=" + loadFromDatabase.sinceTimeServer;
        BackgroundExecutor.executor.execute(new PayLogTask(str));
        // waits up to 10 seconds for the answer, then falls back to 2
        for (int i = 0; this.paySwitch < 0 && i < 100; i++) {
            try {
                // An interrupt is swallowed and polling goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.getMessage();
            }
        }
        if (this.paySwitch < 0) {
            this.paySwitch = 2;
        }
        return this.paySwitch;
    }

    public final void setPaySwitch(int i) {
        this.paySwitch = i;
    }

    /**
     * Covers only part of the state, including tmpCode and eqStr.
     */
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AidsState{id=");
        stringBuilder.append(this.stateId);
        stringBuilder.append(", aidding=");
        stringBuilder.append(this.aidding);
        stringBuilder.append(", lastStatTime=");
        stringBuilder.append(this.lastStatTime);
        stringBuilder.append(", lastStopTime=");
        stringBuilder.append(this.lastStopTime);
        stringBuilder.append(", headsetPlugin=");
        stringBuilder.append(this.headsetPlugged);
        stringBuilder.append(", audioSource=");
        stringBuilder.append(this.audioSource);
        stringBuilder.append(", calculateDb=");
        stringBuilder.append(this.calculateDb);
        stringBuilder.append(", db=");
        stringBuilder.append(this.db);
        stringBuilder.append(", lVolumeFactor=");
        stringBuilder.append(this.lVolumeFactor);
        stringBuilder.append(", rVolumeFactor=");
        stringBuilder.append(this.rVolumeFactor);
        stringBuilder.append(", chunyinTesting=");
        stringBuilder.append(this.chunyinTesting);
        stringBuilder.append(", nsPolicy=");
        stringBuilder.append(this.nsPolicy);
        stringBuilder.append(", needLogin=");
        stringBuilder.append(this.needLogin);
        stringBuilder.append(", allowAids=");
        stringBuilder.append(this.allowAids);
        stringBuilder.append(", tmpCode='");
        stringBuilder.append(this.tmpCode);
        stringBuilder.append('\'');
        stringBuilder.append(", eqSwitch=");
        stringBuilder.append(this.eqSwitch);
        stringBuilder.append(", eqstr='");
        stringBuilder.append(this.eqStr);
        stringBuilder.append('\'');
        stringBuilder.append(", sysVolume=");
        stringBuilder.append(this.sysVolume);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Writes the current fields but always stores allowAids as 20 and sysvolume as 0; returns the
     * new row id, or -1 when the insert fails or throws.
     */
    public final long insertState() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("state_allowAids", Integer.valueOf(20));
            contentValues.put("state_audioSource", Integer.valueOf(this.audioSource));
            contentValues.put("state_lvfactor", Integer.valueOf(this.lVolumeFactor));
            contentValues.put("state_rvfactor", Integer.valueOf(this.rVolumeFactor));
            contentValues.put("state_nspolicy", Integer.valueOf(this.nsPolicy));
            contentValues.put("state_eqswitch", Integer.valueOf(this.eqSwitch));
            contentValues.put("state_eqstr", this.eqStr);
            contentValues.put("state_sysvolume", Integer.valueOf(0));
            long replace = database.insert("State_Table", null, contentValues);
            if (replace == -1) {
                contentValues.toString();
            }
            return replace;
        } catch (Exception e) {
            e.getMessage();
            return -1;
        }
    }

    /**
     * While fewer than 1,800,000 ms have passed since tempAllowUntil it returns true whatever
     * allowAids holds; once expired it resets the field to -1, so later calls go straight to
     * allowAids.
     */
    public final boolean isAidsAllowed() {
        // a temporary permission lasts 30 minutes
        if (tempAllowUntil > 0) {
            if (System.currentTimeMillis() - tempAllowUntil < 1800000) {
                return true;
            }
            tempAllowUntil = -1;
        }
        return allowAids;
    }

    /**
     * Rewrites all eight stored columns of the row whose state_id equals stateId; unlike
     * insertState nothing is caught, so a failure reaches the calling setter.
     */
    public final void saveState() {
        ContentValues contentValues = new ContentValues();
        // allowAids is stored as 20 (allowed) or 19 (blocked)
        contentValues.put("state_allowAids", Integer.valueOf(allowAids ? 20 : 19));
        contentValues.put("state_audioSource", Integer.valueOf(audioSource));
        contentValues.put("state_lvfactor", Integer.valueOf(lVolumeFactor));
        contentValues.put("state_rvfactor", Integer.valueOf(rVolumeFactor));
        contentValues.put("state_nspolicy", Integer.valueOf(nsPolicy));
        contentValues.put("state_eqswitch", Integer.valueOf(eqSwitch));
        contentValues.put("state_eqstr", eqStr);
        contentValues.put("state_sysvolume", Integer.valueOf(sysVolume));
        database.update("State_Table", contentValues, "state_id=" + this.stateId, null);
    }

    // For the Ting tab:
    /** The service switch: EarAidService runs the LAN sender while enabledFlag is set. */
    public final void setServiceActive(boolean active) {
        this.enabledFlag = active;
    }

    /** An EER start waits for the Bluetooth earphones: from here the next start goes on to the service. */
    public final void prepare() {
        this.connecting = true;
    }
}

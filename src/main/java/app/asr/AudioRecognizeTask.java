/*
 * Runs one streaming speech-recognition job: it starts the recorder, takes audio slices from a
 * blocking queue, and sends each slice as an HTTP request through a worker pool. Responses are
 * parsed into AudioFrame results and handled under the task's own monitor, which updates the
 * shared maps (cookies, recognizing tasks, results, retransmissions) and forwards text to the
 * RecognitionCallback. stateLock guards recorder start, the send loop and the finishing flag,
 * while tasksLock guards the per-voice task lists. Callers start the task with run(), then end it
 * with finish() for a normal stop or cancelAll() to abort; onError reports a failure and then
 * cancels.
 */
package app.asr;

import android.content.Context;
import android.text.TextUtils;

import api.HashUtils;
import app.types.Bounded;
import app.voice2.VoiceCodec;
import buffer.AudioBuffer;
import callback.FlowListener;
import callback.RecognitionCallback;
import common.AudioData;
import config.AppConfig;
import config.SliceConfig;
import listener.ChannelListener;
import logging.Logger;
import logging.LoggerFactory;
import manager.BaseTaskManager;
import manager.TaskManager;
import model.AudioConfig;
import model.AudioFrame;
import network.RequestData;
import app.config.ServerProtocol;
import recorder.AudioRecorder;
import retransmit.RetransmitTask;
import sdk.SdkConfig;
import util.UrlUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import okhttp3.e0;
import okhttp3.u_2;
import okhttp3.y_2;
import okhttp3.z_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on its own thread through run(), while slice responses come back on executor threads and
 * change the same fields.
 */
public final class AudioRecognizeTask<T1, T2> extends BaseTask {

    public static final Logger LOG
            = LoggerFactory.getLogger(AudioRecognizeTask.class);

    /**
     * 任务状态
     */
    public enum TaskState {
        /**
         * The codes run from 0 to 6 in declaration order, and getMessage returns the lower-case
         * label.
         */
        WAITING(0, "waiting"), RECORDING(1, "recording"),
        RECOGNIZING(2, "recognizing"), FINISH(3, "finish"),
        FAILED(4, "failed"), SUCCEED(5, "succeed"), CANCEL(6, "cancel");

        private final int code;

        private final String message;

        TaskState(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }


    /**
     * Results with this code are only logged; the slice stays in recognizingTasks and no callback
     * fires.
     */
    private static final int SERVICE_RET_CODE_ERROR = 127;

    /**
     * Results with this code trigger a resend of the voice flow from its buffered samples, limited
     * by retryCount and maxRetry.
     */
    private static final int SERVICE_RET_SEQ_REC_ERROR = 110;

    /**
     * Results with this code requeue the slice after dropping its cookie, so the resend goes out
     * signed rather than with the cookie.
     */
    private static final int SERVICE_RET_CODE_RE_REC = 107;


    private static final int SECONDS_OF_AN_HOUR = 3600;

    public final AudioConfig config;

    /**
     * Expiry in epoch seconds, placed in every request as "expired"; it is fixed once in the
     * constructor and not refreshed.
     */
    public long expiryTime;

    /**
     * 发送模式
     */
    private static final int SEND_ZERO_MODE = 1;

    /**
     * When equal to SEND_ZERO_MODE, every slice body is replaced with encoded silence and the
     * request's messageType is set to 1.
     */
    public int sendMode = 0;

    public final u_2 okHttpClient;

    /**
     * 存储cookie
     */
    public final HashMap cookies;

    public final AppConfig appConfig;

    public final AudioData signer;

    public final SliceConfig engineConfig;


    /**
     * Start of the current silent run in milliseconds; it is reset only when silentPending is
     * true, meaning a non-silent result came before.
     */
    public long silentStartTime = 0;

    public long silentEndTime = 0;

    public TaskState state;

    public int silentTimeoutMs;

    public final AudioRecorder recorder;

    /**
     * Sequence number whose non-final results may be passed to onSliceSuccess at once; results for
     * other sequences go to pendingResults.
     */
    public int nextSeq = 0;

    /**
     * Written by ResponseParser from the response "index", and kept from the previous response
     * when a response has none.
     */
    public int sliceIndex = 0;

    public String voiceText = "";
    /**
     * Holds non-final results that arrived out of order. Since the key is always the task's single
     * config, each put replaces the previous entry, so at most one result waits here.
     */
    public final LinkedHashMap<AudioConfig, AudioFrame> pendingResults
            = new LinkedHashMap<>();

    /**
     * Guards recognizingTasks and its lists; cancelVoiceTasks takes it again while cancelAll
     * already holds it, which works because Java monitors are reentrant.
     */
    public final Object tasksLock = new Object();

    /**
     * Held while the recorder is started and for each pass of the send loop, so finish() cannot
     * change finishing in the middle of a pass.
     */
    public final Object stateLock = new Object();

    /**
     * 录制是否结束
     */
    public boolean finishing = false;

    /**
     * Volatile because the run loop reads it on each pass, while it is set from inside that loop.
     */
    public volatile boolean stopped = false;


    /**
     * voiceId to List of in-flight SliceRecognizeTask; sendSlice appends only when a list is
     * already registered for the voiceId.
     */
    public final HashMap recognizingTasks;


    public final ExecutorService executor;


    /**
     * voiceId to its flow order as a decimal string, read through getSeq and used by
     * onRecognizeStop as an array index.
     */
    public final HashMap seqByVoiceId;


    /**
     * voiceId to the last AudioFrame of that voice, stored when its end slice succeeds.
     */
    public final HashMap results;

    public FlowListener flowListener;

    /**
     * Slices waiting to be sent; run() polls it, and RetransmitTask and the requeue path both
     * receive it.
     */
    public final LinkedBlockingDeque sliceQueue;

    /**
     * True after a non-silent result, so the next silent result opens a new silent run.
     */
    public boolean silentPending = true;


    public final ChannelListener taskManager;

    /**
     * 获取结果回调
     */
    public RecognitionCallback resultListener;


    public String currentVoiceId;

    public e0 httpClient;

    public int retryCount = 0;

    /**
     * retryCount is reset to 0 by each successful result and increased for each
     * SERVICE_RET_SEQ_REC_ERROR result.
     */
    public final int maxRetry = 10;

    public final RecognitionStats stats;

    /**
     * voiceId to the RetransmitTask currently resending that voice; it is removed once a slice of
     * that voice succeeds.
     */
    public final HashMap retransmitTasks;


    /**
     * Builds the worker pool and empty maps; recorder listeners are attached later in run(), not
     * here.
     */
    public AudioRecognizeTask(
            AudioConfig config, AudioRecorder recorder,
            Context context, TaskManager taskManager, u_2 okHttpClient, AudioData signer,
            AppConfig appConfig, SliceConfig engineConfig
    ) {
        this.config = config;
        this.recorder = recorder;
        this.taskManager = taskManager;

        this.okHttpClient = okHttpClient;

        this.signer = signer;
        this.appConfig = appConfig;
        this.engineConfig = engineConfig;


        LOG.info("configggg : getMaxSliceConcurrentNumber = {}", engineConfig.maxSliceConcurrentNumber);
        // The pool is sized by maxSliceConcurrentNumber and handed to every SliceRecognizeTask, so
        // it caps how many workers serve slice requests.
        this.executor = Executors.newFixedThreadPool(
                engineConfig.maxSliceConcurrentNumber
        );
        this.sliceQueue = new LinkedBlockingDeque();
        this.cookies = new HashMap();
        this.recognizingTasks = new HashMap();

        this.results = new HashMap();

        this.seqByVoiceId = new HashMap();

        this.retransmitTasks = new HashMap();

        this.taskId = config.taskId;

        // With the current time at 1000 s and a time offset of 5, the expiry is 1000 + 3600 + 5 =
        // 4605 seconds.
        this.expiryTime = System.currentTimeMillis() / 1000 + SECONDS_OF_AN_HOUR
                + SdkConfig.getInstance().timeOffset;

        this.stats = new RecognitionStats();
    }


    /**
     * Turns a slice's parameter and header maps into a RequestData for the recognition endpoint.
     */
    public final class RequestBuilder {
        /**
         * 构造实际请求的数据
         *
         * @param resourceId 请求配置
         * @param params     额外参数
         * @param headers    头部字段
         * @return 实际请求的数据
         */
        public final RequestData buildRequest (AudioConfig resourceId, HashMap params, HashMap headers)
                throws com.tencent.aai.net.exception.a_2 {
            String url = engineConfig.serverProtocol.getValue() + "asr.cloud.tencent.com/asr/v1/";

            // The TreeMap keeps parameters sorted by key, so the string that SliceRecognizeTask
            // builds from them for signing has a fixed order.
            final TreeMap<String, String> treeMap = new TreeMap();

            // A config needs either a template name or engine parameters; if both are set, the
            // template name wins and the engine fields are left out.
            if (!TextUtils.isEmpty(resourceId.templateName)
                    || null != resourceId.engineParams
            ) {
                if (!TextUtils.isEmpty(resourceId.templateName)) {
                    treeMap.put("template_name", resourceId.templateName);
                } else {
                    treeMap.put("sub_service_type", String.valueOf(1));
                    treeMap.put("engine_model_type", resourceId.engineParams.engineModelType);
                    treeMap.put("result_text_format", String.valueOf(0));
                    treeMap.put("res_type", String.valueOf(resourceId.engineParams.resType));
                }

                treeMap.put("timeout", String.valueOf(engineConfig.timeout));
                treeMap.put("source", String.valueOf(resourceId.source));
                treeMap.put("timestamp", String.valueOf(resourceId.timestamp));

                treeMap.put("expired", String.valueOf(expiryTime));
                treeMap.put("nonce", String.valueOf(resourceId.nonce));

                // Added last, so caller parameters override base keys of the same name, such as
                // timestamp or nonce.
                if (!params.isEmpty()) {
                    treeMap.putAll(params);
                }

                // Removes the data key, so the MD5 digest that SliceRecognizeTask puts under it
                // reaches neither the query parameters nor the signature.
                treeMap.remove("data");

                // The flag tells RequestData whether the WSS protocol is in use; the URL prefix
                // also comes from the same serverProtocol value.
                boolean v1 = engineConfig.serverProtocol == ServerProtocol.ServerProtocolWSS;
                return new RequestData(url, treeMap, headers, v1);
            } else {
                throw new com.tencent.aai.net.exception.a_2(
                        com.tencent.aai.net.exception.b_2.REQUEST_PARA_ERROR);
            }
        }
    }

    /**
     * Parses one HTTP response into an AudioFrame and also writes the outer sliceIndex and
     * voiceText fields.
     */
    public final class ResponseParser implements Bounded<AudioFrame> {


        /**
         * 解析识别结果
         */
        public final AudioFrame parseResponse(z_2 response)
                throws com.tencent.aai.net.exception.a_2 {
            // The Set-Cookie value is carried into the AudioFrame, and onResult stores it per
            // voiceId for later slices.
            String cookie = response.c("Set-Cookie", "");

            try {
                final String body = response.g.k();
                LOG.info("body=" + body);

                if (TextUtils.isEmpty(body)) {
                    throw new com.tencent.aai.net.exception.a_2(
                            com.tencent.aai.net.exception.b_2.HTTP_BODY_READ_ERROR);
                }

                try {
                    final JSONObject json = new JSONObject(body);

                    // code and message are required: if either is missing, getInt or getString
                    // throws JSONException, which becomes HTTP_BODY_PARA_NOT_EXIST.
                    int coder = json.getInt("code");

                    final String message = json.getString("message");

                    String voice_id = "";
                    if (json.has("voice_id")) {
                        voice_id = json.getString("voice_id");
                    }

                    // voice_id and seq are optional and default to "" and -1, so a frame without
                    // seq never equals nextSeq unless nextSeq is -1.
                    int seq = -1;
                    if (json.has("seq")) {
                        seq = json.getInt("seq");
                    }

                    // isEnd stays true unless the first result carries a non-empty voice_text_str;
                    // for example, text "hi" gives false and "" gives true.
                    boolean isEnd = true;

                    int type = -1;
                    if (json.has("result_list")) {
                        final JSONArray resultList = json.getJSONArray("result_list");
                        if (resultList.length() != 0) {
                            // Only the first entry of result_list is read; any later entries are
                            // ignored.
                            final JSONObject result = resultList.getJSONObject(0);
                            if (result.has("slice_type")) {
                                type = result.getInt("slice_type");
                            }
                            if (result.has("index")) {
                                sliceIndex = result.getInt("index");
                            }
                            if (result.has("voice_text_str")) {
                                voiceText = result.getString("voice_text_str");
                                // voiceText is an outer field, so a response without
                                // voice_text_str reuses the previous text in its frame.
                                isEnd = TextUtils.isEmpty(voiceText);
                            }
                        }
                    }
                    AudioFrame result = new AudioFrame(
                            voice_id, seq, voiceText,
                            coder, message, cookie, isEnd, sliceIndex
                    );

                    // A slice_type of 2 also fires onSegmentSuccess right away, before onResult
                    // sees the frame.
                    if (type == 2) {
                        if (resultListener != null) {
                            resultListener.onSegmentSuccess(result, sliceIndex);
                        }
                    }
                    return result;
                } catch (JSONException e) {
                    throw new com.tencent.aai.net.exception.a_2(
                            com.tencent.aai.net.exception.b_2.HTTP_BODY_PARA_NOT_EXIST);
                }
            } catch (IOException e) {
                throw new com.tencent.aai.net.exception.a_2(
                        com.tencent.aai.net.exception.b_2.HTTP_BODY_READ_ERROR);
            }
        }
    }

    /**
     * Starts recording, then loops taking slices from sliceQueue and sending them until finishing
     * conditions are met or the state becomes CANCEL, and finally shuts down the worker pool.
     */
    @Override
    public final void run() {
        LOG.info("current thread id = " + Thread.currentThread().getId());
        // The listeners are attached before recorder.start() so the first recorded slices reach
        // this task; if start fails, onError reports it and the loop never runs.
        synchronized (stateLock) {
            try {
                recorder.recordListener = new AudioRecordListener(this);
                AudioSliceListener sliceListener = new AudioSliceListener(this);
                recorder.audioBuffer.sliceListener = sliceListener;
                sliceIndex = 0;
                recorder.start();
            } catch (com.tencent.aai.audio.exception.a_2 audioRecorderException) {
                onError(new com.tencent.aai.exception.ClientException(audioRecorderException.getCode(),
                                audioRecorderException.getMessage()),
                        null
                );
                LOG.error("record thread start failed..");
                return;
            }
        }

        AudioSlice slice = null;
        while (!stopped) {
            // The 40 ms poll timeout lets the loop recheck stopped and finishing even when no
            // audio arrives.
            if (engineConfig.serverProtocol != ServerProtocol.ServerProtocolWSS) {
                try {
                    slice = (AudioSlice) sliceQueue.poll(
                            40, TimeUnit.MILLISECONDS);
                } catch (InterruptedException interruptedException) {
                    slice = null;
                    LOG.warn("the blocking queue poll() is interrupted while waiting..");
                }
            } else {
                // Over WSS no slice is taken while httpClient is null, so queued slices wait until
                // it is set.
                if (httpClient != null) {
                    try {
                        slice = (AudioSlice) sliceQueue.poll(
                                40, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException interruptedException) {
                        slice = null;
                        LOG.warn("the blocking queue poll() is interrupted while waiting..");
                    }
                } else {
                    slice = null;
                }
            }

            // A slice already taken is not sent once the state is CANCEL, and it is dropped from
            // the queue.
            synchronized (stateLock) {
                if (slice != null && state != TaskState.CANCEL) {
                    stats.sentSliceCount++;
                    sendSlice(slice);
                }

                // The task ends normally only after finish() or cancelAll() set finishing, the
                // queue is empty, and the state is SUCCEED or FINISH.
                if (finishing) {
                    boolean allTasksDone = true;
                    synchronized (tasksLock) {
                        for (Object id : recognizingTasks.keySet()) {
                            if (!((String) id).isEmpty()) {
                                allTasksDone = false;
                                break;
                            }
                        }
                    }
                    // allTasksDone stays true only when recognizingTasks has no key other than the
                    // empty string; an empty list under a real voiceId still counts as pending.
                    if (allTasksDone && sliceQueue.isEmpty() && (state == TaskState.SUCCEED
                            || state == TaskState.FINISH)) {
                        stopped = true;
                        LOG.info("the audio recognize task is finished..");
                    }
                }

                // Cancellation ends the loop whether or not slices remain queued or in flight.
                if (state == TaskState.CANCEL) {
                    stopped = true;
                    LOG.info("the audio recognize task is finished..");
                }

            }
        }

        // shutdown thread pool after the exit of loop
        if (executor != null) {
            // shutdown() rejects new work but lets running slice requests finish.
            executor.shutdown();
        }

    }


    /**
     * Stops recording and cancels in-flight calls for every voice. It sets the state to CANCEL,
     * which overwrites FAILED when called from onError, so the run loop exits on its next pass.
     */
    public final void cancelAll() {
        LOG.debug("handle on cancel.");
        state = TaskState.CANCEL;
        recorder.stop();
        finishing = true;

        LOG.info("the audio recognize is on cancel..");

        LOG.info("cancel all task begin.");
        synchronized (tasksLock) {
            final Iterator iterator = recognizingTasks.keySet().iterator();
            while (iterator.hasNext()) {
                cancelVoiceTasks((String) iterator.next());
            }

        }
        LOG.info("cancel all task finish.");

        //清空等待的任务列表
        recognizingTasks.clear();

        // Once the pool is shut down, slices sent later cannot run on it.
        executor.shutdown();

        LOG.debug("the cancel is over..");
    }

    /**
     * Cancels each in-flight call of one voice and empties its list, but keeps the voiceId key in
     * recognizingTasks.
     */
    public final void cancelVoiceTasks(String voiceId) {
        synchronized (tasksLock) {
            List tasks =
                    (List) recognizingTasks.get(voiceId);
            if (tasks != null) {
                final Iterator iterator = tasks.iterator();

                while (iterator.hasNext()) {
                    AudioRecognizeTask.SliceRecognizeTask task = (AudioRecognizeTask.SliceRecognizeTask) iterator.next();
                    task.call.cancel();

                    iterator.remove();
                }
            }

        }
    }


    /**
     * Returns -1 when the voiceId has no stored order or an empty one; a non-numeric value makes
     * parseInt throw.
     */
    public final int getSeq(String voiceId) {
        String seqStr = (String) seqByVoiceId.get(voiceId);
        if (!TextUtils.isEmpty(seqStr)) {
            return Integer.parseInt(seqStr);
        }
        return -1;
    }


    /**
     * Only runs its work when a flowListener is set; the formatted timing string is not passed on.
     */
    public static void onRecognizeFinish(AudioRecognizeTask task, String voiceId) {
        LOG.debug("handle voice flow finish recognize");
        if (task.flowListener != null) {
            int seq = task.getSeq(voiceId);
            Date date = new Date();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(date);
            String.format("voice flow order = %d, recognize finish in %s", seq, time);
        }
    }


    /**
     * For an end slice, the final frame is recorded, the voice's cookie is dropped, and the
     * waiting result is flushed; after that nextSeq moves past this voice, so results of the next
     * voice pass straight through.
     */
    public static void onRecognizeSuccess(AudioRecognizeTask task, AudioFrame result, boolean voiceFlagEnd) {
        LOG.debug("handle on success.");


        LinkedHashMap<AudioConfig, AudioFrame> results = task.pendingResults;

        if (voiceFlagEnd) {
            task.results.put(result.voiceId, result);
            if (task.cookies.containsKey(result.voiceId)) {
                task.cookies.remove(result.voiceId);
            }

            // Flushed results are reported with the seq of their own voice rather than their slice
            // index, unlike the direct path below.
            if (!results.isEmpty()) {
                Set<Map.Entry<AudioConfig, AudioFrame>> entrySet = results.entrySet();
                for (Map.Entry<AudioConfig, AudioFrame> entry : entrySet) {
                    task.resultListener.onSliceSuccess(entry.getValue(), task.getSeq(entry.getValue().voiceId));
                }
                results.clear();

            }
            // If voice "a" has seq 2, nextSeq becomes 3; if "a" has no stored seq, getSeq returns
            // -1 and nextSeq becomes 0.
            task.nextSeq = task.getSeq(result.voiceId) + 1;

        } else {
            if (task.resultListener != null && result.text != null) {
                int seq = task.getSeq(result.voiceId);
                // Results for the current voice go out at once with their slice index; results for
                // a later voice wait in pendingResults.
                if (seq == task.nextSeq) {
                    task.resultListener.onSliceSuccess(result, result.sliceIndex);
                } else {
                    results.put(task.config, result);
                }

            }
        }
    }


    /**
     * Marks the task SUCCEED, which together with finishing lets the run loop stop, and removes
     * the task from its manager.
     */
    public static void onRecognizeStop(AudioRecognizeTask task) {
        LOG.debug("handle on stop recognize.");

        task.state = TaskState.SUCCEED;

        if (task.taskManager != null) {
            TaskManager manager = (TaskManager) task.taskManager;
            BaseTaskManager.LOG.debug("remove a task = " + task.config.taskId);
            manager.removeTask(task.config.taskId);
        }
        if (task.resultListener != null) {
            // The seq values must be distinct and run from 0 to size - 1; a larger or repeated
            // value leaves gaps or throws ArrayIndexOutOfBoundsException.
            int voiceSize = task.seqByVoiceId.size();
            String[] voices = new String[voiceSize];

            Set<Map.Entry<String, String>> voiceEntry = task.seqByVoiceId.entrySet();
            for (Map.Entry<String, String> voiceId : voiceEntry) {

                // With {"a":"1","b":"0"}, voices becomes ["b","a"], so results are read in flow
                // order.
                voices[Integer.parseInt(voiceId.getValue())] = voiceId.getKey();
            }

            for (int i = 0; i < voiceSize; i++) {
                String voiceStr
                        = ((AudioFrame) task.results.get(voices[i])).text;
            }
        }

    }


    /**
     * Either exception may be null; the listener gets both as passed. Cancelling first stops
     * further slices before the failure is reported.
     */
    public final void onError(
            com.tencent.aai.exception.ClientException audioException,
            com.tencent.aai.exception.ServerException networkException
    ) {
        LOG.debug("handle on error");
        state = TaskState.FAILED;

        cancelAll();

        if (resultListener != null) {
            resultListener.onFailure(audioException, networkException);
        }

        if (taskManager != null) {
            TaskManager manager = (TaskManager) taskManager;
            BaseTaskManager.LOG.debug("remove a task = " + config.taskId);
            manager.removeTask(config.taskId);
        }
    }

    /**
     * Sends the voice's stored cookie with the slice if one exists; the task is registered under
     * its voiceId before start(), so cancelVoiceTasks can reach it.
     */
    public final void sendSlice(AudioSlice slice) {
        final HttpTask task = new SliceRecognizeTask(
                okHttpClient, httpClient, executor,
                slice,
                (String) cookies.get(slice.voiceId)
        );
        try {
            String voiceId = slice.voiceId;
            synchronized (tasksLock) {
                final List tasks =
                        (List) recognizingTasks.get(voiceId);
                if (tasks != null) {
                    tasks.add(task);
                }

            }
            LOG.debug("aai network change : add voiceId = " + slice.voiceId + ", seq = " + slice.seq);
            // If the start fails, the failure goes through onError, which cancels the whole
            // recognition.
            task.start();
        } catch (com.tencent.aai.task.exception.a_2 networkTaskException) {
            onError(null, new com.tencent.aai.exception.ServerException(
                            networkTaskException.getCode(), networkTaskException.getMessage()));
        }
    }


    /**
     * One HTTP request for one slice; its callbacks update the outer task, with onResult holding
     * the outer instance's monitor.
     */
    public final class SliceRecognizeTask extends HttpTask<AudioConfig, AudioFrame> {
        public final AudioRecognizeTask.AudioSlice slice;

        public final String cookie;


        public SliceRecognizeTask(u_2 httpClient, e0 httpClienttest, ExecutorService executor, AudioSlice slice, String cookie) {
            super(new ResponseParser(), httpClient, httpClienttest, executor);
            this.slice = slice;
            this.cookie = cookie;
        }

        /**
         * Builds the query parameters, headers and body for this slice; requests without a cookie
         * are signed, while cookie requests rely on the cookie alone.
         */
        @Override
        public final RequestData buildRequest() {
            final HashMap request = new HashMap();
            final HashMap headers = new HashMap();

            final int seq = slice.seq;
            final byte[] data = slice.encodeSpeex();

            final int endFlag = slice.endFlag;

            // 无数据时发送编码后的 640 字节静音
            byte[] sendData;
            // An empty end slice still sends a body, so the end flag reaches the server with
            // encoded silence.
            if (data.length == 0
                    && endFlag == 1) {
                sendData = slice.encoder.processVad(new byte[640]);
            } else {
                sendData = data;
            }
            if (sendMode == AudioRecognizeTask.SEND_ZERO_MODE) {
                sendData = slice.encoder.processVad(new byte[640]);
            }

            final byte[] finalData = sendData;
            final int dataLength = finalData.length;

            String dataString;
            try {
                // The digest covers the exact bytes sent, after any silence replacement; if MD5 is
                // unavailable the value becomes "".
                byte[] digest = MessageDigest.getInstance("MD5").digest(finalData);
                dataString = HashUtils.toHex(digest);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                dataString = "";
            }

            // Although placed here, "data" is removed again by RequestBuilder.buildRequest.
            request.put("data", dataString);
            request.put("appid", String.valueOf(appConfig.appId));
            request.put("projectid", String.valueOf(appConfig.projectId));

            request.put("voice_id", slice.voiceId);
            request.put("seq", String.valueOf(seq));
            request.put("end", String.valueOf(endFlag));
            request.put("secretid", appConfig.secretId);


            request.put("filter_dirty", "" + config.filterDirty);
            request.put("filter_modal", "" + config.filterModal);
            request.put("filter_punc", "" + config.filterPunc);
            request.put("convert_num_mode", "" + config.convertNumMode);
            if (!TextUtils.isEmpty(config.hotwordId)) {
                request.put("hotword_id", config.hotwordId);
            }
            if (config.vadSilenceTime != 0) {
                request.put("vad_silence_time", "" + config.vadSilenceTime);
            }
            request.put("needvad", "" + config.needVad);
            request.put("async_rec", "1");

            headers.put("Content-type", "application/octet-stream");

            headers.put("Connection", "keep-alive");
            headers.put("Content-length", String.valueOf(dataLength));


            // A cookie comes from an earlier successful slice of the same voice, stored by
            // onResult.
            if (!TextUtils.isEmpty(cookie)) {
                headers.put("Cookie", cookie);
            }

            AudioRecognizeTask.LOG.info("request extr params" + request);

            RequestData requestData = null;
            try {
                requestData =
                        new RequestBuilder().buildRequest(config, request, headers);
                // Signs the sorted parameters only when there is no cookie, putting the result in
                // the Authorization header if headers exist.
                if (TextUtils.isEmpty(cookie)) {
                    final String requestBuffer = signer.sign(
                            UrlUtils.buildSignString(requestData.params));
                    if (requestData.headers != null) {
                        requestData.headers.put("Authorization", requestBuffer);
                    }

                }
                // Content-length above and the body both use dataLength, so they match the digest
                // input.
                y_2 body = new y_2(dataLength, finalData);

                requestData.body = body;
                requestData.payload = finalData;
                if (sendMode == SEND_ZERO_MODE) {
                    requestData.messageType = 1;
                }
            } catch (com.tencent.aai.net.exception.a_2 requestException) {
                AudioRecognizeTask.LOG.warn("request para error");
                // On a parameter error the listener hears of it here and null is returned; the
                // request is not sent.
                call.cancel();
                resultListener.onFailure(
                        new com.tencent.aai.exception.ClientException(requestException.getCode(), requestException.getMessage()), null);
            }
            return requestData;
        }


        /**
         * HTTP status failures and transport failures (onFail) both go through onError, which
         * cancels the whole recognition, not only this slice.
         */
        @Override
        public final synchronized void onErrorCode(int errorCode) {
            onError(null, new com.tencent.aai.exception.ServerException(com.tencent.aai.exception.d_2.HTTP_RESPONSE_FAILED));
            AudioRecognizeTask.LOG.warn("error code = " + errorCode);
        }

        @Override
        public final synchronized void onStart() {

        }

        @Override
        public final synchronized void onFail(com.tencent.aai.net.exception.a_2 requestException) {
            onError(null, new com.tencent.aai.exception.ServerException(requestException.getCode(), requestException.getMessage()));
            AudioRecognizeTask.LOG.warn("response onFail.");
        }

        /**
         * Sorts the result by its code: 0 advances the voice and checks for silence timeout, 110
         * starts a resend, 107 retries the slice, 127 is only logged, and any other code is fatal.
         */
        @Override
        public final void onResult(RequestData requestData, AudioFrame result) {
            // Locks the whole recognize task, whose maps every slice's result changes.
            synchronized (AudioRecognizeTask.this) {
                LOG.info("receive a audio recognize result..");
                boolean voiceFlagEnd = false;

                // The end flag is read from the sent parameters, not from the response, so it
                // reflects what this slice declared.
                final String endStr = (String) requestData.params.get("end");
                if (!TextUtils.isEmpty(endStr) && endStr.equals("1")) {
                    voiceFlagEnd = true;
                }

                if (result.code == 0) {
                    final long currentTime = System.currentTimeMillis();
                    LOG.info("result.getText() = " + result.text);

                    // A success ends any resend for this voice, so a later 110 error starts a new
                    // one instead of being ignored.
                    retransmitTasks.remove(slice.voiceId);
                    // After the end slice, the voice's buffered audio is released and its entry
                    // marked finished, so that flow can no longer be resent.
                    if (voiceFlagEnd) {
                        AudioBuffer audioBuffer = recorder.audioBuffer;
                        AudioBuffer.BufferEntry bufferEntry =
                                (AudioBuffer.BufferEntry) audioBuffer.flows.get(result.voiceId);
                        bufferEntry.flow.size = 0;
                        bufferEntry.flow.data = null;
                        bufferEntry.finished = true;
                        bufferEntry.pendingCount = 0;
                        onRecognizeFinish(AudioRecognizeTask.this, result.voiceId);
                    }


                    if (voiceFlagEnd) {
                        if (cookies.containsKey(slice.voiceId)) {
                            cookies.remove(slice.voiceId);
                        }
                    } else {
                        // Only non-final slices keep a cookie; it makes later requests of this
                        // voice skip signing.
                        String voiceCookie = result.cookie;
                        if (!TextUtils.isEmpty(voiceCookie)) {
                            if (!cookies.containsKey(voiceCookie)) {
                                cookies.put(result.voiceId, voiceCookie);
                            }


                        }
                    }

                    String voiceId = slice.voiceId;
                    // Removing this task from the list lets run()'s finish check see fewer pending
                    // requests.
                    synchronized (tasksLock) {
                        final List tasks =
                                (List) recognizingTasks.get(voiceId);
                        if (tasks != null) {
                            tasks.remove(this);
                        }

                    }
                    LOG.info("one task of voiceid = " + slice.voiceId + " has remove from recognizing tasks list.");

                    onRecognizeSuccess(AudioRecognizeTask.this, result, voiceFlagEnd);
                    LOG.info("audioRecognizeTaskState=" + state);

                    // The recognition stops only once the current voice's end slice succeeds and
                    // finish has set the state to FINISH.
                    String responseVoiceId = (String) requestData.params.get("voice_id");
                    if (responseVoiceId.equals(currentVoiceId) && voiceFlagEnd) {
                        if (state == TaskState.FINISH) {
                            onRecognizeStop(AudioRecognizeTask.this);
                        }
                    }

                    retryCount = 0;

                    // With a timeout of 3000 ms, silence from 10000 to 13500 ms gives 3500 ≥ 3000,
                    // so the task is cancelled.
                    if (result.silent) {
                        silentEndTime = System.currentTimeMillis();
                        if (silentPending) {
                            silentStartTime = System.currentTimeMillis();
                            silentPending = false;
                        }
                        LOG.info("current_silent_time=== " + silentStartTime);
                        if (recorder.silentDetectEnabled) {
                            LOG.info("静音检测 enableSilentDetect 开关=== " + recorder.silentDetectEnabled);
                            silentTimeoutMs = recorder.silentTimeout;
                            LOG.info("audioFlowTimeoutInShort=== " + silentTimeoutMs);
                            if (silentEndTime - silentStartTime >= silentTimeoutMs) {
                                LOG.info("last_silent_time-current_silent_time === " + (silentEndTime - silentStartTime));
                                // 静音超时：结束任务，不回调错误
                                LOG.debug("handle on ");
                                // The silence timeout ends the task through cancelAll without
                                // onFailure, and the state ends as CANCEL rather than FAILED.
                                state = TaskState.FAILED;
                                cancelAll();
                                if (taskManager != null) {
                                    TaskManager manager = (TaskManager) taskManager;
                                    BaseTaskManager.LOG.debug("remove a task = " + config.taskId);
                                    manager.removeTask(config.taskId);
                                }
                            }
                        }
                    } else {
                        silentPending = true;
                        LOG.info("current_silent_time=== " + silentStartTime);
                    }

                } else if (result.code == SERVICE_RET_CODE_ERROR) {
                    LOG.info("service return code === " + result.code);
                } else if (result.code == SERVICE_RET_SEQ_REC_ERROR) {
                    // Past maxRetry, onError cancels the task, but the rest of this branch still
                    // runs and sets up a resend.
                    if (retryCount > maxRetry) {
                        onError(null, new com.tencent.aai.exception.ServerException(com.tencent.aai.exception.d_2.RETRY_VOICE_FLOW_TOO_MUCH));
                    }
                    
                    ++retryCount;

                    RetransmitTask retransmitTask =
                            (RetransmitTask) retransmitTasks.get(slice.voiceId);
                    if (retransmitTask != null) {
                        int fromSeq = retransmitTask.sendSeq;
                        int toSeq = retransmitTask.receiveSeq;
                        LOG.debug("seq = {}, sendSeq = {}, receiveSeq = {}",
                                result.seq, fromSeq, toSeq);
                        // An error whose seq lies inside the range already being resent belongs to
                        // the current resend and is ignored.
                        if (result.seq >= fromSeq && result.seq <= toSeq) {
                            return;
                        }
                    }

                    if (retransmitTask != null) {
                        retransmitTask.cancelled = true;
                    }

                    LOG.info("retransmission all slice.. voiceId = " + result.voiceId);
                    // In-flight requests of this voice are cancelled so they do not race with the
                    // resent slices.
                    cancelVoiceTasks(slice.voiceId);
                    LOG.debug("cancel network task of ");

                    AudioBuffer.AudioSliceInfo sliceInfo
                            = recorder.audioBuffer.getSliceInfo(slice.voiceId);
                    LOG.debug("voiceId = " + slice.voiceId + ", slice size= " + sliceInfo.sliceSize + ", seq = " + sliceInfo.seq + ", isFinish = " + sliceInfo.finished + ", last slice size = " + sliceInfo.lastSliceSize);
                    AudioBuffer audioBuffer = recorder.audioBuffer;
                    // With seq 3, slice size 1600 and last slice size 200, the resend copies
                    // samples 0 to 5000.
                    int resendLength = sliceInfo.seq * sliceInfo.sliceSize + sliceInfo.lastSliceSize;
                    AudioBuffer.BufferEntry bufferEntry =
                            (AudioBuffer.BufferEntry) audioBuffer.flows.get(slice.voiceId);
                    short[] resend = null;
                    if (bufferEntry != null) {
                        resend = bufferEntry.flow.copyRange(0, resendLength);
                    } else {
                        audioBuffer.logger.warn("the audio flow is null..");
                    }

                    // The new task resends from the buffered samples into sliceQueue; it is kept
                    // so later errors can be checked against its seq range.
                    retransmitTask = new RetransmitTask(slice.voiceId,
                            result.seq, resend, sliceInfo,
                            sliceQueue);

                    retransmitTasks.put(slice.voiceId, retransmitTask);
                    retransmitTask.start();
                } else if (result.code == SERVICE_RET_CODE_RE_REC) {
                    LOG.info("voiceid={}, seq={}", slice.voiceId, result.seq);
                    // A retry is possible only when the slice was sent with a cookie; the stored
                    // cookie is removed only if it is still the one this slice used.
                    if (!TextUtils.isEmpty(cookie)) {
                        String voiceId1 = (String) cookies.get(slice.voiceId);
                        if (!TextUtils.isEmpty(voiceId1)
                                && voiceId1.equals(cookie)) {
                            cookies.remove(slice.voiceId);
                        }

                        LOG.info("remove cookie voiceId={}", slice.voiceId);

                        try {
                            // The slice is requeued as is; buildRequest then finds no cookie for
                            // it and signs the request.
                            sliceQueue.put(slice);
                        } catch (InterruptedException e) {

                        }
                        AudioRecognizeTask.LOG.info("AudioSliceRecognizeTask is retry");
                    } else {
                        onError(null, new com.tencent.aai.exception.ServerException(result.code, result.message));
                        LOG.info("error code = {}, message = {}",
                                result.code, result.message);
                    }
                } else {
                    onError(null, new com.tencent.aai.exception.ServerException(result.code, result.message));
                    LOG.info("error code = {}, message = {}",
                            result.code, result.message);
                }
            }
        }

        @Override
        public final synchronized void onCancel() {
        }

        @Override
        public final synchronized void onClose() {
        }
    }

    /**
     * Sets finishing under stateLock, so the run loop sees it at its next pass; the loop still
     * waits for pending work and a SUCCEED or FINISH state.
     */
    public final void finish() {

        recorder.stop();
        synchronized (stateLock) {
            finishing = true;
        }
        LOG.info("the audio recognize task is ready to finish.");
    }

    /**
     * One piece of a voice flow: its voiceId, its order seq, endFlag 1 for the last piece, and raw
     * samples in pcm.data.
     */
    public static final class AudioSlice {
        public final String voiceId;
        public final int seq;
        public final int endFlag;
        public final AudioData pcm;
        public final VoiceCodec encoder;

        /**
         * Each slice gets its own VoiceCodec, so no encoder state is shared between slices handled
         * in parallel.
         */
        public AudioSlice(
                String voiceId, int seq, int endFlag, AudioData pcm) {
            this.voiceId = voiceId;
            this.seq = seq;
            this.endFlag = endFlag;
            this.pcm = pcm;
            this.encoder = new VoiceCodec(
                    3);
        }

        /**
         * Turns the 16-bit samples into bytes and passes them through the encoder; a null pcm or
         * null sample array gives an empty array, which buildRequest handles for end slices.
         */
        public final byte[] encodeSpeex() {
            LOG.info("pcm audio data length = " + (pcm == null || pcm.data == null ? 0 : ((short[]) pcm.data).length));
            byte[] pcmBuffer = new byte[0];
            if (pcm != null) {
                short[] buffers = (short[]) pcm.data;
                if (buffers != null) {
                    // Two bytes per sample, so 160 samples give a 320-byte buffer.
                    byte[] buffer = new byte[Short.SIZE / 8 * buffers.length];
                    int bi = 0;
                    for (int i = 0; i < buffers.length; i++) {
                        short x = buffers[i];
                        // Little-endian order: the sample 0x1234 becomes bytes 0x34 then 0x12.
                        buffer[bi++] = (byte) (x & 0xFF);
                        buffer[bi++] = (byte) ((x >> 8) & 0xFF);
                    }
                    byte[] encoderBuffer = buffer;
                    byte[] frameBuffer = encoder.processVad(encoderBuffer);
                    LOG.info("speex audio data length = " + frameBuffer.length);
                    return frameBuffer;
                }
            }

            return pcmBuffer;
        }
    }
}

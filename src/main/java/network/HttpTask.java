/*
 * Runs one POST request on an executor and reports the outcome to an AsrListener's task callbacks.
 * start() submits the task. call() builds the URL, headers and POST request, then executes the
 * request synchronously through OkHttp. A 2xx response is converted with the HttpConverter; any
 * other status or I/O error goes to handleRetry, which re-enters call() at most twice. The state
 * field, the cancelled flag and the result field are shared by call(), handleRetry() and cancel(),
 * and decide whether a run proceeds, retries or stops.
 */
package network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import j2.AudioFrame;
import j2.Bounds;
import app.types.Bounded;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RealCall;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import p4.Logger;
import p4.LoggerFactory;
import app.asr.AsrListener;
import app.asr.Converters;

public final class HttpTask<T extends Bounds> implements Callable<T>, NetTask<T> {
    public final OkHttpClient client;
    public final ExecutorService executor;

    /**
     * Set only by cancel(); while true, HTTP errors and IOExceptions in call() end quietly instead
     * of retrying.
     */
    public boolean cancelled;
    public final RequestData request;
    public final Bounded<T> converter;

    /**
     * Holds the converted frame of the last completed call(); a non-null value also stops
     * handleRetry from trying again.
     */
    public AudioFrame result;

    /**
     * Set by start(); cancel() interrupts through it and logs whether cancelling took effect.
     */
    public Future<T> future;

    public TaskListener listener;

    /**
     * Counts retries already made; handleRetry allows two, so a request is sent at most three
     * times.
     */
    public int retryCount;

    public final Logger logger = LoggerFactory.getLogger(HttpTask.class);
    public RealCall httpCall = null;

    public TaskState state = TaskState.WAITING;

    public enum TaskState {
        WAITING(0, "waiting"),
        SENDING(1, "sending"),
        SUCCEED(2, "succeed"),
        CANCEL(3, "cancel"),
        RETRY(4, "retry"),
        FAILED(5, "failed");


        private final int code;
        private final String desc;

        TaskState(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getDesc() {
            return this.desc;
        }
    }

    public HttpTask(ExecutorService executor, OkHttpClient client, RequestData requestData, Bounded<T> bounded) {
        this.cancelled = false;
        this.retryCount = 0;
        this.executor = executor;
        this.client = client;
        this.request = requestData;
        this.converter = bounded;
    }

    /**
     * Marks the task SUCCEED and passes the request and the converted frame to the listener's
     * onSuccess.
     */
    public final void handleResponse(AudioFrame audioFrame) {
        Logger logger = this.logger;
        logger.info("handle on response in network task.");
        this.state = TaskState.SUCCEED;
        TaskListener taskListener = this.listener;
        if (taskListener != null) {
            AsrListener asrListener = (AsrListener) taskListener;
            asrListener.task.onSuccess(this.request, audioFrame);
        }
    }

    @Override // network.NetTask
    public final void setListener(AsrListener taskListener) {
        this.listener = taskListener;
    }

    @Override // network.NetTask
    public final boolean cancel() {
        Logger logger = this.logger;
        if (this.cancelled) {
            logger.warn("the network task has been cancelled before..");
            return false;
        }
        this.cancelled = true;
        RealCall realCall = this.httpCall;
        if (realCall != null) {
            realCall.cancel();
        }
        Future<T> future = this.future;
        boolean z = future != null && future.cancel(true);
        this.state = TaskState.CANCEL;
        TaskListener taskListener = this.listener;
        if (taskListener != null) {
            ((AsrListener) taskListener).task.onCancel();
        }
        Future<T> future2 = this.future;
        if (future2 == null || !future2.isCancelled()) {
            logger.info("the network cancelled failed..");
        } else {
            logger.info("the network cancelled success..");
        }
        return z;
    }

    /**
     * Sets RETRY, then either resends on the same thread or sets FAILED and reports the exception.
     * Example: a first failure finds retryCount 0, raises it to 1 and resends; a third failure
     * finds 2 and gives up.
     */
    public final void handleRetry(com.tencent.aai.net.exception.a_2 exception) {
        Logger logger = this.logger;
        logger.debug("handle on retry. times = " + this.retryCount);
        this.state = TaskState.RETRY;
        if (this.retryCount < 2 && this.result == null) {
            this.retryCount++;
            TaskListener taskListener = this.listener;
            if (taskListener != null) {
                ((AsrListener) taskListener).task.onRetry();
            }
            // The re-entered call() sees state RETRY, so onSend is not fired again; a success
            // there stores its frame in the result field, while the outer call() still returns
            // null.
            call();
            return;
        }
        this.state = TaskState.FAILED;
        TaskListener taskListener2 = this.listener;
        if (taskListener2 != null) {
            ((AsrListener) taskListener2).task.onException(exception);
        }
    }

    @Override // network.NetTask
    public final <T> T start() {
        // Returns whatever the result field holds at submit time; the outcome of this run arrives
        // through the listener callbacks.
        this.future = this.executor.submit(this);
        return (T) this.result;
    }

    @Override // java.util.concurrent.Callable
    public final T call() {
        Logger logger = this.logger;
        TaskState currentState = this.state;
        // Only WAITING and RETRY let a run proceed; after SENDING, SUCCEED, CANCEL or FAILED,
        // nothing is sent.
        if (currentState != TaskState.WAITING && currentState != TaskState.RETRY) {
            logger.info("the network task has been executed or is not retrying..");
            return null;
        }
        if (currentState == TaskState.WAITING) {
            this.state = TaskState.SENDING;
            TaskListener taskListener = this.listener;
            if (taskListener != null) {
                ((AsrListener) taskListener).task.onSend();
            }
        }
        RequestData requestData = this.request;
        Map<String, String> params = requestData.params;
        // query string in the form key=value&key=value
        String query;
        // Joins entries as key=value pairs in map iteration order, which is key order for the
        // TreeMap given to RequestData; values are appended as they are.
        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    builder.append("&");
                }
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                first = false;
            }
            query = builder.toString();
        } else {
            query = null;
        }
        String baseUrl = requestData.url;
        // The appid value goes right after the base URL, before '?'. Example: base "u/" with
        // params {appid=7, q=a+b} gives "u/7?appid=7&q=a%2Bb"; every '+' becomes %2B so that it is
        // not read as a space.
        String url = (!TextUtils.isEmpty(query)
                ? android.support.v4.media.StringConcat.builder(baseUrl).append(params.get("appid")).append("?").append(query).toString()
                : baseUrl).replace("+", "%2B");
        logger.info(url);
        Map<String, String> headerMap = requestData.headers;
        if (headerMap == null) {
            throw new NullPointerException("headers == null");
        }
        // Flattens the map into the name, value, name, value array that Headers is built from;
        // each part is trimmed and checked, and a null key or value throws
        // IllegalArgumentException.
        String[] namesAndValues = new String[headerMap.size() * 2];
        int index = 0;
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }
            String name = entry.getKey().trim();
            String value = entry.getValue().trim();
            Headers.checkName(name);
            Headers.checkValue(value, name);
            namesAndValues[index] = name;
            namesAndValues[index + 1] = value;
            index += 2;
        }
        Headers headers = new Headers(namesAndValues);
        logger.info(headers.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers = headers.newBuilder();
        requestBuilder.method("POST", requestData.body);
        Request httpRequest = requestBuilder.build();
        logger.debug("prepare send a http request.");
        Response response = null;
        AudioFrame converted = null;
        boolean keepResult = false;
        try {
            try {
                // The call is stored before execute() blocks, so cancel() on another thread can
                // abort it.
                response = (this.httpCall = RealCall.newRealCall(this.client, httpRequest, false)).execute();
                String message = response.message;
                int code = response.code;
                // A status of 200 to 299 counts as success. Any other status fires onHttpError,
                // then retries unless the task was cancelled; in that case the method falls
                // through and stores a null result.
                boolean success = code >= 200 && code < 300;
                if (!success) {
                    logger.error("HTTP code is error, code=" + code + ", message=" + message);
                    this.state = TaskState.FAILED;
                    TaskListener taskListener = this.listener;
                    if (taskListener != null) {
                        ((AsrListener) taskListener).task.onHttpError(code);
                    }
                    if (!this.cancelled) {
                        handleRetry(new com.tencent.aai.net.exception.a_2(code, message));
                        return null;
                    }
                } else {
                    logger.info("http response is success..");
                    try {
                        // A conversion failure is final: it sets FAILED, reports the exception and
                        // is never retried.
                        converted = ((Converters.HttpConverter) this.converter).convert(response);
                    } catch (com.tencent.aai.net.exception.a_2 exception) {
                        logger.warn("transfer http response to aai result failed..");
                        this.state = TaskState.FAILED;
                        TaskListener taskListener = this.listener;
                        if (taskListener != null) {
                            ((AsrListener) taskListener).task.onException(exception);
                        }
                        return null;
                    }
                    handleResponse(converted);
                }
                keepResult = true;
            } catch (IOException e) {
                // An IOException after cancel() comes from aborting the call, so the run ends with
                // a null result.
                if (this.cancelled) {
                    keepResult = true;
                } else {
                    e.printStackTrace();
                    logger.warn("task execute with exception, the network task is retry.." + e.toString());
                    com.tencent.aai.net.exception.b_2 errorType;
                    if (e instanceof SocketTimeoutException) {
                        errorType = com.tencent.aai.net.exception.b_2.SERVER_CONNECT_TIME_OUT;
                    } else if (e instanceof ConnectException) {
                        errorType = com.tencent.aai.net.exception.b_2.SERVER_CONNECT_ERROR;
                    } else {
                        errorType = com.tencent.aai.net.exception.b_2.SERVER_CONNECT_FAILED;
                    }
                    errorType.setMessage(e.getMessage());
                    handleRetry(new com.tencent.aai.net.exception.a_2(errorType));
                }
            }
        } finally {
            // Closes the body and the response on every path, including the early returns.
            if (response != null) {
                ResponseBody body = response.body;
                if (body != null) {
                    body.close();
                }
                response.close();
            }
        }
        // Reached only after an I/O failure was handed to handleRetry; the result field is left
        // for that retry to set.
        if (!keepResult) {
            return null;
        }
        this.result = converted;
        return (T) converted;
    }
}

/*
 * Builds one OkHttp client for speech recognition from the slice and timeout settings and keeps it
 * in a static field that every instance shares. It also tracks the active AudioRecognizeTask
 * channels by id. The constructor builds the client before it creates the executor and the channel
 * list, and a build failure aborts construction with a ClientException. The executor is a fixed
 * pool with one thread per concurrent task. The channel list is synchronized, so other classes
 * such as the removal listener can lock it while they search and remove.
 */
package asr;

import android.content.Context;

import audio.AudioData;
import config.AppConfig;
import config.SliceConfig;
import config.TimeoutConfig;
import app.config.ServerProtocol;
import app.asr.AudioRecognizeTask;
import app.net.Duration;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class AsrClient {
    public static final p4.a_2 LOG;
    public static OkHttpClient httpClient;
    public final List<AudioRecognizeTask> channels;
    public final TimeoutConfig timeouts;
    public final SliceConfig sliceConfig;
    public final AudioData eventCallback;
    public final ExecutorService executor;
    public final AppConfig credentials;
    public final Context context;
    public RecognitionSession webSocket;

    static {
        LOG = p4.b_2.e(AsrClient.class);
    }

    public AsrClient(Context context, AppConfig credentials, TimeoutConfig timeouts, SliceConfig sliceConfig, AudioData eventCallback) throws com.tencent.aai.exception.ClientException {
        this.context = context;
        this.credentials = credentials;
        this.timeouts = timeouts;
        this.sliceConfig = sliceConfig;
        this.eventCallback = eventCallback;
        try {
            // The client is built only while the static field is null, so later instances reuse
            // the first client and their settings leave it unchanged. A build failure is printed
            // and rethrown as a ClientException with the same code and message.
            httpClient = this.buildClient();
        } catch (com.tencent.aai.task.exception.a_2 e) {
            e.printStackTrace();
            throw new com.tencent.aai.exception.ClientException(e.getCode(), e.getMessage());
        }
        this.executor = Executors.newFixedThreadPool(sliceConfig.concurrentTasks);
        // Each single call on this wrapper is locked, but iterating it, as findChannel does, needs
        // the caller to hold the list's lock.
        this.channels = Collections.synchronizedList(new LinkedList<AudioRecognizeTask>());
    }

    public final OkHttpClient buildClient() throws com.tencent.aai.task.exception.a_2 {
        if (httpClient == null) {
            LOG.info("configggg : getMaxSliceConcurrentNumber = {}", new Object[]{this.sliceConfig.slicesPerTask * this.sliceConfig.concurrentTasks});
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.t = false;
            builder.s = false;
            builder.u = true;
            builder.m = new TencentHostnameVerifier();
            Dispatcher dispatcher = new Dispatcher();

            // the dispatcher allows as many parallel requests as slices may run at once
            try {
                // The limit is slices per task times concurrent tasks, so 4 slices and 3 tasks
                // give 12. A product of zero or less is rejected and surfaces as
                // OK_HTTP_CLIENT_INIT_FAILED.
                int maxRequests = this.sliceConfig.slicesPerTask * this.sliceConfig.concurrentTasks;
                if (maxRequests < 1) {
                    throw new IllegalArgumentException("max < 1: " + maxRequests);
                }

                synchronized (dispatcher) {
                    dispatcher.a = maxRequests;
                }

                dispatcher.b();
            } catch (IllegalArgumentException e) {
                throw new com.tencent.aai.task.exception.a_2(com.tencent.aai.task.exception.b_2.OK_HTTP_CLIENT_INIT_FAILED);
            }

            // Only non-WSS protocols get the retry interceptor, so WebSocket traffic is never
            // retried by it.
            if (this.sliceConfig.protocol != ServerProtocol.ServerProtocolWSS) {
                RetryInterceptor retryInterceptor = new RetryInterceptor();
                builder.e.add(retryInterceptor);
            }

            // The first setting takes connectTimeout and the next two both take ioTimeout.
            builder.w = Duration.toMillis(this.timeouts.connectTimeout, TimeUnit.MILLISECONDS);
            builder.x = Duration.toMillis(this.timeouts.ioTimeout, TimeUnit.MILLISECONDS);
            builder.y = Duration.toMillis(this.timeouts.ioTimeout, TimeUnit.MILLISECONDS);
            builder.a = dispatcher;
            httpClient = new OkHttpClient(builder);
        }

        return httpClient;
    }

    /**
     * Linear search that returns the first channel with a matching id, or null when none matches.
     */
    public final AudioRecognizeTask findChannel(int id) {
        for (AudioRecognizeTask channel : this.channels) {
            if (channel.id == id) {
                return channel;
            }
        }

        return null;
    }
}

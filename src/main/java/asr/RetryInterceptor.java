/*
 * Retries a request that got a non-2xx status, up to maxRetries times, counted by this interceptor
 * instance.
 */
package asr;

import c4.f_2;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryInterceptor implements Interceptor {
    public static final p4.a_2 LOG = p4.b_2.e(RetryInterceptor.class);
    public final int maxRetries = 1;
    public int retryCount = 0;

    @Override
    public final Response a(f_2 chain) {
        LOG.info("myRetryNum=" + this.retryCount);
        Request request = chain.f;
        Response response = chain.a(request);
        while (true) {
            // Example: a first 503 with retryCount 0 leads to one more attempt and sets retryCount
            // to 1. If that attempt also gets 503, its response is returned as it is.
            int code = response.c;
            boolean success = false;
            if (code >= 200 && code < 300) {
                success = true;
            }
            if (success || this.retryCount >= this.maxRetries) {
                break;
            }
            this.retryCount++;
            LOG.info("myRetryNum=" + this.retryCount);
            // The failed answer is closed first, freeing its body and connection for the retry.
            response.close();
            response = chain.a(request);
        }
        return response;
    }
}

/*
 * Checks TLS hostnames by passing every call to the platform's default HttpsURLConnection
 * verifier; AsrClient sets it on its OkHttp builder.
 */
package asr;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class TencentHostnameVerifier implements HostnameVerifier {
    // the certificate is checked against the requested host
    @Override
    public final boolean verify(String s, SSLSession session) {
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        return hostnameVerifier.verify(s, session);
    }
}

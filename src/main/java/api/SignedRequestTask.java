package api;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class SignedRequestTask extends AsyncTask<String, Void, String> {
    public final CloudRequest config;
    /**
     * May be null; when set, it is cast to CrashHandler before each handleResponse call.
     */
    public final RequestCallback callback;

    public SignedRequestTask(CloudRequest config, RequestCallback callback) {
        this.config = config;
        this.callback = callback;
        System.currentTimeMillis();
    }

    @Override
    public final String doInBackground(String... params) {
        try {
            System.out.println("sendRequest thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
            // Gson writes a map in iteration order, so the TreeMap fixes the JSON field order to
            // AppInfo then Log.
            TreeMap<String, Object> payload = new TreeMap<>();
            payload.put("Log", config.log);
            payload.put("AppInfo", config.appInfo);
            TreeMap<String, Object> tcHeaders = new TreeMap<>();
            tcHeaders.put("X-TC-Action", config.action);
            tcHeaders.put("X-TC-Timestamp", config.timestamp);
            tcHeaders.put("X-TC-Region", config.region);
            tcHeaders.put("X-TC-Version", config.version);
            String body = new Gson().toJson(payload);
            TreeMap<String, Object> headers = new TreeMap<>();
            headers.put("Host", config.host);
            headers.put("Content-Type", "application/json");
            String service = config.service;
            // Seconds become milliseconds by appending "000": 86400 gives 86400000, one day after
            // the epoch; a non-numeric value makes Long.valueOf throw outside the inner try.
            String timestamp = "" + config.timestamp;
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = format.format(new Date(Long.valueOf(timestamp + "000")));

            // 规范请求头：按名称排序，名称和值均转为小写
            TreeMap<String, Object> sortedHeaders = new TreeMap<>(headers);
            // Copied before the X-TC headers and Authorization are merged into headers, so only
            // content-type and host are signed.
            StringBuilder canonicalHeaders = new StringBuilder();
            StringBuilder signedHeaderNames = new StringBuilder();
            for (Map.Entry<String, Object> entry : sortedHeaders.entrySet()) {
                canonicalHeaders.append(entry.getKey().toLowerCase());
                canonicalHeaders.append(":");
                canonicalHeaders.append(((String) entry.getValue()).toLowerCase());
                canonicalHeaders.append("\n");
                signedHeaderNames.append(entry.getKey().toLowerCase());
                signedHeaderNames.append(";");
            }
            // Drops the trailing semicolon, giving content-type;host.
            signedHeaderNames.deleteCharAt(signedHeaderNames.length() - 1);
            String canonicalHeadersStr = canonicalHeaders.toString();
            String signedHeaders = signedHeaderNames.toString().toLowerCase();
            // The hash covers this second serialization rather than body, so both maps must keep
            // the same entries for the hash to match the bytes sent.
            TreeMap<String, Object> bodyForHash = new TreeMap<>();
            bodyForHash.put("Log", config.log);
            bodyForHash.put("AppInfo", config.appInfo);
            // Method, path /, an empty query string, the header lines followed by a blank line,
            // the signed names, then the hex hash of the JSON.
            String canonicalRequest = "POST\n/\n\n" + canonicalHeadersStr + "\n" + signedHeaders + "\n"
                    + SignUtils.sha256Hex(new Gson().toJson(bodyForHash));
            System.out.println(canonicalRequest);
            String credentialScope = date + "/" + service + "/tc3_request";
            String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + credentialScope + "\n" + SignUtils.sha256Hex(canonicalRequest);
            System.out.println(stringToSign);
            // 逐级派生签名密钥：日期 -> 服务 -> tc3_request
            String signature = SignUtils.toHex(SignUtils.hmac256(stringToSign, SignUtils.hmac256("tc3_request",
                    SignUtils.hmac256(service, SignUtils.hmac256(date, ("TC3" + config.secretKey).getBytes(SignUtils.CHARSET))))));
            String authorization = "TC3-HMAC-SHA256 Credential=" + config.secretId + "/" + credentialScope
                    + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
            // Merged after signing, so these headers are sent but are not listed in SignedHeaders.
            headers.putAll(tcHeaders);
            headers.put("Authorization", authorization);

            String url = "https://" + config.host;
            StringBuilder response = new StringBuilder();
            System.currentTimeMillis();
            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(3000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), "" + entry.getValue());
                }
                outputStream = connection.getOutputStream();
                outputStream.write(body.getBytes());
                Log.d("conn", "con bodyJsonString data===" + response.toString());
                outputStream.flush();
                // HttpURLConnection throws from getInputStream for error status codes, so such
                // replies take the catch path and their bodies are not read.
                inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                System.currentTimeMillis();
                Log.d("conn", "con response data===" + response.toString());
                return response.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    ((CrashHandler) callback).handleResponse("", ex);
                }
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                System.out.println("sendRequest finally thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onPostExecute(String result) {
        // Runs on the main thread; a null result means doInBackground already reported the
        // failure.
        super.onPostExecute(result);
        if (callback != null && result != null) {
            ((CrashHandler) callback).handleResponse(result, null);
        }
    }

    // 将受检异常原样抛出，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable propagates; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns.
        throw (T) thrown;
    }
}

package api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import config.AppConfig;
import util.StringUtils;

/**
 * Device and app version labels are built once, at construction. On an uncaught exception, a crash
 * report is written to a file before the exception is passed on.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler, RequestCallback {

    public static CrashHandler instance;
    public final Context appContext;
    /**
     * After the report is written, this handler receives the exception; when it is null, the
     * process is killed instead.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public final String model;
    public final String vendor;
    public final String osVersion;
    public final String appVersionName;
    public final String appVersionCode;
    /**
     * Must be set before uploadLog. If it is null, the upload ends in that method's catch block
     * and nothing is sent.
     */
    public AppConfig credentials;

    public CrashHandler(Context context) {
        this.appContext = context.getApplicationContext();
        // Fallback labels: "error1" when no package info is returned, "error" when the package is
        // not found, and "not set" for a null versionName.
        String versionName = "error1";
        String versionCode = versionName;
        int defaultValue = LogConfig.DEFAULT_VALUE;
        PackageManager packageManager = this.appContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(this.appContext.getPackageName(), 1);
            if (packageInfo == null) {
                versionName = "error1";
            } else {
                versionName = packageInfo.versionName;
                if (versionName == null) {
                    versionName = "not set";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("f2.c", "Error while collect package info", e);
            e.printStackTrace();
            versionName = "error";
        }

        this.appVersionName = "appVerName:" + versionName;
        StringBuilder append = new StringBuilder().append("appVerCode:");
        versionCode = "error1";
        Context context2 = this.appContext;
        PackageManager packageManager2 = context2.getPackageManager();
        try {
            packageInfo = packageManager2.getPackageInfo(context2.getPackageName(), 1);
            if (packageInfo == null) {
                versionCode = "error1";
            } else {
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e2) {
            Log.e("f2.c", "Error while collect package info", e2);
            e2.printStackTrace();
            versionCode = "error";
        }

        this.appVersionCode = append.append(versionCode).toString();
        this.osVersion = "osVer:" + Build.VERSION.RELEASE;
        this.vendor = "vendor:" + Build.MANUFACTURER;
        this.model = "model:" + Build.MODEL;
    }

    /**
     * logContent goes in the token field, and device details go in the payload as JSON.
     * SignedRequestTask runs asynchronously with crashHandler as its callback, so the result
     * arrives in handleResponse. Any exception here is printed and dropped.
     */
    public static void uploadLog(CrashHandler crashHandler, String logContent) {
        try {
            CloudRequest request = CloudRequest.createDefault();
            String brand = Build.BRAND;
            String deviceModel = Build.MODEL;
            String system = Build.VERSION.RELEASE;
            Log.w("QCloudOfflineAuthorize", "mobile brand model：" + brand + " " + deviceModel);
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            request.token = logContent;
            HashMap params = new HashMap();
            params.put("model", deviceModel);
            params.put("brand", brand);
            params.put("system", system);
            params.put("appVersion", "v2.4.0-beta.1");
            request.payload = new JSONObject(params).toString();
            AppConfig config = crashHandler.credentials;
            request.secretId = config.secretId;
            request.secretKey = config.secretKey;
            String secretKey = crashHandler.credentials.secretKey;
            new SignedRequestTask(request, crashHandler).execute(new String[0]);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * The report is built and saved first, because the delegate or killProcess follows. Anything
     * thrown while doing so is rethrown unchanged.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String message;
        try {
            StringBuilder logBuilder = new StringBuilder();
            String prefix = "";
            int defaultValue = LogConfig.DEFAULT_VALUE;
            long currentTimeMillis = System.currentTimeMillis();
            Date date = new Date(currentTimeMillis);
            String time = prefix + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
            String exception = "exception:" + throwable.toString();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            String stackTrace = stringWriter.toString();
            StringBuilder md5Builder = new StringBuilder("crashMD5:");
            String md5 = "";
            try {
                MessageDigest digestInstance = MessageDigest.getInstance("MD5");
                digestInstance.reset();
                digestInstance.update(stackTrace.getBytes("UTF-8"));
                byte[] digest = digestInstance.digest();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Single-digit values are zero-padded so each byte yields two characters, for
                    // example 0x0A gives "0a". Identical stack traces therefore share one
                    // 32-character crashMD5.
                    if (Integer.toHexString(255 & digest[i]).length() == 1) {
                        stringBuffer.append("0");
                        stringBuffer.append(Integer.toHexString(255 & digest[i]));
                    } else {
                        stringBuffer.append(Integer.toHexString(255 & digest[i]));
                    }
                }
                md5 = stringBuffer.toString();
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
            } catch (UnsupportedEncodingException e3) {
                e3.printStackTrace();
            }
            String crashMd5 = md5Builder.append(md5).toString();
            String crashDump = "crashDump:{" + stackTrace + "}";
            printWriter.close();
            logBuilder.append("\r\n").append(time).append("\r\n").append(this.appVersionName).append("\r\n").append(this.appVersionCode).append("\r\n").append(this.osVersion).append("\r\n").append(this.vendor).append("\r\n").append(this.model).append("\r\n").append(exception).append("\r\n").append(crashMd5).append("\r\n").append(crashDump).append("\r\n");
            String content = StringUtils.appendToString(logBuilder, time, "\r\n");
            LogFileManager fileManager = LogFileManager.getInstance(this.appContext);
            int logConfigValue = LogConfig.DEFAULT_VALUE;
            // The report is saved only when external storage is mounted; otherwise the exception
            // is still forwarded.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File logDir = fileManager.getLogDir();
                FileOutputStream fileOutputStream = null;
                try {
                    if (!logDir.exists()) {
                        logDir.mkdirs();
                    }

                    // The name carries only the day, and the stream does not append, so a later
                    // crash on the same day replaces the earlier file.
                    message = "crash-" + fileManager.dateFormat.format(new Date());
                    File file = new File(logDir, message + ".txt");
                    file.getPath();
                    fileOutputStream = new FileOutputStream(file, false);
                    fileOutputStream.write(content.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("f2.d", "saveLogFile2SDcard failed!");
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                }
            }

            throwable.printStackTrace();
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(thread, throwable);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is unchecked at run time, so any Throwable, checked or not, is thrown as is.
     * The return type only allows callers to write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * On error, this only logs. Otherwise it empties license.dat in private storage (mode 0) and
     * reads Response.Error. The local log directory is deleted only when no Error is present.
     */
    public void handleResponse(String response, Exception error) {
        Context context = this.appContext;
        Log.d("conn", "con response data===");
        if (error != null) {
            Log.i("f2.b", "网络连接出错了 = " + error.getMessage());
        } else {
            try {
                FileOutputStream stream = context.openFileOutput("license.dat", 0);
                stream.write("".getBytes());
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map json = (Map) new com.google.gson.h().b(response);
            Map responseMap = (Map) json.get("Response");
            Map errorMap = (Map) responseMap.get("Error");

            if (errorMap != null) {
                String code = (String) errorMap.get("Code");
                String errorMessage = (String) errorMap.get("Message");
            } else {
                LogFileManager.deleteRecursively(LogFileManager.getInstance(context).getLogDir());
            }
        }
    }
}

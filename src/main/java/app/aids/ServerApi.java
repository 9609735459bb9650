/*
 * Sends one form-encoded POST per call to a single server and turns the reply's headers and body
 * into app state. sendRequest builds a random 32-character seed, puts it in front of the stored
 * key encrypted under a password and salt picked from that seed, and RSA-encrypts the request
 * text. Reply headers use the same seed-then-ciphertext layout and are read back through decrypt.
 * Depending on the request text's prefix, the results go into AidsState, BaseInfo, SpInfo rows and
 * SharedPreferences, or are handed to the caller through the VoiceCodec. Calls are serialised by
 * the synchronized method, and the server URL is built once and then cached.
 */
package app.aids;

import android.content.Context;
import android.content.SharedPreferences;

import app.crypto.CryptoConfig;
import app.store.BaseInfo;
import app.store.SpInfo;
import util.BackgroundExecutor;
import app.util.Codec;
import util.DateFormats;
import app.util.RsaCipher;
import app.voice2.VoiceCodec;

import info.obberex.earaids.EarAidApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class ServerApi {
    /**
     * Created on the first sendRequest from EarAidApp.serverAddress and reused after that, so a
     * later change to that address is not picked up.
     */
    public static URL serverUrl;

    /**
     * Reverses the seed-prefixed format that sendRequest also uses. The first 32 characters choose
     * an 8-character password (buildKey) and an 8-character salt (buildIv), and the rest is the
     * ciphertext. Null input, or any failure inside the try such as a wrong key or bad padding,
     * yields null. The seed is cut before the try, so a string shorter than 32 characters throws
     * to the caller.
     */
    public static String decrypt(String data) {
        if (null == data) {
            return null;
        }
        // 前 32 个字符用于派生密钥和盐，其余部分是密文
        String seed = data.substring(0, 32);
        String key = buildKey(seed);
        String iv = buildIv(seed);
        try {
            String dc = data.substring(32);

            // With seeds drawn from letters and digits, every character is one UTF-8 byte, so the
            // salt is the 8 bytes that PBEWithMD5AndDES expects.
            byte[] code = iv.getBytes(StandardCharsets.UTF_8);
            CryptoConfig config = Codec.config;
            PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHMD5andDES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // The 100 iterations must match the side that produced the ciphertext, or doFinal
            // fails and null is returned.
            PBEParameterSpec paramSpec = new PBEParameterSpec(code, 100);
            Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
            // The text after the seed is turned into raw bytes by Codec.decoder before it is
            // decrypted.
            byte[] decryptedStr = cipher.doFinal(Codec.decoder.decode(dc));

            return new String(decryptedStr, "UTF-8");
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Joins the seed characters at indexes 1, 4, 2, 27, 12, 11, 19 and 30, so the seed needs at
     * least 31 characters. For the seed "abcdefghijklmnopqrstuvwxyzABCDEF" the result is
     * "becBmltE". None of these indexes is also used by buildIv.
     */
    public static String buildKey(String seed) {
        String key = "" + seed.charAt(1) + seed.charAt(4) + seed.charAt(2) + seed.charAt(27) + seed.charAt(12) + seed.charAt(11) + seed.charAt(19) + seed.charAt(30);
        return key;
    }

    /**
     * Joins the seed characters at indexes 6, 10, 8, 25, 9, 16, 18 and 28. For the seed
     * "abcdefghijklmnopqrstuvwxyzABCDEF" this gives "gkizjqsC", which decrypt then uses as salt
     * bytes.
     */
    public static String buildIv(String seed) {
        String iv = "" + seed.charAt(6) + seed.charAt(10) + seed.charAt(8) + seed.charAt(25) + seed.charAt(9) + seed.charAt(16) + seed.charAt(18) + seed.charAt(28);
        return iv;
    }

    /**
     * 向服务器发出请求
     *
     * @param sigedStr 请求字串
     * @return 请求状态
     */
    public static synchronized int sendRequest(final String sigedStr, final VoiceCodec voiceCodec) {
        // Return values: 0 when the exchange completes, the numeric repost value for status codes
        // not handled below, -1 for a failure during the exchange, -2 for a failure while
        // connecting or closing, and -3 when RSA encryption fails.
        String base = EarAidApp.serverAddress;

        try {
            int code = 0;
            OutputStream os = null;
            InputStream is = null;
            OutputStreamWriter osw = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            // Lazy one-time creation. A bad address throws MalformedURLException here, which the
            // outer catch turns into -2.
            if (serverUrl == null) {
                serverUrl = new URL(base);
            }
            HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder stringBuilder = new StringBuilder();
            // A fresh seed on every call, so the same key gives a different envelope each time.
            // Its alphabet keeps every character single-byte, which keeps the salt from buildIv at
            // 8 bytes.
            String seed = DateFormats.randomString(32, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
            String key = buildKey(seed);
            String iv = buildIv(seed);
            final BaseInfo keyInfo = BaseInfo.loadFromDatabase();
            // encodedKey is the plain seed followed by the encrypted stored primaryKey. When that
            // key is null or blank, the fallback literal is encrypted instead. The receiver can
            // rebuild the password and salt from the first 32 characters, just as decrypt does.
            String encodedKey = seed + Codec.encrypt(null != keyInfo.primaryKey && keyInfo.primaryKey.trim().length() > 0
                            ? keyInfo.primaryKey
                            : "" +
                            "" +
                            "",
                    key, iv.getBytes(StandardCharsets.UTF_8));

            // Built-in RSA key text for signing the request. It is replaced by BaseInfo.primaryKey
            // whenever that field is non-blank, so after setSessionKey stores a server-sent key,
            // the later requests use that key.
            String sk = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJepqgx79kx8F8fa9G8XWqtM45E7omIM2K7tw8\n" +
                    "PpcQ8r3T5Gu3YXDwNBzIthasTiyYsQL+UFRddpHBTecowzT7P7FGdpmwhAPrLjE8UpmOiWKhbslg\n" +
                    "7wSb1mHtFa7kSrLZ7HKwF6VdcUiRALP3OAwzcR+ZD1CDO5cLD9KBZfpgfwIDAQAB";
            // Loads BaseInfo a second time and applies the same non-blank test that chose what was
            // put in encodedKey.
            final BaseInfo baseInfo = BaseInfo.loadFromDatabase();
            if (null != baseInfo.primaryKey && baseInfo.primaryKey.trim().length() > 0) {
                sk = baseInfo.primaryKey;
            }

            String sign = null;
            try {
                // If RSA encryption fails, -3 is returned at once. The connection has been set up,
                // but no request body has been written yet.
                sign = RsaCipher.encrypt(sk, sigedStr);
            } catch (Exception e) {
                e.getMessage();
                return -3;
            }
            try {
                os = connection.getOutputStream();
                osw = new OutputStreamWriter(os);
                // The form carries two fields, 1 holding the seed-prefixed key and 2 holding the
                // RSA result. Both are URL-encoded so that the form content type is kept.
                osw.write("1=" + URLEncoder.encode(encodedKey, "utf-8") + "&2=" + URLEncoder.encode(sign, "utf-8"));
                osw.flush();
                // Any status other than 200 throws. The inner catch turns that into -1, and none
                // of the reply headers are read.
                if (connection.getResponseCode() != 200) {
                    connection.getResponseMessage();
                    throw new Exception("HTTP Request is not success, Response code is " + connection.getResponseCode());
                } else {
                    // The pk header uses the same wrapping as several headers below: keep the
                    // character at index 2 plus everything from index 6, then URL-decode. Example:
                    // "01K345%2Bz" becomes "K%2Bz" and then "K+z". A value shorter than 6
                    // characters throws, and the call returns -1.
                    final String k = connection.getHeaderField("pk");
                    if (k != null) {
                        String k1 = k.charAt(2) + k.substring(6);
                        String k2 = URLDecoder.decode(k1, "utf-8");
                        setSessionKey(k2);
                    }

                    // A missing repost header, or one that cannot be decrypted, leaves it null,
                    // and the whole status block is skipped.
                    String repost = connection.getHeaderField("repost");
                    if (repost != null) {
                        repost = decrypt(repost);
                    }
                    if (repost != null) {
                        // The efbs value is saved under the preference key efsb in the "pstats"
                        // file, so code reading it must use that spelling. A non-numeric value
                        // throws, and the call returns -1.
                        if (connection.getHeaderField("efbs") != null) {
                            int efbs = Integer.valueOf(connection.getHeaderField("efbs"));
                            SharedPreferences sharedPreferences = EarAidApp.getContext().getSharedPreferences("pstats", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("efsb", efbs);
                            editor.commit();
                        }
                        // Only "20" enables aids. "19" and "1009" disable them, and "50" schedules
                        // a delayed reset. In all three cases the header processing below still
                        // runs.
                        if (repost.equals("20")) {
                            AidsState.instance.setAllowAids(true);
                        } else if (repost.equals("19") || repost.equals("1009")) {
                            AidsState.instance.setAllowAids(false);

                            if (connection.getHeaderField("freefree") != null) {
                                String freefree = connection.getHeaderField("freefree");

                                SharedPreferences sharedPreferences = EarAidApp.getContext().getSharedPreferences("pstats", Context.MODE_PRIVATE);
                                // -9999 is the sentinel for "never stored". The first freefree
                                // value is always saved, and after that only 0 overwrites it.
                                // Example: with 5 stored, a header of 3 keeps 5, while a header of
                                // 0 stores 0.
                                int ff = sharedPreferences.getInt("freefr", -9999);
                                int f = Integer.valueOf(connection.getHeaderField("freefree"));
                                if (ff == -9999) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("freefr", f);
                                    editor.commit();
                                } else {
                                    if (f == 0) {
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putInt("freefr", f);
                                        editor.commit();
                                    }

                                }
                            }
                        } else if (repost.equals("50")) {
                            // Runs on the shared background executor. After 360000 ms (six
                            // minutes) it clears transmitting and active on the AidsState
                            // singleton. An interrupt ends the task and leaves both flags
                            // unchanged.
                            Executor bgExecutor = BackgroundExecutor.getExecutor();
                            bgExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(360000);
                                        AidsState state = AidsState.instance;
                                        state.setTransmitting(false);
                                        state.active = false;
                                    } catch (InterruptedException e) {
                                        e.getMessage();
                                    }
                                }
                            });
                        } else {
                            // 其它返回码直接作为请求结果返回
                            return Integer.valueOf(repost);
                        }
                    }

                    // Only the presence of the lgn2020 header matters; its value is never read.
                    String ulogin = connection.getHeaderField("lgn2020");
                    if (ulogin != null) {
                        AidsState.instance.setNeedLogin(true);
                    }

                    String updateVersion = connection.getHeaderField("needupdate");
                    if (updateVersion != null) {
                        AidsState.instance.markStopped();
                    }

                    // decrypt returns null for a missing header, so retryCount only changes when
                    // s1imit is present and decrypts.
                    String mTryTimes = connection.getHeaderField("s1imit");
                    mTryTimes = decrypt(mTryTimes);
                    if (mTryTimes != null) {
                        EarAidApp.retryCount = Integer.valueOf(mTryTimes);
                    }

                    // Each block below checks the request text's prefix on its own, so the
                    // request's prefix decides which reply header is read. The "reportecpm" and
                    // "reportepcm" blocks differ by spelling and read different headers.
                    if (sigedStr.startsWith("getprice")) {
                        String dealTypeDetail = connection.getHeaderField("getprice");
                        dealTypeDetail = decrypt(dealTypeDetail);
                        if (dealTypeDetail != null && dealTypeDetail.trim().length() > 0) {
                            // Expects at least three integers separated by "-". For example,
                            // "10-20-30" sets the thresholds to 10, 20 and 30, while fewer parts
                            // or a non-number throw and the call returns -1.
                            String[] ads = dealTypeDetail.split("-");
                            AidsState.instance.setThreshold1(Integer.valueOf(ads[0]));
                            AidsState.instance.setThreshold2(Integer.valueOf(ads[1]));
                            AidsState.instance.setThreshold3(Integer.valueOf(ads[2]));
                        }
                    }

                    if (sigedStr.startsWith("getecirp")) {
                        String roles = connection.getHeaderField("getecirp");
                        roles = decrypt(roles);
                        if (roles != null && roles.trim().length() > 0) {
                            // The VoiceCodec is how a caller receives per-request results. With a
                            // null codec the decrypted value is dropped.
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(roles);
                            }
                        }
                    }

                    if (sigedStr.startsWith("moneybag")) {
                        String getmbag = connection.getHeaderField("moneybag");
                        getmbag = decrypt(getmbag);
                        if (getmbag != null && getmbag.trim().length() > 0) {
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(getmbag);
                            }
                        }
                    }

                    {
                        String getfonts = sigedStr;
                        if (getfonts.startsWith("getfonts")) {
                            String t = connection.getHeaderField("getfonts");
                            t = decrypt(t);
                            if (t != null && t.trim().length() > 0) {
                                AidsState.instance.setLastFontTime(Integer.valueOf(t));
                            }
                        }
                    }

                    if (sigedStr.startsWith("getV2tEnterprice")) {
                        String t = connection.getHeaderField("getV2tEnterprice");
                        t = decrypt(t);
                        if (t != null && t.trim().length() > 0) {
                            // "0", "2" and "3" map to the same levels, and any other non-blank
                            // value becomes level 1.
                            if ("0".equals(t)) {
                                AidsState.instance.setRemoteLevel(0);
                            } else if ("2".equals(t)) {
                                AidsState.instance.setRemoteLevel(2);
                            } else if ("3".equals(t)) {
                                AidsState.instance.setRemoteLevel(3);
                            } else {
                                AidsState.instance.setRemoteLevel(1);
                            }
                        }
                    }

                    if (sigedStr.startsWith("ReqCheckCode")) {
                        String authcode = connection.getHeaderField("authcode");

                        // Unlike most headers, authcode is stored as received, without any
                        // decryption.
                        if (authcode != null && authcode.trim().length() > 0) {
                            //不需要解密
                            AidsState.instance.setTmpCode(authcode);
                        }
                    }

                    {
                        String t = sigedStr;
                        if (t.startsWith("reportecpm")) {
                            String codeMsg = connection.getHeaderField("ecmpLimit");
                            codeMsg = decrypt(codeMsg);
                            if (codeMsg != null && codeMsg.trim().length() > 0) {
                                if (voiceCodec != null) {
                                    voiceCodec.setPayload(codeMsg);
                                }
                            }
                        }
                    }

                    {
                        String t = sigedStr;
                        if (t.startsWith("reportepcm")) {
                            String codeMsg = connection.getHeaderField("ecmpLimit2");
                            codeMsg = decrypt(codeMsg);
                            if (codeMsg != null && codeMsg.trim().length() > 0) {
                                if (voiceCodec != null) {
                                    voiceCodec.setPayload(codeMsg);
                                }
                            }
                        }
                    }

                    if (sigedStr.startsWith("getpayswitch")) {
                        String p = connection.getHeaderField("payswitch");
                        p = decrypt(p);
                        // "0", "1" and "3" map directly, and any other decrypted value becomes pay
                        // switch 2.
                        if (p != null) {
                            if (p.equals("0")) {
                                AidsState.instance.setPaySwitch(0);
                            } else if (p.equals("1")) {
                                AidsState.instance.setPaySwitch(1);
                            } else if (p.equals("3")) {
                                AidsState.instance.setPaySwitch(3);
                            } else {
                                AidsState.instance.setPaySwitch(2);
                            }
                        }
                    }

                    // The decrypted bbsidd header picks the matching SpInfo row by bsId. The loop
                    // has no break, so the last match wins.
                    if (sigedStr.startsWith("getspqr:")) {
                        String spidd = connection.getHeaderField("bbsidd");
                        spidd = decrypt(spidd);
                        List<SpInfo> spInfoList = SpInfo.loadAll();

                        SpInfo spInfo1 = null;
                        for (SpInfo spInfo : spInfoList) {
                            if (spidd != null && spidd.trim().length() > 0 && ("" + spInfo.getBsId()).equals(spidd)) {
                                spInfo1 = spInfo;
                            }
                        }
                        // Reads fixed positions of the request text: the phone is the 11
                        // characters at indexes 71 to 81, and rtd is the 13 characters at indexes
                        // 51 to 63. Comma fields 3, 4 and 5 each give the part after their first
                        // "=". Shorter text or missing fields throw, and the call returns -1.
                        String phone = sigedStr.substring(71, 82);
                        String[] ads = sigedStr.split(",");
                        if (spInfo1 == null) {
                            String rtd = sigedStr.substring(51, 64);
                            // Long.valueOf needs spidd and rtd to be numeric.
                            SpInfo.insert(Long.valueOf(spidd), Long.valueOf(rtd), ads[3].split("=")[1], ads[4].split("=")[1], ads[5].split("=")[1], phone);
                        } else {
                            spInfo1.setPhone(phone);
                            spInfo1.setSpName(ads[3].split("=")[1]);
                            spInfo1.setAddr(ads[4].split("=")[1]);
                            spInfo1.setWx(ads[5].split("=")[1]);
                            spInfo1.update();
                        }
                    }

                    // The getspinfo header is unwrapped with the index-2-plus-from-6 rule and then
                    // split on ":" into six fields. The last four become name, address, wx and
                    // phone.
                    if (sigedStr.startsWith("getspinfo")) {
                        String rtd = connection.getHeaderField("getspinfo");
                        if (rtd != null) {
                            rtd = rtd.charAt(2) + rtd.substring(6);
                            rtd = URLDecoder.decode(rtd, "utf-8");
                            String[] ads = rtd.split(":");
                            final BaseInfo baseInfo1 = BaseInfo.loadFromDatabase();
                            List<SpInfo> spInfoList = SpInfo.loadAll();
                            SpInfo spInfo1 = null;
                            for (SpInfo spInfo : spInfoList) {
                                // Picks the first SpInfo whose sts differs from BaseInfo's
                                // sinceTimeServer and updates it. Only when no such row exists is
                                // a new one inserted from fields 0 and 1 parsed as longs.
                                if (spInfo.getSts() != baseInfo1.getSinceTimeServer()) {
                                    spInfo1 = spInfo;
                                    break;
                                }
                            }
                            if (spInfo1 == null) {
                                SpInfo.insert(Long.valueOf(ads[0]), Long.valueOf(ads[1]), ads[2], ads[3], ads[4], ads[5]);
                            } else {
                                spInfo1.setSpName(ads[2]);
                                spInfo1.setAddr(ads[3]);
                                spInfo1.setWx(ads[4]);
                                spInfo1.setPhone(ads[5]);
                                spInfo1.update();
                            }
                        }

                    }


                    if (sigedStr.startsWith("getorder")) {
                        String spinfo = connection.getHeaderField("zfborderinfo");
                        if (spinfo != null) {
                            // Same unwrapping as pk: keep the character at index 2 and the tail
                            // from index 6, then URL-decode. The result goes to the caller's
                            // codec.
                            String value = spinfo.charAt(2) + spinfo.substring(6);
                            value = URLDecoder.decode(value, "utf-8");
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(value);
                            }
                        }
                    }

                    if (sigedStr.startsWith("LocAuth")) {
                        String spinfo = connection.getHeaderField("LocAuth");
                        if (spinfo != null) {
                            String value = spinfo.charAt(2) + spinfo.substring(6);
                            value = URLDecoder.decode(value, "utf-8");
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(value);
                            }
                        }
                    }

                    if (sigedStr.startsWith("wxgetorder")) {
                        // wxorderinfo is handed over as received, with no unwrapping or decoding.
                        String spinfo = connection.getHeaderField("wxorderinfo");
                        if (spinfo != null) {
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(spinfo);
                            }
                        }
                    }

                    if (sigedStr.startsWith("getkey20210320")) {
                        String pub = connection.getHeaderField("getkey20210320");
                        // For this prefix the header is required, because charAt runs before the
                        // null test. A missing header throws, and the call returns -1. The same
                        // holds for the next three header reads that are not null-checked.
                        pub = pub.charAt(2) + pub.substring(6);
                        pub = URLDecoder.decode(pub, "utf-8");
                        if (pub != null) {
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(pub);
                            }
                        }
                    }

                    if (sigedStr.startsWith("getkfinfo")) {
                        String payment = connection.getHeaderField("getkfinfo");
                        payment = payment.charAt(2) + payment.substring(6);
                        payment = URLDecoder.decode(payment, "utf-8");
                        if (payment != null) {
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(payment);
                            }
                        }
                    }

                    if (sigedStr.startsWith("begintrans")) {
                        String trackId = connection.getHeaderField("begintrans");
                        trackId = trackId.charAt(2) + trackId.substring(6);
                        trackId = URLDecoder.decode(trackId, "utf-8");
                        if (trackId != null) {
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(trackId);
                            }
                        }
                    }

                    if (sigedStr.startsWith("querytoa")) {
                        // querytoa is handed over raw; only its presence is checked.
                        String trackId = connection.getHeaderField("querytoa");
                        if (trackId != null) {
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(trackId);
                            }
                        }
                    }

                    if (sigedStr.startsWith("queryppppp")) {
                        String pppppp = connection.getHeaderField("queryppppp");
                        pppppp = pppppp.charAt(2) + pppppp.substring(6);
                        pppppp = URLDecoder.decode(pppppp, "utf-8");
                        if (pppppp != null) {
                            if (voiceCodec != null) {
                                voiceCodec.setPayload(pppppp);
                            }
                        }
                    }

                    {
                        String pstats = connection.getHeaderField("pstats");
                        if (pstats != null) {
                            decrypt(pstats);

                            // The decrypted pstats value is stored as pstatus in the private
                            // "pstats" preferences, alongside efsb and freefr.
                            SharedPreferences sharedPreferences = EarAidApp.getContext().getSharedPreferences("pstats", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("pstatus", decrypt(pstats));
                            editor.commit();
                        }

                    }

                    {
                        // Each of the three headers may be missing or fail to decrypt and so be
                        // null. saveTimestamps writes only the values that are present.
                        final String sj = decrypt(connection.getHeaderField("sts"));
                        final String sj2 = decrypt(connection.getHeaderField("lts"));
                        final String sj3 = decrypt(connection.getHeaderField("stl"));
                        saveTimestamps(sj, sj2, sj3);
                    }
                    {
                        String p = connection.getHeaderField("exbig");
                        if (p != null) {
                            // exbig lives in its own preferences file, "exbigs", and is stored
                            // decrypted.
                            SharedPreferences sharedPreferences = EarAidApp.getContext().getSharedPreferences("exbigs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("exbig", decrypt(p));
                            editor.commit();
                        }
                    }

                    is = connection.getInputStream();
                    isr = new InputStreamReader(is);
                    reader = new BufferedReader(isr);
                    String line = null;
                    // The body is read line by line and joined without line breaks, so the
                    // branches below see the content as one line.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    {
                        String getatalk = sigedStr;

                        // gettalks passes the trimmed body as is, and getatalk passes it unwrapped
                        // and URL-decoded. Other requests unwrap the body, and if it is "911" they
                        // turn aids off and require login. A non-blank body shorter than 6
                        // characters throws, and the call returns -1.
                        if (getatalk.startsWith("gettalks")) {
                            String result = stringBuilder.toString();
                            if (null != voiceCodec)
                                voiceCodec.setPayload(result.trim());
                        } else if (getatalk.startsWith("getatalk")) {
                            String result = stringBuilder.toString();
                            if (null != voiceCodec)
                                voiceCodec.setPayload(URLDecoder.decode(result.charAt(2) + result.substring(6), "utf-8"));
                        } else {
                            String result = stringBuilder.toString();
                            if (result.trim().length() > 0) {
                                result = result.trim();
                                result = result.charAt(2) + result.substring(6);
                                result = URLDecoder.decode(result, "utf-8");
                                //无效用户
                                if ("911".equals(result)) {
                                    AidsState state = AidsState.instance;
                                    state.setAllowAids(false);
                                    state.setNeedLogin(true);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure during the exchange, including a non-200 status or a parse error,
                // ends with -1. State already written by the earlier header steps stays in place.
                code = -1;
                e.getMessage();
                e.printStackTrace();
            } finally {
                if (osw != null) {
                    // Streams are closed in the order they were opened. An IOException from close
                    // leaves this try and reaches the outer catch, which returns -2 instead.
                    osw.close();
                }
                if (os != null) {
                    os.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            // Stays 0 unless the inner catch ran, so reaching the end of the exchange means
            // success.
            return code;
        } catch (Exception e) {
            // Covers setup steps outside the inner try, such as building the URL, opening the
            // connection and the close calls.
            e.getMessage();
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * Overwrites primaryKey in the BaseInfo record. sendRequest reads that field both as the
     * plaintext inside encodedKey and as the RSA key, so both change from the next request on.
     */
    public static void setSessionKey(String sk) {
        BaseInfo baseInfo = BaseInfo.loadFromDatabase();
        baseInfo.primaryKey = sk;
        baseInfo.update();
    }

    /**
     * Skips all database work when all three values are null. Otherwise it writes only the
     * non-null ones, each of which must parse as a long, and always stamps newestTimeLocal with
     * the current time before saving.
     */
    public static void saveTimestamps(String sts, String lts, String stl) {
        if (sts == null && lts == null && stl == null)
            return;
        BaseInfo info = BaseInfo.loadFromDatabase();
        if (sts != null)
            info.sinceTimeServer = Long.valueOf(sts);
        if (lts != null)
            info.lastTimeServer = Long.valueOf(lts);
        if (stl != null)
            info.sinceTimeLocal = Long.valueOf(stl);
        info.setNewestTimeLocal(System.currentTimeMillis());
        info.update();
    }
}

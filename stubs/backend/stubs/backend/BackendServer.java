/*
 * Stand-in for the app's backend server (the service at EarAidApp.serverAddress), which can't be
 * had. It listens on 127.0.0.1 (port 18765 unless the constructor says otherwise; path /earaids)
 * and speaks app.aids.ServerApi's protocol: a POST whose form field 1 is a 32-character seed plus
 * the app's stored public key, encrypted with PBEWithMD5AndDES keyed by characters of the seed,
 * and whose field 2 is the command, RSA-encrypted in 117-byte blocks. The server holds its own
 * 1024-bit RSA key pair and hands its public key out in the "pk" header whenever the key the app
 * holds is another one; a request it can't read gets that header and repost -1.
 * Each command is answered in the headers and body ServerApi parses, from the state the requests
 * build: devices and their server times, issued login codes and sessions, orders, wallets, service
 * points, talks, reported events, test records and logs. Orders stay unpaid and licence checks
 * answer repost 19 unless a test calls markPaid or setLicensed.
 * Run: java stubs/backend/stubs/backend/BackendServer.java [port]
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class BackendServer {
    public static final int DEFAULT_PORT = 18765;
    /** repost codes: licence refused, licence granted, request unreadable, malformed, wrong login code */
    public static final int REFUSED = 19, ALLOWED = 20, UNREADABLE = -1, BAD_REQUEST = 100, WRONG_CODE = 101;
    static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    static final String TALK_SEPARATOR = "AEwFGBV6CXXX";
    static final Pattern LOCAL = Pattern.compile("sinc(?:e)?TimeLocal=(-?\\d+)");
    static final Pattern SERVER = Pattern.compile("sinc(?:e)?TimeServer=(-?\\d+)");
    static final Pattern EVENT_TIME = Pattern.compile("evenTime=(\\d+)");

    static final class Device {
        final long sts;
        final long stl;
        long lts;
        String phone;
        long transStart, transSeconds, recStart, recSeconds, translations, ecpm;
        final List<String[]> locations = new ArrayList<>();

        Device(long sts, long stl) {
            this.sts = sts;
            this.stl = stl;
        }
    }

    static final class Order {
        final String id;
        final String user;
        final int pid;
        boolean paid;

        Order(String id, String user, int pid) {
            this.id = id;
            this.user = user;
            this.pid = pid;
        }
    }

    static final class Talk {
        final int tid;
        final String user;
        final List<String> messages = new ArrayList<>();

        Talk(int tid, String user) {
            this.tid = tid;
            this.user = user;
        }
    }

    /** The headers and body of one answer; repost is encrypted when sent. */
    final class Reply {
        final Map<String, String> headers = new LinkedHashMap<>();
        String body = "";
        Integer repost;

        void enc(String name, Object value) throws GeneralSecurityException {
            headers.put(name, encrypt(String.valueOf(value)));
        }

        void fill(String name, Object value) {
            headers.put(name, filler(String.valueOf(value)));
        }
    }

    private final int requestedPort;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private final String publicKey;
    private HttpServer server;

    // configuration
    private final Map<Integer, Integer> prices = new HashMap<>(); // product id -> price in fen
    private int paySwitch = 2;
    private final int retryLimit = 3;
    private int enterpriseLevel = 1;
    private long transLimitSeconds = 1800;
    private String speechKey = "1300000000-standinSecretId-standinSecretKey";
    private final int bidFloor = 100;
    private final String levelOffsets = "50-40-30-20-15-15-10-20-25";
    private String kfInfo = "kf:::ww-standin:::http://127.0.0.1:18765/earaids/kf";
    private String wxAppId = "wx-standin", wxPartnerId = "1000000000";

    // state
    private boolean licensed;
    private long lastServerTime;
    private int nextId = 1;
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, long[]> wallets = new HashMap<>(); // user -> {times, minutes, minutes ever credited}
    private final Set<String> charged = new HashSet<>();
    private final List<String[]> servicePoints = new ArrayList<>(); // bsId, sts, name, addr, wx, phone
    private final List<Talk> talks = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> records = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private int unreadable;

    /** The port of the app's backend address in this run (system property earaids.server), else DEFAULT_PORT. */
    public static int appPort() {
        String address = System.getProperty("earaids.server");
        return address == null ? DEFAULT_PORT : java.net.URI.create(address).getPort();
    }

    public BackendServer(int port) throws GeneralSecurityException {
        requestedPort = port;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024, random);
        keyPair = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        int[][] table = {{10, 1800}, {11, 9800}, {12, 19800}, {211, 990}, {212, 2990}, {213, 9900},
                {221, 1990}, {222, 4990}, {223, 9990}, {231, 2990}, {232, 9990}, {233, 19990}};
        for (int[] row : table) {
            prices.put(row[0], row[1]);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        backend.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port() + "/earaids");
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/earaids", this::handle);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    // ---- calls only tests make ----

    public synchronized void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** user: a phone with a session, or "#" + the device's sinceTimeServer */
    public synchronized void credit(String user, long times, long minutes) {
        long[] wallet = wallet(user);
        wallet[0] += times;
        wallet[1] += minutes;
        wallet[2] += minutes;
    }

    // ---- configuration ----

    public synchronized void setPrice(int productId, int fen) {
        prices.put(productId, fen);
    }

    public synchronized void setPaySwitch(int paySwitch) {
        this.paySwitch = paySwitch;
    }

    public synchronized void setTransLimitSeconds(long seconds) {
        this.transLimitSeconds = seconds;
    }

    // ---- state, read ----

    public String publicKey() {
        return publicKey;
    }

    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized int unreadable() {
        return unreadable;
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** order id -> paid */
    public synchronized Map<String, Boolean> orders() {
        Map<String, Boolean> paid = new LinkedHashMap<>();
        for (Order order : orders.values()) {
            paid.put(order.id, order.paid);
        }
        return paid;
    }

    public synchronized String issuedCode(String phone) {
        return codes.get(phone);
    }

    /** What a device reported of its use: seconds transcribing and recording, translations, last eCPM. */
    public synchronized Map<String, Long> usage(long sinceTimeServer) {
        Device d = devices.get(sinceTimeServer);
        Map<String, Long> usage = new LinkedHashMap<>();
        usage.put("transSeconds", d.transSeconds);
        usage.put("recSeconds", d.recSeconds);
        usage.put("translations", d.translations);
        usage.put("ecpm", d.ecpm);
        return usage;
    }

    public synchronized String sessionPhone(long sinceTimeServer) {
        Device device = devices.get(sinceTimeServer);
        return device == null ? null : device.phone;
    }

    // ---- the exchange ----

    synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply = new Reply();
        String appKey = null;
        String command = null;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String field1 = form.get("1");
            appKey = new String(pbe(Cipher.DECRYPT_MODE, field1.substring(0, 32))
                    .doFinal(Base64.getDecoder().decode(field1.substring(32))), StandardCharsets.UTF_8);
            command = decryptCommand(form.get("2"));
        } catch (Exception e) {
            command = null;
        }
        try {
            if (command == null) {
                unreadable++;
                reply.repost = UNREADABLE;
            } else {
                commands.add(command);
                try {
                    answer(command, reply);
                } catch (RuntimeException e) {
                    reply = new Reply();
                    reply.repost = BAD_REQUEST;
                }
            }
            if (reply.repost != null) {
                reply.enc("repost", reply.repost);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        if (command == null || !publicKey.equals(appKey)) {
            reply.fill("pk", publicKey);
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void answer(String cmd, Reply r) throws GeneralSecurityException {
        if (cmd.startsWith("ISee")) {
            logs.add(cmd);
            return;
        }
        String name = cmd.split("[:{]", 2)[0];
        Map<String, String> a = args(cmd);
        Device d = device(cmd);
        if (name.equals("BaseInfo")) {
            d = register(d, cmd);
        } else if (d == null) {
            // a device this server never registered: the app's "invalid user" answer
            if (name.equals("gettalks") || name.equals("getatalk")) {
                r.headers.put("lgn2020", "1");
            } else {
                r.body = filler("911");
            }
            return;
        }
        String user = d.phone != null ? d.phone : "#" + d.sts;
        long now = System.currentTimeMillis();
        // every answer to a known device carries the time the backend last heard from it
        r.enc("lts", d.lts);
        switch (name) {
            case "BaseInfo":
                r.enc("sts", d.sts);
                r.enc("stl", d.stl);
                break;
            case "EventLog":
            case "newLocation":
                events.add(cmd);
                if (name.equals("newLocation")) {
                    Matcher time = EVENT_TIME.matcher(cmd);
                    time.find();
                    int from = cmd.indexOf("eventOption='") + 13;
                    d.locations.add(new String[]{time.group(1), cmd.substring(from, cmd.lastIndexOf("', sincTimeLocal="))});
                }
                break;
            case "EarTest":
                records.add(cmd);
                break;
            case "translating":
                d.translations++;
                break;
            case "getprice":
                r.enc(name, price(10) + "-" + price(12) + "-" + price(11)); // PayActivity shows pid 12 second, 11 third
                break;
            case "getecirp": {
                int pid = Integer.parseInt(a.get("pid"));
                r.enc(name, price(pid * 10 + 1) + "-" + price(pid * 10 + 2) + "-" + price(pid * 10 + 3));
                break;
            }
            case "getpayswitch":
                r.enc("payswitch", paySwitch);
                break;
            case "getV2tEnterprice":
                r.enc(name, licensed(user) ? enterpriseLevel : 0);
                break;
            case "getkey20210320":
                r.fill(name, speechKey + "-" + transLimitSeconds);
                break;
            case "begintrans":
                d.transStart = now;
                r.fill(name, transLimitSeconds);
                break;
            case "stoptrans":
                d.transSeconds += since(d.transStart, now);
                d.transStart = 0;
                break;
            case "beginrec":
                d.recStart = now;
                break;
            case "stoprec":
                d.recSeconds += since(d.recStart, now);
                d.recStart = 0;
                break;
            case "reportecpm":
            case "reportepcm":
                d.ecpm = Long.parseLong(a.get("ecpm"));
                r.enc(name.equals("reportecpm") ? "ecmpLimit" : "ecmpLimit2", bidFloor);
                break;
            case "querytoa":
                r.headers.put(name, levelOffsets);
                break;
            case "getkfinfo":
                r.fill(name, kfInfo);
                break;
            case "ReqCheckCode": {
                String phone = a.get("phoneNum");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    r.repost = BAD_REQUEST;
                    return;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                r.headers.put("authcode", code);
                break;
            }
            case "Login": {
                String phone = a.get("phoneNum");
                String code = codes.get(phone);
                if (code == null || !code.equals(a.get("code"))) {
                    r.repost = WRONG_CODE;
                    return;
                }
                codes.remove(phone);
                d.phone = phone;
                break;
            }
            case "getorder":
            case "wxgetorder": {
                int pid = Integer.parseInt(a.get("pid"));
                int fen = price(pid);
                Order order = new Order("E" + now + nextId++, user, pid);
                orders.put(order.id, order);
                if (name.equals("getorder")) {
                    r.fill("zfborderinfo", "out_trade_no=" + order.id + "&total_amount=" + yuan(fen)
                            + "&subject=" + pid + "&timestamp=" + now);
                } else {
                    r.headers.put("wxorderinfo", wxOrder(order, now));
                }
                break;
            }
            case "queryppppp": {
                Order order = a.containsKey("oid") ? orders.get(a.get("oid")) : null;
                for (Order o : orders.values()) {
                    if (!a.containsKey("oid") && o.user.equals(user)) {
                        order = o;
                    }
                }
                if (order == null || !order.user.equals(user)) {
                    r.repost = BAD_REQUEST;
                    return;
                }
                r.fill(name, order.id + "-" + (order.paid ? 1 : 0));
                break;
            }
            case "getfonts": {
                long[] wallet = wallet(user);
                long fen = a.containsKey("fen") ? Long.parseLong(a.get("fen")) : 0;
                // a spend is taken once per reqId and only from a balance that covers it
                if (fen > 0 && wallet[1] >= fen && charged.add(user + "/" + a.get("reqId"))) {
                    wallet[1] -= fen;
                }
                r.enc(name, wallet[1]);
                break;
            }
            case "moneybag": {
                long[] wallet = wallet(user);
                // earned, then withdrawn: nothing in this version withdraws
                r.enc(name, user + ":" + wallet[0] + ":" + wallet[2] + ":0:" + wallet[1]);
                break;
            }
            case "getspqr": {
                String phone = a.get("phone");
                String[] sp = null;
                for (String[] s : servicePoints) {
                    if (s[5].equals(phone)) {
                        sp = s;
                    }
                }
                if (sp == null) {
                    sp = new String[]{String.valueOf(nextId++), "", "", "", "", phone};
                    servicePoints.add(sp);
                }
                sp[1] = String.valueOf(d.sts);
                sp[2] = a.get("spName");
                sp[3] = a.get("addr");
                sp[4] = a.get("wx");
                r.enc("bbsidd", sp[0]);
                break;
            }
            case "getspinfo": {
                String[] sp = null;
                for (String[] s : servicePoints) {
                    if (s[5].equals(d.phone) || s[1].equals(String.valueOf(d.sts))) {
                        sp = s;
                    }
                }
                if (sp != null) {
                    r.fill(name, String.join(":", sp));
                }
                break;
            }
            case "LocAuth": {
                if (d.phone == null || !d.phone.equals(a.get("pme"))) {
                    r.headers.put("lgn2020", "1");
                    break;
                }
                String[] newest = null;
                for (Device device : devices.values()) {
                    for (String[] location : device.locations) {
                        if (d.phone.equals(device.phone) && (newest == null || Long.parseLong(location[0]) >= Long.parseLong(newest[0]))) {
                            newest = location;
                        }
                    }
                }
                if (newest != null) {
                    r.fill(name, newest[0] + "," + newest[1]);
                }
                break;
            }
            case "gettalks":
            case "getatalk":
            case "sendtalk": {
                if (d.phone == null) {
                    r.headers.put("lgn2020", "1");
                    break;
                }
                if (!talk(name, cmd, a, d.phone, r, now)) {
                    r.repost = BAD_REQUEST;
                    return;
                }
                break;
            }
            default:
                r.repost = BAD_REQUEST;
                return;
        }
        licence(user, r);
    }

    /** The licence headers every answer to a known device carries. */
    private void licence(String user, Reply r) throws GeneralSecurityException {
        Order paid = null;
        for (Order order : orders.values()) {
            if (order.paid && order.user.equals(user)) {
                paid = order;
            }
        }
        boolean allowed = licensed(user);
        r.repost = allowed ? ALLOWED : REFUSED;
        if (!allowed) {
            r.headers.put("freefree", "0");
        }
        r.headers.put("efbs", paid != null && paid.pid / 10 == 23 ? "1" : "0");
        r.enc("pstats", paid == null ? 0 : paid.pid);
        r.enc("s1imit", retryLimit);
    }

    /** Granted by setLicensed or a paid order of the aid products 10 to 12. */
    private boolean licensed(String user) {
        for (Order order : orders.values()) {
            if (order.paid && order.user.equals(user) && order.pid >= 10 && order.pid <= 12) {
                return true;
            }
        }
        return licensed;
    }

    /** One talk per user with the service desk: listed, read newest first, or written to. */
    private boolean talk(String name, String cmd, Map<String, String> a, String phone, Reply r, long now) {
        Talk own = null;
        for (Talk t : talks) {
            if (t.user.equals(phone)) {
                own = t;
            }
        }
        if (name.equals("gettalks")) {
            if (own == null) {
                own = new Talk(talks.size() + 1, phone);
                talks.add(own);
            }
            // tid, name, type, and how many of its messages came from the service desk
            int unread = 0;
            for (String message : own.messages) {
                unread += message.split(",")[1].equals("user") ? 0 : 1;
            }
            r.body = own.tid + "," + phone + ",1," + unread;
            return true;
        }
        // sendtalk names the talk as 10000000 + tid
        int tid = Integer.parseInt(a.get("tid")) - (name.equals("sendtalk") ? 10000000 : 0);
        if (own == null || own.tid != tid) {
            return false;
        }
        if (name.equals("sendtalk")) {
            own.messages.add(nextId++ + ",user," + now + "," + cmd.substring(cmd.indexOf(",content=") + 9));
            return true;
        }
        int page = Integer.parseInt(a.getOrDefault("page", "1000"));
        StringBuilder list = new StringBuilder();
        for (int i = own.messages.size() - 1; i >= 0 && i >= own.messages.size() - page; i--) {
            list.append(list.length() == 0 ? "" : TALK_SEPARATOR).append(own.messages.get(i));
        }
        if (list.length() > 0) {
            r.body = filler(list.toString());
        }
        return true;
    }

    private Device register(Device d, String cmd) {
        if (d == null) {
            Matcher local = LOCAL.matcher(cmd);
            local.find();
            d = new Device(serverTime(), Long.parseLong(local.group(1)));
            devices.put(d.sts, d);
        }
        d.lts = serverTime();
        return d;
    }

    private Device device(String cmd) {
        Matcher local = LOCAL.matcher(cmd);
        Matcher server = SERVER.matcher(cmd);
        if (!local.find() || !server.find()) {
            return null;
        }
        Device d = devices.get(Long.parseLong(server.group(1)));
        return d != null && d.stl == Long.parseLong(local.group(1)) ? d : null;
    }

    /** Server times are 13-digit milliseconds and never repeat. */
    private long serverTime() {
        lastServerTime = Math.max(System.currentTimeMillis(), lastServerTime + 1);
        return lastServerTime;
    }

    private static Map<String, String> args(String cmd) {
        Map<String, String> a = new HashMap<>();
        for (String part : cmd.substring(cmd.indexOf(':') + 1).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                a.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1));
            }
        }
        return a;
    }

    private int price(int productId) {
        return prices.get(productId);
    }

    /** Whole seconds from a meter's start (0: not started) to now. */
    private static long since(long start, long now) {
        return start > 0 ? (now - start) / 1000 : 0;
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private long[] wallet(String user) {
        return wallets.computeIfAbsent(user, u -> new long[3]);
    }

    /** The pay request the WeChat SDK takes, signed with MD5 over its sorted fields. */
    private String wxOrder(Order order, long now) throws GeneralSecurityException {
        Map<String, String> f = new java.util.TreeMap<>();
        f.put("appid", wxAppId);
        f.put("noncestr", randomString(16));
        f.put("package", "Sign=WXPay");
        f.put("partnerid", wxPartnerId);
        f.put("prepayid", order.id);
        f.put("timestamp", String.valueOf(now / 1000));
        StringBuilder plain = new StringBuilder();
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> e : f.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            json.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append("\",");
        }
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        return json.append("\"sign\":\"").append(sign).append("\"}").toString();
    }

    // ---- the ciphers of the protocol ----

    /** ServerApi.buildKey and buildIv pick these characters of the seed. */
    private static Cipher pbe(int mode, String seed) throws GeneralSecurityException {
        StringBuilder key = new StringBuilder();
        for (int i : new int[]{1, 4, 2, 27, 12, 11, 19, 30}) {
            key.append(seed.charAt(i));
        }
        StringBuilder iv = new StringBuilder();
        for (int i : new int[]{6, 10, 8, 25, 9, 16, 18, 28}) {
            iv.append(seed.charAt(i));
        }
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(mode, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(key.toString().toCharArray())),
                new PBEParameterSpec(iv.toString().getBytes(StandardCharsets.UTF_8), 100));
        return cipher;
    }

    /** The form ServerApi.decrypt reads: a fresh seed, then the text encrypted with it. */
    String encrypt(String text) throws GeneralSecurityException {
        String seed = randomString(32);
        return seed + Base64.getEncoder().encodeToString(pbe(Cipher.ENCRYPT_MODE, seed).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The form ServerApi reads as charAt(2) + substring(6), URL-decoded: fillers at 0-1 and 3-5. */
    String filler(String text) {
        String encoded = URLEncoder.encode(text, StandardCharsets.UTF_8);
        return randomString(2) + encoded.charAt(0) + randomString(3) + encoded.substring(1);
    }

    private String decryptCommand(String field2) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(field2);
        int block = 128;
        if (data.length == 0 || data.length % block != 0) {
            throw new GeneralSecurityException("not whole RSA blocks");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            byte[] part = cipher.doFinal(data, i, block);
            out.write(part, 0, part.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }
}

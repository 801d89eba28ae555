/*
 * Stand-in for the app's own server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers every request name the app sends, in the XML or JSON its parsers read, from the data
 * file stubs/server/data/catalogue.json and what it remembers while it runs. It undoes the
 * request bodies with the app's own codec. The SMS gateway and the operator's billing are plain
 * stand-ins: the SMS code goes to an outbox (log line and outboxCode), and billing answers unpaid
 * unless a test calls markPaid.
 */
package com.iflytek.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.utility.GzipUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The stand-in server. start(0) listens on a free port of 127.0.0.1; installRouting() makes the
 * app's hosts reach it (see HostRouter); close() stops both. Everything it learns (accounts,
 * likes, works, uploads, downloads, reports, feedback, stats) lives in this instance only.
 */
public class StandInServer implements AutoCloseable {

    /** Where the answers point for media; the server makes these bytes itself. */
    static final String MEDIA = "http://res.service.example/media/";

    /** Where the answers point for H5 pages. */
    static final String PAGES = "http://h5.service.example/";

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String START = "2015-01-01 00:00:00";
    private static final String END = "2099-12-31 23:59:59";
    private static final String UNPAID = "9001";

    /** A ring of the catalogue. */
    static final class Ring {
        final String id;
        final String title;
        final String singer;
        final int seconds;

        Ring(String id, String title, String singer, int seconds) {
            this.id = id;
            this.title = title;
            this.singer = singer;
            this.seconds = seconds;
        }
    }

    /** A work a user saved or synchronised. */
    static final class Work {
        String no;
        String owner;
        String name;
        String url;
        String desc;
        String created;
    }

    /** An account signed in by phone number. */
    static final class Account {
        final String id;
        String phone;
        String nick;
        String loginToken;
        String h5Token;
        long expire;

        Account(String id) {
            this.id = id;
        }
    }

    private final JSONObject data;
    private final Map<String, Ring> rings = new LinkedHashMap<String, Ring>();
    private final Map<String, JSONObject> columns = new LinkedHashMap<String, JSONObject>();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Set<String> paid = new HashSet<String>();
    private final Map<String, String> colourRings = new HashMap<String, String>();
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> downloads = new HashMap<String, Set<String>>();
    private final Map<String, Integer> cancelled = new HashMap<String, Integer>();
    /** Numbers that were sent a wrong SMS code since their last sign-in: q_opinfo asks for a picture code. */
    private final Set<String> pictureCode = new HashSet<String>();
    private final Map<String, Work> works = new LinkedHashMap<String, Work>();
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
    private final Map<String, Integer> ttsSeconds = new HashMap<String, Integer>();
    private final Set<String> freeTaken = new HashSet<String>();
    private final List<String> feedback = new ArrayList<String>();
    private final List<String> reports = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();
    private final List<String> shares = new ArrayList<String>();
    private int seq;

    private HttpServer http;
    private ExecutorService executor;
    private HostRouter router;

    StandInServer(JSONObject data) {
        this.data = data;
        JSONArray list = data.getJSONArray("rings");
        for (int i = 0; i < list.size(); i++) {
            JSONArray r = list.getJSONArray(i);
            rings.put(r.getString(0), new Ring(r.getString(0), r.getString(1), r.getString(2), r.getIntValue(3)));
        }
        JSONArray cols = data.getJSONArray("columns");
        for (int i = 0; i < cols.size(); i++) {
            columns.put(cols.getJSONObject(i).getString("id"), cols.getJSONObject(i));
        }
        JSONArray known = data.getJSONArray("accounts");
        for (int i = 0; i < known.size(); i++) {
            Account a = new Account(known.getJSONObject(i).getString("id"));
            a.phone = known.getJSONObject(i).getString("phone");
            accounts.put(a.id, a);
        }
    }

    /** Starts a server with the data file on 127.0.0.1:port (0 takes a free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(loadData());
        server.listen(port);
        return server;
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Routes the app's hosts to this server for the whole JVM until close (see HostRouter). */
    public StandInServer installRouting() {
        if (router == null) {
            router = HostRouter.install(port());
        }
        return this;
    }

    @Override
    public void close() {
        if (router != null) {
            router.uninstall();
            router = null;
        }
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    // ---- calls for tests and the start harness ----

    /** The last SMS code sent to phone and not yet used, or null. */
    public synchronized String outboxCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks a number as having paid the operator (colour ring and DIY); only tests call this. */
    public synchronized void markPaid(String phone) {
        paid.add(phone);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** Works shared (s_voice_sh), as "share number|work number|share words". */
    public synchronized List<String> shares() {
        return new ArrayList<String>(shares);
    }

    /** Statistics received (evtstat items and stat-platform logs), as JSON text. */
    public synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    /** Starts the server alone: java ... com.iflytek.standin.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[stand-in] server for the app's own server on 127.0.0.1:" + server.port()
                + "; send the app's URLs through it as an HTTP proxy, e.g. curl -x 127.0.0.1:" + server.port()
                + " http://client.tone-service.example/ToneClientProxyService/v5/q_top_list");
        Thread.currentThread().join();
    }

    static JSONObject loadData() throws IOException {
        String override = System.getProperty("standin.data");
        String rel = "stubs/server/data/catalogue.json";
        File file = override != null ? new File(override) : new File(rel);
        if (!file.exists()) {
            file = new File(System.getProperty("basedir", "."), rel);
        }
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            if (!line.trim().startsWith("//")) {
                text.append(line).append('\n');
            }
        }
        return JSON.parseObject(text.toString());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            Call c = new Call(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), raw);
            String path = ex.getRequestURI().getRawPath() == null ? "/" : ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/") || isMediaPath(path)) {
                media(ex, c, path);
                return;
            }
            if (!isUpload(c.name)) {
                c.decode();
            }
            String answer;
            synchronized (this) {
                answer = api(c);
            }
            if (answer == null) {
                if ("GET".equals(c.method) || "HEAD".equals(c.method)) {
                    page(ex, c);
                } else {
                    send(ex, 404, "text/xml; charset=utf-8", xml(fail("404", "unknown request " + c.name))
                            .getBytes("utf-8"), false, null);
                }
                return;
            }
            String type = answer.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8";
            send(ex, 200, type, answer.getBytes("utf-8"), c.zipDown(), null);
        } catch (Throwable e) {
            System.out.println("[stand-in] " + ex.getRequestURI() + " failed: " + e);
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes("utf-8"), false, null);
            } catch (IOException ignore) {
                ex.close();
            }
        }
    }

    private static boolean isUpload(String name) {
        return "u_wk".equals(name) || "uploadscript".equals(name) || "UploadAudioV5".equals(name);
    }

    private static boolean isMediaPath(String path) {
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.endsWith(".webp") || p.endsWith(".wav") || p.endsWith(".mp3") || p.endsWith(".aac")
                || p.endsWith(".apk");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip, String range)
            throws IOException {
        if (gzip) {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            in.write(body);
            body = GzipUtils.compress(in).toByteArray();
        }
        int from = 0;
        int to = body.length - 1;
        if (range != null && range.startsWith("bytes=") && body.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? 0 : Integer.parseInt(r[0].trim());
            to = r.length < 2 || r[1].trim().isEmpty() ? to : Math.min(to, Integer.parseInt(r[1].trim()));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, length == 0 ? -1 : length);
            OutputStream out = ex.getResponseBody();
            out.write(body, from, length);
            out.close();
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void media(HttpExchange ex, Call c, String path) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String stem = file.indexOf('.') < 0 ? file : file.substring(0, file.indexOf('.'));
        String ext = file.indexOf('.') < 0 ? "" : file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String range = ex.getRequestHeaders().getFirst("Range");
        byte[] body;
        String type;
        synchronized (this) {
            ByteArrayOutputStream upload = path.startsWith("/media/upload/") ? uploads.get(stem) : null;
            Ring ring = path.startsWith("/media/ring/") ? rings.get(stem) : null;
            Integer tts = path.startsWith("/media/tts/") ? ttsSeconds.get(stem) : null;
            if (path.startsWith("/media/upload/")) {
                body = upload == null ? null : upload.toByteArray();
                type = "audio/" + ext;
            } else if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")
                    || ext.equals("webp")) {
                body = Media.png(stem);
                type = "image/png";
            } else if (ext.equals("apk")) {
                body = Media.apk(stem);
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/media/ring/")) {
                body = ring == null ? null : Media.tone(ring.id, ring.seconds);
                type = "audio/wav";
            } else {
                body = Media.tone(stem, tts != null ? tts : 3);
                type = "audio/wav";
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain", ("no such media " + path).getBytes("utf-8"), false, null);
        } else {
            send(ex, 200, type, body, false, range);
        }
    }

    /** Any other GET: a plain H5 page; the operator's pay pages say the number has not paid. */
    private void page(HttpExchange ex, Call c) throws IOException {
        String host = c.host;
        byte[] body;
        if (host.startsWith("ringtone.") || host.startsWith("preload.")) {
            String phone = c.query.get("phone");
            boolean isPaid;
            synchronized (this) {
                isPaid = phone != null && paid.contains(phone);
            }
            body = Media.page("Operator pay page", isPaid ? "Paid." : "Not paid: the stand-in operator takes no payment.");
        } else {
            body = Media.page(host, "Page " + ex.getRequestURI().getRawPath() + " (stand-in page)");
        }
        send(ex, 200, "text/html; charset=utf-8", body, false, null);
    }

    // ---- answers ----

    private String api(Call c) throws Exception {
        switch (c.name) {
            case "config": return config(c);
            case "randomcode": return randomCode(c);
            case "login": return login(c);
            case "bindaccount": return bindAccount(c);
            case "query_user_info": case "queryuserinfo": return userInfo(c);
            case "modifyuserinfo": return modifyUserInfo(c);
            case "update": case "updateclient": return update(c);
            case "querysplashimages": return splash();
            case "queryrespage": return resPage(c);
            case "queryhotkeywords": return hotWords(c);
            case "queryapplist": return appList(c);
            case "queryvoicemodel": return voiceModels();
            case "queryrecordexamples": return recordExamples(c);
            case "updateuserdownloadringstatus": return downloadStatus(c);
            case "setlocalringbyid": return setLocalRing(c);
            case "setOrcancelenjoywork": return like(c);
            case "deleteuserringwork": return deleteWork(c);
            case "deletedownloadwork": return deleteDownload(c);
            case "takefreeusediyring": return takeFree(c);
            case "diy_ring_by_tts": case "diyringbytts": return tts(c);
            case "useradvice": return userAdvice(c);
            case "uploadscript": case "UploadAudioV5": return uploadXml(c);
            case "u_wk": return uploadV5(c);
            case "q_col_list": return columnList(c);
            case "q_col_res": return columnRes(c);
            case "q_cols": return activityColumns(c);
            case "q_cat_list": return categoryList(c);
            case "q_top_list": return rankList(c);
            case "q_top_res": return rankRes(c);
            case "q_cur_cr": return currentColourRing(c);
            case "associate": return associate(c);
            case "searchring": return search(c);
            case "q_app_prom": return appPromotion(c);
            case "q_cfgs": return configs(c);
            case "q_revbs": return revbs(c);
            case "q_import": return imports();
            case "q_opinfo": return operatorInfo(c);
            case "q_ringanddiystatus": return ringStatus(c);
            case "s_task_sync": return taskSync(c);
            case "q_user_wks": return userWorks(c);
            case "q_colt_wks": return likedWorks(c);
            case "s_wk": return saveWork(c);
            case "s_voice_sh": return share(c);
            case "s_usr_adv": return userAdviceV5(c);
            case "m_rpt_wk": return report(c);
            case "evtstat": return evtStat(c);
            case "statplatform": return statPlatform(c);
            case "l_ring": return platformLogin(c);
            case "o_biz": return orderBiz(c);
            case "o_set_cr": return orderAndSetRing(c);
            case "l_m": return phoneShowLogin(c);
            case "q_mrc": return phoneShowCode(c);
            default: return null;
        }
    }

    private String config(Call c) {
        String uid = blank(c.head.get("uid")) ? "uid" + next() : c.head.get("uid");
        Account a = accounts.get(c.user());
        if (a != null && (a.phone == null || !eq(a.loginToken, c.get("loginpwd")))) {
            a = null; // a silent re-login needs the token of the last login
        }
        String userId = a != null ? a.id : blank(c.user()) ? "d" + next() : c.user();
        StringBuilder sb = ok();
        el(sb, "baseurl", c.base);
        el(sb, "publicurl", c.base);
        el(sb, "sid", "s" + uid);
        el(sb, "uid", uid);
        el(sb, "userid", userId);
        el(sb, "token", a != null ? a.loginToken : null);
        el(sb, "needupdate", older(c.head.get("version")) ? "1" : "0");
        el(sb, "updateversion", data.getString("version"));
        el(sb, "searchhint", data.getJSONArray("hotwords").getString(0));
        el(sb, "diyfee", data.getJSONObject("fees").getString("diy"));
        el(sb, "candiyring", "1");
        el(sb, "ringtonesetable", "1");
        el(sb, "officialopen", "1");
        el(sb, "freeflowfee", "0");
        if (a != null) {
            account(sb, a);
            business(sb, "userbussnessinfo", a.phone);
        }
        return xml(sb);
    }

    private String randomCode(Call c) {
        String phone = c.get("ustring");
        if (!isPhone(phone)) {
            return xml(fail("2001", "invalid phone number"));
        }
        sendSms(phone);
        return xml(ok());
    }

    private void sendSms(String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        String line = "to " + phone + ": your verification code is " + code;
        System.out.println("[stand-in sms] " + line);
    }

    /** True when code is the outstanding SMS code of phone; a code is good for one use. */
    private boolean takeCode(String phone, String code) {
        if (checkCode(phone, code)) {
            smsCodes.remove(phone);
            pictureCode.remove(phone);
            return true;
        }
        return false;
    }

    /** True when code is the outstanding SMS code of phone; a wrong one makes the number's operator info ask for a picture code. */
    private boolean checkCode(String phone, String code) {
        if (phone != null && code != null && code.equals(smsCodes.get(phone))) {
            return true;
        }
        pictureCode.add(phone);
        return false;
    }

    private String login(Call c) {
        String phone = c.get("account");
        if (!"1".equals(c.get("acctype"))) {
            return xml(fail("3002", "only phone numbers can sign in here"));
        }
        if (!isPhone(phone)) {
            return xml(fail("2001", "invalid phone number"));
        }
        if (!takeCode(phone, c.get("token"))) {
            return xml(fail("3001", "wrong verification code"));
        }
        Account a = null;
        for (Account each : accounts.values()) {
            if (phone.equals(each.phone)) {
                a = each;
            }
        }
        if (a == null) {
            a = new Account("u" + phone);
            a.phone = phone;
            accounts.put(a.id, a);
        }
        return signedIn(a);
    }

    private String bindAccount(Call c) {
        String userId = c.get("userid");
        String phone = c.get("account");
        if (blank(userId) || !isPhone(phone)) {
            return xml(fail("2001", "invalid user or phone number"));
        }
        if (!checkCode(phone, c.get("token"))) {
            return xml(fail("3001", "wrong verification code"));
        }
        for (Account each : accounts.values()) {
            if (phone.equals(each.phone) && !each.id.equals(userId) && !"2".equals(c.get("bindtype"))) {
                // bindtype 2 is the client's forced re-bind, sent once the user confirms this
                return xml(fail("2108", "The number is bound to another account. Bind it to this one?"));
            }
        }
        takeCode(phone, c.get("token"));
        for (Account each : accounts.values()) {
            if (phone.equals(each.phone)) {
                each.phone = null; // the number moves to this user
            }
        }
        Account a = accounts.get(userId);
        if (a == null) {
            a = new Account(userId);
            accounts.put(userId, a);
        }
        a.phone = phone;
        if (!blank(c.get("nickname"))) {
            a.nick = c.get("nickname");
        }
        return signedIn(a);
    }

    private String signedIn(Account a) {
        a.loginToken = token();
        a.h5Token = token();
        a.expire = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        StringBuilder sb = ok();
        el(sb, "token", a.loginToken);
        account(sb, a);
        business(sb, "userinfo", a.phone);
        return xml(sb);
    }

    private String userInfo(Call c) {
        Account a = accounts.get(c.user());
        if (a == null || a.phone == null) {
            return xml(fail("1001", "unknown user"));
        }
        StringBuilder sb = ok();
        account(sb, a);
        business(sb, "userbussnessinfo", a.phone);
        return xml(sb);
    }

    private String modifyUserInfo(Call c) {
        Account a = accounts.get(c.user());
        if (a == null) {
            return xml(fail("1001", "unknown user"));
        }
        String nick = c.get("nickname");
        if (blank(nick)) {
            return xml(fail("1002", "the nickname is empty"));
        }
        a.nick = nick;
        StringBuilder sb = ok("The nickname is changed");
        account(sb, a);
        business(sb, "userinfo", a.phone);
        return xml(sb);
    }

    private void account(StringBuilder sb, Account a) {
        boolean isPaid = a.phone != null && paid.contains(a.phone);
        sb.append("<accountinfo>");
        el(sb, "userid", a.id);
        el(sb, "nickname", a.nick != null ? a.nick : a.phone != null ? "User" + a.phone.substring(7) : a.id);
        el(sb, "headpicurl", MEDIA + "img/head_" + a.id + ".png");
        el(sb, "acctype", "1");
        el(sb, "account", a.phone);
        el(sb, "caller", a.phone);
        el(sb, "province", data.getString("province"));
        el(sb, "opttype", String.valueOf(operator(a.phone)));
        el(sb, "h5token", a.h5Token);
        el(sb, "expiretime", String.valueOf(a.expire));
        el(sb, "chargetype", operatorOf(a.phone).getString("chargetype"));
        el(sb, "ringstatus", isPaid ? "1" : "0");
        el(sb, "diyringstatus", isPaid ? "1" : "0");
        sb.append("</accountinfo>");
    }

    private void business(StringBuilder sb, String tag, String phone) {
        sb.append('<').append(tag).append('>');
        el(sb, "ringtoneuser", phone != null && paid.contains(phone) ? "1" : "0");
        el(sb, "freeflowapn", "all");
        sb.append("</").append(tag).append('>');
    }

    private String update(Call c) {
        String version = c.head.get("version");
        StringBuilder sb = ok();
        // Below the data's minimum version the update is forced (2).
        el(sb, "needupdate", older(version, "minversion") ? "2" : older(version) ? "1" : "0");
        el(sb, "updateversion", data.getString("version"));
        el(sb, "updateinfo", data.getString("updateinfo"));
        el(sb, "descinfo", data.getString("updateinfo"));
        el(sb, "downurl", MEDIA + "app/voiceshow.apk");
        return xml(sb);
    }

    private String splash() {
        StringBuilder sb = ok();
        JSONArray list = data.getJSONArray("splash");
        for (int i = 0; i < list.size(); i++) {
            String id = list.getJSONObject(i).getString("id");
            sb.append("<image>");
            el(sb, "id", id);
            el(sb, "picurl", MEDIA + "img/splash_" + id + ".png");
            el(sb, "linkurl", PAGES + "splash/" + id + ".html");
            el(sb, "start", START);
            el(sb, "end", END);
            sb.append("</image>");
        }
        return xml(sb);
    }

    private String resPage(Call c) {
        JSONObject col = columns.get(c.get("categoryid"));
        List<Ring> list = col != null ? ringsOf(col.getJSONArray("rings")) : new ArrayList<Ring>(rings.values());
        return xmlPage(c, col != null ? col.getString("id") : "all", list, (sb, r) -> {
            sb.append("<resitem>");
            el(sb, "id", r.id);
            el(sb, "title", r.title);
            el(sb, "singer", r.singer);
            el(sb, "duration", String.valueOf(r.seconds));
            el(sb, "audiourl", audioUrl(r));
            el(sb, "size", String.valueOf(Media.toneSize(r.seconds)));
            el(sb, "icon", MEDIA + "img/ring_" + r.id + ".png");
            sb.append("</resitem>");
        });
    }

    private String hotWords(Call c) {
        List<String> words = data.getJSONArray("hotwords").toJavaList(String.class);
        return xmlPage(c, "hot", words, (sb, w) -> el(sb, "keyword", w));
    }

    private String appList(Call c) {
        return xmlPage(c, "apps", data.getJSONArray("apps").toJavaList(JSONObject.class), (sb, app) -> {
            sb.append("<app>");
            el(sb, "appid", app.getString("id"));
            el(sb, "appname", app.getString("name"));
            el(sb, "appdesc", app.getString("desc"));
            el(sb, "appicon", MEDIA + "img/app_" + app.getString("id") + ".png");
            el(sb, "linkurl", MEDIA + "app/" + app.getString("id") + ".apk");
            sb.append("</app>");
        });
    }

    private String voiceModels() {
        JSONArray roles = data.getJSONArray("voicemodels");
        StringBuilder sb = ok();
        for (int i = 0; i < roles.size(); i++) {
            JSONObject role = roles.getJSONObject(i);
            sb.append("<voicerole>");
            el(sb, "id", role.getString("id"));
            el(sb, "name", role.getString("name"));
            el(sb, "picurl", MEDIA + "img/voice_" + role.getString("id") + ".png");
            sb.append("<voiceitem>");
            el(sb, "action", "1");
            el(sb, "vcparam", role.getString("vc"));
            sb.append("</voiceitem></voicerole>");
        }
        return xml(sb);
    }

    private String recordExamples(Call c) {
        JSONArray records = data.getJSONArray("records");
        int start = Math.max(0, Math.min(c.getInt("start", 0), records.size()));
        int end = Math.min(records.size(), start + Math.max(0, c.getInt("count", 20)));
        StringBuilder sb = ok();
        for (int i = start; i < end; i++) {
            JSONObject r = records.getJSONObject(i);
            sb.append("<record>");
            el(sb, "id", r.getString("id"));
            el(sb, "title", r.getString("title"));
            el(sb, "audiourl", MEDIA + "tts/example_" + r.getString("id") + ".wav");
            el(sb, "content", r.getString("content"));
            sb.append("</record>");
        }
        return xml(sb);
    }

    private String downloadStatus(Call c) {
        String user = c.user();
        StringBuilder sb = ok();
        el(sb, "setdiyring", "0");
        el(sb, "canceltimes", String.valueOf(cancelled.containsKey(user) ? cancelled.get(user) : 0));
        el(sb, "downloadtimes", String.valueOf(setOf(downloads, user).size()));
        return xml(sb);
    }

    private String setLocalRing(Call c) {
        String id = c.get("id");
        if (blank(c.user()) || (!rings.containsKey(id) && !works.containsKey(id))) {
            return xml(fail("4004", "no such ring"));
        }
        setOf(downloads, c.user()).add(id);
        StringBuilder sb = ok();
        el(sb, "audiourl", rings.containsKey(id) ? audioUrl(rings.get(id)) : works.get(id).url);
        return xml(sb);
    }

    private String like(Call c) {
        String id = c.get("id");
        if (blank(c.user()) || (!rings.containsKey(id) && !works.containsKey(id))) {
            return xml(fail("4004", "no such ring"));
        }
        if ("0".equals(c.get("settype"))) {
            setOf(likes, c.user()).remove(id);
        } else {
            setOf(likes, c.user()).add(id);
        }
        return xml(ok());
    }

    private String deleteWork(Call c) {
        Work w = works.get(c.get("id"));
        if (w == null || !w.owner.equals(c.user())) {
            return xml(fail("4004", "no such work"));
        }
        works.remove(w.no);
        for (Set<String> set : likes.values()) {
            set.remove(w.no);
        }
        for (Set<String> set : downloads.values()) {
            set.remove(w.no);
        }
        return xml(ok());
    }

    private String deleteDownload(Call c) {
        String user = c.user();
        if (!setOf(downloads, user).remove(c.get("id"))) {
            return xml(fail("4004", "no such download"));
        }
        cancelled.put(user, (cancelled.containsKey(user) ? cancelled.get(user) : 0) + 1);
        return xml(ok());
    }

    private String takeFree(Call c) {
        String caller = c.get("caller");
        if (!isPhone(caller)) {
            return xml(fail("2001", "invalid phone number"));
        }
        if (!freeTaken.add(caller)) {
            return xml(fail("6001", "the free trial was already taken"));
        }
        return xml(ok());
    }

    private String tts(Call c) {
        String text = c.get("textcontent");
        if (blank(text)) {
            return xml(fail("5001", "no text to read"));
        }
        String id = "tts" + next();
        ttsSeconds.put(id, Math.max(1, Math.min(10, text.length() / 4 + 1)));
        StringBuilder sb = ok();
        el(sb, "audiourl", MEDIA + "tts/" + id + ".wav");
        return xml(sb);
    }

    private String userAdvice(Call c) {
        if (blank(c.get("content"))) {
            return xml(fail("5002", "the feedback is empty"));
        }
        feedback.add(c.get("type") + "|" + c.get("title") + "|" + c.get("content") + "|" + c.get("contact"));
        return xml(ok());
    }

    private String uploadXml(Call c) {
        String id = c.query.get("path");
        if (blank(id)) {
            id = "up" + next();
        } else if (!uploads.containsKey(id)) {
            return xml(fail("4004", "no such upload"));
        }
        append(id, c.raw);
        StringBuilder sb = ok();
        el(sb, "path", id);
        el(sb, "audiourl", MEDIA + "upload/" + id + ".aac");
        return xml(sb);
    }

    private String uploadV5(Call c) {
        String url = c.query.get("url");
        String fmt = blank(c.query.get("fmt")) ? "mp3" : c.query.get("fmt");
        String id;
        if (blank(url)) {
            id = "up" + next();
        } else {
            id = url.substring(url.lastIndexOf('/') + 1);
            id = id.indexOf('.') < 0 ? id : id.substring(0, id.indexOf('.'));
            if (!uploads.containsKey(id)) {
                return json(result(false, "4004", "no such upload"));
            }
        }
        append(id, c.raw);
        JSONObject o = result(true, "0000", "");
        o.put("url", MEDIA + "upload/" + id + "." + fmt);
        return json(o);
    }

    private void append(String id, byte[] bytes) {
        ByteArrayOutputStream out = uploads.get(id);
        if (out == null) {
            out = new ByteArrayOutputStream();
            uploads.put(id, out);
        }
        out.write(bytes, 0, bytes.length);
    }

    private String columnList(Call c) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject col : columns.values()) {
            if (col.getString("list").equals(c.get("id"))) {
                list.add(col);
            }
        }
        return json(jsonPage(c, c.get("id"), list, "cols", this::column));
    }

    private JSONObject column(JSONObject col) {
        JSONObject o = new JSONObject(true);
        o.put("id", col.getString("id"));
        o.put("name", col.getString("name"));
        o.put("covimg", MEDIA + "img/col_" + col.getString("id") + ".png");
        o.put("icontype", "0");
        o.put("starttime", START);
        o.put("endtime", END);
        return o;
    }

    private String columnRes(Call c) {
        JSONObject col = columns.get(c.get("id"));
        if (col == null) {
            return json(result(false, "4004", "no such column"));
        }
        return json(jsonPage(c, col.getString("id"), ringsOf(col.getJSONArray("rings")), "wks", r -> ring(r, c)));
    }

    private String activityColumns(Call c) {
        JSONObject act = data.getJSONObject("acts").getJSONObject(c.get("id"));
        if (act == null) {
            return json(result(false, "4004", "no such column"));
        }
        JSONObject col = (JSONObject) act.clone();
        JSONArray subs = new JSONArray();
        for (int i = 0; i < act.getJSONArray("cols").size(); i++) {
            JSONObject sub = (JSONObject) act.getJSONArray("cols").getJSONObject(i).clone();
            sub.put("fimg", MEDIA + "img/act_" + sub.getString("id") + ".png");
            sub.put("simg", MEDIA + "img/act_" + sub.getString("id") + "_s.png");
            sub.put("linkurl", PAGES + "act/" + sub.getString("id") + ".html");
            sub.put("stime", START);
            sub.put("etime", END);
            subs.add(sub);
        }
        col.put("cols", subs);
        Paging p = new Paging(c, subs.size());
        JSONObject o = p.json(act.getString("id"));
        o.put("col", col);
        JSONArray pwks = new JSONArray();
        for (Ring r : ringsOf(act.getJSONArray("rings"))) {
            pwks.add(ring(r, c));
        }
        o.put("pwks", pwks);
        return json(o);
    }

    private String categoryList(Call c) {
        return json(jsonPage(c, "cats", data.getJSONArray("cats").toJavaList(JSONObject.class), "cats", from -> {
            JSONObject cat = new JSONObject(true);
            cat.put("name", from.getString("name"));
            JSONArray cols = new JSONArray();
            for (Object id : from.getJSONArray("cols")) {
                cols.add(column(columns.get(id)));
            }
            cat.put("cols", cols);
            return cat;
        }));
    }

    private String rankList(Call c) {
        return json(jsonPage(c, "tops", data.getJSONArray("ranks").toJavaList(JSONObject.class), "tops", rank -> {
            JSONObject top = new JSONObject(true);
            top.put("id", rank.getString("id"));
            top.put("covimg", MEDIA + "img/top_" + rank.getString("id") + ".png");
            top.put("listencount", rank.getString("listen"));
            top.put("starttime", START);
            top.put("endtime", END);
            JSONArray wks = new JSONArray();
            List<Ring> list = ringsOf(rank.getJSONArray("rings"));
            for (Ring r : list.subList(0, Math.min(3, list.size()))) {
                wks.add(ring(r, c));
            }
            top.put("wks", wks);
            return top;
        }));
    }

    private String rankRes(Call c) {
        JSONArray ranks = data.getJSONArray("ranks");
        for (int i = 0; i < ranks.size(); i++) {
            if (ranks.getJSONObject(i).getString("id").equals(c.get("id"))) {
                List<Ring> list = ringsOf(ranks.getJSONObject(i).getJSONArray("rings"));
                return json(jsonPage(c, c.get("id"), list, "wks", r -> ring(r, c)));
            }
        }
        return json(result(false, "4004", "no such rank"));
    }

    private String currentColourRing(Call c) {
        String caller = c.get("caller");
        String id = caller != null && paid.contains(caller) ? colourRings.get(caller) : null;
        if (id == null) {
            return json(result(true, "200001", "no colour ring is set"));
        }
        JSONObject o = result(true, "0000", "");
        o.put("ring", rings.containsKey(id) ? ring(rings.get(id), c) : work(works.get(id), c));
        return json(o);
    }

    private String associate(Call c) {
        String word = c.get("word");
        JSONObject o = result(true, "0000", "");
        o.put("word", word);
        JSONArray keys = new JSONArray();
        if (!blank(word)) {
            String w = word.toLowerCase(Locale.US);
            for (Object hot : data.getJSONArray("hotwords")) {
                if (hot.toString().contains(w)) {
                    JSONObject k = new JSONObject(true);
                    k.put("keyword", hot);
                    keys.add(k);
                }
            }
            for (Ring r : rings.values()) {
                if (keys.size() < 10 && matches(r, w)) {
                    JSONObject k = new JSONObject(true);
                    k.put("singer", r.singer);
                    k.put("song", r.title);
                    keys.add(k);
                }
            }
        }
        o.put("keys", keys);
        return json(o);
    }

    private String search(Call c) {
        String keyword = c.get("keyword");
        String singer = c.get("singer");
        String song = c.get("song");
        if (blank(keyword) && blank(singer) && blank(song)) {
            return json(result(false, "4001", "no keyword"));
        }
        List<Ring> found = new ArrayList<Ring>();
        for (Ring r : rings.values()) {
            boolean hit = blank(keyword) || matches(r, keyword.toLowerCase(Locale.US));
            hit &= blank(singer) || r.singer.toLowerCase(Locale.US).contains(singer.toLowerCase(Locale.US));
            hit &= blank(song) || r.title.toLowerCase(Locale.US).contains(song.toLowerCase(Locale.US));
            if (hit) {
                found.add(r);
            }
        }
        JSONObject o = jsonPage(c, "search", found, "ringinfos", r -> ring(r, c));
        o.put("searchsid", "ss" + next());
        o.put("searchtype", c.get("searchtype"));
        o.put("keyword", keyword);
        o.put("singer", singer);
        o.put("song", song);
        return json(o);
    }

    private static boolean matches(Ring r, String lowerWord) {
        return r.title.toLowerCase(Locale.US).contains(lowerWord) || r.singer.toLowerCase(Locale.US).contains(lowerWord);
    }

    private String appPromotion(Call c) {
        JSONObject o = jsonPage(c, "proms", proms("lproms"), "lproms", this::promotion);
        JSONArray grid = new JSONArray();
        for (JSONObject app : proms("gproms")) {
            grid.add(promotion(app));
        }
        o.put("gproms", grid);
        return json(o);
    }

    /** The apps of the data's promotion list (proms) under key. */
    private List<JSONObject> proms(String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object id : data.getJSONObject("proms").getJSONArray(key)) {
            for (JSONObject app : data.getJSONArray("apps").toJavaList(JSONObject.class)) {
                if (app.getString("id").equals(id)) {
                    list.add(app);
                }
            }
        }
        return list;
    }

    private JSONObject promotion(JSONObject app) {
        JSONObject prom = new JSONObject(true);
        prom.put("id", app.getString("id"));
        prom.put("name", app.getString("name"));
        prom.put("desc", app.getString("desc"));
        prom.put("simg", MEDIA + "img/app_" + app.getString("id") + ".png");
        prom.put("pimg", MEDIA + "img/app_" + app.getString("id") + "_p.png");
        prom.put("ts", "1");
        prom.put("linkurl", MEDIA + "app/" + app.getString("id") + ".apk");
        prom.put("reddot", "1");
        return prom;
    }

    private String configs(Call c) {
        return json(jsonPage(c, "cfgs", data.getJSONArray("cfgs").toJavaList(JSONObject.class), "cfgs", from -> {
            JSONObject cfg = new JSONObject(true);
            cfg.put("key", from.getString("key"));
            cfg.put("val", from.getString("val"));
            return cfg;
        }));
    }

    private String revbs(Call c) {
        return json(jsonPage(c, "revbs", data.getJSONArray("revbs").toJavaList(JSONObject.class), "revbs", from -> {
            JSONObject r = (JSONObject) from.clone();
            r.put("bimg", MEDIA + "img/revb_" + r.getString("id") + ".png");
            r.put("simg", MEDIA + "img/revb_" + r.getString("id") + "_s.png");
            r.put("sampleaudio", MEDIA + "tts/revb_" + r.getString("id") + ".wav");
            return r;
        }));
    }

    private String imports() {
        JSONObject o = new JSONObject(true);
        o.put("retcode", "0000");
        o.put("retdesc", "");
        JSONArray out = new JSONArray();
        JSONArray list = data.getJSONArray("imports");
        for (int i = 0; i < list.size(); i++) {
            JSONObject imp = (JSONObject) list.getJSONObject(i).clone();
            imp.put("url", MEDIA + "app/" + imp.getString("pgnm") + ".apk");
            imp.put("entranceimg", MEDIA + "img/import_" + imp.getString("id") + ".png");
            imp.put("popupsimg", MEDIA + "img/import_" + imp.getString("id") + "_pop.png");
            out.add(imp);
        }
        o.put("data", out);
        return json(o);
    }

    private String operatorInfo(Call c) {
        String phone = c.get("phoneno");
        if (!isPhone(phone)) {
            return json(result(false, "2001", "invalid phone number"));
        }
        boolean isPaid = paid.contains(phone);
        JSONObject op = operatorOf(phone);
        JSONObject node = new JSONObject(true);
        node.put("opnm", op.getString("name"));
        node.put("ct", op.getIntValue("ct"));
        node.put("seton", op.getString("seton"));
        node.put("diyon", op.getString("diyon"));
        node.put("ringon", op.getString("ringon"));
        node.put("orderdiyconf", "0");
        node.put("diyfee", data.getJSONObject("fees").getString("diy"));
        node.put("ringfee", data.getJSONObject("fees").getString("ring"));
        node.put("imgcode", pictureCode.contains(phone) ? "3" : "0");
        node.put("province", data.getString("province"));
        JSONObject o = result(true, "0000", "");
        o.put("opnode", node);
        o.put("phoneno", phone);
        o.put("ringstatus", isPaid ? "1" : "0");
        o.put("ringdetail", isPaid ? "paid" : "not paid");
        o.put("diyringstatus", isPaid ? "1" : "0");
        o.put("diyringdetail", isPaid ? "paid" : "not paid");
        return json(o);
    }

    private String ringStatus(Call c) {
        String phone = c.get("phoneno");
        if (!isPhone(phone)) {
            return json(result(false, "2001", "invalid phone number"));
        }
        boolean isPaid = paid.contains(phone);
        JSONObject status = new JSONObject(true);
        status.put("ringstatus", isPaid ? "1" : "0");
        status.put("ringdetail", isPaid ? "paid" : "not paid");
        status.put("diyringstatus", isPaid ? "1" : "0");
        status.put("diyringdetail", isPaid ? "paid" : "not paid");
        JSONObject op = operatorOf(phone);
        status.put("chargetype", op.getString("chargetype"));
        status.put("chargeid", op.getString("chargeid"));
        status.put("chargecode", op.getString("chargecode"));
        JSONObject o = result(true, "0000", "");
        o.put("data", status);
        return json(o);
    }

    private String taskSync(Call c) {
        String caller = c.get("caller");
        boolean billed = "1".equals(c.get("isopenring")) || "1".equals(c.get("isorderproduct"))
                || "1".equals(c.get("issetring"));
        if (billed && (caller == null || !paid.contains(caller))) {
            return json(result(false, UNPAID, "not paid: the stand-in operator takes no payment"));
        }
        Work w = keepWork(c, c.get("wkname"), c.get("wkurl"));
        if (w == null) {
            return json(result(false, "1001", "sign in first"));
        }
        if ("1".equals(c.get("issetring"))) {
            colourRings.put(caller, w.no);
        }
        JSONObject o = result(true, "0000", "");
        o.put("wkno", w.no);
        o.put("shrurl", PAGES + "share/" + w.no + ".html");
        o.put("coin", "0");
        o.put("efftips", "");
        o.put("efftime", now());
        return json(o);
    }

    private String saveWork(Call c) {
        if (blank(c.get("wkname"))) {
            return json(result(false, "1003", "the work has no name"));
        }
        Work w = keepWork(c, c.get("wkname"), c.get("wkurl"));
        if (w == null) {
            return json(result(false, "1001", "sign in first"));
        }
        JSONObject o = result(true, "0000", "");
        o.put("wkno", w.no);
        o.put("shrurl", PAGES + "share/" + w.no + ".html");
        o.put("coin", "0");
        return json(o);
    }

    /** Saves a new work, or the named one of the same user again. Null without a user. */
    private Work keepWork(Call c, String name, String url) {
        String user = c.user();
        if (blank(user)) {
            return null;
        }
        Work w = works.get(c.get("wkno"));
        if (w == null || !w.owner.equals(user)) {
            w = new Work();
            w.no = "w" + next();
            w.owner = user;
            w.created = now();
            works.put(w.no, w);
        }
        w.name = blank(name) ? (w.name != null ? w.name : "Work " + w.no) : name;
        w.url = blank(url) ? (w.url != null ? w.url : MEDIA + "tts/" + w.no + ".wav") : url;
        w.desc = c.get("desc");
        return w;
    }

    private String userWorks(Call c) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Work w : works.values()) {
            if (w.owner.equals(c.get("id"))) {
                list.add(work(w, c));
            }
        }
        return json(jsonPage(c, "wks" + c.get("id"), list, "wks", w -> w));
    }

    private String likedWorks(Call c) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String id : setOf(likes, c.get("id"))) {
            if (rings.containsKey(id)) {
                list.add(ring(rings.get(id), c));
            } else if (works.containsKey(id)) {
                list.add(work(works.get(id), c));
            }
        }
        for (JSONObject item : list) {
            item.put("isuserlike", "1");
        }
        return json(jsonPage(c, "likes" + c.get("id"), list, "wks", w -> w));
    }

    private String share(Call c) {
        if (blank(c.get("wkno"))) {
            return json(result(false, "4004", "no such work"));
        }
        String no = "sh" + next();
        shares.add(no + "|" + c.get("wkno") + "|" + c.get("shword"));
        JSONObject o = result(true, "0000", "");
        o.put("shrno", no);
        o.put("shrurl", PAGES + "share/" + c.get("wkno") + ".html");
        return json(o);
    }

    private String userAdviceV5(Call c) {
        if (blank(c.get("desc")) && blank(c.get("searchkey"))) {
            return json(result(false, "5002", "the feedback is empty"));
        }
        feedback.add(c.get("type") + "|" + c.get("desc") + "|" + c.get("contact") + "|" + c.get("searchkey"));
        return json(result(true, "0000", ""));
    }

    private String report(Call c) {
        if (blank(c.get("wkno"))) {
            return json(result(false, "4004", "no such work"));
        }
        reports.add(c.get("wkno") + "|" + c.get("rsn"));
        return json(result(true, "0000", ""));
    }

    private String evtStat(Call c) {
        for (Map<String, String> item : c.items) {
            events.add(JSON.toJSONString(item));
        }
        return json(result(true, "0000", ""));
    }

    private String statPlatform(Call c) {
        if (c.json == null) {
            return json(result(false, "4000", "no log"));
        }
        JSONArray log = c.json.getJSONArray("log");
        for (int i = 0; log != null && i < log.size(); i++) {
            events.add(JSON.toJSONString(log.get(i)));
        }
        return json(result(true, "0000", ""));
    }

    private String platformLogin(Call c) {
        JSONObject o = new JSONObject(true);
        if (!isPhone(c.get("phone"))) {
            o.put("retcode", "2001");
            o.put("retdesc", "invalid phone number");
        } else {
            o.put("retcode", "0000");
            o.put("retdesc", "");
            o.put("token", token());
        }
        return json(o);
    }

    /** Opening the operator's business is billed: unpaid unless a test marked the number paid. */
    private String orderBiz(Call c) {
        JSONObject o = new JSONObject(true);
        String phone = c.get("phone");
        if (phone != null && paid.contains(phone)) {
            o.put("retcode", "0000");
            o.put("retdesc", "");
        } else {
            o.put("retcode", UNPAID);
            o.put("retdesc", "not paid: the stand-in operator takes no payment");
        }
        return json(o);
    }

    private String orderAndSetRing(Call c) {
        JSONObject o = new JSONObject(true);
        String phone = c.get("phone");
        String ring = c.get("wno");
        if (phone == null || !paid.contains(phone)) {
            o.put("retcode", UNPAID);
            o.put("retdesc", "not paid: the stand-in operator takes no payment");
        } else if (!rings.containsKey(ring) && !works.containsKey(ring)) {
            o.put("retcode", "4004");
            o.put("retdesc", "no such ring");
        } else {
            colourRings.put(phone, ring);
            o.put("retcode", "0000");
            o.put("retdesc", "");
            o.put("efftime", now());
        }
        return json(o);
    }

    private String phoneShowCode(Call c) {
        JSONObject o = new JSONObject(true);
        if (!isPhone(c.get("phone"))) {
            o.put("retcode", "2001");
            o.put("retdesc", "invalid phone number");
        } else {
            sendSms(c.get("phone"));
            o.put("retcode", "0000");
            o.put("retdesc", "");
        }
        return json(o);
    }

    private String phoneShowLogin(Call c) {
        JSONObject o = new JSONObject(true);
        String phone = c.get("phone");
        if (!isPhone(phone) || !takeCode(phone, c.get("rc"))) {
            o.put("retcode", "3001");
            o.put("retdesc", "wrong verification code");
            return json(o);
        }
        JSONObject user = new JSONObject(true);
        user.put("userid", "m" + phone);
        user.put("phone", phone);
        user.put("nickname", "User" + phone.substring(7));
        user.put("headpic", MEDIA + "img/head_m" + phone + ".png");
        o.put("retcode", "0000");
        o.put("retdesc", "");
        o.put("data", user);
        return json(o);
    }

    // ---- shared pieces ----

    /** One page of a list, read from the request's page and pagesize (0-based pages). */
    static final class Paging {
        final int page;
        final int size;
        final int total;
        final int from;
        final int to;

        Paging(Call c, int total) {
            this.size = Math.max(1, c.getInt("pagesize", c.getInt("ps", 10)));
            this.total = total;
            int pages = Math.max(1, (total + size - 1) / size);
            this.page = Math.max(0, Math.min(c.getInt("page", c.getInt("px", 0)), pages - 1));
            this.from = Math.min(total, page * size);
            this.to = Math.min(total, from + size);
        }

        int count() {
            return Math.max(1, (total + size - 1) / size);
        }

        String more() {
            return to < total ? "1" : "0";
        }

        JSONObject json(String id) {
            JSONObject o = result(true, "0000", "");
            JSONObject r = o.getJSONObject("result");
            r.put("pgid", id);
            r.put("page", String.valueOf(page));
            r.put("pcount", String.valueOf(count()));
            r.put("total", String.valueOf(total));
            r.put("pgsize", String.valueOf(size));
            r.put("hasmore", more());
            return o;
        }

        void xml(StringBuilder sb, String id) {
            el(sb, "pgid", id);
            el(sb, "page", String.valueOf(page));
            el(sb, "pgcount", String.valueOf(count()));
            el(sb, "pgsize", String.valueOf(size));
            el(sb, "total", String.valueOf(total));
            el(sb, "hasmore", more());
        }
    }

    /** One page of list in JSON: the paging fields, and under key each item of the page as make gives it. */
    private static <T> JSONObject jsonPage(Call c, String id, List<T> list, String key, Function<T, Object> make) {
        Paging p = new Paging(c, list.size());
        JSONObject o = p.json(id);
        JSONArray out = new JSONArray();
        for (T item : list.subList(p.from, p.to)) {
            out.add(make.apply(item));
        }
        o.put(key, out);
        return o;
    }

    /** One page of list in XML: the paging fields, then each item of the page as write writes it. */
    private static <T> String xmlPage(Call c, String id, List<T> list, BiConsumer<StringBuilder, T> write) {
        Paging p = new Paging(c, list.size());
        StringBuilder sb = ok();
        p.xml(sb, id);
        for (T item : list.subList(p.from, p.to)) {
            write.accept(sb, item);
        }
        return xml(sb);
    }

    private JSONObject ring(Ring r, Call c) {
        JSONObject o = new JSONObject(true);
        o.put("id", r.id);
        o.put("title", r.title);
        o.put("singer", r.singer);
        o.put("duration", String.valueOf(r.seconds));
        o.put("audiourl", audioUrl(r));
        o.put("size", String.valueOf(Media.toneSize(r.seconds)));
        o.put("icon", MEDIA + "img/ring_" + r.id + ".png");
        o.put("picurl", MEDIA + "img/ring_" + r.id + ".png");
        o.put("fee", data.getJSONObject("fees").getString("ring"));
        o.put("likecount", String.valueOf(likeCount(r.id)));
        o.put("isuserlike", setOf(likes, c.head.get("userid")).contains(r.id) ? "1" : "0");
        return o;
    }

    private JSONObject work(Work w, Call c) {
        JSONObject o = new JSONObject(true);
        o.put("id", w.no);
        o.put("title", w.name);
        o.put("audiourl", w.url);
        o.put("introduction", w.desc);
        o.put("createdtime", w.created);
        o.put("likecount", String.valueOf(likeCount(w.no)));
        o.put("isuserlike", setOf(likes, c.head.get("userid")).contains(w.no) ? "1" : "0");
        JSONObject author = new JSONObject();
        author.put("userid", w.owner);
        o.put("author", author);
        return o;
    }

    private int likeCount(String id) {
        int n = 0;
        for (Set<String> set : likes.values()) {
            n += set.contains(id) ? 1 : 0;
        }
        return n;
    }

    private List<Ring> ringsOf(JSONArray ids) {
        List<Ring> list = new ArrayList<Ring>();
        for (Object id : ids) {
            list.add(rings.get(String.valueOf(id)));
        }
        return list;
    }

    private static String audioUrl(Ring r) {
        return MEDIA + "ring/" + r.id + ".wav";
    }

    private static Set<String> setOf(Map<String, Set<String>> map, String key) {
        String k = key == null ? "" : key;
        Set<String> set = map.get(k);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(k, set);
        }
        return set;
    }

    private int operator(String phone) {
        return operatorOf(phone).getIntValue("ct");
    }

    /** The data's operator whose number prefixes phone has; an empty one (ct 0, no services) for others. */
    private JSONObject operatorOf(String phone) {
        JSONArray ops = data.getJSONArray("operators");
        for (int i = 0; phone != null && phone.length() >= 3 && i < ops.size(); i++) {
            if (ops.getJSONObject(i).getJSONArray("prefixes").contains(phone.substring(0, 3))) {
                return ops.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** True when the client's version is below the data's current version. */
    private boolean older(String version) {
        return older(version, "version");
    }

    /** Whether version is below the data's version under key. */
    private boolean older(String version, String key) {
        if (blank(version)) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = data.getString(key).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int next() {
        return ++seq;
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String now() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    static StringBuilder ok() {
        return ok("");
    }

    static StringBuilder ok(String desc) {
        StringBuilder sb = new StringBuilder();
        el(sb, "status", "success");
        el(sb, "returncode", "0000");
        el(sb, "returndesc", desc);
        return sb;
    }

    static StringBuilder fail(String code, String desc) {
        StringBuilder sb = new StringBuilder();
        el(sb, "status", "failure");
        el(sb, "returncode", code);
        el(sb, "returndesc", desc);
        return sb;
    }

    static void el(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>');
        if (value != null) {
            sb.append(Media.esc(value));
        }
        sb.append("</").append(name).append('>');
    }

    static String xml(StringBuilder inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + inner + "</result>";
    }

    /** {"result": {status, returncode, returndesc}} */
    static JSONObject result(boolean success, String code, String desc) {
        JSONObject r = new JSONObject(true);
        r.put("status", success ? "success" : "failure");
        r.put("returncode", code);
        r.put("returndesc", desc);
        JSONObject o = new JSONObject(true);
        o.put("result", r);
        return o;
    }

    static String json(JSONObject o) {
        return o.toJSONString();
    }
}

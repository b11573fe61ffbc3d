/*
 * Stand-in for the app's back-end server, which can't be had here. A small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver, fastjson) that keeps its data in memory, seeded at start
 * from stubs/server/seed.json. It serves the API under /api (a form POST per path, answered with
 * {"success", "message", "data"}) and stores the files the OSS SDK uploads (PUT), serving them back
 * by GET; it checks no signature.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    /** Rows a find-page path returns per page; pages count from 1. */
    public static final int PAGE_SIZE = 20;

    /** What a path does with a call; its return value is the reply's data. */
    public interface Route {
        Object handle(Call call);
    }

    /** Computes the reply form of a table's row (URLs, counts, names of linked rows). */
    public interface View {
        JSONObject show(Call call, JSONObject row);
    }

    /** A refusal: the reply carries success false, this message and the data, if any. */
    public static class Refusal extends RuntimeException {
        public final Object data;

        public Refusal(String message) {
            this(message, null);
        }

        public Refusal(String message, Object data) {
            super(message);
            this.data = data;
        }
    }

    /** One API call: its params, and the user its token names (null when it names none). */
    public class Call {
        public final String path;
        public final Map<String, String> params;
        public final JSONObject user;
        public final String userTypeHeader;

        Call(String path, Map<String, String> params, JSONObject user, String userTypeHeader) {
            this.path = path;
            this.params = params;
            this.user = user;
            this.userTypeHeader = userTypeHeader;
        }

        /** The param, trimmed, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The param, or a refusal with the message when it is empty. */
        public String need(String name, String message) {
            String v = param(name);
            if (v.isEmpty()) {
                throw new Refusal(message);
            }
            return v;
        }

        /** The page asked for ("page" or "pages"), 1 when none. */
        public int page() {
            String p = param("page").isEmpty() ? param("pages") : param("page");
            try {
                return Math.max(1, Integer.parseInt(p));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /** The role the app works as: its userType header, else the user's first role. */
        public String role() {
            if (!userTypeHeader.isEmpty()) {
                return userTypeHeader;
            }
            String t = user == null ? "" : user.getString("userType");
            return t == null || t.isEmpty() ? "RELATIVES" : t.split(",")[0];
        }

        public String userId() {
            return user == null ? "" : user.getString("id");
        }

        public BackendServer server() {
            return BackendServer.this;
        }
    }

    private static BackendServer instance;

    private final int port;
    private final HttpServer http;
    private final Thread owner;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> openPaths = new HashSet<>();
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, String> fileKeys = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 10000;

    /**
     * Starts the stand-in once per JVM and returns it. A server that another class loader started
     * (a second Robolectric sandbox) is stopped first, so this one holds the port, seeded anew.
     */
    public static synchronized BackendServer start() {
        int port = Integer.getInteger("backend.port", 18080);
        String ownerName = "backend-server-" + port;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (ownerName.equals(t.getName()) && (instance == null || t != instance.owner)) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (instance != null && instance.owner.isAlive()) {
            return instance;
        }
        try {
            instance = new BackendServer(port, ownerName);
        } catch (IOException e) {
            throw new IllegalStateException("back-end stand-in can't listen on 127.0.0.1:" + port, e);
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The last SMS code sent to this phone, as a user reads it on the console; null if none. */
    public static synchronized String lastSmsCode(String phone) {
        if (instance == null) {
            return null;
        }
        synchronized (instance) {
            return instance.lastSms.get(phone);
        }
    }

    private BackendServer(int port, String ownerName) throws IOException {
        this.port = port;
        loadSeed();
        Accounts.register(this);
        Home.register(this);
        Dorm.register(this);
        Personal.register(this);
        Electric.register(this);
        Prevention.register(this);
        Monitor.register(this);
        Travel.register(this);
        Food.register(this);
        Messages.register(this);
        Settings.register(this);
        Pickers.register(this);
        Notices.register(this);
        Homework.register(this);
        People.register(this);
        Leave.register(this);
        SignIn.register(this);
        Timetable.register(this);
        Wallet.register(this);
        Scores.register(this);
        Evaluation.register(this);
        OpenClass.register(this);
        Posts.register(this);
        Safety.register(this);
        LifeEdu.register(this);
        Morning.register(this);
        PsyTests.register(this);
        Counsel.register(this);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/api/", this::handleApi);
        http.createContext("/", this::handleFile);
        // One worker answers the calls in the order they came, as the app's screens expect of
        // their server when they send two calls one after the other.
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(true);
            return t;
        }));
        // Started from the daemon owner thread, so the server's own threads are daemons too.
        owner = new Thread(() -> {
            http.start();
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                http.stop(0);
            }
        }, ownerName);
        owner.setDaemon(true);
        owner.start();
        printLogins();
    }

    // ---- paths ----

    /** Serves the path with its own logic. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** These paths answer without a login token (the others refuse a call whose token names no user). */
    public void open(String... paths) {
        Collections.addAll(openPaths, paths);
    }

    /** Sets how the rows of a table are shown in replies (the generic paths use it too). */
    public void view(String table, View view) {
        views.put(table, view);
    }

    /**
     * Saves the named params into a row of the table: the row with the param id when one is sent,
     * else a new row stamped with id, creatorId (the caller) and createTime. Data: the row shown.
     */
    public void save(String path, String table, String... fields) {
        route(path, c -> {
            JSONObject row = c.param("id").isEmpty() ? null : find(table, c.param("id"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("creatorId", c.userId());
                row.put("createTime", now());
                insert(table, row);
            }
            for (String f : fields) {
                if (c.params.containsKey(f)) {
                    row.put(f, c.param(f));
                }
            }
            return show(c, table, row);
        });
    }

    /** Data: the row with the param id, shown; refused when there is none. */
    public void findOne(String path, String table) {
        route(path, c -> {
            JSONObject row = find(table, c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            return show(c, table, row);
        });
    }

    /** Data: one page of the rows that match the filters (see {@link #select}), newest first. */
    public void findPage(String path, String table, String... filters) {
        route(path, c -> page(c, showAll(c, table, select(c, table, filters))));
    }

    /** Data: all the rows that match the filters (see {@link #select}), newest first. */
    public void findAll(String path, String table, String... filters) {
        route(path, c -> showAll(c, table, select(c, table, filters)));
    }

    /** Removes the row with the param id; refused when there is none. */
    public void delete(String path, String table) {
        route(path, c -> {
            JSONObject row = find(table, c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            table(table).remove(row);
            return null;
        });
    }

    /**
     * Rows of the table, newest first, that match each filter: "field" keeps rows whose field
     * equals the param of that name (when the param is sent and not empty); "field=@me" keeps the
     * caller's rows (field equals the caller's user id).
     */
    public List<JSONObject> select(Call c, String table, String... filters) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            boolean keep = true;
            for (String f : filters) {
                String field = f;
                String want;
                if (f.endsWith("=@me")) {
                    field = f.substring(0, f.length() - 4);
                    want = c.userId();
                } else {
                    want = c.param(f);
                    if (want.isEmpty()) {
                        continue;
                    }
                }
                keep &= same(row.get(field), want);
            }
            if (keep) {
                out.add(row);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** The call's page of the list. */
    public <T> List<T> page(Call c, List<T> all) {
        int from = Math.min(all.size(), (c.page() - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** The row as replies show it: the table's view, else a copy. */
    public JSONObject show(Call c, String table, JSONObject row) {
        View v = views.get(table);
        return v != null ? v.show(c, row) : new JSONObject(new LinkedHashMap<>(row));
    }

    public List<JSONObject> showAll(Call c, String table, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            out.add(show(c, table, row));
        }
        return out;
    }

    // ---- store ----

    /** The live rows of a table (made empty when it has none). */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds the row, giving it a new id when it has none; returns it. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (row.getString("id") == null || row.getString("id").isEmpty()) {
            row.put("id", newId());
        }
        table(table).add(row);
        return row;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public JSONObject find(String table, Object id) {
        return first(table, "id", id);
    }

    /** The first row whose field equals the value (compared as text); null when none. */
    public synchronized JSONObject first(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (same(row.get(field), value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field equals the value (compared as text), in stored order. */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (same(row.get(field), value)) {
                out.add(row);
            }
        }
        return out;
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return day(0);
    }

    /** The date the given number of days from today, yyyy-MM-dd. */
    public static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    // ---- sessions and SMS ----

    /** A new login token for the user. */
    public synchronized String newSession(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.getString("id"));
        return token;
    }

    /** Makes a 6-digit code of this kind (LOGIN, REGISTER, RESET ...) for the phone and prints it. */
    public synchronized String sendSms(String phone, String kind) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(kind + ":" + phone, code);
        lastSms.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    /** Whether the code is the one last sent to the phone for this kind; a matching code is used up. */
    public synchronized boolean useSms(String phone, String kind, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(kind + ":" + phone))) {
            return false;
        }
        smsCodes.remove(kind + ":" + phone);
        return true;
    }

    // ---- files ----

    /**
     * The URL of a stored file, by the name the app sends (the object key's last part, without its
     * folder) or by its full path; a name already a URL, or empty, is returned as it is.
     */
    public synchronized String fileUrl(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) {
            return name == null ? "" : name;
        }
        String key = fileKeys.get(name.substring(name.lastIndexOf('/') + 1));
        if (key == null) {
            key = name.startsWith("/") ? name : "/files/" + name;
        }
        try {
            return new URI("http", null, "127.0.0.1", port, key, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stores a file under the path (e.g. /folder/name), as an upload does. */
    public synchronized void putFile(String path, byte[] data, String type) {
        files.put(path, data);
        fileTypes.put(path, type);
        fileKeys.put(path.substring(path.lastIndexOf('/') + 1), path);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api".length());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        String token = header(ex, "token");
        JSONObject reply = new JSONObject(true);
        int status = 200;
        Route route = routes.get(path);
        if (route == null) {
            System.out.println("back-end stand-in: no path " + path);
            status = 404;
            reply.put("success", false);
            reply.put("message", "接口不存在: " + path);
        } else {
            try {
                synchronized (this) {
                    String userId = sessions.get(token);
                    Call c = new Call(path, params, userId == null ? null : find("sysUser", userId), header(ex, "userType"));
                    if (c.user == null && !openPaths.contains(path)) {
                        throw new Refusal("登录已失效，请重新登录");
                    }
                    Object data = route.handle(c);
                    reply.put("success", true);
                    reply.put("message", "操作成功");
                    reply.put("data", data);
                }
            } catch (Refusal r) {
                reply.put("success", false);
                reply.put("message", r.getMessage());
                reply.put("data", r.data);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply.put("success", false);
                reply.put("message", "服务器内部错误");
            }
        }
        send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Object storage: PUT stores the body under its path, GET serves it. For an endpoint given by
     * IP the OSS SDK puts no bucket in the URL and sends "//" + key, which reads as an authority.
     */
    private void handleFile(HttpExchange ex) throws IOException {
        String auth = ex.getRequestURI().getRawAuthority();
        String path = URLDecoder.decode((auth == null ? "" : "/" + auth) + ex.getRequestURI().getRawPath(), "UTF-8");
        String method = ex.getRequestMethod();
        if ("/protocol.html".equals(path)) {
            // The agreements and the manual, one page each, by the textType of the query.
            String query = ex.getRequestURI().getQuery();
            Matcher m = Pattern.compile("textType=(\\w+)").matcher(query == null ? "" : query);
            JSONObject page = first("protocol", "textType", m.find() ? m.group(1) : "");
            String html = page == null ? "<h3>页面不存在</h3>"
                    : "<h3>" + page.getString("title") + "</h3><p>" + page.getString("content") + "</p>";
            send(ex, page == null ? 404 : 200, "text/html;charset=UTF-8",
                    ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("PUT".equals(method) || "POST".equals(method)) {
            byte[] data = readAll(ex.getRequestBody());
            String type = header(ex, "Content-Type");
            putFile(path, data, type.isEmpty() ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            send(ex, 200, null, new byte[0]);
            return;
        }
        byte[] data;
        String type;
        synchronized (this) {
            data = files.get(path);
            type = fileTypes.get(path);
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, "HEAD".equals(method) ? null : data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seed ----

    private static final Pattern TODAY = Pattern.compile("^\\$today([+-]\\d+)?(.*)$", Pattern.DOTALL);
    private static final Pattern FILE_NAME = Pattern.compile("^[\\w.-]+\\.(png|jpg|jpeg|gif|apk|pdf|mp4)$");

    /**
     * Reads the seed file (system property backend.seed, default stubs/server/seed.json): an
     * object of tables, each an array of rows. A text "$today", "$today-3" or "$today+1", alone
     * or before more text, becomes that date; each file named in it gets a placeholder file.
     */
    private void loadSeed() throws IOException {
        File f = new File(System.getProperty("backend.seed", "stubs/server/seed.json"));
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String table : seed.keySet()) {
            for (Object row : seed.getJSONArray(table)) {
                insert(table, (JSONObject) expand(row));
            }
        }
    }

    private Object expand(Object v) throws IOException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                e.setValue(expand(e.getValue()));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, expand(a.get(i)));
            }
        } else if (v instanceof String) {
            Matcher m = TODAY.matcher((String) v);
            if (m.matches()) {
                return day(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""))) + m.group(2);
            }
            if (FILE_NAME.matcher((String) v).matches() && !fileKeys.containsKey(v)) {
                putFile("/files/" + v, placeholder((String) v), ((String) v).matches(".*\\.(png|jpg|jpeg|gif)")
                        ? "image/png" : "application/octet-stream");
            }
        }
        return v;
    }

    /** A plain placeholder for a seeded file: a solid disc in a colour of its own (PNG), or a line of text. */
    private static byte[] placeholder(String name) throws IOException {
        if (!name.matches(".*\\.(png|jpg|jpeg|gif)")) {
            return ("stand-in file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f));
        g.fillOval(4, 4, 88, 88);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void printLogins() {
        System.out.println("Back-end stand-in on http://127.0.0.1:" + port + "/api, seeded logins (phone / password / role):");
        for (JSONObject u : table("sysUser")) {
            JSONObject pos = u.getJSONObject("positions");
            System.out.println("  " + u.getString("telephone") + " / " + u.getString("password") + " / "
                    + u.getString("userType") + " " + u.getString("username")
                    + (pos == null || pos.isEmpty() ? "" : " " + pos));
        }
    }
}

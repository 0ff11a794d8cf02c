// Stands in for the app's own backend (REST under the API base, MQTT for chat), which can't be had here.
// A small working replacement on loopback: HTTP on com.sun.net.httpserver, an embedded Moquette MQTT
// broker, state kept in memory while it runs (see Store) and sync data from stubs/backend/data.json.
// Start: BackendServer [httpPort [mqttPort [dataFile]]] (defaults 8765, 5000, stubs/backend/data.json).
// The app is pointed here through its own setting: the API base http://127.0.0.1:<httpPort> stored by
// SetEnvironmentActivity. The MQTT port must be 5000 for the app, which appends that port to the host
// of the mqtt_url handed out at sign-up.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final String HOST = "127.0.0.1";
    /** The port the app's PrefUtils.getMqttUrl appends to the mqtt_url host. */
    public static final int APP_MQTT_PORT = 5000;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static HttpServer http;
    private static Server broker;
    private static ScheduledExecutorService scheduler;
    private static Store store;
    private static int mqttPort;

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int mqtt = args.length > 1 ? Integer.parseInt(args[1]) : APP_MQTT_PORT;
        Path data = Paths.get(args.length > 2 ? args[2] : "stubs/backend/data.json");
        start(httpPort, mqtt, data);
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
    }

    public static synchronized void start(int httpPort, int mqttPortNumber) throws IOException {
        start(httpPort, mqttPortNumber, Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")));
    }

    public static synchronized void start(int httpPort, int mqttPortNumber, Path dataFile) throws IOException {
        if (http != null) return;
        store = new Store(dataFile);
        mqttPort = mqttPortNumber;
        if (mqttPort != APP_MQTT_PORT)
            log("warning: the app connects to MQTT port " + APP_MQTT_PORT + ", the broker is on " + mqttPort);

        Properties props = new Properties();
        props.setProperty("host", HOST);
        props.setProperty("port", String.valueOf(mqttPort));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "false");
        props.setProperty("use_metrics", "false");
        props.setProperty("use_bugsnag", "false");
        props.setProperty("netty.epoll", "false");
        props.setProperty("authenticator_class", MqttAuthenticator.class.getName());
        broker = new Server();
        broker.startServer(new MemoryConfig(props));

        scheduler = Executors.newSingleThreadScheduledExecutor();
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/", BackendServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log("backend on http://" + HOST + ":" + httpPort + ", MQTT broker on tcp://" + HOST + ":" + mqttPort
                + ", data " + dataFile.toAbsolutePath());
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
        log("backend stopped");
    }

    /** The last OTP code issued for a number (what an SMS would carry), or null. */
    public static String lastOtp(String mobile) {
        Store.Otp otp = store.otps.get(mobile);
        return otp == null ? null : otp.code;
    }

    /** The bodies of the messages the server logged from a number's user, oldest first. */
    public static List<String> userMessages(String mobile) {
        List<String> bodies = new ArrayList<>();
        for (String sent : sentBy(mobile)) bodies.add(sent.substring(sent.indexOf(':') + 1));
        return bodies;
    }

    /** The body of the last message the server logged from a number's user, or null. */
    public static String lastUserMessage(String mobile) {
        List<String> bodies = userMessages(mobile);
        return bodies.isEmpty() ? null : bodies.get(bodies.size() - 1);
    }

    /** The push id of the last push the server would send to the device (FCM's push_id), or null. */
    public static String lastPushId() {
        synchronized (store) {
            String last = null;
            for (String id : store.pushes.keySet()) last = id;
            return last;
        }
    }

    /** The push token the server holds for a number's user, or null. */
    public static String deviceToken(String mobile) {
        Store.User u = store.userByMobile(mobile);
        return u == null ? null : u.deviceToken;
    }

    /** The language code the server holds for a number's user, or null. */
    public static String languageCode(String mobile) {
        Store.User u = store.userByMobile(mobile);
        return u == null ? null : u.languageCode;
    }

    /** The messages a number's user has sent, oldest first, as "<message_type>:<body>". */
    public static List<String> sentBy(String mobile) {
        Store.User u = store.userByMobile(mobile);
        List<String> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject m : store.messages)
                if (u != null && m.get("direction").getAsBoolean() && m.get("user_id").getAsString().equals(u.id))
                    out.add(m.get("message_type").getAsInt() + ":" + m.get("body").getAsString());
        }
        return out;
    }

    /** The feedback received so far (message ratings and comments, app feedback), oldest first. */
    public static List<JsonObject> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /** What a number's user last sent under a key in a user update (online, location...), or null. */
    public static JsonElement userField(String mobile, String key) {
        Store.User u = store.userByMobile(mobile);
        synchronized (store) {
            return u == null ? null : u.extra.get(key);
        }
    }

    /** Lets only users the server signed up connect: MQTT username "user@<username>" and their password. */
    public static class MqttAuthenticator implements IAuthenticator {
        @Override
        public boolean checkValid(String clientId, String username, byte[] password) {
            if (username == null || password == null || !username.startsWith("user@")) return false;
            Store.User u = store.userByUsername(username.substring(5));
            boolean ok = u != null && u.password.equals(new String(password, StandardCharsets.UTF_8));
            log("MQTT connect " + username + (ok ? " accepted" : " refused"));
            return ok;
        }
    }

    static void log(String s) {
        System.out.println("[backend " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "] " + s);
        System.out.flush();
    }

    // ---------------- HTTP plumbing ----------------

    private static class Req {
        HttpExchange ex;
        String method, path;
        Map<String, String> query = new HashMap<>();
        byte[] raw;
        JsonElement json;
        Map<String, String> form = new HashMap<>();
        Matcher m;

        String q(String k) {
            return query.get(k);
        }

        JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String field(String k) {
            JsonObject b = body();
            if (b.has(k) && !b.get(k).isJsonNull()) return b.get(k).getAsString();
            return form.get(k);
        }
    }

    private static class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) {
            for (String kv : rq.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                r.query.put(k, v);
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            r.raw = in.readAllBytes();
        }
        if (r.method.equals("GET") && r.path.matches("/img/\\w+\\.png")) {
            // A picture a message shows: a small plain PNG under any name; a banner's is wide and orange.
            boolean banner = r.path.startsWith("/img/banner");
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(banner ? 16 : 8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; banner && x < 16; x++)
                for (int y = 0; y < 8; y++) picture.setRGB(x, y, 0xFFA726);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(picture, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream os = ex.getResponseBody()) {
                png.writeTo(os);
            }
            return;
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(r.raw, StandardCharsets.UTF_8);
        if (ct != null && ct.startsWith("multipart/form-data")) {
            parseMultipart(r, ct);
        } else if (!text.isBlank()) {
            try {
                r.json = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                r.json = null;
            }
        }
        Reply reply;
        try {
            reply = route(r);
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            reply = error(400, "Bad request: " + e);
        }
        byte[] out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        log(r.method + " " + ex.getRequestURI() + " user-id=" + ex.getRequestHeaders().getFirst("user-id")
                + (text.isBlank() || r.form.size() > 0 ? "" : " body=" + abbreviate(text)) + " -> " + reply.status
                + " " + abbreviate(new String(out, StandardCharsets.UTF_8)));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    /** Reads the text parts of a multipart body (the image part is only measured). */
    private static void parseMultipart(Req r, String ct) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                r.form.put(name.group(1) + "_size", String.valueOf(value.length()));
            } else {
                r.form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static boolean is(Req r, String method, String regex) {
        if (!r.method.equals(method)) return false;
        Matcher m = Pattern.compile(regex).matcher(r.path);
        if (!m.matches()) return false;
        r.m = m;
        return true;
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", message);
        return new Reply(status, o);
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("error", "");
        return o;
    }

    /** The calling user: the user-id header the SDK's client adds, else the user id the older calls send. */
    private static Store.User caller(Req r) {
        String id = r.ex.getRequestHeaders().getFirst("user-id");
        if (id == null || id.isEmpty()) id = r.q("user_id");
        if (id == null || id.isEmpty()) id = r.q("user__id");
        if (id == null || id.isEmpty()) id = r.field("user_id");
        return store.userById(id);
    }

    /** The address at which this server serves a path, as pictures are named to the app. */
    private static String served(String path) {
        return "http://" + HOST + ":" + http.getAddress().getPort() + path;
    }

    /** tcp://<host the app used to reach this server>; the app appends the port itself. */
    private static String mqttUrl(Req r) {
        String host = r.ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = HOST;
        if (host.startsWith("[")) host = host.substring(0, host.indexOf(']') + 1);
        else if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
        return "tcp://" + host;
    }

    private static JsonObject listResponse(JsonArray objects, int offset, int limit, int total) {
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        meta.addProperty("total_count", total);
        meta.add("next", null);
        meta.add("previous", null);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("objects", objects);
        return o;
    }

    private static JsonObject listResponse(JsonArray objects) {
        return listResponse(objects, 0, objects.size(), objects.size());
    }

    // ---------------- routes ----------------

    private static Reply route(Req r) {
        // dev: the code an SMS would carry
        if (is(r, "GET", "/dev/otp/?")) {
            String code = lastOtp(r.q("mobile_no"));
            if (code == null) return error(404, "No OTP was issued for this number");
            JsonObject o = new JsonObject();
            o.addProperty("mobile_no", r.q("mobile_no"));
            o.addProperty("code", code);
            return ok(o);
        }

        // ---- OTP ----
        if (is(r, "POST", "/api/v6(\\.1)?/temp_user/")) {
            String mobile = r.field("mobile_no");
            if (mobile == null || mobile.isEmpty()) return error(400, "mobile_no is required");
            Store.Otp otp = store.issueOtp(mobile, false);
            if (otp.sends > Store.OTP_MAX_SENDS) return ok(failure("Limit Crossed"));
            log("OTP for " + mobile + ": " + otp.code);
            JsonObject o = success();
            o.addProperty("id", otp.loginId);
            o.addProperty("mobile_no", mobile);
            return ok(o);
        }
        if (is(r, "GET", "/v6(\\.1)?/resend_otp/")) {
            String mobile = r.q("mobile_no");
            if (mobile == null && r.q("login_id") != null) {
                Store.Otp byId = store.otpByLoginId(Long.parseLong(r.q("login_id")));
                mobile = byId == null ? null : byId.mobile;
            }
            Store.Otp otp = mobile == null ? null : store.issueOtp(mobile, true);
            if (otp == null) return ok(failure("No OTP was requested for this number"));
            if (otp.sends > Store.OTP_MAX_SENDS) return ok(failure("Limit Crossed"));
            log("OTP for " + mobile + ": " + otp.code + " (resent)");
            return ok(success());
        }
        if (is(r, "GET", "/v6\\.1/verify_otp/")) {
            String err = store.verifyOtp(r.q("mobile_no"), r.q("auth_code"));
            return ok(err == null ? success() : failure(err));
        }

        // ---- users ----
        if (is(r, "POST", "/api/v7/user2/")) return signUp(r);
        if (is(r, "PUT", "/api/v7/user2/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            updateUser(u, r.body());
            JsonObject o = success();
            o.add("data", store.userJson(u, mqttUrl(r)));
            return ok(o);
        }
        if (is(r, "POST", "/api/v6/user2/")) {
            // older login: same work as the sign-up, the record comes back flat
            Reply signUp = signUp(r);
            JsonObject b = signUp.body.getAsJsonObject();
            return new Reply(signUp.status, b.has("data") ? b.get("data") : b);
        }
        if (is(r, "PUT", "/api/v6(\\.1)?/user2/([^/]+)/")) {
            Store.User u = store.userById(r.m.group(2));
            if (u == null) return error(404, "Unknown user");
            updateUser(u, r.body());
            return ok(store.userJson(u, mqttUrl(r)));
        }
        if (is(r, "POST", "/v6\\.1/update_username/")) {
            Store.User u = store.userByMobile(r.field("mobile_no"));
            String wanted = r.field("user_name");
            if (u == null) return ok(failure("No user with this mobile number"));
            if (wanted == null || wanted.isEmpty()) return ok(failure("user_name is required"));
            Store.User holder = store.userByUsername(wanted);
            if (holder != null && holder != u) return ok(failure("Username already taken"));
            u.username = wanted;
            JsonObject o = success();
            o.addProperty("user_name", u.username);
            return ok(o);
        }
        if (is(r, "POST", "/v6/user_details/([^/]+)/")) {
            Store.User u = store.userById(r.m.group(1));
            if (u == null) return error(404, "Unknown user");
            JsonObject b = r.body();
            if (b.has("gender")) u.gender = b.get("gender").getAsString();
            if (b.has("dob")) u.dob = b.get("dob").getAsString();
            for (String k : b.keySet()) u.extra.add(k, b.get(k));
            JsonObject o = success();
            o.add("data", store.userJson(u, mqttUrl(r)));
            return ok(o);
        }
        if (is(r, "POST", "/?v6/contacts/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            JsonObject b = r.body();
            int n = 0;
            for (String k : b.keySet()) if (b.get(k).isJsonArray()) n += b.getAsJsonArray(k).size();
            u.contactsUploaded += n;
            JsonObject o = success();
            o.addProperty("count", n);
            return ok(o);
        }
        if (is(r, "POST", "/v6/update_user_id/")) {
            Store.User u = caller(r);
            if (u == null) return error(404, "Unknown user");
            for (String k : r.body().keySet()) u.extra.add(k, r.body().get(k));
            return ok(success());
        }
        if (is(r, "POST", "/get_referral_code/")) {
            Store.User u = caller(r);
            if (u == null) return error(404, "Unknown user");
            JsonObject o = success();
            o.addProperty("referral_code", u.username.toUpperCase());
            return ok(o);
        }

        // ---- data sync ----
        if (is(r, "GET", "/api/v[67]/business/")) {
            String after = r.q("modified_at__gt") != null ? r.q("modified_at__gt") : r.q("modified_at__gte");
            JsonArray list = store.modifiedAfter("businesses", after, "modified_at");
            for (JsonElement b : list) {
                b.getAsJsonObject().remove("replies");
                b.getAsJsonObject().remove("default_reply");
            }
            return ok(listResponse(filterVia(list, r.q("via_name"), "via_name")));
        }
        if (is(r, "GET", "/api/v6(\\.1)?/tasks/")) {
            JsonArray list = store.modifiedAfter("tasks", r.q("modified_at__gt"), "modified_at");
            return ok(listResponse(filterVia(list, r.q("business__via_name"), "business_via_name")));
        }
        if (is(r, "POST", "/user_interests/")) {
            return ok(listResponse(store.modifiedAfter("tasks", null, "modified_at")));
        }
        if (is(r, "GET", "/api/v6(\\.1)?/forms/")) {
            JsonArray list = store.modifiedAfter("forms", r.q("modified_at__gt"), "modified_at");
            if ("true".equals(r.q("active"))) {
                JsonArray active = new JsonArray();
                for (JsonElement f : list) if (f.getAsJsonObject().get("active").getAsBoolean()) active.add(f);
                list = active;
            }
            return ok(listResponse(list));
        }
        if (is(r, "GET", "/api/search/(\\w+)/")) {
            // A form's search field: the named list, filtered by the typed query when there is one.
            String query = r.q("query") == null ? "" : r.q("query").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : store.data.getAsJsonObject("search").getAsJsonArray(r.m.group(1)))
                if (e.getAsJsonObject().get("title").getAsString().toLowerCase().contains(query)) found.add(e);
            JsonObject o = new JsonObject();
            o.addProperty("should_cache", true);
            o.add("data", found);
            return ok(o);
        }
        if (is(r, "GET", "/api/restaurants/(\\w+)/")) {
            // A restaurant's details: a chat record whose body is its one-card carousel.
            JsonObject fields = new JsonObject();
            fields.addProperty("id", 0);
            fields.addProperty("business_id", r.q("business_id") == null ? 0 : Integer.parseInt(r.q("business_id")));
            fields.addProperty("body", GSON.toJson(store.data.getAsJsonObject("restaurants").get(r.m.group(1))));
            JsonObject record = new JsonObject();
            record.addProperty("model", "chat");
            record.add("fields", fields);
            JsonArray out = new JsonArray();
            out.add(record);
            return ok(out);
        }
        if (is(r, "GET", "/v6/auto_fill_details/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            JsonObject o = store.data.getAsJsonObject("autofill").deepCopy();
            if (u.name != null) o.addProperty("name", u.name);
            if (u.email != null) o.addProperty("email", u.email);
            if (u.mobile != null) o.addProperty("mobile_no", u.mobile);
            if (u.gender != null) o.addProperty("gender", u.gender);
            if (u.dob != null) o.addProperty("dob", u.dob);
            return ok(o);
        }

        // ---- messages ----
        if (is(r, "POST", "/v6/log_message_sent_from_user/")) return logMessage(r);
        if (is(r, "GET", "/api/v7\\.1/get_unreceived_messages/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            return ok(unreceived(u, r));
        }
        if (is(r, "GET", "/v6/get_unreceived_messages/([^/]+)/")) {
            Store.User u = store.userById(r.m.group(1));
            if (u == null) return error(404, "Unknown user");
            return ok(unreceived(u, r));
        }
        if (is(r, "POST", "/v6/mark_message_received/")) {
            if (r.json != null && r.json.isJsonArray()) {
                for (JsonElement id : r.json.getAsJsonArray()) {
                    JsonObject m = store.message(id.getAsLong());
                    if (m != null) m.addProperty("received", true);
                }
            }
            return ok(success());
        }
        if (is(r, "PUT", "/api/v1/chat_message/([^/]+)/?")) {
            JsonObject m = store.message(Long.parseLong(r.m.group(1).replaceAll("\\D", "")));
            if (m == null) return error(404, "Unknown message");
            for (String k : r.body().keySet()) m.add(k, r.body().get(k));
            return ok(success());
        }
        if (is(r, "GET", "/v6/get_push_message/([^/]+)/")) {
            List<JsonObject> msgs = store.pushes.get(r.m.group(1));
            JsonArray out = new JsonArray();
            if (msgs != null) for (JsonObject m : msgs) out.add(Store.record(m));
            return ok(out);
        }
        if (is(r, "GET", "/v6/get_custom_message_for_business/(\\d+)/")) {
            Store.User u = caller(r);
            JsonObject business = store.business(Integer.parseInt(r.m.group(1)));
            if (u == null) return error(401, "Unknown user");
            if (business == null) return error(404, "Unknown business");
            String type = r.q("msg_type");
            JsonArray out = new JsonArray();
            for (JsonElement e : store.data.getAsJsonArray("custom_messages")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("business_id").getAsInt() == business.get("id").getAsInt()
                        && (type == null || type.equals(c.get("msg_type").getAsString())))
                    out.add(Store.record(store.addMessage(u, business, c.get("body").getAsString(), false, 0)));
            }
            return ok(out);
        }
        if (is(r, "GET", "/v6/taskresponse/(\\d+)/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            JsonArray out = new JsonArray();
            for (JsonElement e : store.data.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("id").getAsInt() == Integer.parseInt(r.m.group(1))) {
                    JsonObject business = store.business(t.get("business_id").getAsInt());
                    out.add(Store.record(store.addMessage(u, business, t.get("response").getAsString(), false, 0)));
                }
            }
            return ok(out);
        }
        if (is(r, "GET", "/v6/get_online_agent/")) {
            JsonObject business = store.business(Integer.parseInt(r.q("business_id")));
            if (business == null) return error(404, "Unknown business");
            JsonObject agent = new JsonObject();
            agent.addProperty("name", business.get("agent_name").getAsString());
            agent.addProperty("business_id", business.get("id").getAsInt());
            agent.addProperty("image_url", "");
            JsonArray out = new JsonArray();
            out.add(agent);
            return ok(out);
        }

        // ---- feedback ----
        if (is(r, "POST", "/api/feedback/messages/(\\d+)/(comments/)?")) {
            JsonObject m = store.message(Long.parseLong(r.m.group(1)));
            if (m == null) return error(404, "Unknown message");
            JsonObject f = r.body().deepCopy();
            f.addProperty("chat_id", m.get("id").getAsLong());
            f.addProperty("kind", r.m.group(2) == null ? "rating" : "comment");
            synchronized (store) {
                store.feedback.add(f);
            }
            if (f.has("feedback_positive")) m.addProperty("feedback_positive", f.get("feedback_positive").getAsBoolean());
            JsonObject o = success();
            o.addProperty("chat_id", m.get("id").getAsLong());
            return ok(o);
        }
        if (is(r, "POST", "/api/v6/app_feedback/")) {
            if (caller(r) == null) return error(401, "Unknown user");
            JsonObject f = r.body().deepCopy();
            f.addProperty("kind", "app");
            f.addProperty("created_at", Store.isoNow());
            synchronized (store) {
                store.feedback.add(f);
            }
            return ok(success());
        }

        // ---- saved addresses ----
        if (is(r, "GET", "/api/v6/saved_address/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            JsonArray out = new JsonArray();
            synchronized (store) {
                for (JsonObject a : u.addresses) if (!"0".equals(a.get("active").getAsString())) out.add(a.deepCopy());
            }
            return ok(listResponse(out));
        }
        if (is(r, "POST", "/api/v6/saved_address/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            JsonObject a = r.body().deepCopy();
            a.addProperty("id", (int) store.nextId());
            a.addProperty("user_id", u.id);
            a.addProperty("active", true); // the app stores it as text and lists rows whose active is "true"
            a.addProperty("created_at", Store.isoNow());
            a.addProperty("modified_at", Store.isoNow());
            synchronized (store) {
                u.addresses.add(a);
            }
            return ok(a);
        }
        if (is(r, "PUT", "/api/v6/saved_address/(\\d+)/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            synchronized (store) {
                for (JsonObject a : u.addresses) {
                    if (a.get("id").getAsInt() == Integer.parseInt(r.m.group(1))) {
                        JsonObject b = r.body();
                        for (String k : b.keySet()) if (!k.equals("id")) a.add(k, b.get(k));
                        if (b.has("active")) a.addProperty("active", b.get("active").getAsString());
                        a.addProperty("modified_at", Store.isoNow());
                        return ok(a.deepCopy());
                    }
                }
            }
            return error(404, "Unknown address");
        }

        // ---- banners and reminders ----
        if (is(r, "GET", "/api/v7/get_banners/") || is(r, "POST", "/v6/user_banners/") || is(r, "GET", "/api/v6/banner/")) {
            String after = r.q("modified_at__gt") != null ? r.q("modified_at__gt") : r.field("modified_at__gt");
            JsonObject inner = new JsonObject();
            JsonArray banners = store.modifiedAfter("banners", after, "modified_at");
            // data.json names each banner's picture by its path here, served as message pictures are.
            for (JsonElement b : banners)
                b.getAsJsonObject().addProperty("banner_image", served(b.getAsJsonObject().get("banner_image").getAsString()));
            inner.add("items", banners);
            JsonObject model = new JsonObject();
            model.addProperty("type", "BANNERS");
            model.addProperty("text", "");
            model.add("data", inner);
            JsonObject o = success();
            o.addProperty("no_banners_per_carousel", store.data.get("no_banners_per_carousel").getAsInt());
            o.add("data", model);
            return ok(o);
        }
        if (is(r, "GET", "/api/v7/get_action_for_active_reminders/")) {
            if (caller(r) == null) return error(401, "Unknown user");
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            JsonArray actions = new JsonArray();
            for (JsonElement e : store.data.getAsJsonArray("reminders")) {
                JsonObject rem = e.getAsJsonObject().deepCopy();
                long in = rem.remove("first_occurrence_in_minutes").getAsLong() * 60 * 1000;
                rem.addProperty("action", "SET");
                rem.addProperty("first_occurrence_time", local.format(new Date(System.currentTimeMillis() + in)));
                JsonObject action = new JsonObject();
                action.addProperty("type", "NON_UI_REMINDERS");
                action.add("data", rem);
                actions.add(action);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.add("data", actions);
            return ok(o);
        }

        // ---- transactions ----
        if (is(r, "GET", "/api/v6/transaction/")) {
            Store.User u = caller(r);
            if (u == null) return error(401, "Unknown user");
            int offset = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
            int limit = r.q("limit") == null ? 20 : Integer.parseInt(r.q("limit"));
            List<JsonObject> all = new ArrayList<>();
            synchronized (store) {
                for (JsonObject t : u.transactions) {
                    if (!inList(r.q("purchase_status__in"), t.get("purchase_status").getAsString())) continue;
                    if (!inList(r.q("merchant__in"), t.get("merchant").getAsString())) continue;
                    all.add(t);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) page.add(all.get(i).deepCopy());
            return ok(listResponse(page, offset, limit, all.size()));
        }

        return error(404, "Not found: " + r.method + " " + r.path);
    }

    private static boolean inList(String commaList, String value) {
        if (commaList == null || commaList.isEmpty()) return true;
        for (String s : commaList.split(",")) if (s.trim().equals(value)) return true;
        return false;
    }

    private static JsonArray filterVia(JsonArray list, String viaName, String key) {
        if (viaName == null || viaName.isEmpty()) return list;
        JsonArray out = new JsonArray();
        for (JsonElement e : list) if (viaName.equals(e.getAsJsonObject().get(key).getAsString())) out.add(e);
        return out;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", message);
        return o;
    }

    // ---- users ----

    /**
     * Sign-up with a verified OTP: auth_type "otp", the number in mobile_no (or auth_id) and the
     * verified code in auth_code. A number that already has an account signs in to it.
     */
    private static Reply signUp(Req r) {
        JsonObject b = r.body();
        String mobile = r.field("mobile_no");
        if (mobile == null) mobile = r.field("auth_id");
        String authType = r.field("auth_type");
        Store.User u = store.userByMobile(mobile);
        if (!"otp".equals(authType) && u == null && caller(r) != null) u = caller(r);
        if ("otp".equals(authType)) {
            if (mobile == null || !store.isVerified(mobile, r.field("auth_code")))
                return ok(failure("The mobile number is not verified. Please verify it with the OTP first."));
        } else if (u == null) {
            return ok(failure("Unsupported auth_type: " + authType));
        }
        if (u == null) u = store.createUser(mobile);
        u.otpVerified = u.otpVerified || "otp".equals(authType);
        updateUser(u, b);
        log("signed up user id=" + u.id + " user_name=" + u.username + " mobile=" + u.mobile);
        JsonObject o = success();
        o.add("data", store.userJson(u, mqttUrl(r)));
        return ok(o);
    }

    private static void updateUser(Store.User u, JsonObject b) {
        synchronized (store) {
            if (has(b, "name")) u.name = b.get("name").getAsString();
            if (has(b, "email")) u.email = b.get("email").getAsString();
            if (has(b, "mobile_no") && u.mobile == null) u.mobile = b.get("mobile_no").getAsString();
            if (has(b, "language_code")) u.languageCode = b.get("language_code").getAsString();
            if (has(b, "device_token")) u.deviceToken = b.get("device_token").getAsString();
            if (has(b, "gender")) u.gender = b.get("gender").getAsString();
            if (has(b, "dob")) u.dob = b.get("dob").getAsString();
            if (has(b, "online")) u.online = b.get("online").getAsBoolean();
            if (has(b, "active")) u.active = b.get("active").getAsBoolean();
            for (String k : b.keySet()) if (!k.equals("hash")) u.extra.add(k, b.get(k));
        }
    }

    private static boolean has(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull();
    }

    // ---- messages ----

    private static JsonArray unreceived(Store.User u, Req r) {
        long since = r.q("time_since") == null ? 0 : Long.parseLong(r.q("time_since"));
        long after = r.q("message_id") == null ? 0 : Long.parseLong(r.q("message_id"));
        JsonArray out = new JsonArray();
        for (JsonObject m : store.unreceived(u, since, after)) out.add(m.deepCopy());
        return out;
    }

    /**
     * Stores what the user sent (JSON, or multipart for an image), answers with the stored record, and
     * has the business answer over MQTT on the user's topic: a typing status first, then the reply.
     */
    private static Reply logMessage(Req r) {
        Store.User u = caller(r);
        if (u == null) return error(401, "Unknown user");
        String businessId = r.field("business_id");
        JsonObject business = businessId == null ? null : store.business(Integer.parseInt(businessId));
        if (business == null) return error(404, "Unknown business");
        String body = r.field("body");
        if (body == null) body = "";
        boolean image = r.form.containsKey("image_size");
        if (image) {
            try {
                body = URLDecoder.decode(body, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String type = r.field("message_type");
        // An uploaded picture is kept as an image message, as the app types one: {image}{its url} and the text.
        String stored = image ? "{image}{" + served("/img/sent.png") + "}" + body : body;
        JsonObject sent = store.addMessage(u, business, stored, true, type == null ? -1 : Integer.parseInt(type));
        if (image) sent.addProperty("image_size", Integer.parseInt(r.form.get("image_size")));
        String automated = r.field("automated");
        if (!"1".equals(automated)) {
            final String said = image && body.isEmpty() ? "(an image)" : body;
            scheduler.schedule(() -> publish(u, "chatstatus", status(business, true)), 300, TimeUnit.MILLISECONDS);
            scheduler.schedule(() -> {
                JsonObject reply = store.addMessage(u, business, Store.replyTo(business, u, said), false, 0);
                synchronized (store) {
                    List<JsonObject> push = new ArrayList<>();
                    push.add(reply);
                    store.pushes.put(String.valueOf(reply.get("id").getAsLong()), push);
                }
                log("business " + business.get("via_name").getAsString() + " replies to " + u.username
                        + " (push_id " + reply.get("id").getAsLong() + "): " + reply.get("body").getAsString());
                publish(u, "chat", reply);
            }, 1500, TimeUnit.MILLISECONDS);
        }
        JsonArray out = new JsonArray();
        out.add(Store.record(sent));
        return ok(out);
    }

    private static JsonObject status(JsonObject business, boolean typing) {
        JsonObject o = new JsonObject();
        o.addProperty("business_via_name", business.get("via_name").getAsString());
        o.addProperty("business_id", business.get("id").getAsInt());
        o.addProperty("status", typing);
        return o;
    }

    /** Publishes {"type": type, "data": data} on user/messages/<username>, QoS 1. */
    private static void publish(Store.User u, String type, JsonObject data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("type", type);
        payload.add("data", data);
        String topic = "user/messages/" + u.username;
        byte[] bytes = GSON.toJson(payload).getBytes(StandardCharsets.UTF_8);
        Server b = broker;
        if (b == null) return;
        b.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(bytes))
                .build(), "backend");
        log("MQTT " + topic + " <- " + abbreviate(new String(bytes, StandardCharsets.UTF_8)));
    }
}

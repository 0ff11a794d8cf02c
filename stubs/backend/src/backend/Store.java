// Stands in for the app's own backend storage: the in-memory state the replacement server keeps while it
// runs (OTP codes, users, messages, addresses, feedback, transactions) plus the sync data read from
// stubs/backend/data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

class Store {
    static final long OTP_VALIDITY_MS = 10 * 60 * 1000;
    static final int OTP_MAX_ATTEMPTS = 5;
    static final int OTP_MAX_SENDS = 5;

    static class Otp {
        final String mobile;
        final long loginId;
        String code;
        long issuedAt;
        int sends;
        int failedAttempts;
        boolean verified;

        Otp(String mobile, long loginId) {
            this.mobile = mobile;
            this.loginId = loginId;
        }
    }

    static class User {
        String id, username, password, mobile, name, email, gender, dob, languageCode, deviceToken, createdAt;
        boolean otpVerified, online, active = true;
        final JsonObject extra = new JsonObject();
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
        int contactsUploaded;
    }

    final JsonObject data;
    final SecureRandom random = new SecureRandom();
    final AtomicLong ids = new AtomicLong(1000);
    final Map<String, Otp> otps = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Every chat message, user's and business's, each a JSON object in the shape the app's ChatModel reads. */
    final List<JsonObject> messages = new ArrayList<>();
    /** Push id to the messages that push announced. */
    final Map<String, List<JsonObject>> pushes = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();

    Store(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String isoNow() {
        return iso(System.currentTimeMillis());
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    // ---- OTP ----

    synchronized Otp issueOtp(String mobile, boolean resend) {
        Otp otp = otps.get(mobile);
        if (otp == null) {
            if (resend) return null;
            otp = new Otp(mobile, nextId());
            otps.put(mobile, otp);
        }
        otp.sends++;
        if (otp.sends > OTP_MAX_SENDS) return otp;
        otp.code = String.format("%04d", random.nextInt(10000));
        otp.issuedAt = System.currentTimeMillis();
        otp.failedAttempts = 0;
        otp.verified = false;
        return otp;
    }

    synchronized Otp otpByLoginId(long loginId) {
        for (Otp otp : otps.values()) if (otp.loginId == loginId) return otp;
        return null;
    }

    /** Returns null when the code is right, else the error text the app's OTP presenter maps. */
    synchronized String verifyOtp(String mobile, String code) {
        Otp otp = otps.get(mobile);
        if (otp == null || otp.code == null) return "No OTP was requested for this number";
        if (otp.failedAttempts >= OTP_MAX_ATTEMPTS || otp.sends > OTP_MAX_SENDS) return "Limit Crossed";
        if (System.currentTimeMillis() - otp.issuedAt > OTP_VALIDITY_MS) return "otp code expired";
        if (!otp.code.equals(code)) {
            otp.failedAttempts++;
            return otp.failedAttempts >= OTP_MAX_ATTEMPTS ? "Limit Crossed" : "Invalid OTP";
        }
        otp.verified = true;
        return null;
    }

    synchronized boolean isVerified(String mobile, String code) {
        Otp otp = otps.get(mobile);
        return otp != null && otp.verified && (code == null || code.equals(otp.code));
    }

    // ---- users ----

    synchronized User userById(String id) {
        return id == null ? null : users.get(id);
    }

    synchronized User userByMobile(String mobile) {
        if (mobile == null) return null;
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    synchronized User userByUsername(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    synchronized User createUser(String mobile) {
        User u = new User();
        u.id = String.valueOf(nextId());
        u.username = "u" + u.id + "_" + Long.toHexString(random.nextLong() & 0xffffffL);
        u.password = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.mobile = mobile;
        u.createdAt = isoNow();
        users.put(u.id, u);
        // The user's purchase history starts from the data file's transactions.
        for (JsonElement t : data.getAsJsonArray("transactions")) {
            JsonObject tx = t.getAsJsonObject().deepCopy();
            long when = System.currentTimeMillis() - tx.remove("days_ago").getAsLong() * 24 * 3600 * 1000;
            tx.addProperty("id", String.valueOf(nextId()));
            tx.addProperty("reference_no", "REF" + tx.get("id").getAsString());
            tx.addProperty("created_at", iso(when));
            tx.addProperty("modified_at", iso(when));
            tx.addProperty("purchase_date", iso(when));
            tx.addProperty("user_id", u.id);
            u.transactions.add(0, tx);
        }
        return u;
    }

    /** The user record in the shape of the app's User2Response. */
    JsonObject userJson(User u, String mqttUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("password", u.password);
        o.addProperty("user_name", u.username);
        o.addProperty("waiting", false);
        o.addProperty("mqtt_url", mqttUrl);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("mobile_no", u.mobile);
        o.addProperty("gender", u.gender);
        o.addProperty("dob", u.dob);
        o.addProperty("language_code", u.languageCode);
        o.addProperty("created_at", u.createdAt);
        o.addProperty("otp_verified", u.otpVerified);
        o.addProperty("online", u.online);
        o.addProperty("active", u.active);
        return o;
    }

    // ---- sync data ----

    JsonObject business(int id) {
        for (JsonElement b : data.getAsJsonArray("businesses"))
            if (b.getAsJsonObject().get("id").getAsInt() == id) return b.getAsJsonObject();
        return null;
    }

    JsonObject businessByViaName(String viaName) {
        for (JsonElement b : data.getAsJsonArray("businesses"))
            if (b.getAsJsonObject().get("via_name").getAsString().equals(viaName)) return b.getAsJsonObject();
        return null;
    }

    /** Entries of a data file list modified after the given ISO stamp (all when it is empty). */
    JsonArray modifiedAfter(String listName, String after, String stampKey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(listName)) {
            String stamp = e.getAsJsonObject().get(stampKey).getAsString();
            if (after == null || after.isEmpty() || "null".equals(after) || stamp.compareTo(after) > 0) out.add(e.deepCopy());
        }
        return out;
    }

    // ---- messages ----

    synchronized JsonObject addMessage(User u, JsonObject business, String body, boolean fromUser, int messageType) {
        JsonObject m = new JsonObject();
        long id = nextId();
        int sortId = 0;
        for (JsonObject other : messages)
            if (other.get("user_id").getAsString().equals(u.id)
                    && other.get("business_id").getAsInt() == business.get("id").getAsInt())
                sortId = Math.max(sortId, other.get("sort_id").getAsInt());
        m.addProperty("id", id);
        m.addProperty("sort_id", sortId + 1);
        m.addProperty("user_id", u.id);
        m.addProperty("body", body);
        m.addProperty("business_id", business.get("id").getAsInt());
        m.addProperty("business_via_name", business.get("via_name").getAsString());
        m.addProperty("business_name", business.get("name").getAsString());
        m.addProperty("direction", fromUser);
        m.addProperty("message_type", messageType);
        if (!fromUser) m.addProperty("agent_name", business.has("agent_name") ? business.get("agent_name").getAsString() : "");
        m.addProperty("created_at", isoNow());
        m.addProperty("created_at_millis", System.currentTimeMillis());
        m.addProperty("received", fromUser);
        messages.add(m);
        return m;
    }

    synchronized JsonObject message(long id) {
        for (JsonObject m : messages) if (m.get("id").getAsLong() == id) return m;
        return null;
    }

    /** Business messages for the user newer than messageId and not older than sinceSeconds. */
    synchronized List<JsonObject> unreceived(User u, long sinceSeconds, long messageId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages) {
            if (!m.get("user_id").getAsString().equals(u.id) || m.get("direction").getAsBoolean()) continue;
            if (m.get("id").getAsLong() <= messageId) continue;
            if (m.get("created_at_millis").getAsLong() / 1000 < sinceSeconds) continue;
            out.add(m);
        }
        return out;
    }

    /** A message in the serialized-record shape the app reads ({"model","pk","fields"}). */
    static JsonObject record(JsonObject m) {
        JsonObject r = new JsonObject();
        r.addProperty("model", "chat");
        r.addProperty("pk", m.get("id").getAsLong());
        r.add("fields", m.deepCopy());
        return r;
    }

    /** The business's answer to what the user wrote, from the business's reply rules in the data file. */
    static String replyTo(JsonObject business, User u, String body) {
        String text = null;
        String lower = body.toLowerCase();
        if (business.has("replies")) {
            for (JsonElement r : business.getAsJsonArray("replies")) {
                if (lower.contains(r.getAsJsonObject().get("match").getAsString().toLowerCase())) {
                    text = r.getAsJsonObject().get("reply").getAsString();
                    break;
                }
            }
        }
        if (text == null) text = business.get("default_reply").getAsString();
        String name = u.name == null || u.name.isEmpty() ? u.username : u.name;
        return text.replace("{name}", name).replace("{body}", body);
    }
}

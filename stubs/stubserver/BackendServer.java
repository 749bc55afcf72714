/*
 * A stand-in for the app's backend, which can't be had. It is NOT the real server: a small in-memory replacement
 * (JDK HttpsServer + Gson) that loads its start data from the classpath resource /stubserver/data.json and computes
 * every reply from that data, in the form the app's parsers read.
 *
 * Paths by Configs key (urls.<key>, and values.updateCheck), and the request keys each one reads:
 *   login              /api/login                 {otp_code}                  -> 200 {"data": EMPLOYEE}
 *   employee           /api/employee              {otp_code}                  -> 200 {"data": EMPLOYEE}
 *   lastRecord         /api/last-record           {otp_code}                  -> 200 {"data": LOG_ROW}; none yet -> 400 code 1
 *   syncRecords        /api/sync-records          {otp_code, records:[..]}    -> 200 {"data": {"code":0,"message":"ok"}}
 *   employeeLogs       /api/employee-logs         {otp_code, from, to}        -> 200 {"data": [LOG_ROW, ..]} newest first
 *   reverseGeocode     /api/reverse-geocode  GET  ?latitude=..&longitude=..   -> 200 {"locality": ..} (not wrapped)
 *   smsByPhone         /api/sms-by-phone          {phone}                     -> 200 {"data": {...}}; unknown phone -> 400 code 1
 *   updateCheck        /api/update-check          {platform}                  -> 200 {"data": {"id","nb","date","changes"}}
 *   tags               /api/tags                  {otp_code}                  -> 200 {"data": [{"ID","Tag","Lat","Lng"}]}
 *   plans, domains, countries  /api/plans, /api/domains, /api/countries       -> 200 {"data": [..]}
 *   checkUsernameEmail /api/check-username-email  {username, email}           -> [usernameTaken, emailTaken] (raw)
 *   registerCompany    /api/register-company      {cpName, country, domainId, username, email, pass, planId, phone, lat, lng}
 *                                                                             -> true; false if username/email taken or a field missing
 * Errors: non-200 {"code": .., "message": ..} (never 404 for a logical error). Employee rule (SyncResult, CheckActivity):
 * an unknown code or a deleted employee -> 99991 (register invalid), an employee's former code (old_codes) -> 99992
 * (register recheck); the app resets and goes to login on both. Records with an unreadable dt are skipped.
 * Nested objects the app reads with getString (company, department, shift, zones, geocode data) are sent as JSON text.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final Map<String, String> PATHS = Map.ofEntries(Map.entry("login", "/api/login"),
            Map.entry("employee", "/api/employee"), Map.entry("lastRecord", "/api/last-record"),
            Map.entry("syncRecords", "/api/sync-records"), Map.entry("employeeLogs", "/api/employee-logs"),
            Map.entry("reverseGeocode", "/api/reverse-geocode"), Map.entry("smsByPhone", "/api/sms-by-phone"),
            Map.entry("updateCheck", "/api/update-check"), Map.entry("tags", "/api/tags"), Map.entry("plans", "/api/plans"),
            Map.entry("domains", "/api/domains"), Map.entry("countries", "/api/countries"),
            Map.entry("checkUsernameEmail", "/api/check-username-email"), Map.entry("registerCompany", "/api/register-company"));
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("uuuu-M-d H:m:s"),
            OUT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
    private final HttpsServer server;
    private final JsonObject db;

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public static BackendServer start() throws Exception { return start(443); }

    public static BackendServer start(int port) throws Exception { return new BackendServer(port); }

    public void stop() { server.stop(0); }

    private static InetAddress address() throws IOException {
        try {
            return InetAddress.getByName("tracking-service.example");
        } catch (UnknownHostException e) {
            return InetAddress.getByName("127.0.0.1");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("Stand-in backend on https://" + address().getHostAddress() + ":" + port + " (tracking-service.example, "
                + "sa.tracking-service.example, api-host.example); paths " + PATHS + "; runs until killed");
    }

    private BackendServer(int port) throws Exception {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/stubserver/data.json"), UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS"); // default provider: Conscrypt inside Robolectric, which is needed
        ssl.init(kmf.getKeyManagers(), null, null);
        // listens where the app's server names point (the JVM's hosts file), 127.0.0.1 by default
        server = HttpsServer.create(new InetSocketAddress(address(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            JsonObject q = new JsonObject();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            if (!body.isBlank()) q = JsonParser.parseString(body).getAsJsonObject();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                String[] p = kv.split("=", 2);
                q.addProperty(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
            }
            String key = PATHS.entrySet().stream().filter(e -> e.getValue().equals(ex.getRequestURI().getPath()))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            if (key == null) { status = 404; throw new Fail(-1, "No such path"); }
            out = reply(key, q);
        } catch (RuntimeException e) {
            if (status == 200) status = 400;
            JsonObject err = new JsonObject();
            err.addProperty("code", e instanceof Fail ? ((Fail) e).code : -1);
            err.addProperty("message", e instanceof Fail ? e.getMessage() : "Bad request: " + e);
            out = err;
        }
        byte[] b = out.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private synchronized JsonElement reply(String key, JsonObject q) {
        switch (key) {
            case "login": case "employee": return data(employeeJson(employee(q)));
            case "lastRecord": {
                JsonObject row = null, emp = employee(q);
                for (JsonElement e : arr("logs")) if (mine(e, emp)) row = e.getAsJsonObject();
                if (row == null) throw new Fail(1, "No attendance record yet");
                return data(logRow(row));
            }
            case "syncRecords": sync(q); return data(obj("code", 0, "message", "ok"));
            case "employeeLogs": {
                JsonObject emp = employee(q);
                LocalDateTime from = s(q, "from") == null ? LocalDate.now().withDayOfMonth(1).atStartOfDay() : time(s(q, "from"));
                LocalDateTime to = s(q, "to") == null ? LocalDateTime.MAX : time(s(q, "to"));
                if (from == null || to == null) throw new Fail(-1, "from/to must be yyyy-M-d HH:mm:ss");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : arr("logs")) {
                    LocalDateTime in = time(s(e.getAsJsonObject(), "date_in"));
                    if (mine(e, emp) && !in.isBefore(from) && !in.isAfter(to)) rows.add(logRow(e.getAsJsonObject()));
                }
                rows.sort(Comparator.comparing((JsonObject r) -> s(r, "date_in")).reversed()); // newest first, days grouped
                JsonArray out = new JsonArray();
                rows.forEach(out::add);
                return data(out);
            }
            case "reverseGeocode": {
                double lat = Double.parseDouble(s(q, "latitude")), lng = Double.parseDouble(s(q, "longitude"));
                String name = null, near = null;
                for (JsonElement z : arr("zones"))
                    if (name == null && inside(z.getAsJsonObject().getAsJsonArray("geocode_data"), lat, lng)) name = s(z.getAsJsonObject(), "name");
                double best = Double.MAX_VALUE;
                for (JsonElement e : arr("places")) {
                    JsonObject p = e.getAsJsonObject();
                    double dy = (p.get("lat").getAsDouble() - lat) * 110.57,
                            dx = (p.get("lng").getAsDouble() - lng) * 111.32 * Math.cos(Math.toRadians(lat)), d = Math.hypot(dx, dy);
                    if (name == null && d <= p.get("radius_km").getAsDouble() && d < best) { best = d; near = s(p, "name"); }
                }
                if (name == null) name = near;
                if (name == null) throw new Fail(1, "No place known at this point");
                return obj("locality", name);
            }
            case "smsByPhone":
                for (JsonElement e : arr("employees")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("phone").getAsString().equals(s(q, "phone")) && !deleted(o)) {
                        arr("sms").add(obj("phone", s(o, "phone"), "otp_code", s(o, "otp_code"), "dt", OUT.format(LocalDateTime.now())));
                        return data(obj("code", 0, "message", "OTP successfully sent!"));
                    }
                }
                throw new Fail(1, "No employee with this phone number");
            case "updateCheck": {
                JsonObject u = db.getAsJsonObject("updates").getAsJsonObject(String.valueOf(s(q, "platform")));
                if (u == null) throw new Fail(1, "No update information for this platform");
                return data(u);
            }
            case "tags": {
                JsonObject emp = employee(q);
                JsonArray tags = new JsonArray();
                for (JsonElement t : arr("tags"))
                    if (t.getAsJsonObject().get("company_id").equals(emp.get("company_id"))) tags.add(text(t.getAsJsonObject(), "ID", "Tag", "Lat", "Lng"));
                return data(tags);
            }
            case "plans": case "domains": case "countries": return data(arr(key));
            case "checkUsernameEmail": {
                JsonArray r = new JsonArray();
                r.add(taken("username", s(q, "username")));
                r.add(taken("email", s(q, "email")));
                return r;
            }
            default: { // registerCompany; the password is checked for presence but not kept: nothing reads it back
                String user = s(q, "username"), mail = s(q, "email"), name = s(q, "cpName"), pass = s(q, "pass");
                if (blank(user) || blank(mail) || blank(name) || blank(pass) || taken("username", user) || taken("email", mail))
                    return new JsonPrimitive(false);
                JsonObject company = text(q, "country", "domainId", "planId", "phone", "lat", "lng");
                company.addProperty("id", arr("companies").size() + 1);
                company.addProperty("name", name);
                company.addProperty("logo", "");
                arr("companies").add(company);
                arr("users").add(obj("username", user, "email", mail, "company_id", company.get("id")));
                return new JsonPrimitive(true);
            }
        }
    }

    /** Geo records (no ct) toggle the open log row, ct "1" opens one, "0" closes it, "-1" is a location point. */
    private void sync(JsonObject q) {
        JsonElement recs = q.get("records");
        if (recs != null && recs.isJsonPrimitive()) recs = JsonParser.parseString(recs.getAsString());
        JsonArray list = recs == null || recs.isJsonNull() ? new JsonArray() : recs.getAsJsonArray();
        if (s(q, "otp_code") == null && list.size() > 0) q.add("otp_code", list.get(0).getAsJsonObject().get("otp_code"));
        JsonObject emp = employee(q);
        for (JsonElement e : list) {
            JsonObject r = e.getAsJsonObject(), open = openRow(emp);
            String ct = s(r, "ct");
            LocalDateTime dt = time(s(r, "dt"));
            if (dt == null) continue;
            JsonObject geo = obj("lat", s(r, "lat"), "lng", s(r, "lng"), "loc_name", s(r, "loc_name"));
            if ("-1".equals(ct)) {
                geo.addProperty("ac", s(r, "ac"));
                geo.addProperty("dt", OUT.format(dt));
                geo.add("employee_id", emp.get("uuid"));
                arr("points").add(geo);
            } else if (open == null && !"0".equals(ct)) {
                arr("logs").add(obj("id", String.valueOf(arr("logs").size() + 1), "employee_id", s(emp, "uuid"),
                        "date_in", OUT.format(dt), "check_in_geocode_data", geo, "is_real_time", s(emp, "is_real_time"), "feedback", ""));
            } else if (open != null && !"1".equals(ct)) {
                open.addProperty("date_out", OUT.format(dt));
                open.add("check_out_geocode_data", geo);
            }
        }
    }

    private JsonObject employee(JsonObject q) {
        String code = s(q, "otp_code");
        for (JsonElement e : arr("employees")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("otp_code").getAsString().equals(code)) {
                if (deleted(o)) throw new Fail(99991, "This employee has been deleted");
                return o;
            }
            if (o.has("old_codes") && o.getAsJsonArray("old_codes").contains(new JsonPrimitive(String.valueOf(code))))
                throw new Fail(99992, "This employee's code has changed");
        }
        throw new Fail(99991, "Unknown employee code");
    }

    private JsonObject employeeJson(JsonObject o) {
        JsonObject r = text(o, "uuid", "first_name", "last_name", "phone", "picture", "check_in_verification",
                "check_out_verification", "is_real_time"), open = openRow(o);
        r.addProperty("used_otp_code", s(o, "otp_code"));
        r.addProperty("isCheckedIn", open == null ? "0" : "1");
        JsonElement inLoc = open == null ? null : open.getAsJsonObject("check_in_geocode_data").get("loc_name");
        if (inLoc != null) r.add("in_loc_name", inLoc);
        JsonArray zones = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("zones")) zones.add(text(byId("zones", id), "name", "geocode_data", "isMasterZone", "qr_code"));
        r.addProperty("zones", zones.toString());
        r.addProperty("company", text(byId("companies", o.get("company_id")), "name", "logo").toString());
        r.addProperty("department", text(byId("departments", o.get("department_id")), "name", "enforce_qrcode", "notifications_settings").toString());
        JsonObject shift = text(byId("shifts", o.get("shift_id")), "name", "shift_times");
        shift.add("first_name", shift.get("name")); // the app reads the shift name from "first_name"
        r.addProperty("shift", shift.toString());
        return r;
    }

    private JsonObject openRow(JsonObject emp) {
        for (JsonElement e : arr("logs")) if (mine(e, emp) && !e.getAsJsonObject().has("date_out")) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject logRow(JsonObject row) {
        return text(row, "id", "employee_id", "date_in", "date_out", "check_in_geocode_data", "check_out_geocode_data", "is_real_time", "feedback");
    }

    private static boolean inside(JsonArray poly, double lat, double lng) { // ray casting over the lat/lng ring
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            JsonObject a = poly.get(i).getAsJsonObject(), b = poly.get(j).getAsJsonObject();
            double ya = a.get("lat").getAsDouble(), xa = a.get("lng").getAsDouble(), yb = b.get("lat").getAsDouble(), xb = b.get("lng").getAsDouble();
            if ((ya > lat) != (yb > lat) && lng < (xb - xa) * (lat - ya) / (yb - ya) + xa) in = !in;
        }
        return in;
    }

    private boolean taken(String field, String value) {
        for (JsonElement u : arr("users")) if (s(u.getAsJsonObject(), field).equalsIgnoreCase(String.valueOf(value).trim())) return true;
        return false;
    }

    private JsonArray arr(String name) { return db.getAsJsonArray(name); }

    private JsonObject byId(String table, JsonElement id) {
        for (JsonElement e : arr(table)) if (e.getAsJsonObject().get("id").equals(id)) return e.getAsJsonObject();
        throw new Fail(-1, "No " + table + " with id " + id);
    }

    private static boolean mine(JsonElement row, JsonObject emp) { return row.getAsJsonObject().get("employee_id").equals(emp.get("uuid")); }

    private static boolean deleted(JsonObject o) { return o.has("deleted") && o.get("deleted").getAsBoolean(); }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static LocalDateTime time(String s) {
        try { return LocalDateTime.parse(s.trim(), IN); } catch (RuntimeException e) { return null; }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Copies the given keys; objects and arrays become JSON text, as the app's getString calls expect. */
    private static JsonObject text(JsonObject src, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            JsonElement v = src.get(k);
            if (v != null) r.add(k, v.isJsonPrimitive() || v.isJsonNull() ? v : new JsonPrimitive(v.toString()));
        }
        return r;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) // a missing value leaves its key out
            r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
        return r;
    }

    private static JsonObject data(JsonElement payload) { return obj("data", payload); }
}

/*
 * Stand-in for the NETFix API server (.../MT/c_api_schedule/<name>), which can't be had here.
 * Plain HTTP on 127.0.0.1; its data (technicians, merchants, schedules with their terminals, survey
 * codes, device sub-types, earlier reports) comes from a JSON file, see stubs/host/sample-data.json.
 * A schedule's date is "d_schedule" ("yyyy-MM-dd HH:mm:ss"), or "day" (days from today) and "time".
 * State (tokens, PINs, reports) is kept in memory while it runs. Built with the tests, not the app.
 */
package com.selnovik.netfix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private static final String PATH = "/MT/c_api_schedule/";

    private final HttpServer http;
    private final Map<String, JSONObject> technicians = new LinkedHashMap<>();
    private final Map<String, JSONObject> merchants = new HashMap<>();
    private final Map<String, JSONObject> schedules = new LinkedHashMap<>();
    /** Reports by schedule code, in the form get_report answers. */
    private final Map<String, JSONObject> reports = new LinkedHashMap<>();
    /** Survey and realisation fields as they arrived, photo sizes included, by schedule code. */
    public final Map<String, Map<String, String>> received = new HashMap<>();
    /** The last mail sent to each address. */
    public final Map<String, String> mails = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JSONArray surveyCodes;
    private final JSONObject deviceSubtypes;
    private final SecureRandom random = new SecureRandom();

    private ApiServer(int port, JSONObject data) throws IOException, JSONException {
        JSONArray list = data.getJSONArray("technicians");
        for (int i = 0; i < list.length(); i++) technicians.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        list = data.getJSONArray("merchants");
        for (int i = 0; i < list.length(); i++) merchants.put(list.getJSONObject(i).getString("c_merchant"), list.getJSONObject(i));
        surveyCodes = data.getJSONArray("survey_codes");
        deviceSubtypes = data.getJSONObject("device_subtypes");
        list = data.getJSONArray("schedules");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (!s.has("d_schedule")) s.put("d_schedule", day(s.getInt("day")) + " " + s.getString("time"));
            schedules.put(s.getString("c_schedule"), s);
            JSONObject r = s.optJSONObject("report");
            if (r != null) report(s, r.getString("status"), day(r.getInt("reported_day")), r.getString("c_sn"), r.getString("f_sam_count"), null);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port with the data in the given JSON file. */
    public static ApiServer start(int port, Path data) throws IOException, JSONException {
        return new ApiServer(port, new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)));
    }

    public void stop() {
        http.stop(0);
    }

    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = type != null && type.startsWith("multipart/") ? multipart(type, body) : urlencoded(body);
        byte[] out;
        try {
            synchronized (this) {
                out = answer(exchange.getRequestURI().getPath().substring(PATH.length()), form).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    private JSONObject answer(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "login": {
                for (JSONObject t : technicians.values()) {
                    if (t.getString("username").equals(p.get("username")) && t.getString("pin").equals(p.get("pin"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, t.getString("id"));
                        return ok().put("token", token).put("id", t.get("id")).put("pin", t.get("pin")).put("name", t.get("name"))
                                .put("email", t.get("email")).put("username", t.get("username"));
                    }
                }
                return fail("Username atau PIN salah.");
            }
            case "reset_password": {
                JSONObject t = technicians.get(p.get("id"));
                if (t == null || !t.getString("email").equalsIgnoreCase(String.valueOf(p.get("mail")))) return fail("ID atau email salah.");
                t.put("pin", String.format("%06d", random.nextInt(1000000)));
                String mail = "To: " + t.getString("email") + "\nSubject: PIN NETFix\n\nPIN baru anda: " + t.getString("pin");
                mails.put(t.getString("email"), mail);
                System.out.println("[ApiServer] mail sent:\n" + mail);
                return ok();
            }
            case "get_survey_code":
                return technician(p) == null ? fail("Token tidak valid.") : ok().put("data", surveyCodes);
        }
        JSONObject t = technician(p);
        if (t == null) return fail("Token tidak valid.");
        String id = t.getString("id");
        switch (name) {
            case "logout":
                tokens.remove(p.get("token"));
                return ok();
            case "change_password":
                if (!t.getString("pin").equals(p.get("password"))) return fail("PIN lama salah.");
                if (!p.get("new_password").equals(p.get("confirmation_password"))) return fail("Konfirmasi PIN tidak sama.");
                t.put("pin", p.get("new_password"));
                return ok().put("msg", "PIN telah diubah.");
            case "get_list_schedule": {
                JSONArray data = new JSONArray();
                String month = p.get("year") + "-" + p.get("month") + "-";
                for (JSONObject s : schedules.values()) {
                    if (isOpen(s, id) && s.getString("d_schedule").startsWith(month)) {
                        JSONObject m = merchants.get(s.getString("c_merchant"));
                        data.put(new JSONObject().put("c_schedule", s.get("c_schedule")).put("c_schedule_type", s.get("c_schedule_type"))
                                .put("n_merchant", m.get("n_merchant")).put("merchant_address", m.get("merchant_address"))
                                .put("d_schedule", s.get("d_schedule")));
                    }
                }
                return ok().put("data", data);
            }
            case "get_schedule_detail": {
                JSONObject s = schedule(p, id);
                if (s == null) return fail("Jadwal tidak ditemukan.");
                JSONObject data = merchantFields(s);
                for (String k : new String[]{"c_schedule", "d_schedule", "n_schedule_type", "n_complain", "n_terminal", "c_terminal", "n_desc", "n_action_type"}) {
                    data.put(k, s.get(k));
                }
                return ok().put("data", data);
            }
            case "get_device_subtype": {
                JSONObject s = schedule(p, id);
                if (s == null) return fail("Jadwal tidak ditemukan.");
                JSONArray data = deviceSubtypes.optJSONArray(s.getString("n_terminal"));
                return ok().put("data", data == null ? new JSONArray() : data);
            }
            case "set_realization":
            case "set_survey": {
                JSONObject s = schedule(p, id);
                if (s == null || !isOpen(s, id)) return fail("Jadwal tidak ditemukan atau sudah dilaporkan.");
                if (!p.containsKey("form_img") || !p.containsKey("merchant_img")) return fail("Foto form dan foto merchant wajib ada.");
                received.put(s.getString("c_schedule"), p);
                if (name.equals("set_realization")) {
                    report(s, "03", day(0), p.get("device_sn"), p.get("device_sam_count"), p.get("action"));
                } else {
                    report(s, "03", day(0), "", "0", "Survey: " + surveyDescription(p.get("result_code")));
                }
                return ok().put("msg", "Laporan tersimpan.");
            }
            case "get_report": {
                JSONArray data = new JSONArray();
                for (JSONObject r : reports.values()) {
                    boolean wanted = p.get("schedule_id") == null || p.get("schedule_id").equals(r.getString("c_schedule"));
                    if (wanted && schedules.get(r.getString("c_schedule")).getString("technician").equals(id)) data.put(r);
                }
                return p.get("schedule_id") != null && data.length() == 0 ? fail("Laporan tidak ditemukan.") : ok().put("data", data);
            }
        }
        return fail("Tidak dikenal: " + name);
    }

    private JSONObject technician(Map<String, String> p) {
        String id = tokens.get(p.get("token"));
        if (id == null || (p.get("id") != null && !p.get("id").equals(id))) return null;
        return technicians.get(id);
    }

    /** The request's schedule, if it is this technician's. */
    private JSONObject schedule(Map<String, String> p, String id) throws JSONException {
        JSONObject s = schedules.get(p.get("schedule_id"));
        return s != null && s.getString("technician").equals(id) ? s : null;
    }

    private boolean isOpen(JSONObject s, String id) throws JSONException {
        return s.getString("technician").equals(id) && !reports.containsKey(s.getString("c_schedule"));
    }

    private JSONObject merchantFields(JSONObject s) throws JSONException {
        JSONObject m = merchants.get(s.getString("c_merchant"));
        return new JSONObject().put("c_merchant", m.get("c_merchant")).put("n_merchant", m.get("n_merchant"))
                .put("n_company", m.get("n_company")).put("merchant_address", m.get("merchant_address"));
    }

    private String surveyDescription(String code) throws JSONException {
        for (int i = 0; i < surveyCodes.length(); i++) {
            if (surveyCodes.getJSONObject(i).getString("code").equals(code)) return surveyCodes.getJSONObject(i).getString("description");
        }
        return code;
    }

    /** Stores the schedule's report; it is late when made after the schedule's day. */
    private void report(JSONObject s, String status, String reportedOn, String sn, String samCount, String action) throws JSONException {
        JSONObject r = merchantFields(s).put("c_schedule", s.get("c_schedule")).put("status", status)
                .put("is_late", reportedOn.compareTo(s.getString("d_schedule").substring(0, 10)) > 0 ? "t" : "f")
                .put("c_sn", sn).put("f_sam_count", samCount).put("n_action_type", action == null ? s.get("n_action_type") : action);
        for (String k : new String[]{"d_schedule", "n_schedule_type", "n_complain", "n_terminal", "n_desc"}) r.put(k, s.get(k));
        reports.put(s.getString("c_schedule"), r);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "true");
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", "false").put("msg", msg);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> urlencoded(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    /** Text parts (ISO-8859-1, as MultipartEntityBuilder sends them) by name; a file part, if not empty, as its size in bytes. */
    private static Map<String, String> multipart(String type, byte[] body) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String part : all.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(part);
            if (headersEnd < 0 || !m.find() || m.start() > headersEnd) continue;
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            if (m.group(2) == null) {
                form.put(m.group(1), content);
            } else if (!content.isEmpty()) {
                form.put(m.group(1), String.valueOf(content.length()));
            }
        }
        return form;
    }
}

package com.lorsator.installertool.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud server, which can't be had here: a small HTTP server on 127.0.0.1 that answers the
 * endpoints the app calls from an in-memory store it keeps. Replies use the app's envelope {"code":1,"data":...};
 * a refused request answers code 0 and "no data" answers code 2. The app reaches it through the
 * "installertool.host" setting (net.HostSetting), which also carries the photo hosts: a GET of
 * ".../compress_.../<name>" answers the bytes stored under that name in {@link #files}.
 *
 * The store is the public fields below; tests fill and read them between requests (requests are answered one at a
 * time, synchronized on the stub). The routes are registered by AccountRoutes (login, registration, company,
 * password, storage side), ReportRoutes (installer dashboard and lists) and UserRoutes (end-user pages, charts,
 * panel views, workbench).
 */
public class CloudStub {
    /** Role ids as the app reads them (InstallerUtils.resolveGradeFlag): an account with ROLE_DISTRIBUTOR lists installers. */
    public static final String ROLE_INSTALLER = "90eb654997704c12a4c4c504c522b415";
    public static final String ROLE_DISTRIBUTOR = "0b2848c53729ff72013729ff72a12346";
    /** The id the app sends for "no DC info yet" and "no panel". */
    public static final String NO_ID = "00000000000000000000000000000000";

    /** An account: end user (userGrade 0) or installer (1; a distributor is an installer with ROLE_DISTRIBUTOR). */
    public static class Account {
        public String id = newId();
        public String userName;
        public String password;
        public int userGrade = 1;
        public int flag = 1;
        public int dataPrivacyAgreement = 1;
        /** The installer of an end user, the distributor of an installer; null at the top. */
        public String parentId;
        public String systemId = newId();
        /** "(GMT+08:00) Beijing" or a zone id; the day boundaries of this account's pages and reports. */
        public String timezone = "(GMT+00:00) UTC";
        public long createTime = System.currentTimeMillis();
        public final List<String> role = new ArrayList<>();
        /** More User fields, named as the app names them: email, firstName, lastName, country, state_code, city, user_tel, capacity... */
        public final Map<String, Object> fields = new LinkedHashMap<>();
        /** An installer's company (IntegratorsLevelInfo fields: company_name, country, logoPath...); its id is the account id. */
        public final Map<String, Object> company = new LinkedHashMap<>();
        /** Names (in files) of an end user's photos. */
        public final List<String> pictures = new ArrayList<>();
    }

    /** An ECU of an end user. */
    public static class Ecu {
        public String id;
        public String showId;
        public String userId;
        /** Zone id (the app's timezone_name); the day boundaries of this ECU's series. */
        public String timezone = "UTC";
        /** A meter is bound to it: its series are the devices "<id>/production" and "<id>/consumption". */
        public boolean meter;
        /** Alarm code (A00..A07, A041..) or null when normal. */
        public String alarm;
        public boolean online = true;
        public long createTime = System.currentTimeMillis();
        /** dc_type codes this ECU takes (the workbench's prefix rules). */
        public final List<String> dcTypes = new ArrayList<>();
    }

    /** One registered channel of an inverter (DC) under an ECU; its id is the app's dcInfoId/inverterInfoId. */
    public static class Dc {
        public String id = newId();
        public String devId;
        public String channel;
        public String type;
        public String ecuId;
        public long createTime = System.currentTimeMillis();
    }

    /** A panel model of an installer, placed in view cells by id. */
    public static class Panel {
        public String id = newId();
        public String installerId;
        public String company;
        public String model;
        public String type;
        public String stc;
        public String panelName;
        public String panelSign;
    }

    /** A manual panel-layout view of an ECU. */
    public static class View {
        public String id = newId();
        public String userId;
        public String ecuId;
        public String name;
        /** The viewInfo the layout editor sent (system_id, max_row_num, max_col_num, inverter_num...). */
        public final Map<String, String> info = new LinkedHashMap<>();
        public final List<Cell> cells = new ArrayList<>();
    }

    /** A DC channel placed in a view; x and y are the grid position doubled, as the app sends them. */
    public static class Cell {
        public String dcId;
        public String panelId = NO_ID;
        public int x;
        public int y;
        public int angle;
    }

    /**
     * One sample of a device: an ECU (device = ECU id), a DC channel (Dc id) or a meter ("<ECU id>/production",
     * "<ECU id>/consumption"). Power in W; energy in kWh since the previous sample.
     */
    public static class Reading {
        public String device;
        public long time;
        public double power;
        public double energy;
    }

    /** A storage device as the storage side's device list shows it. */
    public static class StorageDevice {
        public String deviceId;
        public String systemId;
        public String ip;
        public String model;
        public String timezone;
    }

    /** Accounts by user name. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** access_token -> account id, from logins. */
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Ecu> ecus = new LinkedHashMap<>();
    public final Map<String, Dc> dcs = new LinkedHashMap<>();
    /** DC types: dc_type, name, group, prefix_rule, dc_channel ("1,2"). */
    public final List<Map<String, String>> dcTypes = new ArrayList<>();
    public final Map<String, Panel> panels = new LinkedHashMap<>();
    public final Map<String, View> views = new LinkedHashMap<>();
    public final List<Reading> readings = new ArrayList<>();
    public final List<StorageDevice> storageDevices = new ArrayList<>();
    /** Verification codes sent by e-mail, by address. */
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** Uploaded and photo files by name (licenses, logos, end-user pictures). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The latest app version the update check reports; null when the server has none. */
    public Map<String, Object> latestApk;
    /** Every request, as "path?param=value&..." in arrival order. */
    public final List<String> requests = new ArrayList<>();

    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    /** The file parts of the request being answered, by part name. */
    Map<String, byte[]> parts = new HashMap<>();

    public CloudStub() {
        new AccountRoutes(this);
        new ReportRoutes(this);
        new UserRoutes(this);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Filling the store

    public Account addAccount(String userName, String password, int userGrade) {
        Account a = new Account();
        a.userName = userName;
        a.password = password;
        a.userGrade = userGrade;
        accounts.put(userName, a);
        return a;
    }

    public Account addInstaller(String userName, String password, String parentId) {
        Account a = addAccount(userName, password, 1);
        a.parentId = parentId;
        a.company.put("company_name", userName);
        return a;
    }

    public Account addEndUser(String userName, String password, String installerId) {
        Account a = addAccount(userName, password, 0);
        a.parentId = installerId;
        return a;
    }

    public Ecu addEcu(String id, String userId) {
        Ecu e = new Ecu();
        e.id = id;
        e.showId = id;
        e.userId = userId;
        ecus.put(id, e);
        return e;
    }

    public Dc addDc(String devId, String channel, String type, String ecuId) {
        Dc d = new Dc();
        d.devId = devId;
        d.channel = channel;
        d.type = type;
        d.ecuId = ecuId;
        dcs.put(d.id, d);
        return d;
    }

    public Map<String, String> addDcType(String dcType, String name, String group, String prefixRule, String channels) {
        Map<String, String> t = new LinkedHashMap<>();
        t.put("dc_type", dcType);
        t.put("name", name);
        t.put("group", group);
        t.put("prefix_rule", prefixRule);
        t.put("dc_channel", channels);
        dcTypes.add(t);
        return t;
    }

    public Reading addReading(String device, long time, double power, double energy) {
        Reading r = new Reading();
        r.device = device;
        r.time = time;
        r.power = power;
        r.energy = energy;
        readings.add(r);
        return r;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Reading the store

    public Account byId(String id) {
        for (Account a : accounts.values()) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Accounts whose parent is the given one; grade 0 end users, 1 installers, -1 both. */
    List<Account> children(String parentId, int grade) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (parentId != null && parentId.equals(a.parentId) && (grade < 0 || (grade == 0) == (a.userGrade == 0))) {
                list.add(a);
            }
        }
        return list;
    }

    /** Every account below the given one (its end users, its installers and theirs), of the given kind. */
    List<Account> below(String id, int grade) {
        List<Account> list = new ArrayList<>();
        for (Account a : children(id, -1)) {
            if (grade < 0 || (grade == 0) == (a.userGrade == 0)) {
                list.add(a);
            }
            list.addAll(below(a.id, grade));
        }
        return list;
    }

    List<Ecu> ecusOf(String userId) {
        List<Ecu> list = new ArrayList<>();
        for (Ecu e : ecus.values()) {
            if (Objects.equals(userId, e.userId)) {
                list.add(e);
            }
        }
        return list;
    }

    List<Dc> dcsOf(String ecuId) {
        List<Dc> list = new ArrayList<>();
        for (Dc d : dcs.values()) {
            if (Objects.equals(ecuId, d.ecuId)) {
                list.add(d);
            }
        }
        return list;
    }

    List<Reading> readingsOf(List<String> devices) {
        List<Reading> list = new ArrayList<>();
        for (Reading r : readings) {
            if (devices.contains(r.device)) {
                list.add(r);
            }
        }
        return list;
    }

    Map<String, String> dcType(String type) {
        for (Map<String, String> t : dcTypes) {
            if (Objects.equals(t.get("dc_type"), type) || (isNumber(type) && isNumber(t.get("dc_type"))
                    && Integer.parseInt(type) == Integer.parseInt(t.get("dc_type")))) {
                return t;
            }
        }
        return null;
    }

    String dcTypeName(String type) {
        Map<String, String> t = dcType(type);
        return t != null && t.get("name") != null ? t.get("name") : type;
    }

    /** An end user's state in the app's codes: "1" an ECU in alarm, "2" an ECU offline, "3" no ECU, else "4" normal. */
    String status(Account u) {
        List<Ecu> list = ecusOf(u.id);
        boolean alarm = false;
        boolean offline = false;
        for (Ecu e : list) {
            alarm |= e.alarm != null;
            offline |= !e.online;
        }
        return alarm ? "1" : offline ? "2" : list.isEmpty() ? "3" : "4";
    }

    /** The FullUser reply of an account (login, user info, installer info). */
    Map<String, Object> fullUser(Account a) {
        Map<String, Object> user = new LinkedHashMap<>(a.fields);
        user.put("id", a.id);
        user.put("userName", a.userName);
        user.put("user_grade", a.userGrade);
        user.put("create_dateTime", a.createTime);
        Map<String, Object> data = map("flag", a.flag, "userGrade", a.userGrade, "role", a.role,
                "dataPrivacyAgreement", a.dataPrivacyAgreement, "timezone", a.timezone, "openId", a.id, "user", user);
        if (a.userGrade == 0) {
            user.put("integratorId", a.parentId);
            user.put("installerId", a.parentId);
            boolean meter = false;
            for (Ecu e : ecusOf(a.id)) {
                meter |= e.meter;
            }
            data.put("pictureList", a.pictures);
            data.put("system", map("id", a.systemId, "system_id", a.systemId, "user_id", a.id, "system_name", a.userName,
                    "capacity", a.fields.get("capacity"), "meter_flag", meter ? 1 : 0, "create_datetime", a.createTime));
        } else {
            Map<String, Object> company = new LinkedHashMap<>(a.company);
            company.put("id", a.id);
            company.put("parentId", a.parentId);
            company.put("username", a.userName);
            data.put("integratorsLevel", company);
            List<Map<String, Object>> roleList = new ArrayList<>();
            for (String r : a.role) {
                roleList.add(map("id", r));
            }
            data.put("roleList", roleList);
        }
        return data;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Helpers for the routes

    /** Registers the answer for every URL whose path ends with the given suffix. */
    public void route(String pathSuffix, Function<Map<String, String>, Object> answer) {
        routes.put(pathSuffix, answer);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A number as the app's string fields carry it: at most 3 decimals, no trailing zeros. */
    static String num(double d) {
        return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static boolean isNumber(String s) {
        return s != null && s.matches("-?\\d+(\\.\\d+)?");
    }

    /** "(GMT+08:00) Beijing", "GMT-05:30" or a zone id; UTC when it is none of these. */
    static ZoneId zone(String tz) {
        Matcher m = Pattern.compile("GMT([+-])(\\d{1,2}):?(\\d{2})?").matcher(tz == null ? "" : tz);
        if (m.find()) {
            int sign = "-".equals(m.group(1)) ? -1 : 1;
            return ZoneOffset.ofHoursMinutes(sign * Integer.parseInt(m.group(2)),
                    sign * (m.group(3) == null ? 0 : Integer.parseInt(m.group(3))));
        }
        try {
            return ZoneId.of(tz.trim());
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    Map<String, Object> jsonMap(String json) {
        Map<String, Object> m = json == null ? null
                : gson.<Map<String, Object>>fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
                }.getType());
        return m == null ? new LinkedHashMap<>() : m;
    }

    List<String> jsonList(String json) {
        List<String> l = json == null ? null : gson.<List<String>>fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return l == null ? new ArrayList<>() : l;
    }

    /** A JSON value as text: whole numbers without ".0". */
    static String text(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? null : String.valueOf(o);
    }

    /** Keeps the bytes of the request's file part under a new name made of prefix and the part's file name. */
    String keepFile(String part, String prefix, String fileName) {
        String name = prefix + "_" + newId() + (fileName != null && fileName.contains(".")
                ? fileName.substring(fileName.lastIndexOf('.')) : "");
        files.put(name, parts.getOrDefault(part, new byte[0]));
        return name;
    }

    public static Map<String, Object> ok(Object data) {
        return map("code", 1, "data", data);
    }

    public static Map<String, Object> refuse() {
        return map("code", 0, "data", null);
    }

    /** The "no data" answer (ResponseCodes.NO_RESULT). */
    public static Map<String, Object> noResult() {
        return map("code", 2, "data", null);
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, byte[]> fileParts = new HashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            Multipart.parse(type, body, params, fileParts);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Object reply = null;
        String failure = null;
        synchronized (this) {
            requests.add(path + (params.isEmpty() ? "" : "?" + params));
            parts = fileParts;
            try {
                for (Map.Entry<String, Function<Map<String, String>, Object>> e : routes.entrySet()) {
                    if (path.endsWith(e.getKey())) {
                        reply = e.getValue().apply(params);
                        break;
                    }
                }
            } catch (RuntimeException e) {
                // a request the store can't answer (bad number, missing param): an HTTP error the test can read
                e.printStackTrace();
                failure = e.toString();
            }
            if (reply == null && path.contains("/compress_")) {
                // photo hosts: .../compress_<size>/<name>
                reply = files.get(path.substring(path.lastIndexOf('/') + 1));
            }
        }
        byte[] out;
        int status = 200;
        if (failure != null) {
            status = 500;
            out = failure.getBytes(StandardCharsets.UTF_8);
        } else if (reply == null) {
            status = 404;
            out = ("no route " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            out = (reply instanceof byte[] ? (byte[]) reply : gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Multipart form bodies: text parts become params, file parts become "name" -> "file:<filename>:<size>" and
     * their bytes go to files by part name.
     */
    static final class Multipart {
        static void parse(String type, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    params.put(name.group(1), "file:" + file.group(1) + ":" + content.length());
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }
}

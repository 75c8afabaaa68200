package com.lorsator.installertool.apStorage.api;

/*
 * The storage side's own client: the storage device (on the LAN or as gateway of its own hotspot) and two cloud calls.
 * Every method blocks (callers run it on a worker thread) and returns the rows the screens read; an empty list means
 * the device or the cloud could not be reached or gave no usable answer.
 *
 * Discovery (UDP): the datagram {"T":"APS","V":"1","C":"A0"} goes to the broadcast address (system property
 * "installertool.storage.broadcast", host:port, default 255.255.255.255:8899). Every device answers the sender with
 * one datagram {"T":"APS","V":"1","C":"A0","deviceId":..,"model":..,"timezone":..}; its source address is the "ip".
 *
 * Device protocol (TCP, one request per connection): the device address is the system property
 * "installertool.storage.address" (host:port, default 172.30.1.1:8899, the device as gateway of its hotspot); after a
 * successful login() the device's discovered ip takes the place of the host. The request is one JSON object on one
 * line (UTF-8, ended by "\n"), the discovery envelope plus the arguments: {"T":"APS","V":"1","C":<command>, ...}.
 * The device answers with one line holding a JSON list of objects. Row 0 is a status row, row 1 (and on) the data.
 * Values reach the callers as text; nested lists and objects as their JSON text.
 *   command        arguments                                  rows
 *   login          deviceId, password                         {answer "0" = ok, token, errCode}
 *   eid            -                                          {code "1", answer "0", eid}
 *   lastData       systemId, storageId, point [names]         {code, errCode} {MOD, STA, SOC, T, SD, SPn.., APStoragePower,
 *                                                               OperatingLoad, PVPower, ToGridPower, FromGridPower}
 *   hourlyEnergy   systemId, storageId, date | start, end     {error: "0" ok or no data, "2" bad date}
 *   dailyEnergy    (dates yyyy, yyyyMM or yyyyMMdd; a date    {discharged, charged, produced, consumed, feedin, purchase:
 *   monthlyEnergy   stands for its whole year/month/day)        lists of kWh, one per hour/day/month/year of the period}
 *   yearlyEnergy                                              (row 1 is left out when there is no data)
 *   totalEnergy    systemId, storageId, start, end            as above, the lifetime totals as one-element lists
 *   powerCurve     systemId, storageId, point, date yyyyMMdd  {code, errCode} {T ["HH:mm"..], SP0..SP5 [W..]}
 *   configuration  storageId                                  {code, errCode} {send_time "yyyy-MM-dd HH:mm:ss", timezone}
 *   setTime        time yyyyMMddHHmmss, timezone              {code, errCode}
 *   changePassword id, oldPassword, newPassword               {answer "0", resultValue "1" = changed, errCode}
 *   setWlanAp      ssid, password                             {code, errCode} {resultValue "1" = set}
 *   hotspotStatus  -                                          {code, errCode} {connectStatus "1" = connected, ssid, mac, ifkey}
 *   apList         -                                          {code, errCode} one row per network {ssid, level, mac, ifkey,
 *                                                               encrymode, connectStatus}
 *   setHotspot     code 0 connect / 1 disconnect, ifkey,      {code, errCode} {RV "1" connected, "2" disconnected}
 *                  encryption, ssid, password
 *   systemMode     systemId, storageId                        {code, errCode} {mode, backupSOC, peak, valley, essStatus,
 *                                                               peakTime, valleyTime (JSON lists of "HHmmssHHmmss")}
 *   setSystemMode  the settings map as it stands              {code, errCode}
 *   selfCheck      APpcsId, APSwitchId                        {code, errCode} {APpcs, APSwitch: units in alarm
 *                                                               [{ID, alarm (bit string), time}]}
 * code "1" means done (else the screens show code_public_<code>); errCode "0" means no error (else errCode_public_<n>).
 *
 * Cloud (online mode): form POSTs through HostSetting.rewrite, reply {"code":1,"data":...}:
 *   userLogin             URL_USER_LOGIN    username, password -> data {flag, installerFlag, userId, systemId}
 *   getAllStorageDevices  URL_DEVICE_LIST   systemId           -> data [{deviceId, ip, model, timezone}]
 */

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorsator.installertool.net.HostSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Instances hold no state of their own: deviceHost and the HTTP client are static, so every
 * instance talks to the same device.
 */
public class StorageApi {
    private static final String TAG = "StorageApi";

    public static final String ADDRESS_PROPERTY = "installertool.storage.address";
    public static final String DEFAULT_ADDRESS = "172.30.1.1:8899";
    public static final String BROADCAST_PROPERTY = "installertool.storage.broadcast";
    public static final String DEFAULT_BROADCAST = "255.255.255.255:8899";

    public static final String URL_USER_LOGIN = "https://app.api.solarportal.example:9223/portal-api-web/api/storage/userLogin";
    public static final String URL_DEVICE_LIST = "https://app.api.solarportal.example:9223/portal-api-web/api/storage/getStorageDevices";

    private static final String DISCOVER = "{\"T\":\"APS\",\"V\":\"1\",\"C\":\"A0\"}";
    /**
     * Connecting waits up to 5 s, and each blocking read up to 15 s. Until these run out, a device
     * call blocks its worker thread.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;
    /** How long discoverDevices collects answers. */
    private static final int DISCOVERY_WINDOW_MS = 3000;

    /**
     * One client is shared by all instances, so its connection pool and threads are reused across
     * calls.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** The ip of the device last logged in to; empty until then. */
    private static volatile String deviceHost = "";

    public StorageApi() {
    }

    // ---------------------------------------------------------------------------------------------------------
    // Cloud

    public List<Map<String, String>> userLogin(String user, String password) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", user);
        params.put("password", password);
        JSONObject reply = post(URL_USER_LOGIN, params);
        List<Map<String, String>> rows = new ArrayList<>();
        // No reply covers network errors, non-2xx statuses and bodies that are not a JSON object.
        // All of them give an empty list.
        if (reply == null) {
            return rows;
        }
        Map<String, String> row = new HashMap<>();
        // The code is kept as text, e.g. 1 becomes "1". The data fields are merged into the same
        // row, so a "code" key inside data would replace it.
        row.put("code", text(reply.get("code")));
        Object data = reply.get("data");
        if (data instanceof JSONObject) {
            row.putAll(textRow((JSONObject) data));
        }
        rows.add(row);
        return rows;
    }

    public List<Map<String, String>> getAllStorageDevices(String systemId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("systemId", systemId);
        JSONObject reply = post(URL_DEVICE_LIST, params);
        List<Map<String, String>> rows = new ArrayList<>();
        // A missing or non-list data gives the same empty list as an account with no devices.
        if (reply == null || !(reply.get("data") instanceof JSONArray)) {
            return rows;
        }
        for (Object item : (JSONArray) reply.get("data")) {
            if (item instanceof JSONObject) {
                Map<String, String> row = textRow((JSONObject) item);
                // An absent model becomes "", as in discovery rows. Other absent keys stay null.
                if (row.get("model") == null) {
                    row.put("model", "");
                }
                rows.add(row);
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Discovery

    /** Sends msg as one datagram to ip ("255.255.255.255" stands for the broadcast setting); true when sent. */
    public boolean sendUdpPacket(String msg, String ip) {
        // The port always comes from the broadcast setting, even when ip names one host.
        String[] broadcast = hostPort(System.getProperty(BROADCAST_PROPERTY, DEFAULT_BROADCAST));
        String host = "255.255.255.255".equals(ip) || ip == null || ip.isEmpty() ? broadcast[0] : ip;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] data = msg.getBytes(StandardCharsets.UTF_8);
            // Unknown hosts (IOException) and a bad port number (NumberFormatException) both end
            // up in the catch and return false.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), Integer.parseInt(broadcast[1])));
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "sendUdpPacket: " + e);
            return false;
        }
    }

    /** Broadcasts the A0 request and collects the answers for a while: rows {deviceId, ip, model, timezone}. */
    public List<Map<String, String>> discoverDevices() {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] broadcast = hostPort(System.getProperty(BROADCAST_PROPERTY, DEFAULT_BROADCAST));
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] data = DISCOVER.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(broadcast[0]), Integer.parseInt(broadcast[1])));
            // The deadline covers the whole window, not each answer. An answer at 1200 ms leaves
            // 1800 ms for the rest.
            long end = System.currentTimeMillis() + DISCOVERY_WINDOW_MS;
            // A datagram longer than 4096 bytes is cut off; its text then fails to parse and is
            // skipped below.
            byte[] buffer = new byte[4096];
            while (true) {
                long left = end - System.currentTimeMillis();
                // This check keeps left above zero, because setSoTimeout(0) would wait forever.
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                // A fresh packet is needed each time, since receive shrinks a packet's length to
                // the last datagram's size.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Object answer = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (!(answer instanceof JSONObject) || !"A0".equals(((JSONObject) answer).getString("C"))) {
                    continue;
                }
                Map<String, String> row = new HashMap<>();
                row.put("deviceId", text(((JSONObject) answer).get("deviceId")));
                // The ip is the datagram's source address, not a field of the answer.
                row.put("ip", packet.getAddress().getHostAddress());
                row.put("model", text(((JSONObject) answer).get("model")) == null ? "" : text(((JSONObject) answer).get("model")));
                row.put("timezone", text(((JSONObject) answer).get("timezone")));
                boolean seen = false;
                // Duplicates are found by deviceId and the first answer wins. A row without
                // deviceId is never taken as a duplicate.
                for (Map<String, String> old : rows) {
                    seen |= String.valueOf(old.get("deviceId")).equals(row.get("deviceId"));
                }
                if (!seen) {
                    rows.add(row);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "discoverDevices: " + e);
        }
        return rows;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Device

    public List<Map<String, String>> login(String deviceId, String password, String ip) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("deviceId", deviceId);
        args.put("password", password);
        // A null or empty ip means the address setting's host is used.
        String host = ip == null ? "" : ip;
        List<Map<String, String>> rows = strings(exchange(host.isEmpty() ? null : host, "login", args));
        // Only answer "0" stores the host. A successful login with an empty ip stores "", which
        // sends later calls back to the address setting.
        if (!rows.isEmpty() && "0".equals(rows.get(0).get("answer"))) {
            deviceHost = host;
        }
        return rows;
    }

    public List<Map<String, String>> fetchEid() {
        return strings(exchange("eid", new LinkedHashMap<>()));
    }

    /** The same request as fetchEid (the local-connection screen's name for it). */
    public List<Map<String, String>> fetchRecords() {
        return fetchEid();
    }

    public List<Map<String, String>> getDeviceLastData(String systemId, String storageId, List<String> names) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("systemId", systemId);
        args.put("storageId", storageId);
        // fastjson serialises the name list as a JSON array.
        args.put("point", names);
        return strings(exchange("lastData", args));
    }

    /** Lifetime energy totals (the caller passes its year as start/end). */
    public List<Map<String, String>> getDeviceLastData(Map<String, Object> params) {
        return strings(exchange("totalEnergy", params));
    }

    public List<Map<String, String>> getDeviceHourlyEnergy(Map<String, Object> params) {
        return strings(exchange("hourlyEnergy", params));
    }

    public List<Map<String, String>> getDeviceDailyEnergy(Map<String, Object> params) {
        return strings(exchange("dailyEnergy", params));
    }

    public List<Map<String, String>> getDeviceMonthlyEnergy(Map<String, Object> params) {
        return strings(exchange("monthlyEnergy", params));
    }

    public List<Map<String, String>> getDeviceYearlyEnergy(Map<String, Object> params) {
        return strings(exchange("yearlyEnergy", params));
    }

    /**
     * These are the same request as getDevicePowerCurveToday; the params decide which day comes
     * back.
     */
    public List<Map<String, Object>> getHistoryData(Map<String, Object> params) {
        return exchange("powerCurve", params);
    }

    public List<Map<String, Object>> getDevicePowerCurveToday(Map<String, Object> params) {
        return exchange("powerCurve", params);
    }

    public List<Map<String, String>> getStorageConfiguration(String storageId) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("storageId", storageId);
        return strings(exchange("configuration", args));
    }

    public List<Map<String, String>> setTime(String time, String timezone) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("time", time);
        args.put("timezone", timezone);
        return strings(exchange("setTime", args));
    }

    public List<Map<String, Object>> changePassword(String id, String oldPassword, String newPassword) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("id", id);
        args.put("oldPassword", oldPassword);
        args.put("newPassword", newPassword);
        return exchange("changePassword", args);
    }

    /** The first three arguments (empty at the one call site) are not part of the request. */
    public List<Map<String, String>> setWlanAp(String unused1, String unused2, String unused3, String ssid, String password) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("ssid", ssid);
        args.put("password", password);
        return strings(exchange("setWlanAp", args));
    }

    public List<Map<String, Object>> getHotSpotStatus() {
        return exchange("hotspotStatus", new LinkedHashMap<>());
    }

    public List<Map<String, Object>> getApList() {
        return exchange("apList", new LinkedHashMap<>());
    }

    /** code 0 connects to ssid with password; code 1 disconnects (the caller puts a timestamp in password). */
    public List<Map<String, Object>> setHotSpot(int code, int ifkey, String encryption, String ssid, String password) {
        Map<String, Object> args = new LinkedHashMap<>();
        // code and ifkey are sent as JSON numbers, not strings.
        args.put("code", code);
        args.put("ifkey", ifkey);
        args.put("encryption", encryption);
        args.put("ssid", ssid);
        args.put("password", password);
        return exchange("setHotspot", args);
    }

    public List<Map<String, Object>> getSystemMode(String systemId, String storageId) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("systemId", systemId);
        args.put("storageId", storageId);
        return exchange("systemMode", args);
    }

    public List<Map<String, String>> setSystemMode(Map<String, Object> settings) {
        return strings(exchange("setSystemMode", settings));
    }

    public List<Map<String, String>> getSelfCheckInfo(Map<String, String> params) {
        // The copy widens the value type for exchange and leaves the caller's map untouched.
        return strings(exchange("selfCheck", new LinkedHashMap<String, Object>(params)));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Transport

    private List<Map<String, Object>> exchange(String command, Map<String, Object> args) {
        // An empty deviceHost (no login yet) maps to null, i.e. the address setting's host.
        return exchange(deviceHost.isEmpty() ? null : deviceHost, command, args);
    }

    /** One request to the device (host null: the address setting's host); the answer's rows, empty on failure. */
    private List<Map<String, Object>> exchange(String host, String command, Map<String, Object> args) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // The port always comes from the address setting, even after login has replaced the host.
        String[] address = hostPort(System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS));
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("T", "APS");
        request.put("V", "1");
        request.put("C", command);
        // The envelope is put first, so an argument named T, V or C replaces its value.
        if (args != null) {
            request.putAll(args);
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host == null ? address[0] : host, Integer.parseInt(address[1])), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            // JSON escapes control characters inside strings, so the request cannot contain a line
            // break before the final "\n".
            out.write((JSON.toJSONString(request) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Only the first line is read. End of stream gives null, which yields an empty list,
            // as does any answer that is not a JSON list.
            Object answer = parse(in.readLine());
            if (answer instanceof JSONArray) {
                for (Object item : (JSONArray) answer) {
                    // Items that are not objects are skipped, so the row positions shift if any
                    // occur.
                    if (item instanceof JSONObject) {
                        // textRow has already turned every value into a String or null, so the
                        // Object-typed rows hold only those.
                        rows.add(new HashMap<String, Object>(textRow((JSONObject) item)));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, command + ": " + e);
        }
        return rows;
    }

    private JSONObject post(String url, Map<String, Object> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A null value is sent as an empty field; other values are sent as String.valueOf.
            body.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(HostSetting.rewrite(url)).post(body.build()).build();
        // Closing the response releases its connection for reuse.
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            Object reply = parse(response.body().string());
            return reply instanceof JSONObject ? (JSONObject) reply : null;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, url + ": " + e);
            return null;
        }
    }

    /**
     * Returns null for null, blank or malformed text. fastjson's parse errors are
     * RuntimeExceptions, so they never reach the caller.
     */
    private static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parse(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String[] hostPort(String address) {
        int colon = address.lastIndexOf(':');
        return new String[]{address.substring(0, colon).trim(), address.substring(colon + 1).trim()};
    }

    /**
     * Null stays null and nested lists or objects become their JSON text. Other values use
     * String.valueOf, e.g. 1 becomes "1" and true becomes "true".
     */
    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof JSONArray || value instanceof JSONObject) {
            return JSON.toJSONString(value);
        }
        return String.valueOf(value);
    }

    private static Map<String, String> textRow(JSONObject object) {
        Map<String, String> row = new HashMap<>();
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            row.put(entry.getKey(), text(entry.getValue()));
        }
        return row;
    }

    /**
     * Each row is copied into a new map; the values are already text, so String.valueOf changes
     * none of them.
     */
    private static List<Map<String, String>> strings(List<Map<String, Object>> rows) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, String> copy = new HashMap<>();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                copy.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
            result.add(copy);
        }
        return result;
    }
}

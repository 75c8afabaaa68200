package com.lorsator.installertool.ecuModel.base;

/*
 * Client of the ECU's local interface (the phone is on the ECU's own Wi-Fi hotspot).
 *
 * Protocol: one request per TCP connection to the ECU address (system property "installertool.ecu.address",
 * "host:port", default 172.30.1.1:8899, the ECU as gateway of its hotspot). The request is one JSON object on one
 * line (UTF-8, ended by "\n"): {"APS":"ASK","VERSION":"1.1","Command_Id":<command>, ...arguments}; the meter
 * request is the object MeterChartFragmentByEcu builds (Command_Id "53"). The ECU answers with one line holding a
 * JSON list of objects (a bare object counts as a one-row list), parsed by DataUtils.parseObjectMapList /
 * parseMapList. Single values come back as {"value": ...}, outcomes of writes as {"result": ...}.
 *
 * Failure convention of the callers: a text result is "fail" when the ECU cannot be reached and null when it
 * gives no usable answer; a list result is null in both cases; an int result is 2 when the ECU cannot be reached
 * and 0 when it gives no usable answer.
 */

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorsator.installertool.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each call opens one connection and handles one exchange. The reached field is per instance and
 * is overwritten by every exchange, so text() reads it directly after its own exchange; another
 * exchange on the same instance in between would change the outcome.
 */
public class EcuDataLoader {
    private static final String TAG = "EcuDataLoader";

    public static final String ADDRESS_PROPERTY = "installertool.ecu.address";
    public static final String DEFAULT_ADDRESS = "172.30.1.1:8899";

    /**
     * The connect timeout decides whether the ECU counts as unreached. The read timeout applies to
     * the answer line once connected.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;

    /** Set by the last exchange: false when the ECU could not be reached at all. */
    private boolean reached;

    // ---------------------------------------------------------------------------------------------------------
    // Phone side (no ECU traffic)

    /** The phone's own Wi-Fi IPv4 address in dotted form ("0.0.0.0" when it has none). */
    public String getIpAddress() {
        WifiManager wifiManager = (WifiManager) BaseApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "0.0.0.0";
        }
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** Networks the phone sees: rows {ssid, encrymode ("00" open, "01" secured), level (dBm + 125)}. */
    public List<Map<String, Object>> scanWifi(WifiManager wifiManager) {
        List<Map<String, Object>> list = new ArrayList<>();
        // startScan only requests a scan. getScanResults returns the results of the last finished
        // scan, which can be older than this call.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return list;
        }
        for (ScanResult result : results) {
            // Networks without a broadcast name have an empty SSID and are left out.
            if (result.SSID == null || result.SSID.isEmpty()) {
                continue;
            }
            String caps = result.capabilities == null ? "" : result.capabilities;
            // Any of these markers counts as secured: "[WPA2-PSK-CCMP][ESS]" gives "01" and
            // "[ESS]" gives "00".
            boolean secured = caps.contains("WEP") || caps.contains("WPA") || caps.contains("PSK")
                    || caps.contains("SAE") || caps.contains("EAP");
            Map<String, Object> row = new HashMap<>();
            row.put("ssid", result.SSID);
            row.put("encrymode", secured ? "01" : "00");
            // The offset turns dBm into a positive figure: -60 dBm gives 65.
            row.put("level", result.level + 125);
            list.add(row);
        }
        return list;
    }

    /** SSID of the network the phone is on, "" when none. */
    public String getWifiSsid(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        String ssid = info.getSSID();
        // The platform reports a decodable SSID in double quotes ("\"Home\"" becomes "Home"). The
        // length check keeps a lone quote character from being cut.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Lets the phone join a network (open when the password is empty). */
    @SuppressWarnings("deprecation")
    public boolean connectWifi(WifiManager wifiManager, String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes text SSIDs and passphrases inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when it refuses the configuration. true means the call was
        // accepted, not that the phone is connected.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }

    // ---------------------------------------------------------------------------------------------------------
    // ECU information and data

    /** ECU information; an empty map when the ECU does not answer. */
    public Map<String, Object> loadEcuInfo() {
        // These three methods send the same request and return only row0, or an empty mutable map
        // when the ECU is unreached or gives no rows.
        return firstRow(command("ecu_data"));
    }

    /** Totals of the home page: ecu_id, software_version, last_system_power, inverter_number(_online), energies. */
    public Map<String, Object> queryEcuData() {
        return firstRow(command("ecu_data"));
    }

    /** Version information (software_version); an empty map when the ECU does not answer. */
    public Map<String, Object> loadVersionInfo() {
        return firstRow(command("ecu_data"));
    }

    public String queryEcuType(int type) {
        Map<String, Object> request = command("ecu_type");
        request.put("type", type);
        return text(request, "value");
    }

    /** ECU clock as "yyyyMMddHHmmss". */
    public String queryServerTime() {
        return text(command("time_get"), "value");
    }

    /** ECU clock as "yyyyMMddHHmmss". */
    public String readEcuTime() {
        return text(command("time_get"), "value");
    }

    /**
     * The result code of writeEcuTime is dropped here.
     */
    public void syncTime(String time) {
        writeEcuTime(time);
    }

    /** Sets the ECU clock; "yyyyMMddHHmmss", a part written as nines is left unchanged. 1 = done. */
    public int writeEcuTime(String time) {
        Map<String, Object> request = command("time_set");
        request.put("time", time);
        return result(request);
    }

    /** Inverters with their last readings; row0 "match_status" ("0" data, "1" ECU error, "2" new device). */
    public List<Map<String, Object>> loadComponentData() {
        return rows(command("components"));
    }

    /** Power curve of one day ("yyyyMMdd"): rows {time "HHmm", value W}. */
    public List<Map<String, Object>> loadDayData(String date) {
        Map<String, Object> request = command("day_power");
        request.put("date", date);
        return rows(request);
    }

    /** Energy per day / month: "00" last 7 days, "01" last 30 days, "02" last 12 months; rows {time, value kWh}. */
    public List<Map<String, Object>> loadRangeData(String range) {
        Map<String, Object> request = command("range_energy");
        request.put("range", range);
        return rows(request);
    }

    /** Sends the meter request as built by the caller; never null (an empty list when there is no answer). */
    public List<Map<String, String>> requestMeterData(Map<String, Object> request) {
        // Unlike rows(), this never returns null, so an unreached ECU and a missing answer both
        // look like an empty list.
        String reply = exchange(request);
        List<Map<String, String>> list = new ArrayList<>();
        if (reply != null) {
            list.addAll(DataUtils.parseMapList(reply));
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Grid profile

    /**
     * Grid profile of the ECU. cmd "03" reads: row0 "ty" = profile code, other keys parameter code -> value.
     * cmd "02" writes the profile code (last argument) with the given parameter rows: row0 "ty" = "set_success".
     */
    public List<Map<String, Object>> loadData(String cmd, int page, List<Map<String, Object>> params,
                                              String searchKey, String code) {
        Map<String, Object> request = command("grid_profile");
        request.put("command", cmd);
        request.put("page", page);
        request.put("params", params);
        request.put("search", searchKey);
        request.put("code", code);
        return rows(request);
    }

    /**
     * Grid parameters per inverter. cmd "01" lists a page (10 rows {uid, allnum, ty, parameter code -> value});
     * cmd "05" applies the ECU's grid profile to the inverters (row0 "ty" = "set_success").
     */
    public List<Map<String, Object>> sendGridProfileCommand(String cmd, int page, List<Map<String, Object>> params,
                                                            String searchKey, String sortKey) {
        Map<String, Object> request = command("grid_profile_inverters");
        request.put("command", cmd);
        request.put("page", page);
        request.put("params", params);
        request.put("search", searchKey);
        request.put("sort", sortKey);
        return rows(request);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Inverter UIDs: the text answers are the 12-digit ECU id followed by the 12-digit UIDs

    public String requestUidData(String ecuId) {
        return uids(ecuId);
    }

    public String loadUids(String ecuId) {
        return uids(ecuId);
    }

    public String fetchEcuData() {
        return uids("");
    }

    public String getEcuId() {
        return uids("");
    }

    /** Opens a UID update on the ECU (time "yyyyMMddHHmmss"). 1 = accepted. */
    public int uploadUids(String time, String ecuId) {
        Map<String, Object> request = command("uid_begin");
        request.put("time", time);
        request.put("ecu_id", ecuId);
        return result(request);
    }

    /** Writes the UID list (concatenated 12-digit UIDs) to the ECU. 1 = stored. */
    public int checkUid(String uids, String ecuId) {
        Map<String, Object> request = command("uid_write");
        request.put("uids", uids);
        request.put("ecu_id", ecuId);
        return result(request);
    }

    public int backupUids(String time) {
        return uploadUids(time, "");
    }

    public int verifyUids(String uids) {
        return checkUid(uids, "");
    }

    // ---------------------------------------------------------------------------------------------------------
    // Networks

    /** How the ECU joins a Wi-Fi network: "00" phone, "01" Wi-Fi module, "02" the ECU itself. */
    public String getConnectionType() {
        return text(command("wlan_type"), "value");
    }

    public String getConnectedSsid() {
        return text(command("wlan_ssid"), "value");
    }

    /** Networks the ECU sees: rows {ssid, encrymode, level}. */
    public List<Map<String, Object>> getNetworks() {
        return rows(command("wlan_scan"));
    }

    /** Lets the ECU join a network; returns the SSID the ECU is then connected to. */
    public String requestConnect(String encryMode, String ssid, String password) {
        Map<String, Object> request = command("wlan_connect");
        request.put("encrymode", encryMode);
        request.put("ssid", ssid);
        request.put("password", password);
        return text(request, "value");
    }

    /** LAN settings: mode, IP, mask, gateway, DNS1, DNS2 (4 parts each) and MAC (6 parts), joined by '.'. */
    public String getLanConfig() {
        return text(command("lan_get"), "value");
    }

    /** Sets the LAN (mode "00" DHCP / "01" static); "00" = done, "01" = refused. */
    public String setLanConfig(String mode, String ip, String mask, String gateway, String dns1, String dns2) {
        Map<String, Object> request = command("lan_set");
        request.put("mode", mode);
        request.put("ip", ip);
        request.put("mask", mask);
        request.put("gateway", gateway);
        request.put("dns1", dns1);
        request.put("dns2", dns2);
        // Turning "fail" into null means callers of these two setters cannot tell an unreached ECU
        // from an unusable answer.
        return nullIfFail(text(request, "result"));
    }

    /** Sets the password of the ECU hotspot; "00" done, "01" wrong ECU id, "02" refused. */
    public String setApPassword(String userId, String password) {
        Map<String, Object> request = command("ap_password");
        request.put("user_id", userId);
        request.put("password", password);
        return nullIfFail(text(request, "result"));
    }

    /** Time zone: cmd "01" reads (row0 {result, command "01", timezone}), "02" writes "Area/Zone" (result "0"). */
    public List<Map<String, String>> sendCommand(String cmd, String arg) {
        Map<String, Object> request = command("timezone");
        request.put("command", cmd);
        request.put("timezone", arg);
        String reply = exchange(request);
        // This returns null both when the ECU is unreached and when it gives no answer.
        return reply == null ? null : DataUtils.parseMapList(reply);
    }

    /**
     * System check: row0 {result ("1" = checked), inverterWarningIdNum, ecuWarningInfo (12 hex digits, one bit per
     * warning)}, then one row {inverterWarningId, inverterWarningInfo (12 hex digits)} per inverter with warnings.
     */
    public List<Map<String, String>> loadSystemCheck() {
        String reply = exchange(command("system_check"));
        return reply == null ? null : DataUtils.parseMapList(reply);
    }

    /** Firmware upgrade of the inverters: rows {uid, progress (0-100)}. */
    public List<Map<String, Object>> loadUpgradeProgress() {
        return rows(command("upgrade_progress"));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Transport

    private String uids(String ecuId) {
        Map<String, Object> request = command("uids");
        request.put("ecu_id", ecuId);
        return text(request, "value");
    }

    /**
     * The LinkedHashMap keeps APS, VERSION and Command_Id first on the line, ahead of the
     * arguments added later.
     */
    private static Map<String, Object> command(String id) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("APS", "ASK");
        request.put("VERSION", "1.1");
        request.put("Command_Id", id);
        return request;
    }

    private List<Map<String, Object>> rows(Map<String, Object> request) {
        String reply = exchange(request);
        // null covers both an unreached ECU and a missing answer. Only the int and text helpers
        // keep the two apart.
        return reply == null ? null : DataUtils.parseObjectMapList(reply);
    }

    private Map<String, Object> firstRow(Map<String, Object> request) {
        List<Map<String, Object>> rows = rows(request);
        if (rows == null || rows.isEmpty()) {
            return new HashMap<>();
        }
        return rows.get(0);
    }

    private String text(Map<String, Object> request, String key) {
        String reply = exchange(request);
        // reached is checked before reply. A failed connect gives "fail". A connect that succeeded
        // but then timed out or returned nothing gives null.
        if (!reached) {
            return "fail";
        }
        if (reply == null) {
            return null;
        }
        List<Map<String, String>> rows = DataUtils.parseMapList(reply);
        // Only row0 is read. A reply without the key counts as no usable answer.
        if (rows.isEmpty() || !rows.get(0).containsKey(key)) {
            return null;
        }
        return rows.get(0).get(key);
    }

    private static String nullIfFail(String value) {
        return "fail".equals(value) ? null : value;
    }

    private int result(Map<String, Object> request) {
        String value = text(request, "result");
        // The ECU unreached gives 2, and a missing or non-numeric result gives 0. A real result of
        // 2 from the ECU cannot be told apart from unreached. " 1 " parses to 1.
        if ("fail".equals(value)) {
            return 2;
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sends one request line and returns the answer line; null when there is none. */
    private String exchange(Map<String, Object> request) {
        // reached is reset first so that a connect that throws leaves it false for text().
        reached = false;
        // The address is "host:port" and is read on every call, so a change to the property
        // applies to the next request.
        String[] address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS).split(":");
        String host = address[0];
        int port = Integer.parseInt(address[1].trim());
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            // reached becomes true only once the TCP connect has succeeded. Errors after this
            // point still yield null, but not "fail".
            reached = true;
            socket.setSoTimeout(READ_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            // JSON escapes newlines inside strings, so the request stays one line and the trailing
            // "\n" ends it for the ECU.
            out.write((JSON.toJSONString(request) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Only the first answer line is used. The socket is closed when the try block ends,
            // and anything sent after that line is dropped.
            String line = in.readLine();
            if (line == null || line.trim().isEmpty()) {
                return null;
            }
            return line.trim();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, request.get("Command_Id") + ": " + e);
            return null;
        }
    }
}

package com.lorsator.installertool.stub;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in for the ECU device (the inverter gateway the app reaches on the ECU's own Wi-Fi): a TCP server on
 * 127.0.0.1 speaking the protocol EcuDataLoader describes (one JSON request line, one JSON list reply line). It keeps
 * an ECU's state in memory (id, versions, inverters and readings, energy history, clock and zone, UIDs, grid
 * profile, LAN/WLAN/AP settings, meter history), answers every command from it and changes it on writes.
 * Point the app at it with System.setProperty("installertool.ecu.address", stub.address()).
 */
public class EcuDeviceStub implements Closeable {
    public String ecuId = "215000001234";
    public String softwareVersion = "ECU-C-Z_C1.2.3";
    public String ecuType = "1";
    public String ecuModel = "02";
    /** Inverter readings by UID, as the components command reports them. */
    public final Map<String, Map<String, Object>> inverters = new LinkedHashMap<>();
    /** Energy produced per day, "yyyyMMdd" -> kWh. */
    public final TreeMap<String, Double> energyByDay = new TreeMap<>();
    /** Meter energy per day, "yyyyMMdd" -> {channel 1, channel 2} kWh. */
    public final TreeMap<String, double[]> meterEnergyByDay = new TreeMap<>();
    public long clockOffsetMillis;
    public String timezone = TimeZone.getDefault().getID();
    public String gridProfileCode = "0";
    public final Map<String, String> gridParameters = new LinkedHashMap<>();
    /** Grid profile code and parameters each inverter holds, by UID. */
    public final Map<String, Map<String, String>> inverterGrid = new LinkedHashMap<>();
    public String lanMode = "00";
    public String lanIp = "192.168.1.120", lanMask = "255.255.255.0", lanGateway = "192.168.1.1";
    public String lanDns1 = "192.168.1.1", lanDns2 = "8.8.8.8", lanMac = "80.97.1B.02.3C.4D";
    public String connectionType = "02";
    public String connectedSsid = "";
    /** Networks the ECU sees: ssid, encrymode, level and (for the stub) the password that joins it. */
    public final List<Map<String, Object>> wlanNetworks = new ArrayList<>();
    public String apPassword = "88888888";
    /** System check: the ECU's warning bits (12 hex digits) and, by UID, each inverter's warning bits. */
    public String ecuWarningInfo = "000000000000";
    public final Map<String, String> inverterWarnings = new LinkedHashMap<>();
    /** Firmware upgrade progress (0-100) by UID. */
    public final Map<String, Integer> upgradeProgress = new LinkedHashMap<>();
    /** Command_Id of every request, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();
    private final ServerSocket server;
    private volatile boolean closed;

    public EcuDeviceStub(int port) throws IOException {
        for (String uid : Arrays.asList("704000012345", "806000067890")) {
            addInverter(uid);
        }
        Calendar day = now();
        for (int i = 0; i < 400; i++) {
            String d = format(day.getTime(), "yyyyMMdd");
            energyByDay.put(d, round(12 + 6 * Math.sin(i / 9.0)));
            meterEnergyByDay.put(d, new double[]{round(8 + 3 * Math.sin(i / 7.0)), round(5 + 2 * Math.cos(i / 5.0))});
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        wlanNetworks.add(network("HomeNet", "01", 80, "homepass1"));
        wlanNetworks.add(network("Guest", "00", 45, ""));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "ecu-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** "127.0.0.1:port", the value for the "installertool.ecu.address" setting. */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        server.close();
    }

    /** Adds an inverter (two channels for UIDs starting "7", four otherwise) with its readings. */
    public Map<String, Object> addInverter(String uid) {
        boolean quad = !uid.startsWith("7");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("inverter_id", uid);
        m.put("inverter_type", quad ? "02" : "01");
        m.put("machine_code", quad ? "02" : "01");
        m.put("equipment_status", "1");
        m.put("grid_frequency", "50.0");
        m.put("temperature", "38");
        m.put("temperature_rs", "36");
        for (int c = 1; c <= 4; c++) {
            m.put("power_" + c, c <= 2 || quad ? (180 + 10 * c) + ".0" : "-");
        }
        for (int c = 1; c <= 3; c++) {
            m.put("grid_voltage_" + c, "230");
        }
        for (String k : new String[]{"mos_status", "rapid_shutdown_status", "pv1_status", "pv2_status", "off_times",
                "shutdown_num", "mos_close_num"}) {
            m.put(k, "0");
        }
        m.put("pv1_voltage", "36.5");
        m.put("pv2_voltage", "36.1");
        m.put("pv1_electricity", "5.2");
        m.put("pv2_electricity", "5.3");
        m.put("pv_output_voltage", "230");
        m.put("pv_output_electricity", "1.6");
        m.put("pv_output_power", "380.0");
        m.put("pv1_energy", "1.2");
        m.put("pv2_energy", "1.3");
        m.put("pv_output_energy", "2.5");
        m.put("rssi", 200);
        m.put("version", "1.0.5");
        inverters.put(uid, m);
        inverterGrid.put(uid, new LinkedHashMap<>(Collections.singletonMap("ty", gridProfileCode)));
        return m;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                if (closed) {
                    socket.close();
                    return;
                }
                Thread t = new Thread(() -> serve(socket), "ecu-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> request = gson.fromJson(line, Map.class);
            Object reply;
            synchronized (this) {
                reply = answer(request);
            }
            OutputStream out = s.getOutputStream();
            out.write((gson.toJson(reply) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("EcuDeviceStub: " + e);
        }
    }

    private List<Map<String, Object>> answer(Map<String, Object> r) {
        String id = str(r.get("Command_Id"));
        requests.add(id);
        switch (id) {
            case "ecu_data": {
                double power = 0;
                for (Map<String, Object> inv : inverters.values()) {
                    for (int c = 1; c <= 4; c++) {
                        String p = str(inv.get("power_" + c));
                        power += p.equals("-") ? 0 : Double.parseDouble(p);
                    }
                }
                double lifetime = 0;
                for (double e : energyByDay.values()) {
                    lifetime += e;
                }
                Double today = energyByDay.get(today());
                // a silent inverter (equipment_status "0") is not online
                long online = inverters.values().stream().filter(inv -> !"0".equals(inv.get("equipment_status"))).count();
                return one(row("ecu_id", ecuId, "software_version", softwareVersion,
                        "last_system_power", String.valueOf((long) power),
                        "inverter_number_online", String.valueOf(online),
                        "inverter_number", String.valueOf(inverters.size()),
                        "lift_time_energy", round(lifetime), "current_day_energy", String.valueOf(today == null ? 0 : today)));
            }
            case "ecu_type":
                return one(row("value", ecuType));
            case "time_get":
                return one(row("value", format(now().getTime(), "yyyyMMddHHmmss")));
            case "time_set":
                return one(row("result", setTime(str(r.get("time"))) ? "1" : "0"));
            case "components": {
                if (inverters.isEmpty()) {
                    return one(row("match_status", "2"));
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> inv : inverters.values()) {
                    Map<String, Object> m = new LinkedHashMap<>(inv);
                    m.put("match_status", "0");
                    m.put("date_time", format(now().getTime(), "yyyyMMddHHmmss"));
                    m.put("ecu_model", ecuModel);
                    list.add(m);
                }
                return list;
            }
            case "day_power":
                return dayPower(str(r.get("date")));
            case "range_energy":
                return rangeEnergy(str(r.get("range")));
            case "53":
                return meter(r);
            case "grid_profile":
                return gridProfile(r);
            case "grid_profile_inverters":
                return gridProfileInverters(r);
            case "uids": {
                StringBuilder sb = new StringBuilder(ecuId);
                for (String uid : inverters.keySet()) {
                    sb.append(uid);
                }
                return one(row("value", sb.toString()));
            }
            case "uid_begin": {
                String ecu = str(r.get("ecu_id"));
                return one(row("result", ecu.isEmpty() || ecu.equals(ecuId) ? "1" : "0"));
            }
            case "uid_write":
                return one(row("result", writeUids(str(r.get("uids"))) ? "1" : "0"));
            case "wlan_type":
                return one(row("value", connectionType));
            case "wlan_ssid":
                return one(row("value", connectedSsid));
            case "wlan_scan": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> n : wlanNetworks) {
                    list.add(row("ssid", n.get("ssid"), "encrymode", n.get("encrymode"), "level", n.get("level")));
                }
                return list;
            }
            case "wlan_connect": {
                connectedSsid = "";
                for (Map<String, Object> n : wlanNetworks) {
                    if (n.get("ssid").equals(r.get("ssid"))
                            && ("00".equals(n.get("encrymode")) || n.get("password").equals(r.get("password")))) {
                        connectedSsid = str(n.get("ssid"));
                    }
                }
                return one(row("value", connectedSsid));
            }
            case "lan_get":
                return one(row("value", String.join(".", lanMode, lanIp, lanMask, lanGateway, lanDns1, lanDns2, lanMac)));
            case "lan_set":
                return one(row("result", setLan(r) ? "00" : "01"));
            case "ap_password": {
                String pw = str(r.get("password"));
                String result = !ecuId.equals(str(r.get("user_id"))) ? "01" : pw.length() < 8 ? "02" : "00";
                if (result.equals("00")) {
                    apPassword = pw;
                }
                return one(row("result", result));
            }
            case "timezone": {
                if ("01".equals(r.get("command"))) {
                    return one(row("result", "0", "command", "01", "timezone", timezone));
                }
                String zone = str(r.get("timezone"));
                if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(zone)) {
                    return one(row("result", "-1", "command", "02"));
                }
                long ecuWallClock = now().getTimeInMillis() + TimeZone.getTimeZone(timezone).getOffset(System.currentTimeMillis());
                timezone = zone;
                // The wall-clock time stays; only the zone it is read in changes.
                clockOffsetMillis = ecuWallClock - TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis())
                        - System.currentTimeMillis();
                return one(row("result", "0", "command", "02"));
            }
            case "system_check": {
                List<Map<String, Object>> list = one(row("result", "1",
                        "inverterWarningIdNum", String.valueOf(inverterWarnings.size()), "ecuWarningInfo", ecuWarningInfo));
                for (Map.Entry<String, String> w : inverterWarnings.entrySet()) {
                    list.add(row("inverterWarningId", w.getKey(), "inverterWarningInfo", w.getValue()));
                }
                return list;
            }
            case "upgrade_progress": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<String, Integer> u : upgradeProgress.entrySet()) {
                    list.add(row("uid", u.getKey(), "progress", String.valueOf(u.getValue())));
                }
                return list;
            }
            default:
                return one(row("error", "unknown command"));
        }
    }

    private List<Map<String, Object>> dayPower(String date) {
        List<Map<String, Object>> list = new ArrayList<>();
        Double energy = energyByDay.get(date);
        if (energy == null) {
            return list;
        }
        String nowText = format(now().getTime(), "yyyyMMddHHmm");
        double peak = energy * 1000 * Math.PI / 24;
        for (int minute = 6 * 60; minute <= 18 * 60; minute += 5) {
            String hhmm = String.format(Locale.US, "%02d%02d", minute / 60, minute % 60);
            if ((date + hhmm).compareTo(nowText) > 0) {
                break;
            }
            list.add(row("time", hhmm, "value", String.valueOf(Math.round(peak * Math.sin(Math.PI * (minute - 360) / 720.0)))));
        }
        return list;
    }

    private List<Map<String, Object>> rangeEnergy(String range) {
        List<Map<String, Object>> list = new ArrayList<>();
        Calendar c = now();
        if ("02".equals(range)) {
            for (int i = 0; i < 12; i++) {
                String month = format(c.getTime(), "yyyyMM");
                double sum = 0;
                for (Map.Entry<String, Double> e : energyByDay.subMap(month + "00", month + "99").entrySet()) {
                    sum += e.getValue();
                }
                list.add(0, row("time", month + "01", "value", String.valueOf(round(sum))));
                c.add(Calendar.MONTH, -1);
            }
            return list;
        }
        int days = "01".equals(range) ? 30 : 7;
        for (int i = 0; i < days; i++) {
            String d = format(c.getTime(), "yyyyMMdd");
            Double e = energyByDay.get(d);
            if (e != null) {
                list.add(0, row("time", d, "value", String.valueOf(e)));
            }
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return list;
    }

    private List<Map<String, Object>> meter(Map<String, Object> r) {
        String day = str(r.get("date_time")).replace("-", "");
        List<Map<String, Object>> list = new ArrayList<>();
        if ("1".equals(str(r.get("Command")))) {
            double[] e = meterEnergyByDay.get(day);
            if (e != null) {
                String nowText = format(now().getTime(), "yyyyMMddHHmm");
                for (int minute = 6 * 60; minute <= 18 * 60; minute += 15) {
                    String time = day + String.format(Locale.US, "%02d%02d", minute / 60, minute % 60);
                    if (time.compareTo(nowText) > 0) {
                        break;
                    }
                    double f = Math.sin(Math.PI * (minute - 360) / 720.0) * 1000 * Math.PI / 24 / 3;
                    list.add(row("time", time, "power1A", r1(e[0] * f), "power1B", r1(e[0] * f * 0.9),
                            "power1C", r1(e[0] * f * 0.8), "power2A", r1(e[1] * f), "power2B", r1(e[1] * f * 0.9),
                            "power2C", r1(e[1] * f * 0.8)));
                }
            }
        } else {
            String period = str(r.get("period"));
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day));
            } catch (ParseException ex) {
                return one(row("emptyData", "0", "error", "1"));
            }
            if ("yearly".equals(period)) {
                c.set(Calendar.MONTH, 0);
                for (int m = 0; m < 12; m++, c.add(Calendar.MONTH, 1)) {
                    String month = format(c.getTime(), "yyyyMM");
                    double e1 = 0, e2 = 0;
                    for (double[] e : meterEnergyByDay.subMap(month + "00", month + "99").values()) {
                        e1 += e[0];
                        e2 += e[1];
                    }
                    if (e1 + e2 > 0) {
                        list.add(row("date", month + "01", "energy1", r1(e1), "energy2", r1(e2)));
                    }
                }
            } else {
                int days = "monthly".equals(period) ? c.get(Calendar.DAY_OF_MONTH) : 7;
                c.add(Calendar.DAY_OF_MONTH, 1 - days);
                for (int i = 0; i < days; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                    double[] e = meterEnergyByDay.get(format(c.getTime(), "yyyyMMdd"));
                    if (e != null) {
                        list.add(row("date", format(c.getTime(), "yyyyMMdd"), "energy1", r1(e[0]), "energy2", r1(e[1])));
                    }
                }
            }
        }
        return list.isEmpty() ? one(row("emptyData", "0", "error", "1")) : list;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> gridProfile(Map<String, Object> r) {
        if ("02".equals(r.get("command"))) {
            gridProfileCode = str(r.get("code"));
            Object params = r.get("params");
            if (params instanceof List) {
                for (Map<String, Object> p : (List<Map<String, Object>>) params) {
                    if (p.get("code") != null && !str(p.get("code")).isEmpty()) {
                        gridParameters.put(str(p.get("code")), str(p.get("value")));
                    }
                }
            }
            return one(row("ty", "set_success"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ty", gridProfileCode);
        m.putAll(gridParameters);
        return one(m);
    }

    private List<Map<String, Object>> gridProfileInverters(Map<String, Object> r) {
        if ("05".equals(r.get("command"))) {
            for (Map<String, String> g : inverterGrid.values()) {
                g.clear();
                g.put("ty", gridProfileCode);
                g.putAll(gridParameters);
            }
            return one(row("ty", "set_success"));
        }
        String search = str(r.get("search"));
        List<String> uids = new ArrayList<>();
        for (String uid : inverterGrid.keySet()) {
            if (uid.contains(search)) {
                uids.add(uid);
            }
        }
        int page = r.get("page") == null ? 1 : ((Number) r.get("page")).intValue();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(uids.size(), page * 10); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", uids.get(i));
            m.put("allnum", String.valueOf(uids.size()));
            m.putAll(inverterGrid.get(uids.get(i)));
            list.add(m);
        }
        return list;
    }

    private boolean writeUids(String text) {
        if (text.length() % 12 != 0 || !text.matches("[0-9]*")) {
            return false;
        }
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 12) {
            uids.add(text.substring(i, i + 12));
        }
        inverters.keySet().retainAll(uids);
        inverterGrid.keySet().retainAll(uids);
        for (String uid : uids) {
            if (!inverters.containsKey(uid)) {
                addInverter(uid);
            }
        }
        return true;
    }

    private boolean setLan(Map<String, Object> r) {
        String mode = str(r.get("mode"));
        if ("00".equals(mode)) {
            lanMode = mode;
            return true;
        }
        String[] values = {str(r.get("ip")), str(r.get("mask")), str(r.get("gateway")), str(r.get("dns1")), str(r.get("dns2"))};
        for (String v : values) {
            if (!v.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) {
                return false;
            }
        }
        lanMode = "01";
        lanIp = values[0];
        lanMask = values[1];
        lanGateway = values[2];
        lanDns1 = values[3];
        lanDns2 = values[4];
        return true;
    }

    /** "yyyyMMddHHmmss"; a part written as nines keeps the current value. */
    private boolean setTime(String time) {
        if (time.length() != 14 || !time.matches("\\d{14}")) {
            return false;
        }
        String current = format(now().getTime(), "yyyyMMddHHmmss");
        StringBuilder merged = new StringBuilder();
        int[] cuts = {0, 4, 6, 8, 10, 12, 14};
        for (int i = 0; i + 1 < cuts.length; i++) {
            String part = time.substring(cuts[i], cuts[i + 1]);
            merged.append(part.matches("9+") ? current.substring(cuts[i], cuts[i + 1]) : part);
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setLenient(false);
            f.setTimeZone(TimeZone.getTimeZone(timezone));
            clockOffsetMillis = f.parse(merged.toString()).getTime() - System.currentTimeMillis();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private Calendar now() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone), Locale.US);
        c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
        return c;
    }

    private String today() {
        return format(now().getTime(), "yyyyMMdd");
    }

    private String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(timezone));
        return f.format(date);
    }

    private static Map<String, Object> network(String ssid, String encrymode, int level, String password) {
        return row("ssid", ssid, "encrymode", encrymode, "level", level, "password", password);
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Map<String, Object>> one(Map<String, Object> row) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(row);
        return list;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String r1(double v) {
        return String.valueOf(Math.round(v * 10) / 10.0);
    }
}

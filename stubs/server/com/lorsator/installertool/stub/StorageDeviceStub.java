package com.lorsator.installertool.stub;

/*
 * Test-side stand-in for one storage device (plain Java, no Android): it answers the discovery broadcast
 * {"T":"APS","V":"1","C":"A0"} by UDP and the device protocol of apStorage.api.StorageApi by TCP (one JSON request
 * line, one JSON list of rows back), both on 127.0.0.1 at ports chosen by the caller (0 = any free port). It keeps
 * the device's state in memory (id, model, zone, password, live points, energy history, mode, hotspot, Wi-Fi,
 * clock, self-check alarms) and changes it on writes. The fields are public so a test can set or inspect them.
 * applySettings() points StorageApi at this stub.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class StorageDeviceStub implements Closeable {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter SEND_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public String deviceId = "215520000001";
    public String model = "APS-ESS-5K";
    public String timezone = "Europe/Berlin";
    public String password = "12345678";
    /** Live points returned by lastData (all as text, like the device sends them); an "SD" here stands for the day records made from the history. */
    public final Map<String, Object> live = new LinkedHashMap<>();
    /** Energy history: day yyyyMMdd -> [kind][hour] kWh; kinds: discharged, charged, produced, consumed, feedin, purchase. */
    public final TreeMap<String, double[][]> history = new TreeMap<>();
    /** Operating mode settings as systemMode returns them. */
    public final Map<String, Object> mode = new LinkedHashMap<>();
    public String apSsid = "APS-215520000001";
    public String apPassword = "12345678";
    /** Networks the device sees: ssid, level, mac, ifkey ("0" = key saved), encrymode ("" = open), password. */
    public final List<Map<String, Object>> networks = new ArrayList<>();
    /** ssid of the network the device is connected to, null when none. */
    public String connectedSsid = null;
    /** Device clock: the wall time set last and when it was set. */
    public LocalDateTime clockSetTo = LocalDateTime.now();
    public long clockSetAt = System.currentTimeMillis();
    /** Self-check units in alarm: rows {ID, alarm (bit string), time}. */
    public final List<Map<String, Object>> pcsAlarms = new ArrayList<>();
    public final List<Map<String, Object>> switchAlarms = new ArrayList<>();
    /** Every request received, in order (for tests). */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

    private final ServerSocket server;
    private final DatagramSocket udp;
    private volatile boolean running = true;
    private Thread acceptor;

    public StorageDeviceStub(int tcpPort, int udpPort) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", tcpPort));
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
        live.put("MOD", "1");
        live.put("STA", "1");
        live.put("BS", "0");
        live.put("SOC", "56.4");
        String[] sp = {"0", "800", "2500", "900", "800", "0"};
        for (int i = 0; i < 6; i++) {
            live.put("SP" + i, sp[i]);
        }
        live.put("APStoragePower", "800");
        live.put("OperatingLoad", "900");
        live.put("PVPower", "2500");
        live.put("ToGridPower", "800");
        live.put("FromGridPower", "0");
        LocalDate today = LocalDate.now();
        for (int d = 0; d < 7; d++) {
            double[][] day = new double[6][24];
            for (int h = 7; h < 19; h++) {
                double sun = Math.sin(Math.PI * (h - 6) / 13.0) * (3 + d % 3);
                day[2][h] = round(sun);
                day[3][h] = 0.6;
                day[1][h] = round(Math.max(0, sun - 0.6) / 2);
                day[4][h] = round(Math.max(0, sun - 0.6) / 2);
            }
            for (int h : new int[]{19, 20, 21, 22}) {
                day[3][h] = 0.8;
                day[0][h] = 0.5;
                day[5][h] = 0.3;
            }
            history.put(today.minusDays(d).format(DAY), day);
        }
        mode.put("mode", "1");
        mode.put("backupSOC", "20");
        mode.put("peak", "0");
        mode.put("valley", "0");
        mode.put("essStatus", "0");
        mode.put("peakTime", "[\"080000170000\"]");
        mode.put("valleyTime", "[\"170003235959,000000080000\"]");
        networks.add(network("HomeNet", 80, "A0:B1:C2:D3:E4:01", "1", "WPA2_PSK", "homepass1"));
        networks.add(network("Office", 55, "A0:B1:C2:D3:E4:02", "1", "WPA2_PSK", "officepass"));
        networks.add(network("Guest", 25, "A0:B1:C2:D3:E4:03", "0", "", ""));
        Map<String, Object> pcs = new LinkedHashMap<>();
        pcs.put("ID", "PCS-01");
        pcs.put("alarm", "0100");
        pcs.put("time", "2024-05-01 10:20:00");
        pcsAlarms.add(pcs);
    }

    public StorageDeviceStub start() {
        acceptor = new Thread(this::acceptLoop, "storage-stub-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
        Thread discovery = new Thread(this::discoveryLoop, "storage-stub-udp");
        discovery.setDaemon(true);
        discovery.start();
        return this;
    }

    public int tcpPort() {
        return server.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** Points StorageApi (system properties) at this stub. */
    public StorageDeviceStub applySettings() {
        System.setProperty("installertool.storage.address", "127.0.0.1:" + tcpPort());
        System.setProperty("installertool.storage.broadcast", "127.0.0.1:" + udpPort());
        return this;
    }

    @Override
    public void close() throws IOException {
        running = false;
        udp.close();
        server.close();
        if (acceptor != null) {
            try {
                acceptor.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void discoveryLoop() {
        byte[] buffer = new byte[2048];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                Object request = JSON.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (request instanceof JSONObject && "A0".equals(((JSONObject) request).getString("C"))) {
                    JSONObject answer = new JSONObject(true);
                    answer.put("T", "APS");
                    answer.put("V", "1");
                    answer.put("C", "A0");
                    synchronized (this) {
                        answer.put("deviceId", deviceId);
                        answer.put("model", model);
                        answer.put("timezone", timezone);
                    }
                    byte[] data = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort()));
                }
            } catch (IOException | RuntimeException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "storage-stub-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            JSONObject request = line == null ? new JSONObject() : JSON.parseObject(line);
            requests.add(request);
            List<Map<String, Object>> rows;
            synchronized (this) {
                rows = handle(request);
            }
            OutputStream out = s.getOutputStream();
            out.write((JSON.toJSONString(rows) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the connection is dropped
        }
    }

    private List<Map<String, Object>> handle(JSONObject q) {
        String c = String.valueOf(q.getString("C"));
        switch (c) {
            case "login": {
                if (deviceId.equals(q.getString("deviceId")) && password.equals(q.getString("password"))) {
                    return rows(row("answer", "0", "errCode", "0", "token", UUID.randomUUID().toString()));
                }
                return rows(row("answer", "1", "errCode", "2"));
            }
            case "eid":
                return rows(row("code", "1", "answer", "0", "eid", deviceId));
            case "lastData": {
                Map<String, Object> data = new LinkedHashMap<>(live);
                data.put("T", now().format(SEND_TIME));
                double[] lifetime = totals(null, null);
                double[] today = totals(now().format(DAY), now().format(DAY));
                JSONArray sd = new JSONArray();
                sd.add(row("FL", "1", "DE", fmt(today[2]), "Total_Energy", fmt(lifetime[2])));
                sd.add(row("FL", "2", "Total_Energy", fmt(lifetime[2])));
                data.putIfAbsent("SD", sd.toJSONString());
                return rows(ok(), data);
            }
            case "hourlyEnergy":
            case "dailyEnergy":
            case "monthlyEnergy":
            case "yearlyEnergy":
            case "totalEnergy":
                return energy(c, q);
            case "powerCurve": {
                double[][] day = history.get(q.getString("date"));
                if (day == null) {
                    return rows(ok());
                }
                Map<String, Object> data = new LinkedHashMap<>();
                List<String> t = new ArrayList<>();
                for (int h = 0; h < 24; h++) {
                    t.add(String.format("%02d:00", h));
                }
                data.put("T", JSON.toJSONString(t));
                for (int k = 0; k < 6; k++) {
                    List<String> sp = new ArrayList<>();
                    for (int h = 0; h < 24; h++) {
                        sp.add(fmt(day[k][h] * 1000));
                    }
                    data.put("SP" + k, JSON.toJSONString(sp));
                }
                return rows(ok(), data);
            }
            case "configuration":
                return rows(ok(), row("send_time", now().format(SEND_TIME), "timezone", timezone));
            case "setTime": {
                clockSetTo = LocalDateTime.parse(q.getString("time"), SECOND);
                clockSetAt = System.currentTimeMillis();
                if (q.getString("timezone") != null && !q.getString("timezone").isEmpty()) {
                    timezone = q.getString("timezone");
                }
                return rows(ok());
            }
            case "changePassword": {
                boolean match = password.equals(q.getString("oldPassword"));
                if (match) {
                    password = q.getString("newPassword");
                }
                return rows(row("answer", "0", "errCode", "0", "resultValue", match ? "1" : "0"));
            }
            case "setWlanAp":
                apSsid = q.getString("ssid");
                apPassword = q.getString("password");
                return rows(ok(), row("resultValue", "1"));
            case "hotspotStatus": {
                Map<String, Object> net = find(connectedSsid);
                return rows(ok(), net == null ? row("connectStatus", "0", "ssid", "", "mac", "", "ifkey", "0")
                        : row("connectStatus", "1", "ssid", net.get("ssid"), "mac", net.get("mac"), "ifkey", net.get("ifkey")));
            }
            case "apList": {
                List<Map<String, Object>> out = rows(ok());
                for (Map<String, Object> net : networks) {
                    Map<String, Object> r = new LinkedHashMap<>(net);
                    r.remove("password");
                    r.put("connectStatus", net.get("ssid").equals(connectedSsid) ? "1" : "0");
                    out.add(r);
                }
                return out;
            }
            case "setHotspot": {
                if (q.getIntValue("code") == 1) {
                    connectedSsid = null;
                    return rows(ok(), row("RV", "2"));
                }
                Map<String, Object> net = find(q.getString("ssid"));
                String pw = String.valueOf(q.getString("password"));
                boolean good = net != null && ("".equals(net.get("encrymode"))
                        || (pw.isEmpty() ? "0".equals(net.get("ifkey")) : pw.equals(net.get("password"))));
                if (good) {
                    connectedSsid = (String) net.get("ssid");
                    net.put("ifkey", "0");
                }
                return rows(ok(), row("RV", good ? "1" : "0"));
            }
            case "systemMode":
                return rows(ok(), new LinkedHashMap<>(mode));
            case "setSystemMode":
                for (String key : q.keySet()) {
                    if (!java.util.Arrays.asList("T", "V", "C", "systemId", "storageId").contains(key)) {
                        Object v = q.get(key);
                        mode.put(key, v instanceof JSONArray ? ((JSONArray) v).toJSONString() : String.valueOf(v));
                    }
                }
                return rows(ok());
            case "selfCheck":
                return rows(ok(), row("APpcs", JSON.toJSONString(pcsAlarms), "APSwitch", JSON.toJSONString(switchAlarms)));
            default:
                return rows(row("code", "0", "errCode", "0"));
        }
    }

    /** Energy lists per hour/day/month/year of the period, or the lifetime totals; row 1 only when there is data. */
    private List<Map<String, Object>> energy(String c, JSONObject q) {
        String start = q.getString("date") != null ? q.getString("date") : q.getString("start");
        String end = q.getString("date") != null ? q.getString("date") : q.getString("end");
        if (!"totalEnergy".equals(c) && !(valid(start) && valid(end))) {
            return rows(row("error", "2"));
        }
        int group = "dailyEnergy".equals(c) ? 8 : "monthlyEnergy".equals(c) ? 6 : 4;
        TreeMap<String, double[]> buckets = new TreeMap<>();
        for (Map.Entry<String, double[][]> e : history.entrySet()) {
            String day = e.getKey();
            if (!"totalEnergy".equals(c) && !inRange(day, start, end)) {
                continue;
            }
            for (int h = 0; h < 24; h++) {
                String key = "hourlyEnergy".equals(c) ? day + h / 10 + h % 10 : "totalEnergy".equals(c) ? "all" : day.substring(0, group);
                double[] sum = buckets.computeIfAbsent(key, k -> new double[6]);
                for (int k = 0; k < 6; k++) {
                    sum[k] += e.getValue()[k][h];
                }
            }
        }
        if (buckets.isEmpty()) {
            return rows(row("error", "0"));
        }
        String[] names = {"discharged", "charged", "produced", "consumed", "feedin", "purchase"};
        Map<String, Object> data = new LinkedHashMap<>();
        for (int k = 0; k < 6; k++) {
            List<String> list = new ArrayList<>();
            for (double[] sum : buckets.values()) {
                list.add(fmt(sum[k]));
            }
            data.put(names[k], JSON.toJSONString(list));
        }
        return rows(row("error", "0"), data);
    }

    private double[] totals(String start, String end) {
        double[] sum = new double[6];
        for (Map.Entry<String, double[][]> e : history.entrySet()) {
            if (start == null || inRange(e.getKey(), start, end)) {
                for (int k = 0; k < 6; k++) {
                    for (double v : e.getValue()[k]) {
                        sum[k] += v;
                    }
                }
            }
        }
        return sum;
    }

    /** A date (yyyy, yyyyMM or yyyyMMdd) stands for its whole year, month or day. */
    private static boolean inRange(String day, String start, String end) {
        return day.substring(0, start.length()).compareTo(start) >= 0 && day.substring(0, end.length()).compareTo(end) <= 0;
    }

    private static boolean valid(String date) {
        return date != null && date.matches("\\d{4}|\\d{6}|\\d{8}");
    }

    private LocalDateTime now() {
        return clockSetTo.plusNanos((System.currentTimeMillis() - clockSetAt) * 1_000_000L);
    }

    private Map<String, Object> find(String ssid) {
        for (Map<String, Object> net : networks) {
            if (net.get("ssid").equals(ssid)) {
                return net;
            }
        }
        return null;
    }

    private static Map<String, Object> network(String ssid, int level, String mac, String ifkey, String encrymode, String pw) {
        return row("ssid", ssid, "level", level, "mac", mac, "ifkey", ifkey, "encrymode", encrymode, "password", pw);
    }

    private static Map<String, Object> ok() {
        return row("code", "1", "errCode", "0");
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return row;
    }

    @SafeVarargs
    private static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        return new ArrayList<>(java.util.Arrays.asList(rows));
    }

    private static double round(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    private static String fmt(double v) {
        return String.valueOf(round(v));
    }
}

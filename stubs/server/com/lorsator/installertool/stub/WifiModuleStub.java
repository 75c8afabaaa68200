package com.lorsator.installertool.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RAK Wi-Fi module (fixed address 10.10.100.254), which can't be had here: on 127.0.0.1 it
 * answers the HTTP pages (Basic auth admin:password) and the UDP frames that com.nornetix.iotsdk sends, from the
 * settings it keeps. HTTP: GET /scanlist.cgi and /sta_search.html list the networks; GET /parameter.cgi gives the
 * settings as "k=v&"; POST /parameter.cgi and /save_success.html store form fields. UDP frames are
 * [cmd, 0, lenLo, lenHi, 0, 0, payload, xor]: 0x03 settings, 0x06 version, 0x0F certificate, 0x05 set "k=v&" payload,
 * 0x01 reset, 0x02 factory reset; each is answered to its sender. The app reaches it through the setting
 * "installertool.module.address" (iotsdk ModuleAddress) set to "127.0.0.1:httpPort"; the SDK's UDP goes to port
 * 55555 of that host, so pass 55555 as udpPort when testing that path (0 leaves UDP off).
 */
public class WifiModuleStub {
    private static final Charset GB2312 = Charset.forName("GB2312");

    public final Map<String, String> params = new LinkedHashMap<>();
    /** Networks the module sees: ssid -> rssi (dBm). */
    public final Map<String, Integer> networks = new LinkedHashMap<>();
    public String password = "admin";
    public String version = "RAK475-1.0.0";
    /** Every request, as "GET /path", "POST /path body" or "UDP 0x03", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private HttpServer server;
    private DatagramSocket udp;

    public WifiModuleStub() {
        factoryReset();
        networks.put("HomeNetwork", -55);
        networks.put("Office", -72);
    }

    /** The settings a new module starts with. */
    public synchronized void factoryReset() {
        params.clear();
        String[] defaults = {"module_version", version, "wlan_mode", "1", "power_mode", "0", "ap_ssid", "RAK475_AP",
                "ap_sec_mode", "0", "ap_psk", "", "ap_ipaddr", "10.10.100.254", "sta_ssid", "", "sta_sec_mode", "0",
                "sta_psk", "", "sta_dhcp", "1", "user_name", "admin", "user_password", "admin"};
        for (int i = 0; i < defaults.length; i += 2) {
            params.put(defaults[i], defaults[i + 1]);
        }
    }

    public void start(int httpPort, int udpPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        server.createContext("/", this::handle);
        server.start();
        if (udpPort > 0) {
            udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
            Thread thread = new Thread(this::receiveFrames, "WifiModuleStub-udp");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public int httpPort() {
        return server.getAddress().getPort();
    }

    /** The value for the "installertool.module.address" setting. */
    public String address() {
        return "127.0.0.1:" + httpPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (udp != null) {
            udp.close();
        }
    }

    public synchronized String paramText() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return text.toString();
    }

    private synchronized void store(String form) {
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        boolean post = "POST".equals(exchange.getRequestMethod());
        requests.add(exchange.getRequestMethod() + " " + path + (post ? " " + body : ""));
        String expected = "Basic " + Base64.getEncoder().encodeToString(("admin:" + password).getBytes(StandardCharsets.UTF_8));
        String reply;
        int status = 200;
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            reply = "Unauthorized";
        } else if (path.equals("/scanlist.cgi")) {
            StringBuilder list = new StringBuilder("{\"scanlist\":[");
            for (Map.Entry<String, Integer> n : networks.entrySet()) {
                list.append(list.charAt(list.length() - 1) == '[' ? "" : ",")
                        .append("{\"ssid\":\"").append(n.getKey()).append("\" ,\"rssi\":").append(n.getValue()).append('}');
            }
            reply = list.append("]}").toString();
        } else if (path.equals("/sta_search.html")) {
            StringBuilder page = new StringBuilder("<html><table>");
            for (Map.Entry<String, Integer> n : networks.entrySet()) {
                page.append("<tr onclick=\"selectedSSIDChange('").append(n.getKey()).append("')\">")
                        .append("<td class=\"tab_r tab_b\">").append(n.getValue()).append("</td></tr>");
            }
            reply = page.append("</table></html>").toString();
        } else if (path.equals("/parameter.cgi") && post) {
            store(body);
            reply = "result=\"0\"";
        } else if (path.equals("/parameter.cgi")) {
            reply = paramText();
        } else if (path.equals("/save_success.html") && post) {
            store(body);
            reply = "<html>save success</html>";
        } else {
            status = 404;
            reply = "no page " + path;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void receiveFrames() {
        byte[] buffer = new byte[4096];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                byte[] reply = answer(buffer, packet.getLength());
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The reply frame to one request frame, or null for a bad frame. */
    byte[] answer(byte[] data, int length) {
        if (length < 7 || xor(data, length - 1) != data[length - 1]) {
            return null;
        }
        byte cmd = data[0];
        requests.add(String.format("UDP 0x%02X", cmd));
        int payloadLength = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
        String payload = new String(data, 6, Math.max(0, Math.min(payloadLength, length - 7)), GB2312);
        switch (cmd) {
            case 0x03:
                return frame(cmd, new byte[0], paramText().getBytes(GB2312));
            case 0x06:
                // the version text starts at offset 21; the length field counts it plus 15
                byte[] text = version.getBytes(StandardCharsets.US_ASCII);
                return frame(cmd, new byte[15], text, text.length + 15);
            case 0x05:
                store(payload);
                return frame(cmd, new byte[0], new byte[0]);
            case 0x02:
                factoryReset();
                return frame(cmd, new byte[0], new byte[0]);
            case 0x01:
            case 0x0F:
                return frame(cmd, new byte[0], new byte[0]);
            default:
                return null;
        }
    }

    private static byte[] frame(byte cmd, byte[] extraHeader, byte[] content) {
        return frame(cmd, extraHeader, content, content.length);
    }

    private static byte[] frame(byte cmd, byte[] extraHeader, byte[] content, int lengthField) {
        byte[] out = new byte[6 + extraHeader.length + content.length + 1];
        out[0] = cmd;
        out[2] = (byte) (lengthField & 0xFF);
        out[3] = (byte) ((lengthField >> 8) & 0xFF);
        System.arraycopy(content, 0, out, 6 + extraHeader.length, content.length);
        out[out.length - 1] = xor(out, out.length - 1);
        return out;
    }

    private static byte xor(byte[] data, int length) {
        int x = 0;
        for (int i = 0; i < length; i++) {
            x ^= data[i];
        }
        return (byte) x;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

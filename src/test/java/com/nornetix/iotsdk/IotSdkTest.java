/*
 * Checks two parts of the SDK. RakConfigParser turns a key=value&... string into static fields,
 * with some codes mapped to names. SocketTransport opens UDP or TCP client links and reports
 * through listeners. The transport tests use a loopback peer on a free port, call connect, then
 * wait on queues that the listeners fill, idling the main looper between short polls because the
 * connect results and received data arrive through those callbacks.
 */
package com.nornetix.iotsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SDK's public calls: the module settings parser and the socket transport. */
@RunWith(RobolectricTestRunner.class)
public class IotSdkTest {

    @Test
    public void parseConfigNamesTheModesAndFallsBackToTheOtherKeys() {
        // wlan_mode 2 maps to AP+STA, power_mode 1 to save and socketA_type 2 to udp; the other
        // fields checked are stored as given.
        RakConfigParser.parseConfig("wlan_mode=2&power_mode=1&ap_bdcast_en=1&ap_sec_mode=3&ap_ipaddr=10.10.100.254"
                + "&sta_secu_en=2&sta_dhcp=0&sta_ip=192.168.1.9&socket_multi_en=0&socketA_type=2");
        assertEquals("AP+STA", RakConfigParser.workModeValue);
        assertEquals("save", RakConfigParser.powerModeValue);
        assertEquals("1", RakConfigParser.apBroadcastValue);
        assertEquals("10.10.100.254", RakConfigParser.apIpValue);
        assertEquals("2", RakConfigParser.staSecurityValue);
        assertEquals("192.168.1.9", RakConfigParser.staIpValue);
        assertEquals("udp", RakConfigParser.socketATypeValue);
        // the older key name of the work mode is kept as it is
        RakConfigParser.parseConfig("wifi_mode=STA&power_mode=0");
        assertEquals("STA", RakConfigParser.workModeValue);
        assertEquals("full", RakConfigParser.powerModeValue);
    }

    @Test
    public void udpFramesGoToThePeerAndItsRepliesComeBack() throws Exception {
        // Binding to port 0 on loopback gives the peer a free port.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Local port 0 lets the transport bind any free port.
            SocketTransport transport = new SocketTransport("127.0.0.1", peer.getLocalPort(), 0, SocketTransport.MODE_UDP);
            BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
            BlockingQueue<Boolean> events = new ArrayBlockingQueue<>(4);
            transport.setReceiveListener((data, length) -> received.add(new String(data, 0, length, StandardCharsets.UTF_8)));
            transport.setConnectListener(events::add);
            transport.connect();
            // A UDP connect reports TRUE through the connect listener.
            assertEquals(Boolean.TRUE, poll(events));
            byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
            transport.sendData(hello, 0, hello.length);
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            peer.setSoTimeout(5000);
            // Up to 100 tries of a 50 ms receive, with the main looper idled before each try.
            for (int i = 0; i < 100; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                try {
                    peer.setSoTimeout(50);
                    peer.receive(packet);
                    break;
                } catch (java.net.SocketTimeoutException e) {
                    // not yet sent
                }
            }
            assertEquals("hello", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            byte[] pong = "pong".getBytes(StandardCharsets.UTF_8);
            // Replies to the address the datagram came from, which is the transport's own socket.
            peer.send(new DatagramPacket(pong, pong.length, packet.getSocketAddress()));
            String got = null;
            // Up to 200 rounds of idling and a 20 ms poll, about four seconds.
            for (int i = 0; i < 200 && got == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                got = received.poll(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("pong", got);
            transport.close();
        }
    }

    @Test
    public void tcpRepliesGoToThePacketListenerTheCallerHandsIn() throws Exception {
        // A backlog of 1 holds the single connection the transport makes.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketTransport transport = new SocketTransport("127.0.0.1", peer.getLocalPort(), 0, SocketTransport.MODE_TCP_CLIENT);
            BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
            BlockingQueue<Boolean> events = new ArrayBlockingQueue<>(4);
            // Data read over TCP goes to the packet listener.
            transport.setPacketListener((data, length) -> received.add(new String(data, 0, length, StandardCharsets.UTF_8)));
            transport.setConnectListener(events::add);
            transport.connect();
            assertEquals(Boolean.TRUE, poll(events));
            // accept runs after connect has reported TRUE, so the connection is already waiting in
            // the backlog.
            try (Socket module = peer.accept()) {
                module.getOutputStream().write("pong".getBytes(StandardCharsets.UTF_8));
                assertEquals("pong", received.poll(5, TimeUnit.SECONDS));
                // the module resets the connection: the caller is told it is no longer connected
                module.setSoLinger(true, 0);
            }
            // The reset reaches the connect listener as FALSE.
            assertEquals(Boolean.FALSE, poll(events));
            transport.close();
        }
    }

    @Test
    public void aRefusedConnectionIsReportedAsFailed() throws Exception {
        int port;
        // Opens and closes a server socket to get a port that nothing listens on afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SocketTransport transport = new SocketTransport("127.0.0.1", port, 0, SocketTransport.MODE_TCP_CLIENT);
        BlockingQueue<Boolean> events = new ArrayBlockingQueue<>(4);
        transport.setConnectListener(events::add);
        transport.connect();
        assertEquals(Boolean.FALSE, poll(events));
        // The queue is empty after the one FALSE, so the failure is reported exactly once.
        assertTrue(events.isEmpty());
    }

    /**
     * Waits for the next event for up to 300 rounds of idling the main looper and a 20 ms poll,
     * about six seconds, then fails with "no event".
     */
    private static Boolean poll(BlockingQueue<Boolean> q) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Boolean b = q.poll(20, TimeUnit.MILLISECONDS);
            if (b != null) {
                return b;
            }
        }
        throw new AssertionError("no event");
    }
}

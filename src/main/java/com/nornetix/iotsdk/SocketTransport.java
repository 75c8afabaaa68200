/*
 * Wraps one socket in UDP, TCP client or TCP server mode, chosen at construction, doing the
 * blocking work in AsyncTask background jobs and receiving on a separate thread. connect() or
 * open() creates the socket and starts the matching receive task, sendData() writes through it,
 * and close() stops the task and closes the sockets so that either can be called again. The
 * sockets, the tasks and the listeners are fields shared by the caller, the AsyncTask thread and
 * the receive thread. UDP datagrams go to the ReceiveListener, TCP reads to the PacketListener,
 * and connect outcomes to the ConnectListener.
 */
package com.nornetix.iotsdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class SocketTransport {
    private String host = "";
    private int port = 0;
    /**
     * Port bound by the UDP socket and by the server socket; host and port give the remote end.
     */
    private int localPort = 25000;
    private int mode = 0;
    private ServerSocket serverSocket = null;
    private Socket tcpSocket = null;
    private DatagramSocket udpSocket = null;
    private TcpReceiveTask tcpReceiver;
    private UdpReceiveTask udpReceiver;
    /**
     * Time of the latest sendData call, set even when the send then fails.
     */
    private long lastSendTime;
    private DataOutputStream outputStream;

    /**
     * Both listeners are called on the receive thread with that task's reused 4096-byte buffer, so
     * a listener must copy any bytes it keeps before it returns.
     */
    private ReceiveListener receiveListener = null;
    private PacketListener packetListener = null;

    private ConnectListener connectListener = null;
    /**
     * Told whether each sendData call wrote its data; a send on a closed TCP socket, or in an
     * unknown mode, produces no call.
     */
    private SendListener sendListener = null;

    /**
     * Compared in connect(), open() and sendData(); any other value makes those methods return
     * without creating a socket or calling a listener.
     */
    public static int MODE_TCP_CLIENT = 0;
    public static int MODE_TCP_SERVER = 1;
    public static int MODE_UDP = 2;

    public interface ReceiveListener {
        void onReceive(byte[] data, int length);
    }

    public interface PacketListener {
        void onPacket(byte[] data, int length);
    }

    public interface ConnectListener {
        void onConnect(boolean success);
    }

    public interface SendListener {
        void onSend(boolean success);
    }

    public SocketTransport(String host, int port, int local_port, int mode) {
        this.host = host;
        this.port = port;
        this.mode = mode;
        this.localPort = local_port;
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void setPacketListener(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    /**
     * Stops the receive tasks before closing the sockets, so that when a blocked receive or read
     * fails on the closed socket the task already sees its stopped flag and ends. A TCP task then
     * does not report this as a lost connection. Each field is set to null so that connect() or
     * open() creates fresh ones, including a new receive task.
     */
    public void close() {
        if (stubTask != null) {
            stubTask.stop();
        }
        if (tcpReceiver != null) {
            tcpReceiver.stop();
            tcpReceiver = null;
        }
        if (udpReceiver != null) {
            udpReceiver.stop();
            udpReceiver = null;
        }
        if (tcpSocket != null) {
            try {
                tcpSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tcpSocket = null;
        }
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    /**
     * Runs on an AsyncTask background thread and calls connectListener from that thread: with true
     * once the socket exists and the receive task is running, or with false after an exception. An
     * unknown mode calls nothing.
     */
    public void connect() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... uint) {
                if (mode == MODE_UDP) {
                    try {
                        udpSocket = new DatagramSocket(localPort);
                        // The 2000 ms receive timeout makes the blocked receive in UdpReceiveTask
                        // return now and then, so the task can notice its stopped flag.
                        udpSocket.setSoTimeout(2000);

                        // A receive task is started only if none exists; close() clears the field,
                        // so a reconnect after close() gets a new task.
                        if (udpReceiver == null) {
                            udpReceiver = new UdpReceiveTask();
                            new Thread(udpReceiver).start();
                        }

                        if (connectListener != null) {
                            connectListener.onConnect(true);
                        }

                        return null;
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                } else if (mode == MODE_TCP_CLIENT) {
                    try {
                        tcpSocket = new Socket(host, port);
                        tcpSocket.setKeepAlive(true);
                        outputStream = new DataOutputStream(tcpSocket.getOutputStream());

                        if (tcpReceiver == null) {
                            tcpReceiver = new TcpReceiveTask();
                            new Thread(tcpReceiver).start();
                        }

                        if (connectListener != null) {
                            connectListener.onConnect(true);
                        }

                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (mode == MODE_TCP_SERVER) {
                    try {
                        serverSocket = new ServerSocket(localPort);
                        // accept() blocks this background job until one client connects, and only
                        // that client is served.
                        tcpSocket = serverSocket.accept();
                        outputStream = new DataOutputStream(tcpSocket.getOutputStream());

                        if (tcpReceiver == null) {
                            tcpReceiver = new TcpReceiveTask();
                            new Thread(tcpReceiver).start();
                        }

                        if (connectListener != null) {
                            connectListener.onConnect(true);
                        }

                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return null;
                }

                if (connectListener != null) {
                    connectListener.onConnect(false);
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {

            }
        }.execute();
    }

    /**
     * Like connect(), but in UDP mode it also sends the buffer once the socket is bound. In TCP
     * client mode it connects and starts the receiver without writing the buffer. Any other mode,
     * including the server mode, returns without calling a listener.
     */
    public void open(final byte[] buffer, int offset, int length) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... uint) {
                if (mode == MODE_UDP) {
                    try {
                        udpSocket = new DatagramSocket(localPort);
                        udpSocket.setSoTimeout(2000);

                        if (udpReceiver == null) {
                            udpReceiver = new UdpReceiveTask();
                            new Thread(udpReceiver).start();
                        }

                        if (connectListener != null) {
                            connectListener.onConnect(true);
                        }

                        // sendData starts its own AsyncTask; under the default serial executor
                        // that task runs after this one returns, when udpSocket is already set.
                        sendData(buffer, offset, length);
                        return null;
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                } else if (mode == MODE_TCP_CLIENT) {
                    try {
                        tcpSocket = new Socket(host, port);
                        tcpSocket.setKeepAlive(true);
                        outputStream = new DataOutputStream(tcpSocket.getOutputStream());

                        if (tcpReceiver == null) {
                            tcpReceiver = new TcpReceiveTask();
                            new Thread(tcpReceiver).start();
                        }

                        if (connectListener != null) {
                            connectListener.onConnect(true);
                        }

                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return null;
                }

                if (connectListener != null) {
                    connectListener.onConnect(false);
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {

            }
        }.execute();
    }

    /**
     * Sends length bytes starting at offset through the current socket in a background job and
     * reports the outcome to sendListener; a null socket reports false without trying.
     */
    public void sendData(final byte[] buffer, final int offset, final int length) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... uint) {
                lastSendTime = System.currentTimeMillis();

                if (mode == MODE_UDP) {
                    if (udpSocket == null) {
                        if (sendListener != null) {
                            sendListener.onSend(false);
                        }
                        return null;
                    }
                    try {
                        // The destination is resolved from ModuleAddress.host(host) on every send
                        // and paired with port.
                        InetAddress address = InetAddress.getByName(ModuleAddress.host(host));
                        // The packet starts at the given offset of the buffer.
                        DatagramPacket packet = new DatagramPacket(buffer, offset, length, address, port);
                        udpSocket.send(packet);
                        if (sendListener != null) {
                            sendListener.onSend(true);
                        }
                        return null;

                    } catch (IOException e) {

                    }
                } else if (mode == MODE_TCP_CLIENT || mode == MODE_TCP_SERVER) {
                    if (tcpSocket == null) {
                        if (sendListener != null) {
                            sendListener.onSend(false);
                        }
                        return null;
                    }

                    // A closed socket returns without any sendListener call, unlike a null one.
                    if (tcpSocket.isClosed()) {
                        return null;
                    }

                    try {
                        outputStream.write(buffer, offset, length);
                        // The log line lists every byte of buffer as a signed decimal, not just
                        // the range that was written.
                        String cmdString = "";
                        for (int i = 0; i < buffer.length; i++) {
                            cmdString += (int)buffer[i] + ",";
                        }
                        Log.e("send data==>", cmdString);

                        if (sendListener != null) {
                            sendListener.onSend(true);
                        }
                        return null;
                    } catch (IOException e) {

                    }
                } else {
                    return null;
                }

                // Reached when the UDP send or TCP write threw; the exception is dropped and only
                // false is reported.
                if (sendListener != null) {
                    sendListener.onSend(false);
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {

            }
        }.execute();
    }

    /**
     * close() calls stop() on this task only when the field is non-null.
     */
    private PlaceholderTask stubTask;

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Reads the shared tcpSocket field on every pass and hands each chunk to packetListener. While
     * the socket is missing or not connected, a pass does nothing but sleep.
     */
    class TcpReceiveTask implements Runnable {
        private boolean stopped = false;

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            try {
                while (!stopped) {
                    int length = 0;

                    if (tcpSocket != null && tcpSocket.isConnected() && !tcpSocket.isInputShutdown()) {
                        // TCP keeps no message boundaries, so one read may return part of a
                        // sender's write or several writes together.
                        length = tcpSocket.getInputStream().read(buffer);
                        if (length < 0) {
                            // The peer closed the connection.
                            if (connectListener != null) {
                                connectListener.onConnect(false);
                            }
                            break;
                        }
                    }

                    if (length > 0 && packetListener != null) {
                        packetListener.onPacket(buffer, length);
                    }

                    // The 1 ms sleep keeps the loop from spinning when there is no socket to read.
                    Thread.sleep(1);
                }
            } catch (IOException | InterruptedException e) {
                // A reset or read error is reported as the peer's close is; close() itself is not.
                if (e instanceof IOException && !stopped && connectListener != null) {
                    connectListener.onConnect(false);
                }
            }
        }
    }

    /**
     * Passes each non-empty datagram to receiveListener on this thread, so the listener finishes
     * before the next receive starts.
     */
    class UdpReceiveTask implements Runnable {
        private boolean stopped = false;

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];

            while (true) {
                try {
                    // The stopped flag is checked only here, so after stop() the task ends on the
                    // next pass: once the blocked receive returns, times out after 2000 ms, or
                    // fails because close() closed the socket.
                    if (stopped) break;

                    int length = 0;

                    if (udpSocket != null) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        // receive blocks until a datagram arrives or the socket timeout expires; a
                        // timeout or a closed socket throws, the error is logged, and the loop
                        // goes back to checking stopped.
                        udpSocket.receive(packet);
                        length = packet.getLength();
                    }

                    if (length > 0) {
                        if (receiveListener != null) {
                            receiveListener.onReceive(buffer, length);
                        }
                    }

                    Thread.sleep(1);
                } catch (IOException | InterruptedException e) {
                    Log.e("ERROR==>", "");
                }
            }
        }
    }

    /**
     * stop() raises a NullPointerException, because throwing null does so; run() does nothing.
     */
    class PlaceholderTask implements Runnable {
        public void stop() {
            throw null;
        }

        @Override
        public void run() {
        }
    }
}

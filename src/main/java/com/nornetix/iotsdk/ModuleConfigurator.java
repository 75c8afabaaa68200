/*
 * Configures a networked module over one of two transports, chosen from its model string. Models
 * in the first group of four go through a CommandClient, whose listener turns each command result
 * into a callback. Models in the second group use a UDP SocketTransport that carries binary
 * frames. On the UDP path, start() builds a frame with sendFrame, which closes the open transport,
 * arms a timeout timer and sends. The reply handler then closes the transport and cancels the
 * timer, so a request is answered once, either by its reply or by the timeout. Results reach the
 * caller as a code, a message and a step through one ConfigCallback, which should be set right
 * after construction because the connect-failure and timeout paths call it directly.
 */
package com.nornetix.iotsdk;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class ModuleConfigurator {
    private String host;
    /**
     * Remote port that the UDP frames go to; localPort is the port the transport binds to receive
     * replies.
     */
    private int port = 55555;
    private int localPort = 55556;

    /**
     * Checked both in the constructor and in start(); a model in neither group gets no transport,
     * and start() then sends nothing.
     */
    private String moduleModel;

    private SocketTransport socketTransport = null;
    private CommandClient commandClient = null;

    private String username = "admin";
    /**
     * Body of the frame that start() sends; with the initial empty array the frame holds only the
     * 6 header bytes and the checksum byte.
     */
    private byte[] payload = {};

    /**
     * Step reported for results that can't be tied to a command (connect errors, checksum errors,
     * unknown data), and used by the timeout to pick its message; start() sets it to
     * GET_PARAMS_STEP.
     */
    private int currentStep;

    /**
     * Passed as the first callback argument; NO_CONNECTION_CODE comes only from the UDP connect
     * listener, when connect() or open() fails.
     */
    public static int SUCCESS_CODE = 200;
    public static int FAILURE_CODE = 0;
    public static int NO_CONNECTION_CODE = -1;

    /**
     * Passed as the third callback argument so that one callback can tell which request a result
     * answers.
     */
    public static int CERTIFICATE_STEP = 0;
    public static int VERSION_STEP = 1;
    public static int GET_PARAMS_STEP = 2;
    public static int SET_PARAMS_STEP = 3;
    public static int RESET_STEP = 4;
    public static int FACTORY_RESET_STEP = 5;
    public static int SEARCH_NETWORK_STEP = 6;


    public interface ConfigCallback {
        void onResult(int code, String result, int step);
    }

    private ConfigCallback callback = null;
    /**
     * Milliseconds that startTimeout waits for a reply before it reports a failure for
     * currentStep.
     */
    private long timeoutMs = 5000;
    private Timer timer = null;
    private TimerTask timeoutTask = null;

    /**
     * Starts the transport for the recognised model groups straight away, so in UDP mode the local
     * socket is already being bound in the background before start() is called.
     */
    public ModuleConfigurator(String host, String moduleModel) {
        this.host = host;
        this.moduleModel = moduleModel;

        if (moduleModel.equals("RAK475") || moduleModel.equals("RAK477") || moduleModel.equals("RAK473") || moduleModel.equals("RAK476")) {
            startCommandSession();
        } else if (this.moduleModel.equals("RAK415") || this.moduleModel.equals("RAK425") || this.moduleModel.equals("RAK413") || this.moduleModel.equals("RAK423")) {
            startSocketSession();
        }
    }

    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the CommandClient only once; its listener maps each result's requestCode to a step
     * and message, treating code == EXPECTED_CODE as success and any other code as failure.
     */
    private void startCommandSession() {
        if (commandClient == null) {
            commandClient = new CommandClient(host, username, moduleModel);
            commandClient.setListener(new CommandClient.CommandCallback() {
                @Override
                public void onResponse(CommandClient.CommandResult result) {
                    // Default message, kept for set-parameter failures in both branches.
                    String returnValue = "Set parameters failed";
                    if (result.code == CommandClient.EXPECTED_CODE) {
                        if (result.requestCode == CommandClient.CERTIFICATE_CMD) {
                            returnValue = "Certificate success";
                            callback.onResult(SUCCESS_CODE, returnValue, CERTIFICATE_STEP);
                        } else if (result.requestCode == CommandClient.VERSION_CMD) {
                            String moduleVersion = "";
                            // The version is the text after "module_version=" (15 characters,
                            // hence start + 15) up to the next '&'. For example, the body
                            // "a=1&module_version=2.0&b=3" gives "2.0". If the key or the closing
                            // '&' is missing, an empty version is still reported as success.
                            int start = result.body.indexOf("module_version=", 0);
                            if (start != -1) {
                                start = start + 15;
                                int end = result.body.indexOf("&", start);
                                if (end != -1) {
                                    moduleVersion = result.body.substring(start, end);
                                }
                            }
                            returnValue = moduleVersion;
                            callback.onResult(SUCCESS_CODE, returnValue, VERSION_STEP);
                        } else if (result.requestCode == CommandClient.GET_PARAMS_CMD) {
                            returnValue = result.body;
                            callback.onResult(SUCCESS_CODE, returnValue, GET_PARAMS_STEP);
                        } else if (result.requestCode == CommandClient.SET_PARAMS_CMD) {
                            // Only an exact body of result="0" counts as success; any other body
                            // carrying the expected code is reported with FAILURE_CODE.
                            if (result.body.equals("result=\"0\"")) {
                                returnValue = "Set parameters success, be valid after reset module";
                                callback.onResult(SUCCESS_CODE, returnValue, SET_PARAMS_STEP);
                            } else {
                                callback.onResult(FAILURE_CODE, returnValue, SET_PARAMS_STEP);
                            }
                        } else if (result.requestCode == CommandClient.RESET_CMD) {
                            returnValue = "Reset success";
                            callback.onResult(SUCCESS_CODE, returnValue, RESET_STEP);
                        } else if (result.requestCode == CommandClient.FACTORY_RESET_CMD) {
                            returnValue = "Factory reset success";
                            callback.onResult(SUCCESS_CODE, returnValue, FACTORY_RESET_STEP);
                        } else if (result.requestCode == CommandClient.SEARCH_NETWORK_CMD) {
                            returnValue = result.body;
                            callback.onResult(SUCCESS_CODE, returnValue, SEARCH_NETWORK_STEP);
                        } else {
                            returnValue = "Unknown receive data";
                            // A request code outside the known commands has no step of its own, so
                            // currentStep is reported.
                            callback.onResult(FAILURE_CODE, returnValue, currentStep);
                        }
                    } else {
                        if (result.requestCode == CommandClient.CERTIFICATE_CMD) {
                            returnValue = "Certificate failed";
                            callback.onResult(FAILURE_CODE, returnValue, CERTIFICATE_STEP);
                        } else if (result.requestCode == CommandClient.VERSION_CMD) {
                            returnValue = "Get version failed";
                            callback.onResult(FAILURE_CODE, returnValue, VERSION_STEP);
                        } else if (result.requestCode == CommandClient.GET_PARAMS_CMD) {
                            returnValue = "Get parameters failed";
                            callback.onResult(FAILURE_CODE, returnValue, GET_PARAMS_STEP);
                        } else if (result.requestCode == CommandClient.SET_PARAMS_CMD) {
                            callback.onResult(FAILURE_CODE, returnValue, SET_PARAMS_STEP);
                        } else if (result.requestCode == CommandClient.RESET_CMD) {
                            returnValue = "Reset failed";
                            callback.onResult(FAILURE_CODE, returnValue, RESET_STEP);
                        } else if (result.requestCode == CommandClient.FACTORY_RESET_CMD) {
                            returnValue = "Factory reset failed";
                            callback.onResult(FAILURE_CODE, returnValue, FACTORY_RESET_STEP);
                        } else if (result.requestCode == CommandClient.SEARCH_NETWORK_CMD) {
                            returnValue = "Search network failed";
                            callback.onResult(SUCCESS_CODE, returnValue, SEARCH_NETWORK_STEP);
                        } else {
                            returnValue = "Unknown receive data";
                            callback.onResult(FAILURE_CODE, returnValue, currentStep);
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the UDP transport only once and binds it through connect(); a successful connect is
     * silent, and only a failed one reaches the callback, as NO_CONNECTION_CODE.
     */
    private void startSocketSession() {
        if (socketTransport == null) {
            socketTransport = new SocketTransport(host, port, localPort, SocketTransport.MODE_UDP);
            socketTransport.setConnectListener(new SocketTransport.ConnectListener() {
                @Override
                public void onConnect(boolean success) {
                    if (!success) {
                        callback.onResult(NO_CONNECTION_CODE, "Connect error", currentStep);
                    }
                }
            });

            socketTransport.setReceiveListener(new SocketTransport.ReceiveListener() {
                @Override
                public void onReceive(byte[] data, int length) {

                    // Each reply ends the exchange. Closing the transport stops the receiver and
                    // frees the local port for the next sendFrame. Cancelling the timer keeps the
                    // timeout from reporting a second result for the same request.
                    if (socketTransport != null) {
                        socketTransport.close();
                    }
                    cancelTimeout();

                    if (callback == null) {
                        return;
                    }

                    // A zero-length reply is reported as unknown data. Otherwise the last byte
                    // must pass verifyChecksum, and then the first byte selects the handler; a
                    // checksum-valid frame whose first byte matches none of them produces no
                    // callback.
                    if (length > 0) {
                        if (verifyChecksum(data, length)) {
                            if (data[0] == 0x0F) { // certificate
                                // Byte 4 of the reply is 0x00 for a passed certificate; any other
                                // value is a failure.
                                if (data[4] == 0x00) {
                                    callback.onResult(SUCCESS_CODE, "Certificate success", CERTIFICATE_STEP);
                                } else {
                                    callback.onResult(FAILURE_CODE, "Certificate failed", CERTIFICATE_STEP);
                                }
                            } else if (data[0] == 0x06) { // get module version
                                if (length < 4) {
                                    callback.onResult(FAILURE_CODE, "Get version failed", VERSION_STEP);
                                    return;
                                }
                                // Bytes 2 and 3 hold a little-endian length, laid out as in
                                // sendFrame's header; the version text is packLen - 15 bytes
                                // starting at index 21. For example, data[2] = 0x20 and data[3] =
                                // 0x00 give packLen 32 and 17 bytes read from index 21 to 37,
                                // which the check below allows only when length is at least 38.
                                int packLen = (data[3] & 0xFF) * 256 + (data[2] & 0xFF);
                                int contentLength = packLen - 15;
                                if (contentLength < 0 || contentLength > length - 21) {
                                    callback.onResult(FAILURE_CODE, "Get version failed", VERSION_STEP);
                                    return;
                                }
                                byte[] contentData = new byte[contentLength];
                                for (int i = 0; i < contentLength; i++) contentData[i] = data[21 + i];
                                // Decoded with the platform default charset, unlike the parameters
                                // reply below.
                                String moduleVersion = new String(contentData);
                                callback.onResult(SUCCESS_CODE, moduleVersion, VERSION_STEP);

                            } else if (data[0] == 0x03) { // get module parameters
                                // The parameter text lies between the 6-byte header and the
                                // trailing checksum byte. A 20-byte reply gives 13 bytes copied
                                // from index 6 to 18, with byte 19 as the checksum. A 7-byte reply
                                // yields an empty string, and anything shorter is rejected.
                                int packLen = length;
                                int contentLength = packLen - 7;
                                if (contentLength < 0) {
                                    callback.onResult(FAILURE_CODE, "Get parameters failed", GET_PARAMS_STEP);
                                    return;
                                }
                                byte[] contentData = new byte[contentLength];
                                System.arraycopy(data, 6, contentData, 0, contentLength);
                                try {
                                    // Decoded as GB2312; the catch runs only if the runtime lacks
                                    // that charset.
                                    String moduleParameters = new String(contentData, "gb2312");
                                    callback.onResult(SUCCESS_CODE, moduleParameters, GET_PARAMS_STEP);
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                    callback.onResult(FAILURE_CODE, "Get parameters failed", GET_PARAMS_STEP);
                                }

                            } else if (data[0] == 0x05) { // set module parameters
                                // Any checksum-valid reply with this command byte counts as
                                // success; its body is not inspected.
                                callback.onResult(SUCCESS_CODE, "Set parameters success, be valid after reset module", SET_PARAMS_STEP);

                            } else if (data[0] == 0x01) { // module reset
                                callback.onResult(SUCCESS_CODE, "Reset success", RESET_STEP);

                            } else if (data[0] == 0x02) { // module factory reset
                                callback.onResult(SUCCESS_CODE, "Factory reset success", FACTORY_RESET_STEP);

                            }
                        } else { // checksum error
                            callback.onResult(FAILURE_CODE, "Check sum error", currentStep);
                        }
                    } else {
                        callback.onResult(FAILURE_CODE, "Unknown receive data", currentStep);
                    }
                }
            });

            socketTransport.connect();
        }
    }

    /**
     * Replaces any pending timer, so only the most recent request can time out. When the task
     * fires on the Timer thread after timeoutMs, it closes the transport, reports a failure
     * message chosen by currentStep, then cancels its own Timer so that thread ends.
     */
    private void startTimeout() {
        cancelTimeout();
        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (socketTransport != null) {
                    socketTransport.close();
                }
                if (currentStep == CERTIFICATE_STEP) {
                    callback.onResult(FAILURE_CODE, "Certificate failed", CERTIFICATE_STEP);
                } else if (currentStep == VERSION_STEP) {
                    callback.onResult(FAILURE_CODE, "Get version failed", VERSION_STEP);
                } else if (currentStep == GET_PARAMS_STEP) {
                    callback.onResult(FAILURE_CODE, "Get parameters failed", GET_PARAMS_STEP);
                } else if (currentStep == SET_PARAMS_STEP) {
                    callback.onResult(FAILURE_CODE, "Set parameters failed", SET_PARAMS_STEP);
                } else if (currentStep == RESET_STEP) {
                    callback.onResult(FAILURE_CODE, "Reset failed", RESET_STEP);
                } else if (currentStep == FACTORY_RESET_STEP) {
                    callback.onResult(FAILURE_CODE, "Factory reset failed", FACTORY_RESET_STEP);
                } else if (currentStep == CommandClient.SEARCH_NETWORK_CMD) {
                    callback.onResult(SUCCESS_CODE, "Search network failed", SEARCH_NETWORK_STEP);
                } else {
                    callback.onResult(FAILURE_CODE, "Unknown receive data", currentStep);
                }
                cancelTimeout();
            }
        };

        timer.schedule(timeoutTask, timeoutMs);
    }

    /**
     * timer and timeoutTask are set together in startTimeout and cleared together here, so
     * checking timer alone is enough before cancelling both.
     */
    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * XORs every byte except the last and compares the result with the last byte. Bytes are
     * sign-extended to int both in the XOR and in the comparison, and the upper bits of an XOR of
     * sign-extended bytes always equal bit 7 of the result, so this acts as an 8-bit comparison.
     * For example, 0x83 and 0x03 XOR to 0x80, which equals a trailing 0x80 read as -128. Any
     * exception gives false.
     */
    private boolean verifyChecksum(byte[] data, int length) {
        boolean result = false;

        try {
            int checksum = 0;
            for (int i = 0; i < length - 1; i++) {
                checksum ^= data[i];
            }

            if (checksum == data[length - 1]) {
                result = true;
            }
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Uses the same rule as verifyChecksum and skips the last slot, so a caller passes the full
     * frame length while that slot is still zero.
     */
    private byte computeChecksum(byte[] data, int length) {

        int checksum = 0;

        for (int i = 0; i < length - 1; i++) {
            checksum ^= data[i];
        }

        return (byte) checksum;
    }

    /**
     * Only the get-parameters request is started here. Command-group models run
     * commandClient.execute() and get their result through the listener set in
     * startCommandSession. Socket-group models send a frame with command byte 0x03, which the
     * reply handler matches as the parameters reply.
     */
    public void start() {

        currentStep = GET_PARAMS_STEP;

        if (moduleModel.equals("RAK475") || moduleModel.equals("RAK477") || moduleModel.equals("RAK473") || moduleModel.equals("RAK476")) {
            if (commandClient != null) {
                commandClient.execute();
            }
        } else if (this.moduleModel.equals("RAK415") || this.moduleModel.equals("RAK425") || this.moduleModel.equals("RAK413") || this.moduleModel.equals("RAK423")) {
            byte command = 0x03;
            sendFrame(command, payload);
        }
    }

    /**
     * Builds a frame of 6 header bytes, the payload and one XOR checksum byte, then hands it to
     * open(), which binds the local port again, restarts the receiver and sends. With start()'s
     * empty payload and command 0x03 the frame is 03 00 00 00 00 00 03.
     */
    private void sendFrame(byte command, byte[] data) {

        // Closes the previous socket first because open() binds a new one to the same local port,
        // and binding a port that is still bound throws; this also stops the receiver started by
        // connect().
        if (socketTransport != null) {
            socketTransport.close();
        }

        // Armed before sending, so a request that never gets a reply is reported after timeoutMs.
        startTimeout();

        // frame: command, 0, payload length (little endian), 0, 0, payload, xor checksum
        int frameSize = 7 + data.length;
        byte[] buffer = new byte[frameSize];
        buffer[0] = command;
        buffer[1] = 0x00;
        // Only the low 16 bits of the payload length are stored; for example, 300 bytes are
        // written as 0x2C and then 0x01.
        buffer[2] = (byte) ((data.length >> 0) & 0xFF);
        buffer[3] = (byte) ((data.length >> 8) & 0xFF);
        buffer[4] = 0x00;
        buffer[5] = 0x00;

        for (int i = 0; i < data.length; i++) {
            buffer[i + 6] = data[i];
        }

        // Passing the full length leaves the still-zero last slot out of the XOR; that slot then
        // receives the checksum.
        byte checksum = computeChecksum(buffer, buffer.length);
        buffer[buffer.length - 1] = checksum;

        socketTransport.open(buffer, 0, buffer.length);
    }
}

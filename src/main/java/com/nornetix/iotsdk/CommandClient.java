/*
 * Sends configuration and query requests to a Wi-Fi module over HTTP and hands each reply back
 * through a CommandCallback. The request methods choose URL and form body by device model and
 * start an HttpRequestTask, which runs the request off the main thread with Basic auth and returns
 * a CommandResult tagged with the request code; onPostExecute then gives it to the listener. A
 * scan reply's body can be passed to parseScanResults, which returns the SSIDs and refills the
 * RSSI list read by getRssiList.
 */
package com.nornetix.iotsdk;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CommandClient {
    private String host;
    private String deviceModel;

    /**
     * Receives every CommandResult; it must be set before any request finishes, since
     * onPostExecute calls it for each result.
     */
    private CommandCallback listener;
    private String username = "admin";
    private String password = "admin";

    public static int REQUEST_SCAN = 0;

    public static int REQUEST_SAVE = 1;

    public static int REQUEST_CODE_2 = 2;

    public static int REQUEST_CODE_3 = 3;

    public static int REQUEST_PARAMETERS = 4;

    public static int REQUEST_CODE_5 = 5;

    public static int REQUEST_CODE_6 = 6;

    public static int REQUEST_CODE_7 = 7;

    /**
     * CommandResult.code: the reply was read (EXPECTED_CODE, the HTTP OK value), the request failed (ERROR_CODE),
     * or the module did not answer in time (TIMEOUT_CODE).
     */
    public static int EXPECTED_CODE = 200;

    public static int ERROR_CODE = -1;

    public static int TIMEOUT_CODE = -2;

    /**
     * The commands ModuleConfigurator tells results apart by, carried in CommandResult.requestCode: the ones this
     * client sends use their request codes; the others take the request codes nothing sends yet.
     */
    public static int GET_PARAMS_CMD = REQUEST_PARAMETERS;

    public static int SET_PARAMS_CMD = REQUEST_SAVE;

    public static int SEARCH_NETWORK_CMD = REQUEST_SCAN;

    public static int CERTIFICATE_CMD = REQUEST_CODE_2;

    public static int VERSION_CMD = REQUEST_CODE_3;

    public static int RESET_CMD = REQUEST_CODE_5;

    public static int FACTORY_RESET_CMD = REQUEST_CODE_6;

    /**
     * Signal strengths from the last parseScanResults call, index-aligned with the SSID list that
     * call returned.
     */
    private ArrayList<String> rssiList = new ArrayList<String>();

    public CommandClient(String host, String password, String model){
        this.host = host;
        // matches("") is true only for an empty string, so an empty password keeps the default
        // credential and any other text replaces it.
        if(!password.matches("")){
            this.password = password;
        }
        this.deviceModel = model;
    }

    private void sendRequest(String url, String data, int request){
        // Arguments travel as strings in the order doInBackground reads them: URL, form body,
        // request code.
        new HttpRequestTask().execute(url,data, Integer.toString(request));
    }

    private static String formEncode(String value){
        try {
            // Form-encodes a value for the request body; a space becomes + and & or = become
            // %-escapes, so the value cannot break the key=value pairs.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void configureWifi(String ssid, String password){
        String body = "";
        ssid = formEncode(ssid);
        password = formEncode(password);
        // An empty password, which stays empty after encoding, selects the open-network fields
        // with security mode 0 and no key; otherwise mode 1 plus the key is sent, each model pair
        // using its own field names.
        if(password.toString().equals("")){
            if(deviceModel.equals("RAK475") || deviceModel.equals("RAK477")){
                body = "wlan_mode=0" + "&" + "sta_ssid=" + ssid + "&" + "sta_sec_mode=" + "0" + "&" + "sta_dhcp=" + "1";
            }else if(deviceModel.equals("RAK473") || deviceModel.equals("RAK476")){
                body = "net_type=STA&ssid=" + ssid + "&" + "sec_mode=0&dhcp_mode=1";
            }else if(deviceModel.equals("RAK415") || deviceModel.equals("RAK425")){
                body = "wifi_mode=" + "STA" + "&" + "sta_ssid=" + ssid;
            }else if(deviceModel.equals("RAK413") || deviceModel.equals("RAK423")){
                body = "net_type=" + "STA" + "&" + "sec_mode=0&dhcp_mode=1&" + "ssid=" + ssid;
            }
        }else{
            if(deviceModel.equals("RAK475") || deviceModel.equals("RAK477")){
                body = "wlan_mode=0" + "&" + "sta_ssid=" + ssid + "&" + "sta_sec_mode=" + "1" + "&" + "sta_psk=" + password + "&" + "sta_dhcp=" + "1";
            }else if(deviceModel.equals("RAK473") || deviceModel.equals("RAK476")){
                body = "net_type=STA&ssid=" + ssid + "&sec_mode=1&psk=" + password + "&dhcp_mode=1";
            }else if(deviceModel.equals("RAK415") || deviceModel.equals("RAK425")){
                body = "wifi_mode=" + "STA" + "&" + "sta_ssid=" + ssid + "&" + "sta_psk=" + password;
            }else if(deviceModel.equals("RAK413") || deviceModel.equals("RAK423")){
                body = "net_type=" + "STA" + "&" + "sec_mode=1&dhcp_mode=1&" + "ssid=" + ssid + "&" + "psk=" + password;
            }
        }
        String url = "";
        // The four models matched here, called the cgi models below, take settings at
        // parameter.cgi; the rest post to save_success.html.
        if(deviceModel.equals("RAK473") || deviceModel.equals("RAK475") || deviceModel.equals("RAK476") || deviceModel.equals("RAK477")){
            url = "http://" + host + "/parameter.cgi";
        }else{
            url = "http://" + host + "/save_success.html";
        }
        sendRequest(url, body, REQUEST_SAVE);
    }

    /**
     * Handles one request per execute; AsyncTask runs doInBackground off the main thread and
     * onPostExecute back on it.
     */
    class HttpRequestTask extends AsyncTask<String, Void, CommandResult> {

        @Override
        protected CommandResult doInBackground(String... args) {
            URL url;
            String urlString = args[0];
            String data = args[1];
            int requestCode = Integer.parseInt(args[2]);
            HttpURLConnection urlConnection;
            String method;
            CommandResult result = new CommandResult();
            result.requestCode = requestCode;

            if(!data.equals("")){
                method = "POST";
            }else{
                method = "GET";
            }

            try {
                url = ModuleAddress.url(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();

                byte[] outputInBytes = data.getBytes();

                // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise end up
                // inside the Authorization header.
                String auth = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);


                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Accept", "*/*");
                urlConnection.setRequestProperty("connection", "close");
                urlConnection.setRequestProperty("Authorization", "Basic " + auth);

                if(method.equals("POST")) {
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Length",String.valueOf(outputInBytes.length));

                }else{
                    urlConnection.setDoOutput(false);
                }
                urlConnection.setRequestMethod(method);
                // A connect timeout of 5 s or a read timeout of 15 s throws
                // SocketTimeoutException, which the catch turns into TIMEOUT_CODE.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(15000);
                // Request properties and the method must all be set before this call, since
                // HttpURLConnection rejects changes once connected.
                urlConnection.connect();

                if(method.equals("POST")){
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(outputInBytes);
                    outputStream.flush();
                    outputStream.close();
                }

                // For HTTP error statuses getInputStream throws, so the catch sets ERROR_CODE and
                // statusCode stays 0.
                InputStream is = urlConnection.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                result.statusCode = urlConnection.getResponseCode();
                String line;
                // readLine drops line breaks, so lines are joined with nothing between them; body
                // starts as "" so the first append adds no null text.
                while ((line = r.readLine()) != null){
                    result.body = result.body + line;
                }
                // the body may hold device passwords, so only its length is logged
                Log.d("body","length=" + result.body.length());
                result.code = EXPECTED_CODE;
            }catch(Exception e){
                Log.e("error",e.toString());
                result.code = e instanceof SocketTimeoutException ? TIMEOUT_CODE : ERROR_CODE;
            }

            return result;
        }

        @Override
        protected void onPostExecute(CommandResult result) {
            listener.onResponse(result);
        }

        @Override
        protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Outcome of one request: requestCode says which command it answers, code says whether the
     * reply was read, and statusCode and body keep 0 and "" until a reply fills them.
     */
    public class CommandResult{
        public int requestCode;
        public String body;
        public int statusCode;
        public int code;
        public CommandResult(){
            body = "";
            statusCode = 0;
        }
    }

    /**
     * Splits the reply on the model's entry marker, then in each piece takes the first quoted SSID
     * and the RSSI after it; pieces missing any delimiter are skipped. Example for the cgi models:
     * {"ssid":"Home" ,"rssi":45} leaves the piece "Home" ,"rssi":45}, giving SSID Home and RSSI
     * -45.
     */
    public ArrayList<String> parseScanResults(String results){
        ArrayList<String> searchList = new ArrayList<String>();
        rssiList.clear();
        String ssidDecoder = "'";
        String ssidDecoderEnd = "'";
        String rssiDecoder = "<td class=\"tab_r tab_b\">-";
        String rssiDecoderEnd = "</td>";
        String searchKey = "selectedSSIDChange";
        // The cgi models reply with JSON-like text; the others send an HTML table whose RSSI cell
        // starts with a minus sign that rssiDecoder already consumes.
        if(deviceModel.equals("RAK473") || deviceModel.equals("RAK475") || deviceModel.equals("RAK476") || deviceModel.equals("RAK477")){
            searchKey = "\"ssid\":";
            ssidDecoder = "\"";
            ssidDecoderEnd = "\" ,";
            rssiDecoder = "\"rssi\":";
            rssiDecoderEnd = "}";
        }
        String[] deviceList = results.split(searchKey);

        for(int i=0; i<deviceList.length; i++){
            int ssidStart = deviceList[i].indexOf(ssidDecoder, 0);
            if(ssidStart == -1){
                continue;
            }
            int ssidEnd = deviceList[i].indexOf(ssidDecoderEnd, ssidStart + ssidDecoder.length());
            if(ssidEnd == -1){
                continue;
            }
            int rssiStart = deviceList[i].indexOf(rssiDecoder, ssidEnd + ssidDecoderEnd.length());
            if(rssiStart == -1){
                continue;
            }
            int rssiEnd = deviceList[i].indexOf(rssiDecoderEnd, rssiStart + rssiDecoder.length());
            if(rssiEnd == -1){
                continue;
            }
            String ssid = deviceList[i].substring(ssidStart + ssidDecoder.length(), ssidEnd);
            String rssi = deviceList[i].substring(rssiStart + rssiDecoder.length(), rssiEnd);

            searchList.add(ssid);

            // Each stored RSSI carries one leading minus: the HTML pattern swallows the sign and
            // the JSON value may lack it, so one is added when missing.
            if(rssi.startsWith("-")){
                rssiList.add(rssi);
            }else{
                rssiList.add("-" + rssi);
            }
        }

        return searchList;
    }

    public void requestParameters(){
        String url;
        if(deviceModel.equals("RAK473") || deviceModel.equals("RAK475") || deviceModel.equals("RAK476") || deviceModel.equals("RAK477")){
            url = "http://" + host + "/parameter.cgi";
            // The empty body makes this a GET; the result arrives tagged REQUEST_PARAMETERS, the
            // same value as GET_PARAMS_CMD.
            sendRequest(url, "", REQUEST_PARAMETERS);
        }else if(deviceModel.equals("RAK415") || deviceModel.equals("RAK425")){

        }else if(deviceModel.equals("RAK413") || deviceModel.equals("RAK423")){

        }

    }

    /**
     * Runs ModuleConfigurator's request over HTTP: the module parameter read (requestParameters).
     */
    public void execute(){
        requestParameters();
    }

    public ArrayList<String> getRssiList(){
        // Returns the list object itself, which the next parseScanResults call clears and refills.
        return rssiList;
    }

    public void requestScan(){
        String type;
        if (deviceModel.equals("RAK473") || deviceModel.equals("RAK475") || deviceModel.equals("RAK476") || deviceModel.equals("RAK477")) {
            type = "/scanlist.cgi";
        } else {
            type = "/sta_search.html";
        }
        String url = "http://" + host + type;
        // Sent as a GET; the listener tells its reply apart by REQUEST_SCAN, which equals
        // SEARCH_NETWORK_CMD.
        sendRequest(url, "", REQUEST_SCAN);
    }

    public void setListener(CommandCallback listener) {
        this.listener = listener;
    }

    /**
     * Callback for finished requests; onResponse runs on the main thread once per request, for
     * success, error and timeout alike.
     */
    public interface CommandCallback {
        void onResponse(CommandResult result);
    }
}

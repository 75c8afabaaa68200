/*
 * Reads a module configuration string of key=value pairs joined by & into public static fields
 * that callers read after parseConfig returns. parseConfig looks up each setting with
 * extractValue, tries an alternate key name when the first gives nothing, and turns numeric codes
 * for work mode, power mode and socket types into labels. The fields are shared by all callers and
 * each parseConfig call reassigns most of them from the new string, so readers see the last parsed
 * config.
 */
package com.nornetix.iotsdk;

public class RakConfigParser {

    /**
     * Every key includes its trailing =, so a search for sta_ip= cannot stop inside sta_ipaddr=,
     * and the value starts right after the key.
     */
    public static String KEY_POWER_MODE = "power_mode=";
    public static String KEY_WLAN_MODE = "wlan_mode=";
    public static String KEY_WIFI_MODE = "wifi_mode=";
    public static String KEY_AP_SSID = "ap_ssid=";
    public static String KEY_AP_BDCAST = "ap_bdcast=";
    public static String KEY_AP_BDCAST_EN = "ap_bdcast_en=";
    public static String KEY_AP_MAX_CLTS = "ap_max_clts=";
    public static String KEY_AP_CHANNEL = "ap_channel=";
    public static String KEY_AP_SEC_MODE = "ap_sec_mode=";
    public static String KEY_AP_SECU_EN = "ap_secu_en=";
    public static String KEY_AP_PSK = "ap_psk=";
    public static String KEY_AP_IP = "ap_ip=";
    public static String KEY_AP_IPADDR = "ap_ipaddr=";
    public static String KEY_AP_NETMASK = "ap_netmask=";
    public static String KEY_STA_SSID = "sta_ssid=";
    public static String KEY_STA_SEC_MODE = "sta_sec_mode=";
    public static String KEY_STA_SECU_EN = "sta_secu_en=";
    public static String KEY_STA_PSK = "sta_psk=";
    public static String KEY_STA_DHCP = "sta_dhcp=";
    public static String KEY_STA_DHCP_EN = "sta_dhcp_en=";
    public static String KEY_STA_IP = "sta_ip=";
    public static String KEY_STA_IPADDR = "sta_ipaddr=";
    public static String KEY_STA_NETMASK = "sta_netmask=";
    public static String KEY_STA_GATEWAY = "sta_gateway=";
    public static String KEY_STA_DNS1 = "sta_dns1=";
    public static String KEY_STA_DNSSEVER1 = "sta_dnssever1=";
    public static String KEY_STA_DNS2 = "sta_dns2=";
    public static String KEY_STA_DNSSEVER2 = "sta_dnssever2=";
    public static String KEY_UART_BAUDRATE = "uart_baudrate=";
    public static String KEY_UART_DATALEN = "uart_datalen=";
    public static String KEY_UART_PARITY_EN = "uart_parity_en=";
    public static String KEY_UART_STOPLEN = "uart_stoplen=";
    public static String KEY_UART_RTSCTS_EN = "uart_rtscts_en=";
    public static String KEY_UART_TIMEOUT = "uart_timeout=";
    public static String KEY_UART_RECVLENOUT = "uart_recvlenout=";
    public static String KEY_SOCKET_MULTI_EN = "socket_multi_en=";
    public static String KEY_SOCKETA_TYPE = "socketA_type=";
    public static String KEY_SOCKETA_MAX_CLTS = "socketA_max_clts=";
    public static String KEY_SOCKETA_DESTIP = "socketA_destip=";
    public static String KEY_SOCKETA_DESTPORT = "socketA_destport=";
    public static String KEY_SOCKETA_LOCALPORT = "socketA_localport=";
    public static String KEY_SOCKETA_TCP_TIMEOUT = "socketA_tcp_timeout=";
    public static String KEY_SOCKETA_TCP_RECONVAL = "socketA_tcp_reconval=";
    public static String KEY_SOCKETB_TYPE = "socketB_type=";
    public static String KEY_SOCKETB_MAX_CLTS = "socketB_max_clts=";
    public static String KEY_SOCKETB_DESTIP = "socketB_destip=";
    public static String KEY_SOCKETB_DESTPORT = "socketB_destport=";
    public static String KEY_SOCKETB_LOCALPORT = "socketB_localport=";
    public static String KEY_SOCKETB_TCP_TIMEOUT = "socketB_tcp_timeout=";
    public static String KEY_SOCKETB_TCP_RECONVAL = "socketB_tcp_reconval=";
    public static String KEY_USER_NAME = "user_name=";
    public static String KEY_USER_PASSWORD = "user_password=";
    public static String KEY_MODULE_NAME = "module_name=";
    public static String KEY_MODULE_GROUP = "module_group=";

    /**
     * Parsed results, "" before the first parseConfig and whenever a key and its alternate are
     * both absent or empty; codes without a label keep their raw text.
     */
    public static String powerModeValue = "";
    public static String workModeValue = "";
    public static String apBroadcastValue = "";
    public static String apSecurityValue = "";
    public static String apIpValue = "";
    public static String staSecurityValue = "";
    public static String staDhcpValue = "";
    public static String staIpValue = "";
    public static String staDns1Value = "";
    public static String staDns2Value = "";
    public static String multiSocketValue = "";
    public static String socketATypeValue = "";
    public static String socketBTypeValue = "";

    /**
     * The input is expected without a trailing &; one already there does no harm because
     * extractValue stops at the first & after each key.
     */
    public static void parseConfig(String config){
        // The added & closes the last pair; without it extractValue finds no terminator and
        // returns "" for whichever key comes last.
        String allConfig = config + "&";
        // Configs that send wlan_mode use numeric codes; if it is absent the wifi_mode text is
        // taken as is, with no mapping. Example: "wlan_mode=1&power_mode=0&" yields "1" here,
        // which becomes AP.
        workModeValue = extractValue(allConfig, KEY_WLAN_MODE, 0);
        if(workModeValue.equals("")){
            workModeValue = extractValue(allConfig, KEY_WIFI_MODE, 0);
        }else{
            if(workModeValue.equals("0")){
                workModeValue = "STA";
            }else if(workModeValue.equals("1")){
                workModeValue = "AP";
            }else if(workModeValue.equals("2")){
                workModeValue = "AP+STA";
            }
        }

        // Only 0 and 1 have labels; any other code, or "" when the key is absent, is stored
        // unchanged.
        powerModeValue = extractValue(allConfig, KEY_POWER_MODE, 0);
        if(powerModeValue.equals("0")) {
            powerModeValue = "full";
        }else if(powerModeValue.equals("1")){
            powerModeValue = "save";
        }

        String apSetIds = extractValue(allConfig, KEY_AP_SSID, 0);

        // Each paired lookup tries the first key and falls back to the alternate name only when
        // the result is "", which also happens for a present key with an empty value such as
        // ap_bdcast=&.
        apBroadcastValue = extractValue(allConfig, KEY_AP_BDCAST, 0);
        if(apBroadcastValue.equals("")) {
            apBroadcastValue = extractValue(allConfig, KEY_AP_BDCAST_EN, 0);
        }
        String apMaxClts = extractValue(allConfig, KEY_AP_MAX_CLTS, 0);
        String apChannel = extractValue(allConfig, KEY_AP_CHANNEL, 0);

        apSecurityValue = extractValue(allConfig, KEY_AP_SEC_MODE, 0);
        if(apSecurityValue.equals("")) {
            apSecurityValue = extractValue(allConfig, KEY_AP_SECU_EN, 0);
        }
        String apPsk = extractValue(allConfig, KEY_AP_PSK, 0);

        apIpValue = extractValue(allConfig,KEY_AP_IP, 0);
        if(apIpValue.equals("")) {
            apIpValue = extractValue(allConfig, KEY_AP_IPADDR, 0);
        }
        String apNetmask = extractValue(allConfig,KEY_AP_NETMASK, 0);

        String staSsid = extractValue(allConfig, KEY_STA_SSID, 0);

        // Security and DHCP values are stored as sent, numbers or words, since no mapping is
        // applied to them.
        staSecurityValue = extractValue(allConfig, KEY_STA_SEC_MODE, 0);
        if(staSecurityValue.equals("")) {
            staSecurityValue = extractValue(allConfig, KEY_STA_SECU_EN, 0);
        }
        String staPsk = extractValue(allConfig, KEY_STA_PSK, 0);

        staDhcpValue = extractValue(allConfig, KEY_STA_DHCP, 0);
        if(staDhcpValue.equals("")) {
            staDhcpValue = extractValue(allConfig, KEY_STA_DHCP_EN, 0);
        }
        staIpValue = extractValue(allConfig,KEY_STA_IP,0);
        if(staIpValue.equals("")) {
            staIpValue = extractValue(allConfig, KEY_STA_IPADDR, 0);
        }
        String staNetmask = extractValue(allConfig,KEY_STA_NETMASK,0);
        String staGateway = extractValue(allConfig,KEY_STA_GATEWAY,0);
        staDns1Value = extractValue(allConfig,KEY_STA_DNS1,0);
        if(staDns1Value.equals("")) {
            staDns1Value = extractValue(allConfig, KEY_STA_DNSSEVER1, 0);
        }
        staDns2Value = extractValue(allConfig,KEY_STA_DNS2,0);
        if(staDns2Value.equals("")) {
            staDns2Value = extractValue(allConfig, KEY_STA_DNSSEVER2, 0);
        }
        String baudRateValue = extractValue(allConfig, KEY_UART_BAUDRATE, 0);
        String dataLenValue = extractValue(allConfig, KEY_UART_DATALEN, 0);
        String uartParityValue = extractValue(allConfig, KEY_UART_PARITY_EN, 0);
        String stopenValue = extractValue(allConfig, KEY_UART_STOPLEN, 0);
        String rtsctsValue = extractValue(allConfig, KEY_UART_RTSCTS_EN, 0);
        String timeoutValue = extractValue(allConfig, KEY_UART_TIMEOUT, 0);
        String recvLenOut = extractValue(allConfig, KEY_UART_RECVLENOUT, 0);

        multiSocketValue = extractValue(allConfig, KEY_SOCKET_MULTI_EN, 0);
        socketATypeValue = extractValue(allConfig, KEY_SOCKETA_TYPE, 0);
        // Socket codes 0 to 3 map to tcp, ltcp, udp and ludp; other values stay as sent.
        if(socketATypeValue.equals("0")){
            socketATypeValue = "tcp";
        }else if(socketATypeValue.equals("1")){
            socketATypeValue = "ltcp";
        }else if(socketATypeValue.equals("2")){
            socketATypeValue = "udp";
        }else if(socketATypeValue.equals("3")){
            socketATypeValue = "ludp";
        }

        String socketAmaxClt = extractValue(allConfig, KEY_SOCKETA_MAX_CLTS,0);
        String socketADestIp = extractValue(allConfig, KEY_SOCKETA_DESTIP,0);
        String socketADestPort = extractValue(allConfig, KEY_SOCKETA_DESTPORT,0);
        String socketALocalPort = extractValue(allConfig, KEY_SOCKETA_LOCALPORT,0);
        String socketAtcpTimeout = extractValue(allConfig, KEY_SOCKETA_TCP_TIMEOUT,0);
        String socketAtcpReconVal = extractValue(allConfig, KEY_SOCKETA_TCP_RECONVAL,0);

        // Socket B settings are read only when multi-socket is 1; otherwise socketBTypeValue keeps
        // what an earlier parseConfig call set, or "" if none did.
        if(multiSocketValue.equals("1")) {
            socketBTypeValue = extractValue(allConfig, KEY_SOCKETB_TYPE,0);
            if(socketBTypeValue.equals("0")){
                socketBTypeValue = "tcp";
            }else if(socketBTypeValue.equals("1")){
                socketBTypeValue = "ltcp";
            }else if(socketBTypeValue.equals("2")){
                socketBTypeValue = "udp";
            }else if(socketBTypeValue.equals("3")){
                socketBTypeValue = "ludp";
            }

            String socketBmaxClt = extractValue(allConfig, KEY_SOCKETB_MAX_CLTS,0);
            String socketBDestIp = extractValue(allConfig, KEY_SOCKETB_DESTIP,0);
            String socketBDestPort = extractValue(allConfig, KEY_SOCKETB_DESTPORT,0);
            String socketBLocalPort = extractValue(allConfig, KEY_SOCKETB_LOCALPORT,0);
            String socketBtcpTimeout = extractValue(allConfig, KEY_SOCKETB_TCP_TIMEOUT,0);
            String socketBtcpReconVal = extractValue(allConfig, KEY_SOCKETB_TCP_RECONVAL,0);
        }

        String userName = extractValue(allConfig, KEY_USER_NAME,0);
        String userPassword = extractValue(allConfig, KEY_USER_PASSWORD,0);
        String moduleName = extractValue(allConfig, KEY_MODULE_NAME,0);
        String moduleGroup = extractValue(allConfig, KEY_MODULE_GROUP,0);
    }

    /**
     * Returns the text between the first occurrence of key at or after position and the next &, or
     * "" if either is missing. Every call in parseConfig passes 0, so the first match wins, and
     * the value comes back raw, without URL decoding. Example: in "sta_ssid=ab&sta_dhcp=1&" the
     * key sta_ssid= starts at 0 and the & is at 11, so substring(9, 11) gives ab.
     */
    public static String extractValue(String config, String key, int position){
        int start = config.indexOf(key, position);
        if(start == -1){
            return "";
        }
        int end = config.indexOf("&", start + key.length());
        if(end == -1){
            // A key found with no & after it gives "" rather than the rest of the string, which is
            // why parseConfig appends one.
            return "";
        }
        return config.substring(start + key.length(), end);
    }

}

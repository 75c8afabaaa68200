package com.nornetix.iotsdk;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The setting through which the Wi-Fi module's fixed address 10.10.100.254 is reached. The system property
 * "installertool.module.address" names where that address goes instead: a host, or host:port for the HTTP pages
 * (runs and tests use 127.0.0.1). Unset, connections go to the fixed address itself. Other hosts are not changed.
 */
public final class ModuleAddress {
    public static final String FIXED_ADDRESS = "10.10.100.254";
    public static final String PROPERTY = "installertool.module.address";

    private ModuleAddress() {
    }

    /** Where the fixed address is reached: the setting, or the fixed address when it is unset. */
    public static String get() {
        String address = System.getProperty(PROPERTY);
        // An empty property counts as unset.
        return address == null || address.isEmpty() ? FIXED_ADDRESS : address;
    }

    /** The URL to open for url: the module's fixed host is replaced by the setting, path and query are kept. */
    static URL url(String url) throws MalformedURLException {
        URL parsed = new URL(url);
        // Only an exact match of the fixed host is rewritten. Every other URL is returned as
        // parsed.
        if (!FIXED_ADDRESS.equals(parsed.getHost())) {
            return parsed;
        }
        return new URL(parsed.getProtocol() + "://" + get() + parsed.getFile());
    }

    /** The host datagrams for host are sent to: the setting's host part when host is the fixed address. */
    static String host(String host) {
        if (!FIXED_ADDRESS.equals(host)) {
            return host;
        }
        String address = get();
        int colon = address.lastIndexOf(':');
        return colon < 0 ? address : address.substring(0, colon);
    }
}

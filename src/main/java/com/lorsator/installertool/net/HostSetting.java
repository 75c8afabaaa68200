package com.lorsator.installertool.net;

/**
 * The one setting through which the hosts that the code names are reached. When the system property
 * "installertool.host" is set (for example http://127.0.0.1:8080), every http(s) URL keeps its path and query and
 * goes to that scheme, host and port instead; unset, URLs go out as written.
 */
public final class HostSetting {
    public static final String PROPERTY = "installertool.host";

    private HostSetting() {
    }

    public static String rewrite(String url) {
        String host = System.getProperty(PROPERTY);
        if (host == null || host.isEmpty() || url == null || !url.matches("(?i)^https?://.*")) {
            return url;
        }
        // The authority ends at the first '/', '?' or '#' after the scheme; with none of these,
        // only the host is returned.
        int start = url.indexOf("://") + 3;
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        // Trailing slashes of the host are dropped so the path's own slash isn't doubled:
        // "h:8080//" plus "/x?y=1" gives "h:8080/x?y=1".
        return host.replaceAll("/+$", "") + url.substring(end);
    }
}

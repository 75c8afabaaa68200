/*
 * Static helpers that read app-wide state through the BaseApplication singleton or a passed
 * Context. They report whether the active network is a connected VPN, look up resource ids by
 * name, find substring positions and convert pixels to density-independent units. No state is kept
 * between calls.
 */
package com.lorsator.installertool.ecuModel.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorsator.installertool.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    /**
     * True only when an active network exists, its type is VPN and it reports connected; no active
     * network gives false.
     */
    public static boolean isVpnConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        System.out.println("activeNetwork" + activeNetwork);
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
            System.out.println("activeNetwork。getType" + activeNetwork.getType());
            return activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * get resource id named string
     *
     * @param name name
     * @param type type
     */
    public static int getResourceId(String name, String type) {
        // Looks the name up in the application's own package; Resources.getIdentifier returns 0
        // when no resource matches.
        int id = BaseApplication.getInstance().getResources().getIdentifier
                (name, type, BaseApplication.getInstance().getPackageName());
        return id;
    }

    /**
     * Returns the start offsets, as strings, of non-overlapping matches in the original string, by
     * cutting the string after each match and adding back the consumed length; e.g. "abcab" with
     * "ab" gives ["0","3"].
     */
    public static List<String> indexesOf(String str, String strSub) {
        List<String> list = new ArrayList<>();
        int len = 0;
        while (str.contains(strSub)) {
            int index = str.indexOf(strSub);
            len += index;
            list.add(String.valueOf(len));
            len += strSub.length();
            str = str.substring(index + strSub.length());
        }
        return list;
    }

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values; 100 px at density 3.0
        // is 33.83, giving 34.
        return (int) (px / density + 0.5f);
    }
}

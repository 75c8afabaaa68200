/*
 * Parses fixed-width component records and produces HMAC-SHA1 signatures of request parameters.
 * buildSortedParams orders keys with compareAlphabetically and joins them with their values.
 * signString URL-encodes a string and signs it with signingKey, giving an uppercase hex digest.
 */
package com.lorsator.installertool.util;

import com.lorsator.installertool.po.ComponentDetail;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {

    /**
     * Shared HMAC-SHA1 key used by signString.
     */
    public static final SecretKeySpec signingKey = new SecretKeySpec("YOUR_SIGNING_KEY".getBytes(), "HmacSHA1");

    /**
     * Returns true when s orders before t or equals it, ranking each character by its position in
     * A–Z followed by a–z, so "B" comes before "a". A character outside that alphabet ranks -1 and
     * comes first. When one string is a prefix of the other, the shorter comes first: ("ab","abc")
     * gives true and ("abc","ab") gives false.
     */
    private static boolean compareAlphabetically(String s, String t) {
        int i = 0;
        int sLen = s.length();
        int tLen = t.length();
        if (sLen <= tLen) {
            while (i < sLen) {
                int sIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(s.substring(i, i + 1));
                int tIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(t.substring(i, i + 1));
                if (sIndex < tIndex) {
                    return true;
                } else if (sIndex > tIndex) {
                    return false;
                }
                i++;
            }
            return true;
        }
        while (i < tLen) {
            int sIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(s.substring(i, i + 1));
            int tIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(t.substring(i, i + 1));
            if (sIndex < tIndex) {
                return true;
            } else if (sIndex > tIndex) {
                return false;
            }
            i++;
        }
        return false;
    }

    public static List<ComponentDetail> parseComponentDetails(String data) {
        List<ComponentDetail> detailList = new ArrayList<>();
        try {
            if (data != null && !"".equals(data)) {
                int substringNum;
                int panelAngle;
                // Each record is 155 characters: device id 12, channel 1, type 2, inverter info id
                // 32, x 4, y 4, panel angle 1, then panel, ECU and string info ids of 32 each, and
                // substring number 3. Null or empty data gives an empty list. A short trailing
                // record or a non-numeric number field throws, but the records parsed before it
                // are still returned.
                for (int i = 0; i < data.length(); i += 155) {
                    String type;
                    String inverterInfoId;
                    int xPosition;
                    int yPosition;
                    String panelInfoId;
                    String stringInfoId;
                    String ecuInfoId;

                    ComponentDetail componentDetail = new ComponentDetail();
                    String inverterDevId = data.substring(i, i + 12);
                    String channel = data.substring(i + 12, i + 13);
                    type = data.substring(i + 13, i + 15);
                    inverterInfoId = data.substring(i + 15, i + 47);
                    xPosition = Integer.valueOf(data.substring(i + 47, i + 51));
                    yPosition = Integer.valueOf(data.substring(i + 51, i + 55));
                    panelAngle = Integer.valueOf(data.substring(i + 55, i + 56));
                    panelInfoId = data.substring(i + 56, i + 88);
                    ecuInfoId = data.substring(i + 88, i + 120);
                    stringInfoId = data.substring(i + 120, i + 152);
                    substringNum = Integer.valueOf(data.substring(i + 152, i + 155));
                    componentDetail.setInverterdevid(inverterDevId);
                    componentDetail.setChannel(channel);
                    componentDetail.setType(type);
                    componentDetail.setInverterInfoId(inverterInfoId);
                    componentDetail.setXposition(xPosition);
                    componentDetail.setYposition(yPosition);
                    componentDetail.setPanelangle(panelAngle);
                    componentDetail.setPanelinfoId(panelInfoId);
                    componentDetail.setStringinfoId(stringInfoId);
                    componentDetail.setEcuinfoId(ecuInfoId);
                    componentDetail.setSubstringNum(substringNum);
                    detailList.add(componentDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailList;
    }

    public static String buildSortedParams(Map params) {
        StringBuffer buffer = new StringBuffer();
        List<String> keyList = new ArrayList<>();
        for (Object o : params.keySet()) {
            keyList.add((String) o);
        }
        // Exchange sort: at each position i, any later key that compareAlphabetically ranks first
        // is swapped in, which leaves the smallest key at i. Keys {b, A, a} become [A, a, b].
        for (int i = 0; i < keyList.size(); i++) {
            for (int j = i + 1; j < keyList.size(); j++) {
                boolean flag = compareAlphabetically(keyList.get(i), keyList.get(j));
                if (!flag) {
                    String temp = keyList.get(i);
                    keyList.set(i, keyList.get(j));
                    keyList.set(j, temp);
                }
            }
        }
        // Keys and values are appended with no separators, so {b=2, A=1} gives "A1b2". A null
        // value appends "null".
        for (String key : keyList) {
            buffer.append(key);
            buffer.append(params.get(key));
        }
        return buffer.toString();
    }

    public static String signString(String data) {
        String signature = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            // Spaces come out as "%20" rather than "+" before signing.
            byte[] rawHmac = mac.doFinal(URLEncoder.encode(data, "utf-8").replaceAll("\\+", "%20").getBytes());
            if (rawHmac != null) {
                // The 20-byte digest is written as hex and left-padded with zeros to 40
                // characters, because BigInteger drops leading zero digits, then uppercased. Any
                // exception leaves the result null.
                signature = String.format("%40s", new BigInteger(1, rawHmac).toString(16)).replace(" ",
                        "0").toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }
}

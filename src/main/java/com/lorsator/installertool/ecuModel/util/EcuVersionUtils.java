/*
 * Classifies the connected device from two application-level values: the device id (getModelCode)
 * and the device serial (getEcuType). The serial type drives how getVersionString and
 * getFirmwareVersion strip a prefix. The firmware string, read as dot-separated integers, then
 * gates protocol codes, feature support and upgrade support. Each helper re-reads the serial
 * through getEcuType on every call, so results follow the device currently held by
 * BaseApplication.
 */
package com.lorsator.installertool.ecuModel.util;

import android.content.Context;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.DataUtils;

import java.util.List;

public class EcuVersionUtils {

    public static int getModelCode() {
        String deviceId = BaseApplication.getCurrentDeviceId();
        // A null or short id is replaced by twelve zeros, which match no prefix, so the result is
        // -1.
        if (null == deviceId || deviceId.length() < 12) {
            deviceId = "000000000000";
        }
        // First match wins. For "2160" ids, the firmware version decides the code: "1.2.0" or
        // higher gives 7, and "1.1.9" gives 6.
        return deviceId.startsWith("203") ? 0 :
                deviceId.startsWith("204") ? 1 :
                        deviceId.startsWith("213") ? 2 :
                                deviceId.startsWith("214") ? 3 :
                                        deviceId.startsWith("205") ? 4 :
                                                deviceId.startsWith("215") ? 5 :
                                                        deviceId.startsWith("2160") ? (EcuVersionUtils.isVersionAtLeast(getFirmwareVersion(), "1.2.0") ? 7 : 6) :
                                                                deviceId.startsWith("2162") ? 8 :
                                                                        deviceId.startsWith("2163") ? 9 :
                                                                                deviceId.startsWith("2170") ? 10 :
                                                                                        deviceId.startsWith("2165") ? 11 :
                                                                                                -1;
    }

    /**
     * Type 7 ignores ecuIndex and returns one fixed title; other types append the index, e.g.
     * ecuIndex 2 gives the Ecu string followed by " 2".
     */
    public static String getEcuTitle(Context context, int ecuIndex) {
        if (7 == EcuVersionUtils.getEcuType()) {
            return context.getResources().getString(R.string.upper_ecu);
        } else {
            return context.getResources().getString(R.string.Ecu) + " " + ecuIndex;
        }
    }

    public static int getProtocolCode() {
        // For types 0 and 1, the result is 120 when major ≤ 1, minor ≤ 2, and either minor ≤ 1 or
        // patch ≤ 4. For example, "1.2.4" and "1.1.9" give 120, while "1.2.5" and "2.0.0" give
        // 130. The patch part is parsed only when minor is 2 or more. Type 6 always gives 130, and
        // every other type gives 999.
        if (EcuVersionUtils.getEcuType() == 0
                || 1 == EcuVersionUtils.getEcuType()) {
            String version = EcuVersionUtils.getFirmwareVersion();
            String[] ver = version.split("\\.");
            if (Integer.parseInt(ver[0]) <= 1 && Integer.parseInt(ver[1]) <= 2
                    && (Integer.parseInt(ver[1]) <= 1 || Integer.parseInt(ver[2]) <= 4)) {
                return 120;
            } else {
                return 130;
            }
        } else if (6 == EcuVersionUtils.getEcuType()) {
            return 130;
        } else {
            return 999;
        }
    }

    /**
     * Matches getProtocolCode for types 0, 1 and 6. Type 7 instead inspects the sub-device
     * barcodes.
     */
    public static int getProtocolCodeForList(List<String> subBarcodeList) {
        if (EcuVersionUtils.getEcuType() == 0
                || 1 == EcuVersionUtils.getEcuType()) {
            String version = EcuVersionUtils.getFirmwareVersion();
            String[] ver = version.split("\\.");
            if (Integer.parseInt(ver[0]) <= 1 && Integer.parseInt(ver[1]) <= 2
                    && (Integer.parseInt(ver[1]) <= 1 || Integer.parseInt(ver[2]) <= 4)) {
                return 120;
            } else {
                return 130;
            }
        } else if (6 == EcuVersionUtils.getEcuType()) {
            return 130;
        } else if (7 == EcuVersionUtils.getEcuType()) {
            boolean subIsInverter = true;
            // Returns 2 only if every barcode starts with "4". An empty list also gives 2, because
            // the loop never clears the flag.
            for (String barcode: subBarcodeList) {
                if (!barcode.startsWith("4")) {
                    subIsInverter = false;
                    break;
                }
            }
            if (subIsInverter) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 999;
        }
    }

    // Type codes: 0 ECU_R_, 1 ECU_R_RS_, 2 other "C" serials, 3 ECU-C-Z, 4 ECU-C-Z_, 5 ECU-3, 6 ECU_R_PRO_, 7 ECU_B_, -1 unknown
    public static int getEcuType() {
        String deviceSn = BaseApplication.getDeviceSn();

        // Order matters because contains is used: "ECU_R_RS_" and "ECU_R_PRO_" also contain
        // "ECU_R_", and "ECU-C-Z_" contains "ECU-C-Z", so the longer markers are tested first.
        if (deviceSn.contains("ECU_R_RS_")) {
            return 1;

        } else if (deviceSn.contains("ECU_R_PRO_")) {
            return 6;
        } else if (deviceSn.contains("ECU_R_")) {
            return 0;

        } else if (deviceSn.contains("ECU-C-Z_")) {
            return 4;

        } else if (deviceSn.contains("ECU-C-Z")) {
            return 3;
        } else if (deviceSn.contains("ECU-3")) {
            return 5;
        } else if (deviceSn.contains("ECU_B_")) {
            return 7;

        } else if (deviceSn.contains("C") || BaseApplication.getCurrentDeviceId().substring(3).equals("215")) {
            return 2;

        } else {
            return -1;
        }
    }

    public static String getVersionString() {
        String deviceSn = BaseApplication.getDeviceSn();
        // An empty serial returns "" before the type is resolved.
        if (deviceSn.isEmpty()) {
            return "";
        }

        switch (EcuVersionUtils.getEcuType()) {
            case 5:
                deviceSn = deviceSn.replace("ECU-3Z ", "");
                break;

            case 2:
                break;

            case 3:
                deviceSn = deviceSn.replace("ECU-C-Z ", "");
                break;

            case 4:
                deviceSn = deviceSn.replace("ECU-C-Z_", "");
                break;

            case 0:
                deviceSn = deviceSn.replace("ECU_R_", "");
                break;

            case 1:
                deviceSn = deviceSn.replace("ECU_R_RS_", "");
                break;

            case 6:
                deviceSn = deviceSn.replace("ECU_R_PRO_", "");
                break;

            case 7:
                deviceSn = deviceSn.replace("ECU_B_", "");
                break;

            default:
                deviceSn = "";
                break;
        }

        // A bare "1.1" is widened to three parts, so callers always see "1.1.0".
        if ("1.1".equals(deviceSn)) {
            return "1.1.0";
        } else {
            return deviceSn;
        }
    }

    /**
     * Strips the type's serial prefix, then keeps the text up to the first letter. For example, a
     * type 0 serial "ECU_R_1.2.5" becomes "1.2.5A" and yields "1.2.5", and "ECU_R_1.3.0B2" yields
     * "1.3.0".
     */
    public static String getFirmwareVersion() {
        String deviceSn = BaseApplication.getDeviceSn();
        String resultStr;
        switch (EcuVersionUtils.getEcuType()) {
            case 5:
                // The appended "A" makes sure the letter scan below stops right after the numeric
                // part even when the serial has no trailing letters.
                resultStr = deviceSn.replace("ECU-3Z W", "") + "A";
                break;

            case 2:
                // For type 2, every "C" in the serial is removed, not only a leading one.
                resultStr = deviceSn.replace("C", "") + "A";
                break;

            case 3:
                resultStr = deviceSn.replace("ECU-C-Z C", "") + "A";
                break;

            case 4:
                resultStr = deviceSn.replace("ECU-C-Z_C", "") + "A";
                break;

            case 0:
                resultStr = deviceSn.replace("ECU_R_", "") + "A";
                break;

            case 1:
                resultStr = deviceSn.replace("ECU_R_RS_", "") + "A";
                break;

            case 6:
                resultStr = deviceSn.replace("ECU_R_PRO_", "") + "A";
                break;

            case 7:
                resultStr = deviceSn.replace("ECU_B_", "") + "A";
                break;

            default:
                resultStr = "1.1.0A";
                break;
        }

        // "1.1A" is the two-part version "1.1" plus the appended letter; it is widened to "1.1.0".
        if (resultStr.equals("1.1A")) {
            resultStr = "1.1.0";
        } else {
            for (int i = 0; i < resultStr.length(); ++i) {
                if (Character.isLetter(resultStr.charAt(i))) {
                    return resultStr.substring(0, i);
                }
            }
            resultStr = "1.0.0";
        }
        return resultStr;
    }

    /**
     * True only for types 2, 3 and 4 with a version above 1.1.2: major > 1, or minor > 1, or minor
     * > 0 with patch > 2. So "1.1.3" and "1.2.0" pass, and "1.1.2" and "1.0.9" fail. Version parts
     * are parsed only after the type test passes.
     */
    public static boolean isFeatureSupported() {
        String version = EcuVersionUtils.getFirmwareVersion();
        String[] ver = version.split("\\.");
        int ecuType = EcuVersionUtils.getEcuType();
        return
                (2 == ecuType
                        || 3 == ecuType
                        || 4 == ecuType)
                        && (Integer.parseInt(ver[0]) > 1
                        || Integer.parseInt(ver[1]) > 1
                        || (Integer.parseInt(ver[1]) > 0 && Integer.parseInt(ver[2]) > 2));
    }

    /**
     * Unknown type gives false, and types other than 0 and 1 give true. Type 1 needs major > 1,
     * minor > 2, or minor > 1 with patch > 5, so "1.2.6" passes and "1.2.5" fails.
     */
    public static boolean isUpgradeSupported() {
        String version = EcuVersionUtils.getFirmwareVersion();
        String[] ver = version.split("\\.");
        int ecuType = EcuVersionUtils.getEcuType();

        if (-1 == ecuType)
            return false;
        else if (1 == ecuType)
            return (Integer.parseInt(ver[0]) > 1
                    || Integer.parseInt(ver[1]) > 2
                    || (Integer.parseInt(ver[1]) > 1 && Integer.parseInt(ver[2]) > 5));

        else if (0 != ecuType)
            return true;

        else {
            // Type 0 below 1.2 needs minor ≥ 1 and patch > 7, so "1.1.8" passes and "1.0.9" fails.
            // From 1.2 up, "1.2.7" and "1.3.0" pass, and "1.2.6" fails.
            if (Integer.parseInt(ver[0]) < 2 && Integer.parseInt(ver[1]) < 2)
                return Integer.parseInt(ver[1]) >= 1 && Integer.parseInt(ver[2]) > 7;
            else
                return !(Integer.parseInt(ver[0]) <= 1 && Integer.parseInt(ver[1]) <= 2
                            && (Integer.parseInt(ver[1]) <= 1 || Integer.parseInt(ver[2]) <= 6));
        }

    }

    public static boolean isValidIdList(String idString) {
        if (!(idString.length()%12==0)) { //barcode is 12 digits in length , if not return false
            return false;
        }
        // An empty string passes the length check with zero sections and returns true.
        int inverterCount = idString.length()/12;
        for (int i= 0; i < inverterCount; i++) {
            String section = idString.substring(i*12, 12 + i*12); //get each set of 12 digits
            if (section.startsWith("2")) { //ids starting with 2 are not supported
                return false;
            }
        }

        return true;
    }

    /**
     * Each dot part is padded to width 3 by DataUtils.padString, then the parts are joined and
     * parsed as a double. Fixed-width parts let the numeric comparison follow the part order, so
     * both strings need the same number of parts, as with the "1.2.0" used by getModelCode.
     */
    private static boolean isVersionAtLeast(String version1, String version2) {
        String[] ver1Group = version1.split("\\.");
        String[] ver2Group = version2.split("\\.");
        StringBuilder ver1Builder = new StringBuilder();
        StringBuilder ver2Builder = new StringBuilder();

        for(int i = 0; i < ver1Group.length; i++) {
            ver1Builder.append(DataUtils.padString(true, ver1Group[i], 3));
        }
        double ver1Double = Double.parseDouble(ver1Builder.toString());

        for(int i = 0; i < ver2Group.length; i++) {
            ver2Builder.append(DataUtils.padString(true, ver2Group[i], 3));
        }
        double ver2Double = Double.parseDouble(ver2Builder.toString());

        return ver1Double >= ver2Double;
    }
}

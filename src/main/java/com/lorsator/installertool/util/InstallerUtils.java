/*
 * Static helpers for an Android app: locale selection and localized resources, user grade
 * resolution from a login level and role ids, number formatting with magnitude suffixes and units,
 * date parsing and shifting, color gradients, dp/px conversion, and DownloadManager and APK
 * installer calls. The date helpers share the mutable localTimeZone field and a per-thread
 * SimpleDateFormat cache. isSameTimeZone replaces that zone, and getDateFormat rebuilds the cached
 * formatter when it sees a different zone or pattern. formatNumberWithUnits chains
 * formatDoubleTruncated or formatDoubleRounded into addThousandsSeparators, then attaches a unit.
 * The download readers take the id that enqueueDownload returns and read one column of that
 * download's row.
 */
package com.lorsator.installertool.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.po.enuminfo.UserGradeEnum;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InstallerUtils {

    /**
     * Zone used by getDateFormat and by the Calendar in every date-shifting helper. It starts as
     * the device default at class load and is replaced on each isSameTimeZone call, so parse and
     * format results depend on the last such call.
     */
    private static TimeZone localTimeZone = TimeZone.getTimeZone(getSystemTimeZoneName());

    /**
     * Fixed +8 hour zone, used only by formatTimestamp and never affected by localTimeZone.
     */
    private static final TimeZone gmt8TimeZone = TimeZone.getTimeZone("GMT+08:00");

    /**
     * Holds one SimpleDateFormat per thread because SimpleDateFormat keeps mutable parse state and
     * cannot be shared across threads. getDateFormat is the only method that reads or writes it.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatCache = new ThreadLocal<>();

    /**
     * Returns the total size column of the download row with this id. It returns -1 when the
     * cursor is null or no row matches, and DownloadManager itself reports -1 there while the size
     * is still unknown.
     */
    public static int getDownloadTotalSize(Context context, long downloadId) {
        int totalSize = -1;
        DownloadManager.Query query =
                new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    totalSize = cursor.getInt(columnIndex);
                }
            } finally {
                // Closing in finally releases the cursor even when reading the column throws.
                cursor.close();
            }
        }
        return totalSize;
    }

    /**
     * Maps the codes that getLocaleCode produces back to a Locale, so the two methods round-trip.
     * Every other code, including "en_US", gives English. The French and English results carry no
     * country, while es_ES and pt_BR keep theirs. A null argument throws NullPointerException,
     * because a switch on a null String does.
     */
    public static Locale toLocale(String str) {
        Locale locale;
        switch (str) {
            case "zh_CN":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh_TW":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "es_ES":
                locale = new Locale("es", "ES");
                break;
            case "fr_FR":
                locale = Locale.FRENCH;
                break;
            case "pt_BR":
                locale = new Locale("pt", "BR");
                break;
            case "en_US":
                locale = Locale.ENGLISH;
                break;
            default:
                locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Levels 2 to 5 map straight to fixed grades. Level 1 is INSTALLER unless resolveGradeFlag
     * reports FALSE, which makes it DISTRIBUTOR; a TRUE or null flag keeps INSTALLER. Any other
     * level, such as 0 or 6, also falls back to INSTALLER. roleIds is read only for level 1, so
     * for other levels it may be null.
     */
    public static UserGradeEnum getUserGrade(int loginGradeInt, List<String> roleIds) {
        UserGradeEnum userGrade = UserGradeEnum.INSTALLER;
        if (loginGradeInt == 1) {
            Boolean installerFlag = resolveGradeFlag(roleIds);
            // The null check must come first: applying ! to a null Boolean unboxes it and throws
            // NullPointerException.
            if (installerFlag != null && !installerFlag) {
                userGrade = UserGradeEnum.DISTRIBUTOR;
            }
        } else if (loginGradeInt == 2) {
            userGrade = UserGradeEnum.INSTALLER_EMPLOYEES;
        } else if (loginGradeInt == 3) {
            userGrade = UserGradeEnum.SERVICE;
        } else if (loginGradeInt == 4) {
            userGrade = UserGradeEnum.SUPER_ADMINISTRATOR;
        } else if (loginGradeInt == 5) {
            userGrade = UserGradeEnum.SYSTEM_ADMINISTRATOR;
        }
        return userGrade;
    }

    /**
     * Builds a separate Resources object for one locale code without changing the application's
     * own configuration. The configuration is copied before setLocale, and the new object shares
     * the app's assets and display metrics. Strings read through it come out in that language
     * while the rest of the app keeps its locale.
     */
    public static Resources createLocalizedResources(String localeCode) {
        Resources res = BaseApplication.getInstance().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration(res.getConfiguration());
        Locale locale = toLocale(localeCode);
        conf.setLocale(locale);
        return new Resources(res.getAssets(), dm, conf);
    }

    /**
     * Looks up the framework dimension status_bar_height in the android package. If the platform
     * has no such resource, getIdentifier returns 0 and getDimensionPixelSize throws
     * Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(
                resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    /**
     * Reduces the first locale of the current configuration to one of the six codes that toLocale
     * understands. getLocales needs API 24 or later.
     */
    public static String getLocaleCode(Context context) {
        LocaleList localeList = context.getResources().getConfiguration().getLocales();
        Locale locale = localeList.get(0);
        String languageCode = locale.getLanguage();
        String localeCode;
        switch (languageCode) {
            case "zh":
                String country = locale.getCountry();
                // Hong Kong is grouped with Taiwan, so zh-HK gives zh_TW, while any other Chinese
                // country or none gives zh_CN. For the other languages only the language is read,
                // so fr-CA gives fr_FR and an unlisted language such as German gives en_US.
                if ("TW".equals(country) || "HK".equals(country)) {
                    localeCode = "zh_TW";
                } else {
                    localeCode = "zh_CN";
                }
                break;
            case "fr":
                localeCode = "fr_FR";
                break;
            case "es":
                localeCode = "es_ES";
                break;
            case "pt":
                localeCode = "pt_BR";
                break;
            case "en":
            default:
                localeCode = "en_US";
                break;
        }
        return localeCode;
    }

    /**
     * A null ID falls back to the device default zone. For an ID that Java does not recognise,
     * TimeZone.getTimeZone returns GMT instead of failing, so a mistyped ID quietly yields GMT.
     */
    public static TimeZone getTimeZone(String timeZoneID) {
        if (timeZoneID == null) {
            timeZoneID = getSystemTimeZoneName();
        }
        return TimeZone.getTimeZone(timeZoneID);
    }

    /**
     * Returns the versionName of this app's own package, or "" when the lookup throws; the
     * exception is only printed.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getApplicationContext()
                    .getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 调用系统自带的安装界面进行安装
    public static void installApk(Context context, File file) {
        // Opens the system package installer on an APK file. FLAG_ACTIVITY_NEW_TASK is needed so
        // that a non-Activity context, such as the application context, can start the activity.
        Intent intent = new Intent();
        Uri uri;
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, "com.lorsator.installertool.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // This MIME type makes the installer the activity that handles ACTION_VIEW. If no activity
        // matches, startActivity throws ActivityNotFoundException.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // TRUE for the first role id, FALSE for any of the others, null when none is present
    public static Boolean resolveGradeFlag(List<String> roleIds) {
        // Matching is exact and case-sensitive through List.contains. When the list holds the
        // first id and also one of the others, the first id wins and the result is TRUE. A null
        // list throws NullPointerException.
        Boolean flag = null;
        if (roleIds.contains("90eb654997704c12a4c4c504c522b415")) {
            flag = true;
        } else if (roleIds.contains("0b2848c53729ff72013729ff72a12346")
                || roleIds.contains("0b2848c53729ff72013729ff72a12371")
                || roleIds.contains("0b2848c53729ff72013729ff72a12378")
                || roleIds.contains("0b2848c53729ff72013729ff72a12381")
                || roleIds.contains("ABCDEFGHABCDEFGHABCDEFGH12346159")
                || roleIds.contains("90eb654997704c12a4c4c504c522b414")
                || roleIds.contains("90eb654997704c12a4c4c504c522b413")) {
            flag = false;
        }
        return flag;
    }

    /**
     * Rounds half up at the given number of decimals using plain double arithmetic, then relies on
     * Double's string form. Example: 3.14159 with scale 2 gives temp 100, round(314.159) = 314,
     * and 314 / 100 = 3.14, so the result is "3.14". With scale 0, 2.6 becomes 3.0 and prints as
     * "3.0", not "3".
     */
    public static String formatDouble(double value, int scale) {
        String formatValue;
        double temp = Math.pow(10, scale);
        double doubleRound = (double) Math.round(value * temp) / temp;
        formatValue = doubleRound + "";
        return formatValue;
    }

    /**
     * Parses the string and delegates to formatDouble. It returns null for null input and also for
     * text that does not parse, which is only printed. Example: "2.675", 1 gives "2.7".
     */
    public static String formatNumberString(String str, int scale) {
        String result = null;
        if (str != null) {
            try {
                Double numberValue = Double.parseDouble(str);
                result = formatDouble(numberValue, scale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Cuts the value toward zero at the given scale. BigDecimal.valueOf goes through
     * Double.toString, so 12.349 with scale 1 becomes "12.3" and 2.5 with scale 2 becomes "2.50".
     * A null scale returns Double's own string, for example "1500.0". A null value returns null.
     */
    public static String formatDoubleTruncated(Double doubleValue, Integer scale) {
        String result = null;
        if (doubleValue != null) {
            BigDecimal bigDecimal = BigDecimal.valueOf(doubleValue);
            if (scale != null) {
                bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_DOWN);
                result = bigDecimal.toString();
            } else {
                result = doubleValue + "";
            }
        }
        return result;
    }

    /**
     * 两种颜色进行渐变
     *
     * @param start        起始颜色
     * @param end          结束颜色
     * @param colorIndexes 渐变模式的颜色数量
     *                     <p>
     *                     颜色 = start + ((i) * ( end - start )) / color
     *                     通过上面公式，可以把初始颜色到结束颜色之间的渐变颜色计算出来
     *                     我们假设有段渐变，渐变数量有color个，从A转变到B，那么第i个颜色应该是：
     *                     A + ((i) * (B - A)) / color
     */
    public static List<Integer> interpolateColors(int start, int end, int colorIndexes) {
        // Produces colorIndexes steps from start toward end. The end color itself is never
        // included, because i stops at colorIndexes - 1. Each channel is interpolated with integer
        // division, which truncates. Example: alpha 0 to 255 over 4 steps gives 0, 63 (255/4 =
        // 63.75), 127 and 191. A count of 0 or less returns an empty list and never divides.
        List<Integer> list = new ArrayList<>(); // 渐变颜色数组
        int SA = Color.alpha(start); // 起始透明度
        int SR = Color.green(start); // 起始绿色值
        int SG = Color.blue(start); // 起始蓝色值
        int SB = Color.red(start); // 起始红色值
        int EA = Color.alpha(end); // 结束透明度
        int ER = Color.green(end); // 结束绿色值
        int EG = Color.blue(end); // 结束蓝色值
        int EB = Color.red(end); // 结束红色值
        for (int i = 0; i < colorIndexes; i++) {
            int A = SA + ((i) * (EA - SA)) / colorIndexes;
            int R = SR + ((i) * (ER - SR)) / colorIndexes;
            int G = SG + ((i) * (EG - SG)) / colorIndexes;
            int B = SB + ((i) * (EB - SB)) / colorIndexes;
            // Each local holds the channel that its own Color call read, so SB holds red, R holds
            // green and G holds blue. This argument order puts each channel back in its own slot:
            // alpha, red, green, blue.
            list.add(Color.argb(A, B, R, G));
        }
        return list;
    }

    /**
     * 多种颜色渐变之后的颜色数组
     *
     * @param mColor 多种颜色，eg:0xff00ff00
     * @param mPos   每个颜色的位置，eg：0，1
     * @return 渐变颜色数组
     */

    public static List<Integer> buildColorGradient(Integer[] mColor, Integer[] mPos) {
        // Concatenates one interpolateColors run per adjacent pair of colors, each as long as the
        // gap between their positions. Example: colors {c0, c1, c2} at positions {0, 50, 100} give
        // 50 + 50 = 100 entries. The last color is never emitted itself. Arrays of different
        // lengths, or fewer than two colors, give an empty list, and a zero or negative gap adds
        // nothing for that pair.
        List<Integer> colorList = new ArrayList<>();
        if (mColor.length == mPos.length) {
            for (int i = 0; i < mColor.length - 1; i++) {
                int startColor = mColor[i];
                int endColor = mColor[i + 1];
                int startPos = mPos[i];
                int endPos = mPos[i + 1];
                int pos = endPos - startPos;
                List<Integer> itemColorList = interpolateColors(startColor, endColor, pos);
                colorList.addAll(itemColorList);
            }
        }
        return colorList;
    }

    /**
     * Uses this thread's cached formatter for the numbered pattern (see getDateFormat),
     * interpreted in localTimeZone. Text that does not match throws ParseException.
     */
    public static Date parseDate(String dateTime, int format) throws ParseException {
        SimpleDateFormat sdf = getDateFormat(format);
        return sdf.parse(dateTime);
    }

    /**
     * Divides by the screen density and adds 0.5 before the int cast, which rounds non-negative
     * values. Example: 45 px at density 2.0 gives 22.5 + 0.5 = 23 dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Like formatDoubleTruncated, except that it rounds half up: 2.345 with scale 2 becomes
     * "2.35", because BigDecimal.valueOf keeps the decimal digits "2.345" exactly. A null scale
     * returns BigDecimal's plain string, for example "1500.0". A null value returns null.
     */
    public static String formatDoubleRounded(Double doubleValue, Integer scale) {
        String result = null;
        if (doubleValue != null) {
            BigDecimal bigDecimal = BigDecimal.valueOf(doubleValue);
            if (scale != null) {
                bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
                result = bigDecimal.toString();
            } else {
                result = bigDecimal.toString();
            }
        }
        return result;
    }

    /**
     * Compares the short daylight-time display names (style 0 is TimeZone.SHORT) of the current
     * shared zone and the requested one, in the default locale. Two different IDs with the same
     * short name therefore count as the same zone. A null ID means the device default.
     */
    public static boolean isSameTimeZone(String toTimeZoneID) {
        String fromZoneDisplayName = localTimeZone.getDisplayName(true, 0);
        if (toTimeZoneID == null) {
            toTimeZoneID = getSystemTimeZoneName();
        }
        // Side effect: the requested zone becomes the new localTimeZone, whatever the comparison
        // returns. Every later getDateFormat and Calendar call in this class then uses it.
        localTimeZone = TimeZone.getTimeZone(toTimeZoneID);
        String toZoneDisplayName = localTimeZone.getDisplayName(true, 0);
        return fromZoneDisplayName.equals(toZoneDisplayName);
    }

    /**
     * Appends the trimmed segment plus a trailing comma, so repeated calls build a list such as
     * "a,b,". Null or "" segments leave base unchanged. A whitespace-only segment trims to "" but
     * is still appended, adding a bare ",".
     */
    public static String appendSegment(String base, String segment) {
        if (segment != null && !"".equals(segment)) {
            segment = segment.trim();
            base += segment;
            base += ",";
        }
        return base;
    }

    /**
     * Returns "--" as the display placeholder for null or empty input; any other string, even
     * blank space, passes through unchanged.
     */
    public static String nullToDash(String str) {
        if (str == null || "".equals(str)) {
            str = "--";
        }
        return str;
    }
    /**
     * Converts null to "", and returns every other string as it is.
     */
    public static String nullToEmpty(String str) {
        if (str == null || "".equals(str)) {
            str = "";
        }
        return str;
    }

    /**
     * Inserts a comma before every third integer digit counted from the right, and leaves the
     * fraction untouched. Input that already contains a comma is returned as it is. A sign is not
     * handled: "-123" would become "-,123", so formatNumberWithUnits passes only the magnitude and
     * adds the minus sign afterwards.
     */
    public static String addThousandsSeparators(String numStr) {
        String result = null;
        if (!numStr.contains(",")) {
            result = "";
            String dotNum2 = "";
            numStr += "";
            if (numStr.contains(".")) {
                // Only the first two pieces of the split are kept, so the string is expected to
                // hold at most one dot.
                String[] numArr = numStr.split("\\.");
                numStr = numArr[0];
                dotNum2 = numArr[1];
            }
            StringBuilder builder = new StringBuilder();
            for (int i = numStr.length() - 1; i >= 0; i--) {
                // Digits are prepended from right to left. Example for "1234567": the digit at
                // position 4 is the third from the right, so it gets ",567"; position 1 is the
                // sixth, giving ",234,567"; position 0 has no comma, giving "1,234,567". The i !=
                // 0 test stops a leading comma when the length is a multiple of three.
                if ((numStr.length() - i) % 3 == 0 && i != 0) {
                    builder.insert(0, "," + numStr.charAt(i));
                } else {
                    builder.insert(0, numStr.charAt(i));
                }
            }
            // Without a fraction, result is still "" here, so nothing is appended. Otherwise the
            // fraction is rejoined after a dot, for example "1,234,567" + ".89".
            result = builder + ("".equals(dotNum2) ? result : ("." + dotNum2));
        } else {
            result = numStr;
        }
        return result;
    }

    /**
     * 传入需要格式化的数值，根据类型返回一个List(0:数值，1:单位)
     *
     * @param str                需要格式化的数值
     * @param homeCardConfigType 首页卡片类型id
     */
    public static List<String> formatNumberWithUnits(String str, int homeCardConfigType) {
        // Returns [number text, unit] for one display card type. Input that is null, "" or "null"
        // gives ["--", unit]. The magnitude is scaled into bands, each with its own decimals and
        // suffix, and the sign is restored at the end. Any exception, such as unparseable text,
        // gives [original str, ""]. A card type outside 0 to 12 adds nothing, so valid positive
        // input then yields an empty list.
        try {
            List<String> valueUnitList = new ArrayList<>();
            String unit = null;
            String number = "0";
            Double numberDouble = 0d;
            boolean flag = false;
            boolean minus = false;
            Double num;
            int scale;
            // The literal text "null" is treated like a missing value, as well as a null reference
            // and the empty string.
            if (str != null && !"".equals(str) && !"null".equals(str)) {
                numberDouble = Double.parseDouble(str);
                flag = true;
                // Only the magnitude is formatted, because the band comparisons and
                // addThousandsSeparators both assume a non-negative value. minus records the sign
                // for the end of the method.
                if (numberDouble < 0) {
                    numberDouble = Math.abs(numberDouble);
                    minus = true;
                }
            } else {
                number = "--";
                valueUnitList.add(number);
            }
            switch (homeCardConfigType) {
                case 0:
                    unit = "kWh";
                    if (flag) {
                        // Energy bands in kWh. Below 0.001 the text is "0"; after that, 3, 2, 1
                        // and 0 decimals are kept up to 10000, all truncated rather than rounded.
                        if (numberDouble >= 0 && numberDouble < 0.001) {
                            number = "0";
                        } else if (numberDouble >= 0.001 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble >= 0.01 && numberDouble < 10) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 2));
                        } else if (numberDouble >= 10 && numberDouble < 1000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 1));
                        } else if (numberDouble >= 1000 && numberDouble < 10000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 0));
                        } else if (numberDouble >= 10000 && numberDouble < 1000000) {
                            // Thousands band: 12345 gives num 12.345, which is in [10, 100) and so
                            // keeps scale 1, producing "12.3k". 999999 gives 999.999 with scale 0,
                            // producing "999k".
                            num = numberDouble / 1000;
                            number = addThousandsSeparators(formatDoubleTruncated(num, num >= 10 && num < 100 ? 1 : 0));
                            number += "k";
                        } else if (numberDouble >= 1000000 && numberDouble < 1000000000) {
                            num = numberDouble / 1000000;
                            // Millions band: 2,500,000 gives num 2.5, which is in [1, 10) and so
                            // keeps scale 2, producing "2.50M". Values from 100 million on keep
                            // scale 0.
                            scale = num >= 1 && num < 10 ? 2 : (num >= 10 && num < 100 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "M";
                        } else {
                            num = numberDouble / 1000000000;
                            scale = num >= 1 && num < 10 ? 2 : (num >= 10 && num < 100 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "G";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Type 1 rounds half up to two decimals with no magnitude suffix: 1234.567 gives
                // "1,234.57", and exactly zero gives "0".
                case 1:
                    unit = "kWh";
                    if (flag) {
                        if (numberDouble != 0) {
                            number = addThousandsSeparators(formatDoubleRounded(numberDouble, 2));
                        } else {
                            number = "0";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Power in W. The text is "0" below 0.001, keeps three decimals below 0.01, and
                // from 0.01 up to one million prints Double's own digits, for example 1234.5 gives
                // "1,234.5".
                case 2:
                    unit = "W";
                    if (flag) {
                        if (numberDouble >= 0 && numberDouble < 0.001) {
                            number = "0";
                        } else if (numberDouble >= 0.001 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble >= 0.01 && numberDouble < 1000000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, null));
                        } else if (numberDouble >= 1000000 && numberDouble < 10000000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble / 1000, null));
                            unit = "kW";
                        } else {
                            // From ten million W the value is in MW. 25,000,000 gives num 25,
                            // which is in [10, 1000) and so keeps scale 2, producing "25.00" MW.
                            // 2,000,000,000 gives 2000, which keeps scale 0, producing "2,000" MW.
                            num = numberDouble / 1000000;
                            scale = num >= 10 && num < 1000 ? 2 : 0;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            unit = "MW";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Type 3 is "0" for zero. Below 1000 it keeps the digits as typed: "500.25" stays
                // "500.25" and "500" stays "500". At 1000 and above it truncates to two decimals,
                // so 1234.567 gives "1,234.56".
                case 3:
                    unit = "W";
                    if (flag) {
                        if (numberDouble == 0) {
                            number = "0";
                        } else if (numberDouble > 0 && numberDouble < 1000) {
                            // This check reads the original text rather than the parsed value,
                            // because "500" would otherwise print as Double's "500.0".
                            if (str.contains(".")) {
                                number = addThousandsSeparators(formatDoubleTruncated(numberDouble, null));
                            } else {
                                number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 0));
                            }
                        } else {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 2));
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Type 4 prints Double's own digits for every non-zero value, so input "12"
                // becomes "12.0" and 1234.5 becomes "1,234.5".
                case 4:
                    unit = "W";
                    if (flag) {
                        if (numberDouble == 0) {
                            number = "0";
                        } else {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, null));
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Mass in kg. Below 1 kg, two decimals are kept from 0.01 up, for example 0.5
                // gives "0.50". Between 1 and 1000 kg the scale drops as the value grows: 5 gives
                // "5.00", 50 gives "50.0" and 500 gives "500".
                case 5:
                    unit = "kg";
                    if (flag) {
                        if (numberDouble >= 0 && numberDouble < 0.001) {
                            number = "0";
                        } else if (numberDouble >= 0.001 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble > 0 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble >= 0.01 && numberDouble < 1) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 2));
                        } else if (numberDouble >= 1 && numberDouble < 1000) {
                            scale = numberDouble >= 1 && numberDouble < 10 ? 2 : (numberDouble >= 10 && numberDouble < 100 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, scale));
                        } else if (numberDouble >= 1000 && numberDouble < 10000000) {
                            // From 1000 kg the unit becomes ton. 2500 kg gives num 2.5 with scale
                            // 0, producing "2" ton; 25000 kg gives 25 with scale 1, producing
                            // "25.0" ton.
                            num = numberDouble / 1000;
                            scale = num >= 10 && num < 1000 ? 1 : 0;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            unit = "ton";
                        } else if (numberDouble >= 10000000 && numberDouble < 1000000000) {
                            // From ten million kg the value is shown in thousands of tons:
                            // 15,000,000 gives num 15 with scale 1, producing "15.0k" ton.
                            num = numberDouble / 1000000;
                            scale = num >= 10 && num < 100 ? 1 : 0;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "k";
                            unit = "ton";
                        } else {
                            num = numberDouble / 1000000000;
                            scale = num >= 1 && num < 100 ? 1 : 0;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "M";
                            unit = "ton";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Money in CNY uses the same bands as type 0, except between 1000 and 10000, where
                // Double's own digits are kept.
                case 6:
                    unit = "CNY";
                    if (flag) {
                        if (numberDouble >= 0 && numberDouble < 0.001) {
                            number = "0";
                        } else if (numberDouble >= 0.001 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble >= 0.01 && numberDouble < 10) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 2));
                        } else if (numberDouble >= 10 && numberDouble < 1000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 1));
                        } else if (numberDouble >= 1000 && numberDouble < 10000) {
                            // With a null scale, 1234.5 keeps its fraction and gives "1,234.5",
                            // while 1234 gives "1,234.0".
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, null));
                        } else if (numberDouble >= 10000 && numberDouble < 1000000) {
                            num = numberDouble / 1000;
                            number = addThousandsSeparators(formatDoubleTruncated(num, num >= 10 && num < 100 ? 1 : 0));
                            number += "k";
                        } else if (numberDouble >= 1000000 && numberDouble < 1000000000) {
                            num = numberDouble / 1000000;
                            scale = num >= 1 && num < 10 ? 2 : (num >= 10 && num < 100 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "M";
                        } else {
                            num = numberDouble / 1000000000;
                            scale = num >= 1 && num < 10 ? 2 : (num >= 10 && num < 100 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "G";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Tree count. The unit is singular only for "0" (any value below 1) and for
                // exactly 1. Larger counts are truncated to whole numbers, for example 2.7 gives
                // "2" trees, with M and G suffixes from one million and one billion.
                case 7:
                    unit = "tree";
                    if (flag) {
                        if (numberDouble < 1) {
                            number = "0";
                        } else if (numberDouble == 1d) {
                            number = "1";
                        } else if (numberDouble > 1 && numberDouble < 1000000) {
                            scale = 0;
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, scale));
                            unit = "trees";
                        } else if (numberDouble >= 1000000 && numberDouble < 1000000000) {
                            num = numberDouble / 1000000;
                            scale = 0;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "M";
                            unit = "trees";
                        } else {
                            num = numberDouble / 1000000000;
                            scale = 0;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "G";
                            unit = "trees";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Same bands as type 6, with no unit text.
                case 8:
                    unit = "";
                    if (flag) {
                        if (numberDouble >= 0 && numberDouble < 0.001) {
                            number = "0";
                        } else if (numberDouble >= 0.001 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble >= 0.01 && numberDouble < 10) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 2));
                        } else if (numberDouble >= 10 && numberDouble < 1000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 1));
                        } else if (numberDouble >= 1000 && numberDouble < 10000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, null));
                        } else if (numberDouble >= 10000 && numberDouble < 1000000) {
                            num = numberDouble / 1000;
                            number = addThousandsSeparators(formatDoubleTruncated(num, num >= 10 && num < 100 ? 1 : 0));
                            number += "k";
                        } else if (numberDouble >= 1000000 && numberDouble < 1000000000) {
                            num = numberDouble / 1000000;
                            scale = num >= 1 && num < 10 ? 2 : (num >= 10 && num < 100 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "M";
                        } else {
                            num = numberDouble / 1000000000;
                            scale = num >= 1 && num < 10 ? 2 : (num >= 10 && num < 100 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "G";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Energy with wider bands than type 0: whole kWh are kept up to one million, so
                // 123456.7 gives "123,456".
                case 9:
                    unit = "kWh";
                    if (flag) {
                        if (numberDouble >= 0 && numberDouble < 0.001) {
                            number = "0";
                        } else if (numberDouble >= 0.001 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble >= 0.01 && numberDouble < 10) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 2));
                        } else if (numberDouble >= 10 && numberDouble < 1000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 1));
                        } else if (numberDouble >= 1000 && numberDouble < 1000000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 0));
                        } else if (numberDouble >= 1000000 && numberDouble < 100000000) {
                            // From one to one hundred million kWh, num falls between 1000 and
                            // 100000. 2,500,000 gives 2500, which keeps scale 1, producing
                            // "2,500.0k". From 10000k on, scale 0 applies.
                            num = numberDouble / 1000;
                            number = addThousandsSeparators(formatDoubleTruncated(num, num >= 1000 && num < 10000 ? 1 : 0));
                            number += "k";
                        } else {
                            // From one hundred million kWh on, num is at least 100. 250,000,000
                            // gives 250 with scale 2, producing "250.00M"; from 1000 the scale is
                            // 1, and from 10000 it is 0.
                            num = numberDouble / 1000000;
                            scale = num >= 100 && num < 1000 ? 2 : (num >= 1000 && num < 10000 ? 1 : 0);
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "M";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Type 10 truncates to a whole kWh count without suffixes: 1234.9 gives "1,234".
                case 10:
                    unit = "kWh";
                    if (flag) {
                        if (numberDouble != 0) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 0));
                        } else {
                            number = "0";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Whole numbers with no unit. The k suffix starts only at 100000, so 99999 stays
                // "99,999", while 250000 gives "250k".
                case 11:
                    unit = "";
                    if (flag) {
                        if (numberDouble >= 0 && numberDouble < 100000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 0));
                        } else if (numberDouble >= 100000 && numberDouble < 1000000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble / 1000, 0));
                            number += "k";
                        } else if (numberDouble >= 1000000 && numberDouble < 1000000000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble / 1000000, 0));
                            number += "M";
                        } else {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble / 1000000000, 0));
                            number += "G";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // Power in kW keeps more decimals than type 0 in the scaled bands: at least one,
                // and two for the smaller leading values.
                case 12:
                    unit = "kW";
                    if (flag) {
                        if (numberDouble >= 0 && numberDouble < 0.001) {
                            number = "0";
                        } else if (numberDouble >= 0.001 && numberDouble < 0.01) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 3));
                        } else if (numberDouble >= 0.01 && numberDouble < 10) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 2));
                        } else if (numberDouble >= 10 && numberDouble < 1000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 1));
                        } else if (numberDouble >= 1000 && numberDouble < 10000) {
                            number = addThousandsSeparators(formatDoubleTruncated(numberDouble, 0));
                        } else if (numberDouble >= 10000 && numberDouble < 1000000) {
                            num = numberDouble / 1000;
                            // 25,000 kW gives num 25, which keeps scale 2, producing "25.00k".
                            // 250,000 kW gives 250, which keeps scale 1, producing "250.0k".
                            number = addThousandsSeparators(formatDoubleTruncated(num, num >= 10 && num < 100 ? 2 : 1));
                            number += "k";
                        } else if (numberDouble >= 1000000 && numberDouble < 1000000000) {
                            num = numberDouble / 1000000;
                            scale = num >= 1 && num < 100 ? 2 : 1;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "M";
                        } else {
                            num = numberDouble / 1000000000;
                            scale = num >= 1 && num < 100 ? 2 : 1;
                            number = addThousandsSeparators(formatDoubleTruncated(num, scale));
                            number += "G";
                        }
                        valueUnitList.add(number);
                    }
                    valueUnitList.add(unit);
                    break;
                // An unknown type adds neither number nor unit. Missing input then yields ["--"]
                // alone, and valid non-negative input yields an empty list.
                default:
                    break;
            }
            // Restores the sign on the number entry. For example, "-12345" with type 0 gives
            // ["-12.3k", "kWh"]. When an unknown type left the list empty, set(0) throws and the
            // catch below takes over.
            if (minus) {
                valueUnitList.set(0, "-" + valueUnitList.get(0));
            }
            return valueUnitList;
        } catch (Exception e) {
            List<String> valueUnitList = new ArrayList<>();
            valueUnitList.add(str);
            valueUnitList.add("");
            return valueUnitList;
        }
    }

    /**
     * Reads the saved language code stored under the key "language" and returns a context
     * localized to it. An empty stored value returns the base context unchanged. The code goes
     * through toLocale, so unknown codes become English, and a null value throws inside that
     * switch.
     */
    public static Context wrapWithLocale(Context baseContext) {
        String countryCode = PreferenceUtils.getPreference("language");
        if ("".equals(countryCode)) {
            return baseContext;
        } else {
            Locale locale = toLocale(countryCode);
            Resources resources = baseContext.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            Context context;
            // Above Android N a new configuration context is returned. On N and lower the base
            // context's resources are updated in place, and that same base context is returned.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                context = baseContext.createConfigurationContext(configuration);
            } else {
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                context = baseContext;
            }
            return context;
        }
    }

    /**
     * Moves the date back by days - 1 in localTimeZone, so the result is the first day of a window
     * of that many days ending on the input. days 7 moves six days earlier, days 1 leaves the date
     * unchanged, and days 0 moves one day later. Parsing and formatting both go through
     * getDateFormat.
     */
    public static String shiftDateByDays(String dateStr, int days, int inputFormat, int outputFormat) throws ParseException {
        Calendar calendar = Calendar.getInstance(localTimeZone);
        Date date = parseDate(dateStr, inputFormat);
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -(days - 1));
        return formatDate(calendar.getTime(), outputFormat);
    }

    /**
     * Same rule for months: 12 moves eleven months earlier. Calendar.add clamps the day of the
     * month, so a 31st that lands in a 30-day month becomes the 30th.
     */
    public static String shiftDateByMonths(String dateStr, int months, int inputFormat, int outputFormat) throws ParseException {
        Calendar calendar = Calendar.getInstance(localTimeZone);
        Date date = parseDate(dateStr, inputFormat);
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -(months - 1));
        return formatDate(calendar.getTime(), outputFormat);
    }

    /**
     * Format 0 reads "yyyy-MM-dd" text and returns it as "yyyyMMdd" through the cached formatters.
     * Any other format does the reverse by plain string slicing, with no validation.
     */
    public static String formatCache(String string, int format) throws ParseException {
        String result;
        if (format == 0) {
            Calendar calendar = Calendar.getInstance(localTimeZone);
            Date date = InstallerUtils.parseDate(string, 1);
            calendar.setTime(date);
            result = InstallerUtils.formatDate(calendar.getTime(), 0);
        } else {
            // Expects at least six characters in the yyyyMMdd shape, inserting dashes after
            // characters 4 and 6. Shorter input throws StringIndexOutOfBoundsException.
            result = string.substring(0, 4) + "-" + string.substring(4, 6) + "-" + string.substring(6);
        }
        return result;
    }

    public static void setAppLocale(String localeCode, Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        // Same code-to-locale mapping as toLocale, with "en_US" and unknown codes falling to
        // English. A null code throws NullPointerException.
        switch (localeCode) {
            case "zh_CN":
                locale = Locale.SIMPLIFIED_CHINESE;
                configuration.setLocale(locale);
                break;
            case "zh_TW":
                locale = Locale.TRADITIONAL_CHINESE;
                configuration.setLocale(locale);
                break;
            case "fr_FR":
                locale = Locale.FRENCH;
                configuration.setLocale(locale);
                break;
            case "es_ES":
                locale = new Locale("es", "ES");
                configuration.setLocale(locale);
                break;
            case "pt_BR":
                locale = new Locale("pt", "BR");
                configuration.setLocale(locale);
                break;
            default:
                configuration.setLocale(Locale.ENGLISH);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            context.createConfigurationContext(configuration);
        }
        // The context above is not kept. The locale reaches the caller's resources here, on every
        // API level.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Shifts the instant by the raw offset difference and then formats it in the device default
     * zone, so the text shows the wall-clock time of toTimeZone. Locale.US keeps the digits and
     * month names independent of the user's locale.
     */
    public static String formatDateInZone(Date date, TimeZone toTimeZone, String format) {
        date = shiftToDefaultZone(date, toTimeZone);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Uses raw offsets only, so daylight saving in either zone is ignored. Example: toTimeZone at
     * +8 hours and a default zone at +0 add 8 hours to the instant.
     */
    public static Date shiftToDefaultZone(Date date, TimeZone toTimeZone) {
        long offset = toTimeZone.getRawOffset() - TimeZone.getDefault().getRawOffset();
        return new Date(date.getTime() + offset);
    }

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast to round. Example: 10 dp
     * at density 3.0 gives 30.5, which becomes 30 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Queues a download into the app's external files Downloads directory, under path relative to
     * that directory, over mobile data or Wi-Fi. The returned id is the key that the getDownload*
     * readers take.
     */
    public static long enqueueDownload(Context context, String downloadUrl, String path, int visibilityMode) {
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
        mRequest.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, path);
        mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        mRequest.setNotificationVisibility(visibilityMode);
        return mDownloadManager.enqueue(mRequest);
    }

    /**
     * Builds a format such as "%05d" from size, so 42 with size 5 gives "00042". The width is a
     * minimum, so longer numbers are not cut.
     */
    public static String padNumber(int number, int size) {
        String format = "%0" + size + "d";
        return String.format(format, number);
    }

    /**
     * Formats in localTimeZone with this thread's cached formatter for the numbered pattern.
     */
    public static String formatDate(Date dateStr, int format) {
        SimpleDateFormat sdf = getDateFormat(format);
        return sdf.format(dateStr);
    }

    /**
     * Formats and then re-parses through pattern 2, "yyyy-MM-dd HH:mm:ss", in localTimeZone. The
     * round trip keeps the time down to the second and drops only the milliseconds.
     */
    public static Date truncateToDay(Date date) throws ParseException {
        SimpleDateFormat sdf = getDateFormat(2);
        return sdf.parse(sdf.format(date));
    }

    /**
     * Uses the same numbered patterns as getDateFormat, but always in the fixed +8 zone. A new
     * formatter is created on every call instead of using the per-thread cache. A null timestamp
     * throws when it is unboxed.
     */
    public static String formatTimestamp(Long timestamp, int format) {
        String pattern;
        switch (format) {
            case 2:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
            case 1:
                pattern = "yyyy-MM-dd";
                break;
            default:
                pattern = "yyyyMMdd";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setTimeZone(gmt8TimeZone);
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * 使用时间戳和格式获取时间字符串，GMT+8时区
     *
     * @param timestamp 时间戳
     * @return 对应时间字符串
     */
    public static String formatTimestampGmt8(Long timestamp, String format) {
        // "GMT+8" gives the same fixed +8 hour offset as gmt8TimeZone. Here the pattern is free
        // text rather than a numbered format.
        return formatTimestampInZone(timestamp, format, TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * Builds a fresh formatter in the default FORMAT-category locale, so month and day names
     * follow the user's locale settings. The timestamp is read as milliseconds since the epoch.
     */
    public static String formatTimestampInZone(Long timestamp, String format, TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault(Locale.Category.FORMAT));
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Returns the shared zone, which reflects the last isSameTimeZone call, or the device default
     * if no such call was made.
     */
    public static TimeZone getCurrentTimeZone() {
        return localTimeZone;
    }

    /**
     * Reads the device default at call time, so it can differ from localTimeZone after
     * isSameTimeZone has run.
     */
    public static String getSystemTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The input is always parsed as "yyyy-MM-dd" in localTimeZone, and one calendar day is added.
     * Output format 0 gives "yyyyMMdd"; any other value gives "yyyy-MM-dd".
     */
    public static String getNextDay(String dayStr, int dateFormat) throws ParseException {
        Calendar calendar = Calendar.getInstance(localTimeZone);
        Date day = parseDate(dayStr, 1);
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date nextDay = calendar.getTime();
        if (dateFormat == 0) {
            return formatDate(nextDay, 0);
        } else {
            return formatDate(nextDay, 1);
        }
    }

    /**
     * Mirror of getNextDay: the input is read as "yyyy-MM-dd", one day is subtracted, and format 0
     * chooses compact output.
     */
    public static String getPreviousDay(String dayStr, int format) throws ParseException {
        Calendar calendar = Calendar.getInstance(localTimeZone);
        Date day = parseDate(dayStr, 1);
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date previousDay = calendar.getTime();
        if (format == 0) {
            return formatDate(previousDay, 0);
        } else {
            return formatDate(previousDay, 1);
        }
    }

    /**
     * These substring readers expect "yyyy-MM-dd HH:mm:ss" text: characters 8 to 9 are the day. A
     * shorter string throws StringIndexOutOfBoundsException.
     */
    public static String getDayOfMonth(String dayStr) {
        return dayStr.substring(8, 10);
    }

    // 1: "yyyy-MM-dd", 2: "yyyy-MM-dd HH:mm:ss", anything else: "yyyyMMdd"
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getDateFormat(int format) {
        // Keeps a single formatter per thread and reuses it only while both its pattern and its
        // zone match. Switching patterns, as getNextDay does when it parses with pattern 1 and
        // formats with pattern 0, therefore builds a new formatter on each switch.
        ThreadLocal<SimpleDateFormat> ref = dateFormatCache;
        SimpleDateFormat sdfCurrent = ref.get();
        SimpleDateFormat sdf;
        String pattern;
        if (sdfCurrent == null) {
            switch (format) {
                case 2:
                    pattern = "yyyy-MM-dd HH:mm:ss";
                    break;
                case 1:
                    pattern = "yyyy-MM-dd";
                    break;
                default:
                    pattern = "yyyyMMdd";
            }
            sdf = new SimpleDateFormat(pattern);
            sdf.setTimeZone(localTimeZone);
            ref.set(sdf);
        } else {
            switch (format) {
                case 2:
                    pattern = "yyyy-MM-dd HH:mm:ss";
                    break;
                case 1:
                    pattern = "yyyy-MM-dd";
                    break;
                default:
                    pattern = "yyyyMMdd";
            }
            // A zone mismatch happens after isSameTimeZone has replaced localTimeZone. Without
            // this check, the thread would keep parsing in the old zone.
            if (!sdfCurrent.toLocalizedPattern().equals(pattern) || !sdfCurrent.getTimeZone().equals(localTimeZone)) {
                ref.remove();
                sdf = new SimpleDateFormat(pattern);
                sdf.setTimeZone(localTimeZone);
                ref.set(sdf);
            }
        }
        return ref.get();
    }

    /**
     * Characters 11 to 12 of "yyyy-MM-dd HH:mm:ss" text, the two-digit hour.
     */
    public static String getHour(String dayStr) {
        return dayStr.substring(11, 13);
    }

    /**
     * Characters 14 to 15 of the same layout, the minute.
     */
    public static String getMinute(String dayStr) {
        return dayStr.substring(14, 16);
    }

    /**
     * Characters 5 to 6, the two-digit month.
     */
    public static String getMonth(String dayStr) {
        return dayStr.substring(5, 7);
    }

    /**
     * The first four characters, the year.
     */
    public static String getYear(String dayStr) {
        return dayStr.substring(0, 4);
    }

    /**
     * Returns the bytes downloaded so far for that id, or -1 when the cursor is null or no row
     * matches. The cursor is closed in finally.
     */
    public static int getDownloadedBytes(Context context, long downloadId) {
        int downloadedBytes = -1;
        DownloadManager.Query query =
                new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    downloadedBytes = cursor.getInt(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return downloadedBytes;
    }

    /**
     * Returns the raw DownloadManager status code of that download, or -1 when the cursor is null
     * or no row matches. Unlike the other two readers, a missing column throws
     * IllegalArgumentException here, because getColumnIndexOrThrow is used.
     */
    public static int getDownloadStatus(Context context, long downloadId) {
        int  status = -1;
        DownloadManager.Query query =
                new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    status = cursor.getInt(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return status;
    }

}

/*
 * Loads the country/state table from a language-specific JSON asset, then either looks up one
 * state record or indexes all records by country and state code. readAssetFile supplies the raw
 * JSON to both paths and GsonHelper parses it. Any language other than "zh_CN", null included,
 * selects the English file. findState reads the language from PreferenceUtils, while
 * loadCountryStateInfo reads it from BaseApplication.
 */
package com.lorsator.installertool.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.po.CountryStateInfo;
import com.lorsator.installertool.po.setting.FullCountryStateInfo;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CountryStateUtil {

    /**
     * Scans the "RECORDS" array for the first record whose state_code and country_id equal those
     * in stateMap, so stateMap must hold both keys. A null stateMap gives null, and so does a
     * search with no match.
     */
    public static HashMap<String, String> findState(Context context, HashMap<String, String> stateMap) {
        if (stateMap == null) {
            return null;
        }
        String lang = PreferenceUtils.getPreference("language");
        String fileName = "zh_CN".equals(lang) ? "country_state_cn.json" : "country_state_en.json";
        String json = readAssetFile(fileName, context);
        Type type = new TypeToken<HashMap<String, List<HashMap<String, String>>>>() {
        }.getType();
        HashMap<String, List<HashMap<String, String>>> map = GsonHelper.fromJsonType(json, type);
        List<HashMap<String, String>> states = map.get("RECORDS");
        for (HashMap<String, String> record : states) {
            if (stateMap.get("state_code").equals(record.get("state_code")) &&
                    stateMap.get("country_id").equals(record.get("country_id"))) {
                return record;
            }
        }
        return null;
    }


    /**
     * Picks the key suffix by language: targetKey "name" reads "name_cn" under zh_CN and "name_en"
     * otherwise. A null stateInfo gives a single space.
     */
    public static String getLocalizedValue(HashMap<String, String> stateInfo, String targetKey) {
        String lang = PreferenceUtils.getPreference("language");
        if (stateInfo == null) {
            return " ";
        }
        return "zh_CN".equals(lang)
                ? stateInfo.get(targetKey + "_cn")
                : stateInfo.get(targetKey + "_en");
    }

    public static CountryStateInfo loadCountryStateInfo(Context context) {
        String lang = BaseApplication.getLanguage();
        String fileName = "zh_CN".equals(lang) ? "country_state_cn.json" : "country_state_en.json";

        String json = readAssetFile(fileName, context);
        FullCountryStateInfo fullInfo = GsonHelper.fromJson(json, FullCountryStateInfo.class);
        List<Map<String, String>> records = fullInfo.getRECORDS();

        return buildCountryStateInfo(records);
    }

    /**
     * Each country_id is expanded only at its first appearance, with a full pass over all records,
     * so the cost is records × countries. Example: records (A,1),(B,2),(A,3) give countryList [A,
     * B], countryMap A→(A,1), and stateMap A→{1,3}, B→{2}. If a state_code repeats within a
     * country, the later record is kept.
     */
    public static CountryStateInfo buildCountryStateInfo(List<Map<String, String>> stateInfos) {
        long startTime = System.currentTimeMillis();
        List<String> countryList = new ArrayList<>();
        Map<String, Map<String, String>> countryMap = new HashMap<>();
        Map<String, Map<String, Map<String, String>>> stateMap = new HashMap<>();
        CountryStateInfo info = new CountryStateInfo();

        for (Map<String, String> stateInfo : stateInfos) {
            String countryId = stateInfo.get("country_id");
            if (!countryMap.containsKey(countryId)) {
                countryMap.put(countryId, stateInfo);
                countryList.add(countryId);
                Map<String, Map<String, String>> states = new HashMap<>();
                for (Map<String, String> item : stateInfos) {
                    if (Objects.equals(item.get("country_id"), countryId)) {
                        states.put(item.get("state_code"), item);
                    }
                }
                stateMap.put(countryId, states);
            }
        }

        info.setStateMap(stateMap);
        info.setCountryMap(countryMap);
        info.setCountryList(countryList);
        // Logs the build time in milliseconds at error level.
        Log.e("countryAndStateUtil", "countryAndState:" + (System.currentTimeMillis() - startTime));
        return info;
    }


    /**
     * Lines are joined with no separators. On any exception the stack trace is printed and "" is
     * returned, even if some lines were already read.
     */
    public static String readAssetFile(String fileName, Context context) {
        String content = "";
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(fileName);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            content = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }
        return content;
    }

}

/*
 * Turns the raw self-check result into three warning lists and a flag map, and publishes them
 * through LiveData as a one-element bean list. buildWarnings clears the reused lists, fills them
 * according to the error code, wraps them in a new SystemCheckByStorageBean and posts the list.
 * The flag is "-1" for a request error, "0" for no data and "1" otherwise. Only under "1", and
 * only when the first raw entry has code "1", are PCS and switch alarms decoded into numbered text
 * from the positions of "1" in each unit's alarm string.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.bean.SystemCheckByStorageBean;
import com.lorsator.installertool.ecuModel.base.AppUtils;
import com.lorsator.installertool.ecuModel.base.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCheckByStorageViewModel extends ViewModel {

    /**
     * These are reused across calls: buildWarnings clears and refills them rather than creating
     * new ones.
     */
    private List<SystemCheckByStorageBean> beans = new ArrayList<>();
    private List<Map<String, String>> systemWarnings = new ArrayList<>();
    private List<Map<String, String>> pcsWarnings = new ArrayList<>();
    private List<Map<String, String>> switchWarnings = new ArrayList<>();
    private Map<String, String> flagInfo = new HashMap<>();
    /**
     * Observed by the activity; postValue delivers the bean list on the main thread.
     */
    private MutableLiveData<List<SystemCheckByStorageBean>> result = new MutableLiveData<>();


    public SystemCheckByStorageViewModel() {
        beans = new ArrayList<>();
        systemWarnings = new ArrayList<>();
        pcsWarnings = new ArrayList<>();
        switchWarnings = new ArrayList<>();
        flagInfo = new HashMap<>();
    }

    public LiveData<List<SystemCheckByStorageBean>> getResult() {
        return result;
    }

    /**
     * errorCode comes from the caller's reading of rawList: -1 for a request error, 0 for no data,
     * anything else for success. A success call whose first entry has code "1" needs rawList to
     * hold at least two entries.
     */
    public void buildWarnings(Context context, int errorCode, List<Map<String, String>> rawList) {
        beans.clear();
        systemWarnings.clear();
        pcsWarnings.clear();
        switchWarnings.clear();
        flagInfo.clear();

        if (-1 == errorCode) {      //网络错误
            flagInfo.put("flag", "-1");
            flagInfo.put("error", "-1");
            // The request-error case yields one system warning built from string resources, and
            // empty PCS and switch lists.
            Map<String, String> warn = new HashMap<>();
            warn.put("warnTitle", context.getResources().getString(R.string.check_data_requrest_error));
            warn.put("warnInfo", context.getString(R.string.check_data_requrest_error));
            warn.put("warnSuggest", context.getResources().getString(R.string.check_data_error_suggest));
            systemWarnings.add(warn);
        } else if (errorCode == 0) { // 无数据
            // 所有列表为空，flag设置为"0"
            flagInfo.put("flag", "0");
            flagInfo.put("error", "0");
        } else { // 成功
            // 根据错误码设置标志
            flagInfo.put("flag", "1");

            // The first raw entry carries the status code and the second the per-unit data; with
            // any other code the flag stays "1" and all three lists stay empty.
            if (rawList != null && !rawList.isEmpty() && "1".equals(rawList.get(0).get("code"))) {
                List<Map<String, Object>> pcsWarningList = new ArrayList<>();
                List<Map<String, Object>> switchWarningList = new ArrayList<>();

                // Each key is parsed only when present; otherwise its list stays empty.
                if (rawList.get(1).get("APpcs") != null) {
                    pcsWarningList = DataUtils.parseObjectMapList(rawList.get(1).get("APpcs"));
                }
                if (rawList.get(1).get("APSwitch") != null) {
                    switchWarningList = DataUtils.parseObjectMapList(rawList.get(1).get("APSwitch"));
                }
                // count numbers the alarms across all PCS units together, not per unit, and
                // restarts at 1 for switches; it grows only when an alarm's text resolves.
                int count = 1;

                for (Map<String, Object> map : pcsWarningList) {
                    //construct warn bean
                    List<String> indexes = AppUtils.indexesOf(String.valueOf(map.get("alarm")), "1");
                    String warnPreTitlel = "";
                    String warnPreContent = "";
                    // Each position of "1" in the unit's alarm string is one alarm index.
                    for (String index : indexes) {
                        int warnIndex = Integer.parseInt(index);
                        // Indexes start at 0 and resource names at 1: index 0 maps to ess_alarm_1,
                        // and index 16 to ess_alarm_17.
                        String resourceName = "ess_alarm_" + (warnIndex + 1); // 生成资源名称，如 ess_alarm_1、ess_alarm_17等
                        try {
                            int resourceId = AppUtils.getResourceId(resourceName, "string");
                            int remindId = AppUtils.getResourceId("check_ecu_inverter_other_reminder", "string");
                            // Each alarm adds "n.name", a newline, the precaution label with the
                            // reminder text, and a blank line; the title part gets "n.name"
                            // followed by two spaces.
                            warnPreContent = warnPreContent + count + "." + context.getResources().getString(resourceId) + "\n"
                                    + context.getResources().getString(R.string.check_inverter_precaution) + ":"
                                    + context.getResources().getString(remindId) + "\n\n";
                            warnPreTitlel = warnPreTitlel + count + "." + context.getResources().getString(resourceId) + "  ";
                            ++count;
                        } catch (Exception e) {
                            // A failed lookup is logged and that alarm is skipped, leaving count
                            // unchanged.
                            Log.e("CheckViewModel", e.toString());
                        }
                    }

                    String warnTitle = String.valueOf(map.get("ID")) + "   " + warnPreTitlel;
                    // The substring drops the last alarm's trailing "\n\n", and Math.max keeps an
                    // empty string at length 0, so a unit with no alarms gets just its time and a
                    // newline.
                    String warnContent = String.valueOf(map.get("time")) + "\n"
                            + warnPreContent.substring(0, Math.max(0, warnPreContent.length() - 2));
                    Map<String, String> warn = new HashMap<>();
                    // warnTitle holds only the unit ID, warnInfo the ID with the numbered alarm
                    // names, and warnSuggest the time with the full alarm text.
                    warn.put("warnTitle", String.valueOf(map.get("ID")));
                    warn.put("warnInfo", warnTitle);
                    warn.put("warnSuggest", warnContent);
                    pcsWarnings.add(warn);
                }

                //switch
                count = 1;
                // Built the same way as the PCS entries, but with ess_switch_alarm_ resource
                // names, and the results go to the switch list.
                for (Map<String, Object> map : switchWarningList) {
                    //construct warn bean
                    List<String> indexes = AppUtils.indexesOf(String.valueOf(map.get("alarm")), "1");
                    String warnPreTitlel = "";
                    String warnPreContent = "";
                    for (String index : indexes) {
                        int warnIndex = Integer.parseInt(index);
                        String resourceName = "ess_switch_alarm_" + (warnIndex + 1); // 生成资源名称，如 ess_switch_alarm_1等
                        try {
                            int resourceId = AppUtils.getResourceId(resourceName, "string");
                            int remindId = AppUtils.getResourceId("check_ecu_inverter_other_reminder", "string");
                            warnPreContent = warnPreContent + count + "." + context.getResources().getString(resourceId) + "\n"
                                    + context.getResources().getString(R.string.check_inverter_precaution) + ":"
                                    + context.getResources().getString(remindId) + "\n\n";
                            warnPreTitlel = warnPreTitlel + count + "." + context.getResources().getString(resourceId) + "  ";
                            ++count;
                        } catch (Exception e) {
                            Log.e("CheckViewModel", e.toString());
                        }
                    }
                    String warnTitle = String.valueOf(map.get("ID")) + "   " + warnPreTitlel;
                    String warnContent = String.valueOf(map.get("time")) + "\n"
                            + warnPreContent.substring(0, Math.max(0, warnPreContent.length() - 2));
                    Map<String, String> warn = new HashMap<>();
                    warn.put("warnTitle", String.valueOf(map.get("ID")));
                    warn.put("warnInfo", warnTitle);
                    warn.put("warnSuggest", warnContent);
                    switchWarnings.add(warn);
                }
            }
        }
        // A new bean wraps the current lists and flag map, so beans holds just this one bean after
        // the clear at the start.
        SystemCheckByStorageBean bean = new SystemCheckByStorageBean(systemWarnings, pcsWarnings, switchWarnings, flagInfo);
        beans.add(bean);
        // postValue may be called from any thread, and observers receive the list on the main
        // thread.
        result.postValue(beans);
    }
}

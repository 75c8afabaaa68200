/*
 * Turns the raw system-check rows read from an ECU into warning maps for display, and publishes
 * them as one SystemCheckBean through LiveData. Each buildResult call clears all state first. It
 * then sets "flag" (0 for no ECU, 1 for connected) and "error" (0 when decoded, 1 when row 0's
 * result is not "1", 2 when there is no data). It decodes row 0's ecuWarningInfo and each later
 * inverter row's inverterWarningInfo bit by bit into numbered text taken from string resources.
 * Observers of getBeanLiveData receive the same reused beans list each time, holding a single
 * bean.
 */
package com.lorsator.installertool.ecuModel.setting.SystemCheck;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.AppUtils;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.bean.SystemCheckBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCheckViewModel extends ViewModel{

    /**
     * The collections are reused across calls. buildResult clears them rather than replacing them,
     * so a list posted earlier is the same object that is refilled later.
     */
    private List<SystemCheckBean> beans = new ArrayList<>();
    private List<Map<String, String>> warnings = new ArrayList<>();
    private List<Map<String, String>> inverterWarnings = new ArrayList<>();
    private Map<String,String> flags = new HashMap<>();
    private MutableLiveData<List<SystemCheckBean>> beanLiveData = new MutableLiveData<>();

    public SystemCheckViewModel() {
        beans = new ArrayList<>();
        warnings = new ArrayList<>();
        inverterWarnings = new ArrayList<>();
        flags = new HashMap<>();
    }

    public LiveData<List<SystemCheckBean>> getBeanLiveData(){
        return this.beanLiveData;
    }

    /**
     * Row 0 of data is a summary holding result, ecuWarningInfo and inverterWarningIdNum. Rows 1
     * through inverterWarningIdNum each hold one inverter's inverterWarningId and
     * inverterWarningInfo.
     */
    public void buildResult(Context context, int ecuId, List<Map<String, String>> data){
        beans.clear();
        warnings.clear();
        inverterWarnings.clear();
        flags.clear();
        // ecuId 0 produces a single fixed warning, sets both flags to "0" and ignores data
        // entirely.
        if (ecuId == 0){//not connect
            flags.put("flag", "0");
            flags.put("error", "0");
            Map<String,String> warnMap = new HashMap<>();
            warnMap.put("warnTitle", context.getResources().getString(R.string.no_ecu_area));
            warnMap.put("warnInfo", context.getString(R.string.no_ecu_area));
            warnMap.put("warnSuggest", context.getResources().getString(R.string.ecu_off));
            warnings.add(warnMap);
        }else{
            flags.put("flag", "1");
            if ((data != null) && !(data.isEmpty())) {
                if (!"1".equals(data.get(0).get("result"))) {
                    flags.put("error", "1");
                }else {
                    // This is parsed before the ECU bits, so a missing or non-numeric count throws
                    // NumberFormatException out of buildResult and nothing is posted.
                    int inverterWarnId = Integer.parseInt(data.get(0).get("inverterWarningIdNum"));
                    // Twelve zero digits mean no ECU fault bits are set, so no ECU warning entry
                    // is added.
                    if (!"000000000000".equals(data.get(0).get("ecuWarningInfo"))) {
                        String ecuDevContent = "";
                        boolean ecu = true;
                        int eachNumber = 1;
                        for (int i = 0; i < 6; i++) {
                            // Each pass reads two hex digits as one byte. i selects the byte from
                            // 0 to 5 and becomes the first number in the resource names.
                            int each = Integer.parseInt(data.get(0).get("ecuWarningInfo").substring(i * 2, i * 2 + 2), 16);
                            if (each != 0) {
                                String binaryEach = Integer.toBinaryString(each);
                                // The string is used as 8 characters with the most significant bit
                                // first. For "00000101", the search finds position 5, giving bit
                                // 2, then position 7, giving bit 0.
                                binaryEach = DataUtils.padString(ecu, binaryEach, 8);
                                int eachBit = 0;
                                while (eachBit < 8) {
                                    // When no further 1 remains, indexOf returns -1, which makes
                                    // index 8 and ends the loop through the range check.
                                    int index = 7 - binaryEach.indexOf("1", eachBit);
                                    if (!((index >= 0) && (index < 8))) {
                                        break;
                                    }
                                    // Moving eachBit just past the found 1 makes the next search
                                    // start at the next lower bit.
                                    eachBit = binaryEach.indexOf("1", eachBit) + 1;
                                    try {
                                        String id = "system_check_warning_" + i + "_" + index;
                                        String des = "ecu_suggest_" + i + "_" + index;
                                        // Byte 0, bit 2 reads system_check_warning_0_2 and
                                        // ecu_suggest_0_2. A lookup that fails is printed and
                                        // skipped without advancing eachNumber, so the numbering
                                        // stays continuous.
                                        int rid = AppUtils.getResourceId(id, "string");
                                        int drid = AppUtils.getResourceId(des, "string");
                                        ecuDevContent = ecuDevContent + eachNumber + "."
                                                + context.getResources().getString(rid) + "\n"
                                                + context.getResources().getString(R.string.device) + ":"
                                                + context.getResources().getString(drid) + "\n\n";
                                        eachNumber++;
                                    } catch (Exception e) {
                                        System.out.println(e.toString());
                                    }
                                }
                            }
                        }
                        Map<String, String> warnMap = new HashMap<>();
                        warnMap.put("warnTitle", context.getResources().getString(R.string.ecu_device_faulty));
                        warnMap.put("warnInfo", context.getResources().getString(R.string.ecu_device_faulty));
                        // Drops the trailing "\n\n". If the string is empty because every bit was
                        // skipped, it is kept empty.
                        warnMap.put("warnSuggest", ecuDevContent.isEmpty() ? ecuDevContent : ecuDevContent.substring(0, ecuDevContent.length() - 2));
                        warnings.add(warnMap);
                    }
                    // Inverter rows are read by index, so data must contain at least
                    // inverterWarnId + 1 rows.
                    if (inverterWarnId > 0) {
                        for (int index = 1; index <= inverterWarnId; index++) {
                            String eachDevSn = "";
                            String eachDevSug = "";
                            int eachNumber = 1;
                            for (int i = 0; i < 6; i++) {
                                // This uses the same byte and bit walk as the ECU part, but
                                // suggestions come from inverter_suggest_ names, and the numbering
                                // restarts at 1 for each inverter.
                                int each = Integer.parseInt(data.get(index).get("inverterWarningInfo").substring(i * 2, 2 + i * 2), 16);
                                if (each != 0) {
                                    String binaryEach = Integer.toBinaryString(each);
                                    binaryEach = DataUtils.padString(true, binaryEach, 8);
                                    int eachBit = 0;
                                    while (eachBit < 8) {
                                        int bitIndex = 7 - binaryEach.indexOf("1", eachBit);
                                        if (!((bitIndex >= 0) && (bitIndex < 8))) {
                                            break;
                                        }
                                        eachBit = binaryEach.indexOf("1", eachBit) + 1;
                                        try {
                                            String id = "system_check_warning_" + i + "_" + bitIndex;
                                            String des = "inverter_suggest_" + i + "_" + bitIndex;
                                            int rid = AppUtils.getResourceId(id, "string");
                                            int drid = AppUtils.getResourceId(des, "string");
                                            eachDevSug = eachDevSug + eachNumber + "."
                                                    + context.getResources().getString(rid) + "\n"
                                                    + context.getResources().getString(R.string.device) + ":"
                                                    + context.getResources().getString(drid) + "\n\n";
                                            // eachDevSn collects only the numbered titles on one
                                            // line, separated by two spaces, for the row text
                                            // shown in the list. eachDevSug holds titles plus
                                            // suggestions for the detail text.
                                            eachDevSn = eachDevSn + eachNumber + "." + context.getResources().getString(rid) + "  ";
                                            eachNumber++;
                                        } catch (Exception e) {
                                            System.out.println(e.toString());
                                        }
                                    }
                                }
                            }
                            // The inverter's id is prefixed with three spaces, giving for example
                            // the id, then "   1.title  2.title  ".
                            eachDevSn = data.get(index).get("inverterWarningId") + "   " + eachDevSn;
                            // Same trailing-separator trim; an inverter with no resolvable bits
                            // leaves this empty, and it is kept empty.
                            eachDevSug = eachDevSug.isEmpty() ? eachDevSug : eachDevSug.substring(0, eachDevSug.length() - 2);
                            Map<String, String> eachWarnInfo = new HashMap<>();
                            eachWarnInfo.put("warnTitle", data.get(index).get("inverterWarningId"));
                            eachWarnInfo.put("warnInfo", eachDevSn);
                            eachWarnInfo.put("warnSuggest", eachDevSug);
                            inverterWarnings.add(eachWarnInfo);
                        }
                    }
                    // This is set even when no warnings were found, so error "0" with empty lists
                    // means a check with nothing to report.
                    flags.put("error", "0");
                }
            }else{
                flags.put("error", "2");
            }
        }
        SystemCheckBean bean = new SystemCheckBean(warnings, inverterWarnings, flags);
        beans.add(bean);
        // postValue allows buildResult to run off the main thread. Observers get the value later
        // on the main thread, and several quick posts may deliver only the last one.
        beanLiveData.postValue(beans);
    }
}

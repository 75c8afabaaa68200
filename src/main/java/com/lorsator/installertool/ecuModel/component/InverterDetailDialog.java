/*
 * Shows a dialog listing the details of one inverter record, a map of string keys to values, as a
 * column of white text rows. onCreate sets the layout and then calls addInfoRows, which finds the
 * content container and picks the rows to add from ecu_model together with inverter_type or
 * machine_code. addInfoRow builds each row. Values are shown as read from the map, except that the
 * channel row for model "02" shows a signal-strength icon instead of a number.
 */
package com.lorsator.installertool.ecuModel.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;

import java.util.Map;

/**
 * The rows are built once in onCreate, so the dialog shows the record as it was at that moment.
 */
public class InverterDetailDialog extends Dialog {
    private Context context;
    private Map<String, Object> inverterData;
    /**
     * addInfoRows assigns this before its first addInfoRow call, and every row is appended to it.
     */
    private LinearLayout contentLayout;

    /**
     * Only stores the arguments; no views exist until onCreate runs.
     */
    public InverterDetailDialog(Context context, int themeResId, Map<String, Object> inverterData) {
        super(context, themeResId);
        this.context = context;
        this.inverterData = inverterData;
    }

    /**
     * 添加信息行到界面布局中
     *
     * @param labelResId     标签资源ID，用于从字符串资源中获取文本
     * @param value          信息的值，将与标签一起显示
     * @param defaultUnit    显示在值后面的单位
     * @param specialHandling 显示方式：0 显示值和单位，1 按信号强度显示图标
     */
    private void addInfoRow(int labelResId, String value, String defaultUnit, int specialHandling) {
        // 创建一个新的TextView来显示信息
        TextView textView = new TextView(context);
        // 设置TextView的文本颜色为白色
        textView.setTextColor(Color.WHITE);
        // 设置TextView的文本大小为16sp
        textView.setTextSize(16.0f);
        // 设置TextView的文本为标签资源ID对应的文本
        textView.setText(labelResId);
        // 在文本后添加冒号和空格
        textView.append(": ");

        // 根据特殊处理标识，格式化输出值和单位
        if (specialHandling == 0) {
            // 默认处理：显示值和单位
            textView.append(value);
            // The unit follows a space, so "230" with "V" reads "Label: 230 V", and an empty unit
            // leaves a trailing space.
            textView.append(" " + defaultUnit);
        } else if (1 == specialHandling && !"null".equals(value)) {
            // 如果是特殊值且不是"null"，根据值的大小显示不同的图标
            int rssi = Integer.parseInt(value);
            // The value must be an integer string or parseInt throws. A value of 0 keeps the
            // no-signal icon. Any other value is compared against 176, 187, 198 and 208 in turn,
            // so 180 passes 176 and gets rssi_1_3, and anything above 208 takes the final drawable
            // id.
            int icon = R.drawable.rssi_nosignal;
            if (rssi != 0) {
                icon = rssi <= 176 ? R.drawable.rssi_0_3 :
                        rssi <= 187 ? R.drawable.rssi_1_3 :
                                rssi <= 198 ? R.drawable.rssi_2_3 :
                                        rssi <= 208 ? R.drawable.rssi_3_3 : 2131689642;
            }
            // 添加图标到TextView
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else if (1 == specialHandling) {
            // 如果是特殊值且为"null"，显示无信号图标
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rssi_nosignal, 0, 0, 0);
        }
        // 设置TextView的内边距
        textView.setPadding(8, 8, 8, 8);
        // 将TextView添加到内容布局中
        contentLayout.addView(textView);
    }

    /* 详细信息 */
    private void addInfoRows() {
        // findViewById needs the view tree from setContentView, which is why onCreate calls this
        // method after it.
        contentLayout = findViewById(R.id.content_layout);
        // For model "01" the rows depend on inverter_type: "01" shows two powers, "02" and "03"
        // show four, and "00" shows one. Any other type adds no rows, and this model never gets a
        // channel row.
        if (String.valueOf(inverterData.get("ecu_model")).equals("01")) {
            if (String.valueOf(inverterData.get("inverter_type")).equals("01")) {
                addInfoRow(R.string.inverter_id, String.valueOf(inverterData.get("inverter_id")), "", 0);
                addInfoRow(R.string.power_1, String.valueOf(inverterData.get("power_1")), "W", 0);
                addInfoRow(R.string.power_2, String.valueOf(inverterData.get("power_2")), "W", 0);
                addInfoRow(R.string.grid_frequency, String.valueOf(inverterData.get("grid_frequency")), "Hz", 0);
                addInfoRow(R.string.grid_voltage, String.valueOf(inverterData.get("grid_voltage")), "V", 0);
                addInfoRow(R.string.temperature, String.valueOf(inverterData.get("temperature")), "℃", 0);
            } else if (String.valueOf(inverterData.get("inverter_type")).equals("02") || String.valueOf(inverterData.get("inverter_type")).equals("03")) {
                addInfoRow(R.string.inverter_id, String.valueOf(inverterData.get("inverter_id")), "", 0);
                addInfoRow(R.string.power_1, String.valueOf(inverterData.get("power_1")), "W", 0);
                addInfoRow(R.string.power_2, String.valueOf(inverterData.get("power_2")), "W", 0);
                addInfoRow(R.string.power_3, String.valueOf(inverterData.get("power_3")), "W", 0);
                addInfoRow(R.string.power_4, String.valueOf(inverterData.get("power_4")), "W", 0);
                addInfoRow(R.string.grid_frequency, String.valueOf(inverterData.get("grid_frequency")), "Hz", 0);
                addInfoRow(R.string.grid_voltage, String.valueOf(inverterData.get("grid_voltage")), "V", 0);
                addInfoRow(R.string.temperature, String.valueOf(inverterData.get("temperature")), "℃", 0);
            } else if (String.valueOf(inverterData.get("inverter_type")).equals("00")) {
                addInfoRow(R.string.inverter_id, String.valueOf(inverterData.get("inverter_id")), "", 0);
                addInfoRow(R.string.power, String.valueOf(inverterData.get("power_1")), "W", 0);
                addInfoRow(R.string.grid_frequency, String.valueOf(inverterData.get("grid_frequency")), "Hz", 0);
                addInfoRow(R.string.grid_voltage, String.valueOf(inverterData.get("grid_voltage")), "V", 0);
                addInfoRow(R.string.temperature, String.valueOf(inverterData.get("temperature")), "℃", 0);
            }
        }
        if (String.valueOf(inverterData.get("ecu_model")).equals("02")) {
            String code = String.valueOf(inverterData.get("machine_code"));
            // 机型码为"00"时按逆变器ID前缀推断机型
            if (code.equals("00")) {
                // Needs an id of at least three characters. A "611" prefix treats the code as "02"
                // and a "601" prefix as "01". Any other prefix leaves "00", which matches no
                // branch below, so only the id and channel rows appear.
                if (String.valueOf(inverterData.get("inverter_id")).substring(0, 3).equals("611")) {
                    code = "02";
                } else if (String.valueOf(inverterData.get("inverter_id")).substring(0, 3).equals("601")) {
                    code = "01";
                }
            }
            // Code "FF" shows fixed "-" placeholders and no channel row.
            if (code.equals("FF")) {
                addInfoRow(R.string.inverter_id, String.valueOf(inverterData.get("inverter_id")), "", 0);
                addInfoRow(R.string.power, "-", "W", 0);
                addInfoRow(R.string.grid_frequency, "-", "Hz", 0);
                addInfoRow(R.string.grid_voltage, "-", "V", 0);
                addInfoRow(R.string.temperature, "-", "℃", 0);
            } else {
                addInfoRow(R.string.inverter_id, String.valueOf(inverterData.get("inverter_id")), "", 0);
                if (code.equals("02")) {
                    addInfoRow(R.string.pv1_voltage, String.valueOf(inverterData.get("pv1_voltage")), "V", 0);
                    addInfoRow(R.string.pv2_voltage, String.valueOf(inverterData.get("pv2_voltage")), "V", 0);
                    addInfoRow(R.string.pv_output_current, String.valueOf(inverterData.get("pv1_electricity")), "A", 0);
                    addInfoRow(R.string.power_1, String.valueOf(inverterData.get("power_1")), "W", 0);
                    addInfoRow(R.string.power_2, String.valueOf(inverterData.get("power_2")), "W", 0);
                } else if (code.equals("01")) {
                    addInfoRow(R.string.pv1_voltage, String.valueOf(inverterData.get("pv1_voltage")), "V", 0);
                    addInfoRow(R.string.pv2_voltage, String.valueOf(inverterData.get("pv2_voltage")), "V", 0);
                    addInfoRow(R.string.pv_output_current, String.valueOf(inverterData.get("pv_output_electricity")), "A", 0);
                    addInfoRow(R.string.power_1, String.valueOf(inverterData.get("power_1")), "W", 0);
                    addInfoRow(R.string.power_2, String.valueOf(inverterData.get("power_2")), "W", 0);
                } else if (code.equals("03")) {
                    // For code "03", the row labelled grid voltage reads pv1_voltage, and the
                    // temperature row reads temperature_rs.
                    addInfoRow(R.string.grid_voltage, String.valueOf(inverterData.get("pv1_voltage")), "V", 0);
                    addInfoRow(R.string.pv_output_current, String.valueOf(inverterData.get("pv_output_electricity")), "A", 0);
                    addInfoRow(R.string.power, String.valueOf(inverterData.get("power_1")), "W", 0);
                    addInfoRow(R.string.temperature, String.valueOf(inverterData.get("temperature_rs")), "℃", 0);
                }
                // Every code other than "FF" ends with this row in icon mode. A missing rssi key
                // arrives as "null" and shows the no-signal icon.
                addInfoRow(R.string.channel, String.valueOf(inverterData.get("rssi")), "", 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addInfoRows, which looks up content_layout in this layout.
        setContentView(R.layout.dialog_detail_info);
        addInfoRows();
    }
}

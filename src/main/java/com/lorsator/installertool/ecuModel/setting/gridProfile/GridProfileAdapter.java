/*
 * Backs a list of grid-profile settings, each a map with keys such as code, value, flag, unit,
 * min, max and tyCode, and draws each row by its flag: a read-only or editable field, a switch, or
 * a tappable label that opens an option picker. The constructor may append a power-factor info
 * row, records switch rows in checkStates, fills the static areaRules table of on/off values per
 * area, and builds label-to-code maps for the pickers. Edits flow back into the same row maps
 * through ValueTextWatcher, SwitchCheckListener and PickerSelectListener. checkAreaRule rejects
 * states where more than one of CI switched on, CJ not closed and CH not at unity holds at once.
 * getValidItems and isAllValuesInRange expose the edited rows.
 */
package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

public class GridProfileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Hosting screen, used for resources, inflation, dialogs and the setHasChanges flag raised on
     * edits.
     */
    GridProfileActivityByEcu activity;

    /**
     * The constructor replaces this empty list with the caller's list, so appended rows and edited
     * values land in that same list object.
     */
    List<Map<String, Object>> profileItems = new ArrayList<>();
    /**
     * Static, so it is shared by every adapter instance and replaced by each constructor; keys are
     * row positions of switch rows (flag 4), which initItems sets to false.
     */
    private static HashMap<Integer, Boolean> checkStates;

    /**
     * Static table of area rules: each map holds an area code under AREA_CODE and an "on,off"
     * value pair per code, e.g. "3,15" means 3 when switched on and 15 when off.
     */
    private static List<Map<String, Object>> areaRules = new ArrayList<>();
    // 输入框现存焦点位置
    private int focusedPosition = -1;

    /**
     * One watcher shared by every edit field; created lazily on first focus and pointed at a row
     * with setPosition each time a field gains focus.
     */
    private ValueTextWatcher textWatcher;

    /**
     * Picker lists hold labels in display order; the maps turn a label into the code stored in a
     * row's value: powerFactorCodes for CH, cjCodes for plain CJ and brazilCodes for Brazil CJ.
     */
    private List<String> powerFactorValues = new ArrayList<>();
    private List<String> cjPfLabels = new ArrayList<>();
    private List<String> brazilPfLabels = new ArrayList<>();
    Map<String, String> powerFactorCodes = new HashMap<>();
    Map<String, String> cjCodes = new HashMap<>();
    Map<String, String> brazilCodes = new HashMap<>();

    /**
     * activity is set before initItems and initPfOptions because both read string resources
     * through it, and profileItems must be set before initItems inspects its first row.
     */
    public GridProfileAdapter(GridProfileActivityByEcu context, List<Map<String, Object>> items, int cur_position, String[] status, int[] position) {
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.profileItems = items;
        // Replacing the static map drops any states recorded by an earlier adapter instance.
        checkStates = new HashMap<>();
        initItems();
        initAreaRules();
        initPfOptions();
    }

    /**
     * The close label comes from a string resource, so the cjCodes and brazilCodes keys follow the
     * active locale and every lookup must use the same resource; both maps store close as code 7.
     */
    private void initPfOptions() {
        powerFactorValues.add("1");
        powerFactorValues.add("+0.95");
        powerFactorValues.add("+0.9");
        powerFactorValues.add("+0.85");
        powerFactorValues.add("+0.8");
        powerFactorValues.add("-0.95");
        powerFactorValues.add("-0.9");
        powerFactorValues.add("-0.85");
        powerFactorValues.add("-0.8");
        // getView decodes these same codes back to labels, e.g. a stored value of 20 is shown as
        // "+0.9".
        powerFactorCodes.put("1", "31");
        powerFactorCodes.put("+0.95", "26");
        powerFactorCodes.put("+0.9", "20");
        powerFactorCodes.put("+0.85", "25");
        powerFactorCodes.put("+0.8", "19");
        powerFactorCodes.put("-0.95", "16");
        powerFactorCodes.put("-0.9", "10");
        powerFactorCodes.put("-0.85", "15");
        powerFactorCodes.put("-0.8", "9");


        cjPfLabels.add(activity.getResources().getString(R.string.gpa_develop_dispatch_close));
        cjPfLabels.add("0.9PF");
        cjPfLabels.add("0.95PF");
        cjCodes.put(activity.getResources().getString(R.string.gpa_develop_dispatch_close), "7");
        cjCodes.put("0.9PF", "1");
        cjCodes.put("0.95PF", "2");

        brazilPfLabels.add(activity.getResources().getString(R.string.gpa_develop_dispatch_close));
        brazilPfLabels.add("BRA0.9PF");
        brazilCodes.put(activity.getResources().getString(R.string.gpa_develop_dispatch_close), "7");
        brazilCodes.put("BRA0.9PF", "3");
    }

    /**
     * When the first row's tyCode is 44, 45 or 47, appends an info row with flag 999999 that
     * getView shows as a clickable title and getValidItems leaves out; an empty list gets no such
     * row. Then every flag-4 row is marked unchecked in checkStates.
     */
    private void initItems() {
        if (profileItems.size() > 0
                && ("44".equals(profileItems.get(0).get("tyCode")) || "45".equals(profileItems.get(0).get("tyCode")) || "47".equals(profileItems.get(0).get("tyCode")))) {
            Map<String, Object> item = new HashMap<>();
            item.put("ty", "");
            item.put("name", activity.getResources().getString(R.string.gpa_develop_dispatch_powerFactor));
            item.put("value", "1");
            item.put("unit", "");
            item.put("min", "0");
            item.put("max", "99");
            item.put("flag", "999999");
            item.put("code", "");
            // Copied so a tap on the info row can pick the instruction asset for this area.
            item.put("tyCode", profileItems.get(0).get("tyCode"));
            profileItems.add(item);
        }
        for (int n = 0; n < profileItems.size(); n++) {
            // String.valueOf turns a missing flag into "null", which never matches, so rows
            // without a flag are skipped instead of throwing.
            if (String.valueOf(profileItems.get(n).get("flag")).equalsIgnoreCase("4")) {
                getCheckStates().put(n, false);
            }
        }
    }

    /**
     * CK is 1 on and 0 off in every area; CI, CU, CV and CW use 1,15 for areas 1 and 33 and 3,15
     * for 10, 11, 12 and the UL1741 SA entry. A row whose tyCode matches no rule gets no switch
     * mapping.
     */
    private void initAreaRules() {
        Map<String, Object> map0 = new HashMap<>();
        map0.put(GridProfileAdapter.AREA_CODE, "1");
        map0.put(GridProfileAdapter.CI_CODE, "1,15");
        map0.put(GridProfileAdapter.CK_CODE, "1,0");
        map0.put(GridProfileAdapter.CU_CODE, "1,15");
        map0.put(GridProfileAdapter.CV_CODE, "1,15");
        map0.put(GridProfileAdapter.CW_CODE, "1,15");
        areaRules.add(map0);

        Map<String, Object> map1 = new HashMap<>();
        map1.put(GridProfileAdapter.AREA_CODE, "10");
        map1.put(GridProfileAdapter.CI_CODE, "3,15");
        map1.put(GridProfileAdapter.CK_CODE, "1,0");
        map1.put(GridProfileAdapter.CU_CODE, "3,15");
        map1.put(GridProfileAdapter.CV_CODE, "3,15");
        map1.put(GridProfileAdapter.CW_CODE, "3,15");
        areaRules.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put(GridProfileAdapter.AREA_CODE, "11");
        map2.put(GridProfileAdapter.CI_CODE, "3,15");
        map2.put(GridProfileAdapter.CK_CODE, "1,0");
        map2.put(GridProfileAdapter.CU_CODE, "3,15");
        map2.put(GridProfileAdapter.CV_CODE, "3,15");
        map2.put(GridProfileAdapter.CW_CODE, "3,15");
        areaRules.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put(GridProfileAdapter.AREA_CODE, "12");
        map3.put(GridProfileAdapter.CI_CODE, "3,15");
        map3.put(GridProfileAdapter.CK_CODE, "1,0");
        map3.put(GridProfileAdapter.CU_CODE, "3,15");
        map3.put(GridProfileAdapter.CV_CODE, "3,15");
        map3.put(GridProfileAdapter.CW_CODE, "3,15");
        areaRules.add(map3);

        Map<String, Object> map4 = new HashMap<>();
        map4.put(GridProfileAdapter.AREA_CODE, "UL1741 SA");
        map4.put(GridProfileAdapter.CI_CODE, "3,15");
        map4.put(GridProfileAdapter.CK_CODE, "1,0");
        map4.put(GridProfileAdapter.CU_CODE, "3,15");
        map4.put(GridProfileAdapter.CV_CODE, "3,15");
        map4.put(GridProfileAdapter.CW_CODE, "3,15");
        areaRules.add(map4);

        Map<String, Object> map5 = new HashMap<>();
        map5.put(GridProfileAdapter.AREA_CODE, "33");
        map5.put(GridProfileAdapter.CI_CODE, "1,15");
        map5.put(GridProfileAdapter.CK_CODE, "1,0");
        map5.put(GridProfileAdapter.CU_CODE, "1,15");
        map5.put(GridProfileAdapter.CV_CODE, "1,15");
        map5.put(GridProfileAdapter.CW_CODE, "1,15");
        areaRules.add(map5);
    }

    /**
     * 根据当前code值，校验ci和cj的关系是否合规
     */
    final boolean checkAreaRule(String areaCode) {
        // Takes the CI on value for the area, e.g. 3 for area "10", then counts active rows: CI
        // equal to that on value, CJ not at close code 7, CH not at unity code 31. CI at 3 plus CJ
        // at 1 (0.9PF) counts 2 and fails.
        String ciCodeRule = "";
        for (Map<String, Object> map : areaRules) {
            if (areaCode.equalsIgnoreCase(String.valueOf(map.get(GridProfileAdapter.AREA_CODE)))) {
                // Only the on half of the pair is used: "3,15".split(",")[0] is "3".
                ciCodeRule = String.valueOf(map.get(GridProfileAdapter.CI_CODE)).split(",")[0];
                break;
            }
        }

        int conflictCount = 0;

        Iterator<Map<String, Object>> it1 = profileItems.iterator();
        while (it1.hasNext()) {
            Map<String, Object> map = it1.next();
            String codeName = String.valueOf(map.get("code"));
            if (codeName.equalsIgnoreCase(GridProfileAdapter.CI_CODE)) {
                // Compared as doubles, so stored strings such as "3" and "3.0" count as equal.
                if (Double.parseDouble(String.valueOf(map.get("value"))) == Double.parseDouble(ciCodeRule)) {
                    conflictCount = conflictCount + 1;
                }
            } else if (codeName.equalsIgnoreCase(GridProfileAdapter.CJ_CODE)) {
                if (Double.parseDouble(String.valueOf(map.get("value"))) != Double.parseDouble(cjCodes.get(activity.getResources().getString(R.string.gpa_develop_dispatch_close)))) {
                    conflictCount = conflictCount + 1;
                }
            } else if (codeName.equalsIgnoreCase(GridProfileAdapter.CH_CODE)) {
                if (Double.parseDouble(String.valueOf(map.get("value"))) != Double.parseDouble(powerFactorCodes.get("1"))) {
                    conflictCount = conflictCount + 1;
                }
            }

            // Checked after each row, so the walk stops at the second active setting; a single
            // active setting passes.
            if (conflictCount > 1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Opens a one-column option picker over dialogValues; PickerSelectListener stores the chosen
     * code in the row at position and updates pfView and valueView. cjType (CJ, CJBR or CH) tells
     * the listener and ResetValueListener which label map applies.
     */
    private void showPicker(String cjType, final int position, List<String> dialogValues, final TextView pfView, final TextView valueView, final String curValue) {
        // 选项选择器
        com.bigkoo.pickerview.builder.OptionsPickerBuilder pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(activity, new PickerSelectListener(this, position, cjType, pfView, dialogValues, valueView, curValue));
        pvOptions.setSubmitText(activity.getResources().getString(R.string.apsystems_global_method_confirm));
        pvOptions.setCancelText(activity.getResources().getString(R.string.apsystems_global_method_cancel));
        com.bigkoo.pickerview.view.OptionsPickerView pvOptionsView = pvOptions.build();
        //添加数据源
        pvOptionsView.setPicker(dialogValues);
        //显示选择器
        pvOptionsView.show();

    }

    // 获取数量
    @Override
    public int getCount() {
        return profileItems.size();
    }

    // 获取数据项
    @Override
    public Object getItem(int position) {
        return profileItems.get(position);
    }

    // 获取指定位置项的ID
    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    /**
     * Codes are compared case-insensitively with each row's code; AREA_CODE is the key of the area
     * code inside an areaRules map.
     */
    public final static String CI_CODE = "CI";
    public final static String CJ_CODE = "CJ";
    public final static String CK_CODE = "CK";
    public final static String CH_CODE = "CH";
    public final static String CU_CODE = "CU";
    public final static String CV_CODE = "CV";
    public final static String CW_CODE = "CW";
    public final static String AREA_CODE = "araeCode";

    // 创建列表项的View
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every call rebinds visibility, text and listeners, because a recycled view still carries
        // the state of the row it showed before.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.item_profile_by_ecu, null);
            holder.unitContainer = (LinearLayout) convertView.findViewById(R.id.container_value);
            holder.valueContainer = (LinearLayout) convertView.findViewById(R.id.container_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.valueEdit = (EditText) convertView.findViewById(R.id.value_gpa_setting);
            holder.unitView = (TextView) convertView.findViewById(R.id.unit_gpa_setting);
            holder.rangeView = (TextView) convertView.findViewById(R.id.range_gpa_setting);
            holder.pfView = (TextView) convertView.findViewById(R.id.pf_gpa_setting);
            // Saved so a flag-8 row can restore the original background after a flag-7 row
            // replaced it on this recycled view.
            holder.pfBackground = holder.pfView.getBackground();
            holder.switchView = (Switch) convertView.findViewById(R.id.switch_gpa_setting);
            holder.divider = convertView.findViewById(R.id.divider);
            // Installed only when the view is inflated; a tap records the row in focusedPosition
            // so its field takes focus back when the list is redrawn. Returning false lets the
            // field still handle the touch.
            holder.valueEdit.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        focusedPosition = position;
                    }
                    return false;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Long units take the form "unit(range)": "V(90-110)" gives unit "V" and range "90-110".
        // Strings of three characters or fewer fall back to unit "s" and no range.
        String unitStr = String.valueOf(profileItems.get(position).get("unit"));
        String unitSimple;
        String range;
        if (unitStr.length() > 3) {
            unitSimple = unitStr.substring(0, unitStr.lastIndexOf("("));
            range = unitStr.substring(unitStr.indexOf("(") + 1, unitStr.lastIndexOf(")"));
        } else {
            unitSimple = "s";
            range = "";
        }

        // Flag 9 hides both containers; flag 999999 shows valueContainer with the row name as a
        // tappable title; any other flag shows unitContainer and clears the title.
        if (String.valueOf(profileItems.get(position).get("flag")).equals("9")) {
            holder.valueContainer.setVisibility(View.GONE);
            holder.unitContainer.setVisibility(View.GONE);
        } else if (String.valueOf(profileItems.get(position).get("flag")).equals("999999")) {
            holder.valueContainer.setVisibility(View.VISIBLE);
            holder.unitContainer.setVisibility(View.GONE);
            holder.nameView.setText(String.valueOf(profileItems.get(position).get("name")));
            holder.nameView.setOnClickListener(new InfoClickListener(position));
        } else {
            holder.valueContainer.setVisibility(View.GONE);
            holder.unitContainer.setVisibility(View.VISIBLE);
            holder.nameView.setText("");
        }

        // Hidden only under the last row, and set again for every row because views are recycled.
        if (position == profileItems.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        //根据code反射取字符串资源id，给textview赋值
        String pNumName = "protection60_" + profileItems.get(position).get("code");
        try {
            Field field = R.string.class.getDeclaredField(pNumName);
            int number = field.getInt(R.string.class);
            holder.valueView.setText(number);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        // Clears any icon that a CJ choice in PickerSelectListener set beside the name on this
        // recycled view.
        holder.valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.unitView.setText(unitSimple);
        holder.rangeView.setText(range);
        // Flag 0 shows a read-only value field in grey; flag 1 below shows the same controls but
        // editable.
        if (String.valueOf(profileItems.get(position).get("flag")).equals("0")
        ) {
            holder.valueEdit.setTag(position);
            holder.switchView.setVisibility(View.GONE);
            holder.pfView.setVisibility(View.GONE);
            holder.unitView.setVisibility(View.VISIBLE);
            holder.valueEdit.setVisibility(View.VISIBLE);
            holder.rangeView.setVisibility(View.VISIBLE);
            holder.valueEdit.setEnabled(false);
            holder.valueEdit.setTextColor(SkinCompatResources.getColor(activity, R.color.gg_c8c9cc));
        }

        if (String.valueOf(profileItems.get(position).get("flag")).equals("1")
        ) {
            holder.valueEdit.setTag(position);
            holder.switchView.setVisibility(View.GONE);
            holder.pfView.setVisibility(View.GONE);
            holder.unitView.setVisibility(View.VISIBLE);
            holder.valueEdit.setVisibility(View.VISIBLE);
            holder.rangeView.setVisibility(View.VISIBLE);
            holder.valueEdit.setEnabled(true);
            holder.valueEdit.setTextColor(SkinCompatResources.getColor(activity, R.color.gg_667280));
        }

        // Switch rows show only the switch. Its listener is removed before setChecked so restoring
        // the state does not fire SwitchCheckListener and rewrite the value; a new listener is
        // attached further down.
        if (String.valueOf(profileItems.get(position).get("flag")).equals("4")   //开关
        ) {
            holder.switchView.setVisibility(View.VISIBLE);
            holder.pfView.setVisibility(View.GONE);
            holder.unitView.setVisibility(View.GONE);
            holder.valueEdit.setVisibility(View.GONE);
            holder.rangeView.setVisibility(View.GONE);

            holder.switchView.setTag(position);
            holder.switchView.setOnCheckedChangeListener(null);

            // Finds the rule for this row's tyCode and the entry for its code, then checks the
            // switch when the value equals the on part and unchecks it for the off part; e.g. area
            // 10, code CI, value 15 gives unchecked. A value matching neither leaves the switch
            // unchanged.
            for (int i = 0; i < areaRules.size(); i++) {
                if (String.valueOf(profileItems.get(position).get("tyCode")).equalsIgnoreCase(String.valueOf(areaRules.get(i).get(GridProfileAdapter.AREA_CODE)))) {
                    Iterator<Map.Entry<String, Object>> it2 = areaRules.get(i).entrySet().iterator();
                    while (it2.hasNext()) {//遍历map
                        Map.Entry<String, Object> entry = it2.next();
                        //map.entrySet()返回此映射中包含的映射关系的 Set视图。
                        String codeName = entry.getKey();
                        Object codeValue = entry.getValue();
                        if (String.valueOf(profileItems.get(position).get("code")).equalsIgnoreCase(codeName)) {
                            if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == Double.parseDouble((codeValue.toString().split(","))[0])) {
                                holder.switchView.setChecked(true);
                            } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == Double.parseDouble((codeValue.toString().split(","))[1])) {
                                holder.switchView.setChecked(false);
                            }
                        }
                    }
                }
            }


        }

        // Flag 7 shows the label disabled and centred on a fixed background; flag 8 makes it
        // tappable again with the saved background.
        if (String.valueOf(profileItems.get(position).get("flag")).equals("7")
        ) {
            holder.pfView.setEnabled(false);
            holder.pfView.setBackgroundResource(2131100019);
            holder.pfView.setGravity(Gravity.CENTER);
        }

        if (String.valueOf(profileItems.get(position).get("flag")).equals("8")
        ) {
            holder.pfView.setEnabled(true);
            holder.pfView.setBackground(holder.pfBackground);
            holder.pfView.setGravity(Gravity.START);
        }

        // Both picker flags hide the other controls and show the stored code as its label.
        if (String.valueOf(profileItems.get(position).get("flag")).equals("8")
                || String.valueOf(profileItems.get(position).get("flag")).equals("7")
        ) {

            holder.pfView.setVisibility(View.VISIBLE);
            holder.switchView.setVisibility(View.GONE);
            holder.unitView.setVisibility(View.GONE);
            holder.valueEdit.setVisibility(View.GONE);
            holder.rangeView.setVisibility(View.GONE);

//           显示值(Close,0.9,0.95)
            if (String.valueOf(profileItems.get(position).get("code")).equalsIgnoreCase("CJ")) {
                // Brazil rows show close for 7 or 255 and BRA0.9PF for 3; other CJ rows show close
                // for 7 or 255, 0.9PF for 1 and 0.95PF for 2. Any other code sets no text.
                if (String.valueOf(profileItems.get(position).get("ty")).equalsIgnoreCase("Brazil/220 Standard range")) {
                    if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 7 ||
                            Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 255) {
                        holder.pfView.setText(activity.getResources().getString(R.string.gpa_develop_dispatch_close));
                    } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 3) {
                        holder.pfView.setText("BRA0.9PF");
                    }
                } else {
                    if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 7 ||
                            Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 255) {
                        holder.pfView.setText(activity.getResources().getString(R.string.gpa_develop_dispatch_close));
                    } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 1) {
                        holder.pfView.setText("0.9PF");
                    } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 2) {
                        holder.pfView.setText("0.95PF");
                    }
                }
            } else {
//           显示值(1,+/-0.9,+/-0.85,+/-0.8,+/-0.95)

                if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 31 ||
                        Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 255) {
                    holder.pfView.setText("1");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 26) {
                    holder.pfView.setText("+0.95");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 20) {
                    holder.pfView.setText("+0.9");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 25) {
                    holder.pfView.setText("+0.85");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 19) {
                    holder.pfView.setText("+0.8");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 16) {
                    holder.pfView.setText("-0.95");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 10) {
                    holder.pfView.setText("-0.9");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 15) {
                    holder.pfView.setText("-0.85");
                } else if (Double.parseDouble(String.valueOf(profileItems.get(position).get("value"))) == 9) {
                    holder.pfView.setText("-0.8");
                } else {
                    holder.pfView.setText("1");
                }
            }
        }

        //设置输入框动态监听
        holder.valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                if (textWatcher == null) {
                    textWatcher = new ValueTextWatcher();
                }
                if (hasFocus) {
                    et.addTextChangedListener(textWatcher);
                    textWatcher.setPosition(position);
                } else {
                    et.removeTextChangedListener(textWatcher);
                }
            }
        });

        // Focus is cleared before setText so the watcher is detached while rows are refilled; for
        // the remembered row the watcher sees the stored value again, which parses equal and so is
        // not counted as a change.
        holder.valueEdit.clearFocus();
        if (focusedPosition != -1) {
            if (focusedPosition == position) {
                holder.valueEdit.requestFocus();
            }
        }
        holder.valueEdit.setText(String.valueOf(profileItems.get(position).get("value")));
        // Puts the cursor after the restored text.
        holder.valueEdit.setSelection(holder.valueEdit.getText().length());

        // Attached after setChecked above, so restoring the state does not trigger it.
        holder.switchView.setOnCheckedChangeListener(new SwitchCheckListener());

        holder.valueView.setOnClickListener(new InfoClickListener(position));

        // A new listener per bind, so the picker targets the current row and the views now showing
        // it.
        holder.pfView.setOnClickListener(new PickerClickListener(position, holder.pfView, holder.valueView));

        // Any touch on the switch or option label marks the screen as changed even if the value
        // ends the same; returning false lets the view still handle the touch.
        holder.switchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                activity.setHasChanges(true);
                return false;
            }
        });

        holder.pfView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                activity.setHasChanges(true);
                return false;
            }
        });

        return convertView;
    }

    /**
     * The switch's tag holds the row position set in getView; the listener writes the rule's on or
     * off value into that row and, when CI is switched on, runs checkAreaRule.
     */
    private class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

            // Captured before the rule lookup rewrites the value, so a rejected change can be
            // undone.
            final String oldValue = String.valueOf(profileItems.get((Integer) buttonView.getTag()).get("value"));

            for (int i = 0; i < areaRules.size(); i++) {
                if (String.valueOf(profileItems.get((Integer) buttonView.getTag()).get("tyCode")).equalsIgnoreCase(String.valueOf(areaRules.get(i).get(GridProfileAdapter.AREA_CODE)))) {
                    Iterator it2 = areaRules.get(i).entrySet().iterator();
                    while (it2.hasNext()) {//遍历map
                        Map.Entry entry = (Map.Entry) it2.next();
                        //map.entrySet()返回此映射中包含的映射关系的 Set视图。
                        String codeName = (String) entry.getKey();
                        Object codeValue = entry.getValue();
                        if (String.valueOf(profileItems.get((Integer) buttonView.getTag()).get("code")).equalsIgnoreCase(codeName)) {
                            if (isChecked) {
                                profileItems.get((Integer) buttonView.getTag()).put("value", (codeValue.toString().split(","))[0]);
                            } else {
                                profileItems.get((Integer) buttonView.getTag()).put("value", (codeValue.toString().split(","))[1]);
                            }
                        }
                    }
                }
            }

            // Exceptions, e.g. from a missing code or tyCode or an area with no rule, are caught
            // and printed, and the value written above stays.
            try {
                if (isChecked) {  //开关打开
                    if (profileItems.get((Integer) buttonView.getTag()).get("code").toString().equalsIgnoreCase(GridProfileAdapter.CI_CODE)) {  //如果当前是CI的switch

                        if (!checkAreaRule(profileItems.get((Integer) buttonView.getTag()).get("tyCode").toString())) {
                            new AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setMessage("\"" + activity.getResources().getString(R.string.gpa_develop_dispatch_trip) + "\" "
                                            + activity.getResources().getString(R.string.apsystems_char_and) + "\" "
                                            + activity.getResources().getString(R.string.gpa_develop_dispatch_ride1) + "\" "
                                            + activity.getResources().getString(R.string.apsystems_char_and) + "\" "
                                            + activity.getResources().getString(R.string.gpa_develop_dispatch_frequency2) + "\" "
                                            + activity.getResources().getString(R.string.gpa_develop_dispatch_modify))
                                    .setPositiveButton(R.string.apsystems_global_method_confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // setChecked(false) re-enters onCheckedChanged and
                                            // stores the off value; the next line then restores
                                            // the value from before this change, so oldValue wins.
                                            buttonView.setChecked(false);
                                            profileItems.get((Integer) buttonView.getTag()).put("value", oldValue);
                                        }
                                    })
                                    .show();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Copies text typed into the focused field into the value of the row set by setPosition.
     */
    class ValueTextWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            // Keeps at most two decimals by deleting the third digit after the dot: typing "1.234"
            // removes the "4", giving "1.23". The delete changes the Editable, so afterTextChanged
            // runs again on the shortened text.
            if (temp.contains(".")) {
                int posDot = temp.indexOf(".");
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }

            // The empty and "." checks come first because parseDouble would throw on them; a lone
            // "." is stored as "0" below so later parsing does not throw.
            if (s.toString().isEmpty()
                    || s.toString().equals(".")
                    || Double.parseDouble(s.toString()) != Double.parseDouble(String.valueOf(profileItems.get(position).get("value")))) {
                activity.setHasChanges(true);
            }

            // An emptied field or a lone "." is stored as "0" so range checks can still parse it.
            if (s.toString().isEmpty() || s.toString().equals(".")) {
                profileItems.get(position).put("value", "0");
            } else {
                profileItems.get(position).put("value", s.toString());
            }
        }
    }

    /**
     * Returns the static map itself, so callers share and can change it.
     */
    public HashMap<Integer, Boolean> getCheckStates() {
        return checkStates;
    }

    /**
     * Handles taps on a row's name: CJ rows at a 0.9 or 0.95 setting show an illustration, and the
     * appended info row shows instruction text.
     */
    private class InfoClickListener implements View.OnClickListener {

        //当前项的位置
        private int position;

        private InfoClickListener(int position) {
            this.position = position;
        }

        /**
         * Sizes the window after show, to 90% of the screen width wide and 80% of it high; a
         * 1080-pixel-wide screen gives 972 by 864 pixels.
         */
        private void showDialog(int drawableId) {
            Dialog dialog = new Dialog(activity, 0);
            dialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(drawableId));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            lp.width = 9 * screenWidth / 10;
            lp.height = 4 * screenWidth / 5;
            dialog.getWindow().setAttributes(lp);
        }

        @Override
        public void onClick(View view) {
            if (String.valueOf(profileItems.get(position).get("code")).equalsIgnoreCase(GridProfileAdapter.CJ_CODE)) {
                double currentValue = Double.parseDouble(String.valueOf(profileItems.get(position).get("value")));
                // Codes 1 (0.9PF) and 3 (BRA0.9PF) share the 0.9 image; close shows nothing.
                if (currentValue == 1 || currentValue == 3) {
                    //0.9
                    showDialog(R.drawable.icon_cj_0_9);
                } else if (currentValue == 2) {
                    //0.95
                    showDialog(R.drawable.icon_cj_0_95);
                }
            }

            // Only the appended info row has flag 999999; its tyCode picks the asset, e.g. tyCode
            // 44 reads ecuModel/gridProfileInstruction44.txt.
            if ("999999".equals(profileItems.get(position).get("flag"))) {
                String content = DataUtils.readAssetLines("ecuModel/gridProfileInstruction" + profileItems.get(position).get("tyCode") + ".txt");
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.setMessage(content);
                dialogBuilder.setCancelable(Boolean.FALSE);
                dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.apsystems_global_method_confirm), null);
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * Picks the option list by the row's code and ty: Brazil CJ rows get brazilPfLabels, other CJ
     * rows cjPfLabels and CH rows powerFactorValues; any other code opens nothing.
     */
    private class PickerClickListener implements View.OnClickListener {
        private int position;
        private TextView pfView;
        private TextView valueView;

        public PickerClickListener(int cur_p, TextView cur_pfView, TextView cur_valueView) {
            position = cur_p;
            pfView = cur_pfView;
            valueView = cur_valueView;
        }

        @Override
        public void onClick(View v) {
            final String currentValue = pfView.getText().toString();
            if (String.valueOf(profileItems.get(position).get("code")).equalsIgnoreCase(GridProfileAdapter.CJ_CODE)) {

                if (String.valueOf(profileItems.get(position).get("ty")).equalsIgnoreCase("Brazil/220 Standard range")) {
                    showPicker("CJBR", position, brazilPfLabels, pfView, valueView, currentValue);
                } else {
                    showPicker("CJ", position, cjPfLabels, pfView, valueView, currentValue);
                }
            }

            if (String.valueOf(profileItems.get(position).get("code")).equalsIgnoreCase(GridProfileAdapter.CH_CODE)) {

                showPicker("CH", position, powerFactorValues, pfView, valueView, currentValue);
            }
        }
    }

    /**
     * Views of one row, looked up once at inflation and kept in the row view's tag for reuse.
     */
    private class ViewHolder {
        LinearLayout unitContainer;
        LinearLayout valueContainer;
        TextView nameView;
        TextView valueView;
        EditText valueEdit;
        TextView unitView;
        TextView rangeView;
        TextView pfView;
        Drawable pfBackground;
        Switch switchView;
        View divider;
    }

    /**
     * Builds new maps with eight keys for every row except the info row, leaving out tyCode; the
     * values put into them are the same objects held by profileItems.
     */
    public List<Map<String, Object>> getValidItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < profileItems.size(); i++) {
            if (!profileItems.get(i).get("flag").equals("999999")) {
                Map<String, Object> item = new HashMap<>();
                item.put("ty", profileItems.get(i).get("ty"));
                item.put("name", profileItems.get(i).get("name"));
                item.put("value", profileItems.get(i).get("value"));
                item.put("unit", profileItems.get(i).get("unit"));
                item.put("min", profileItems.get(i).get("min"));
                item.put("max", profileItems.get(i).get("max"));
                item.put("flag", profileItems.get(i).get("flag"));
                item.put("code", profileItems.get(i).get("code"));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Fails at the first row whose value lies outside [min, max], with both bounds allowed; value
     * 100 with min 0 and max 99 fails. The info row passes with value 1 in 0..99, and a missing or
     * non-numeric field throws NumberFormatException.
     */
    public boolean isAllValuesInRange() {
        for (int i = 0; i < profileItems.size(); i++) {
            double value = Double.parseDouble(String.valueOf(profileItems.get(i).get("value")));
            double max = Double.parseDouble(String.valueOf(profileItems.get(i).get("max")));
            double min = Double.parseDouble(String.valueOf(profileItems.get(i).get("min")));
            if (min > value || value > max) {
                return false;
            }
        }
        return true;
    }

    /**
     * initItems runs over the current rows again, resetting switch entries in checkStates to false
     * and repeating the info-row check, before the list is redrawn.
     */
    public void refresh() {
        initItems();
        notifyDataSetChanged();
    }

}

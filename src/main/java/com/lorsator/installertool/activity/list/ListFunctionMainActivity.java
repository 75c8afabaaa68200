/*
 * Lets the user edit the filter, sort and show settings of a SearchCommunicateInfo received in the
 * "communicateInfo" intent extra, and returns the edited object as the activity result. onCreate
 * calls initView, which picks one of two layout sets by the object's current grade (0 or 1). It
 * then sets each switch from the stored maps, binds the shared listener from bindSwitchListener,
 * and queues a message whose handler maps sort keys to views and marks the active sort entry. The
 * listener writes each switch change straight back into communicateInfo, systemStatus or sortKey,
 * so those fields hold the pending result. The action bar's confirm packs that state into the
 * result, its dismiss asks through a dialog first, and three tabs swap which of three panels is
 * visible.
 */
package com.lorsator.installertool.activity.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.BaseActivity;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.listeners.callbacks.PreferenceStore;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.util.InputValidator;
import com.lorsator.installertool.po.list.SearchCommunicateInfo;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.TwoInfoInEditUnitView;
import com.lorsator.installertool.view.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListFunctionMainActivity extends BaseActivity {

    private static final String TAG = ListFunctionMainActivity.class.getSimpleName();
    /**
     * The panel fields below are assigned in initView from the layout ids of the current grade,
     * and the tab click code and selectFirstTab dereference them.
     */
    private LinearLayout thirdPanel;
    private ImageView thirdTabIcon;
    private TextView thirdTabText;
    private LinearLayout thirdTabLayout;
    /**
     * Sort row views: grade 0 assigns only the first four of these seven, so userTelView,
     * companyNameView and endCountView stay null in that grade.
     */
    private TwoInfoInEditUnitView usernameView;
    private TwoInfoInEditUnitView positionView;
    private TwoInfoInEditUnitView createDatetimeView;
    private TwoInfoInEditUnitView emailView;
    private TwoInfoInEditUnitView userTelView;
    private TwoInfoInEditUnitView companyNameView;
    private TwoInfoInEditUnitView endCountView;

    private LinearLayout compareLayout2;
    private EditText compareEdit2;
    private LinearLayout compareLayout4;
    private EditText compareEdit4;

    /**
     * Shared by both grade-1 compare watchers, so it holds the result of whichever field changed
     * last; it starts true so untouched fields count as valid.
     */
    private boolean compareValid = true;
    private LinearLayout firstPanel;
    private ImageView firstTabIcon;
    private TextView firstTabText;
    private LinearLayout firstTabLayout;
    private LinearLayout secondPanel;
    private ImageView secondTabIcon;
    private TextView secondTabText;
    private LinearLayout secondTabLayout;
    private ConfirmDialog2 confirmDialog;

    private Context context;
    /**
     * Copied from getNowSelectGrade; 0 and 1 choose the layout ids, the handler message code and
     * whether the compare fields are used.
     */
    private int selectGrade;
    /**
     * Info key of the one entry currently marked as the sort column; selectSortKey and putString
     * reset this key's view to "2" before moving the mark, so it must always name a key present in
     * infoViews.
     */
    private String sortKey = "create_datetime";

    /**
     * Status codes held one character each, for example "1234"; kept apart from filterInfo while
     * editing and written back under "system_status" by onShow.
     */
    private String systemStatus = "";
    private SearchCommunicateInfo communicateInfo = new SearchCommunicateInfo();
    /**
     * Maps a sort info key to the view that shows its sort box; filled in the handler right before
     * the selectSortKey calls that read it.
     */
    private final Map<String, TwoInfoInEditUnitView> infoViews = new HashMap<String, TwoInfoInEditUnitView>();
    /**
     * Codes 2 and 3 come from initView for grades 0 and 1 and carry the sort list under "sort"; -1
     * shows the "toast" string. Returning false lets the Handler's own handleMessage run as well,
     * as Handler.Callback defines.
     */
    private final Handler handler = new MessageHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what){
                // Each entry is a one-character sort code followed by an info key. The list must
                // hold at least seven entries, and each key that an "on" entry names needs a
                // non-null view here, because selectSortKey dereferences both lookups.
                case 2:
                    ArrayList<String> sort2 = bundle.getStringArrayList("sort");
                    infoViews.put("username", usernameView);
                    infoViews.put("ecu_dev_id", positionView);
                    infoViews.put("position", createDatetimeView);
                    infoViews.put("create_datetime", emailView);
                    infoViews.put("capacity", userTelView);
                    infoViews.put("email", companyNameView);
                    infoViews.put("user_tel", endCountView);
                    // The calls run in list order, so if several entries are on, the last one
                    // keeps the mark and sets sortKey.
                    selectSortKey(sort2.get(0));
                    selectSortKey(sort2.get(1));
                    selectSortKey(sort2.get(2));
                    selectSortKey(sort2.get(3));
                    selectSortKey(sort2.get(4));
                    selectSortKey(sort2.get(5));
                    selectSortKey(sort2.get(6));
                    break;
                case 3:
                    // Same flow for grade 1, where all seven view fields are found and each key
                    // maps to the view of the same name.
                    ArrayList<String> sort3 = bundle.getStringArrayList("sort");
                    infoViews.put("username", usernameView);
                    infoViews.put("position", positionView);
                    infoViews.put("create_datetime", createDatetimeView);
                    infoViews.put("email", emailView);
                    infoViews.put("user_tel", userTelView);
                    infoViews.put("company_name", companyNameView);
                    infoViews.put("end_count", endCountView);
                    selectSortKey(sort3.get(0));
                    selectSortKey(sort3.get(1));
                    selectSortKey(sort3.get(2));
                    selectSortKey(sort3.get(3));
                    selectSortKey(sort3.get(4));
                    selectSortKey(sort3.get(5));
                    selectSortKey(sort3.get(6));
                    break;
                case -1:
                    Toast.makeText(context, bundle.getString("toast"), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
            return false;
        }
    });


    /**
     * Clicks on a tab's container, icon or text all reach the same branch. The chosen tab gets the
     * rounded background, its "on" icon and white text, and its panel is shown; the other two tabs
     * are reset and their panels set to GONE.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_tab_1:
                case R.id.text_tab_1:
                case R.id.tab_1:
                    selectFirstTab();
                    break;
                case R.id.icon_tab_2:
                case R.id.text_tab_2:
                case R.id.tab_2:
                    // Tab 2 shows secondPanel, the sort group.
                    firstTabLayout.setBackground(null);
                    firstTabIcon.setImageResource(R.mipmap.list_ic_filter_off);
                    firstTabText.setTextColor(ContextCompat.getColor(context,R.color.color_BFBFBF));
                    firstPanel.setVisibility(View.GONE);

                    secondTabLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.round_corners_tab_control));
                    secondTabIcon.setImageResource(R.mipmap.list_ic_sort_on);
                    secondTabText.setTextColor(ContextCompat.getColor(context,R.color.apsWhite));
                    secondPanel.setVisibility(View.VISIBLE);

                    thirdTabLayout.setBackground(null);
                    thirdTabIcon.setImageResource(R.mipmap.list_ic_key_off);
                    thirdTabText.setTextColor(ContextCompat.getColor(context,R.color.color_BFBFBF));
                    thirdPanel.setVisibility(View.GONE);
                    break;
                case R.id.icon_tab_3:
                case R.id.text_tab_3:
                case R.id.tab_3:
                    // Tab 3 shows thirdPanel, the show group.
                    firstTabLayout.setBackground(null);
                    firstTabIcon.setImageResource(R.mipmap.list_ic_filter_off);
                    firstTabText.setTextColor(ContextCompat.getColor(context,R.color.color_BFBFBF));
                    firstPanel.setVisibility(View.GONE);

                    secondTabLayout.setBackground(null);
                    secondTabIcon.setImageResource(R.mipmap.list_ic_sort_off);
                    secondTabText.setTextColor(ContextCompat.getColor(context,R.color.color_BFBFBF));
                    secondPanel.setVisibility(View.GONE);

                    thirdTabLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.round_corners_tab_control));
                    thirdTabIcon.setImageResource(R.mipmap.list_ic_key_on);
                    thirdTabText.setTextColor(ContextCompat.getColor(context,R.color.apsWhite));
                    thirdPanel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Attaches one PreferenceStore to a view. Keys are expected as "<section>*<infoKey>", where
     * the section picks which part of communicateInfo, or which field, takes the change; a key
     * without '*' makes split[1] throw.
     */
    private void bindSwitchListener(TwoInfoInEditUnitView view){
        view.setSwitchBoxListener( new PreferenceStore(){
            // Returns whether the new switch state is accepted. The result is false only when the
            // change would leave no other filter on or an empty status string; accepted changes
            // and unknown sections give true.
            public boolean getBoolean(String key, boolean newValue) {
                String[] split = key.split("\\*");
                String position = split[0];

                String infoKey = split[1];
                // Show values are stored as "2" for on and "1" for off, matching isShowOn.
                if (position.equals("show")) {
                    Map<String, String> preferenceInfo = communicateInfo.getShowInfo();
                    preferenceInfo.put(infoKey, boolToShowValue(newValue));
                    communicateInfo.setShowInfo(preferenceInfo);
                }else if (position.equals("filter")) {
                    // Rebuilds the filter map rather than editing it: infoKey gets "1" or "0", and
                    // every other entry is copied and counted if it is "1". Example: with
                    // {share_flag:"1", meter_flag:"0"}, turning share_flag off finds 0 others on
                    // and is refused, while turning meter_flag off counts share_flag and is
                    // stored.
                    Map<String, String> preferenceInfo = communicateInfo.getFilterInfo();
                    Map<String, String> result = new HashMap<>();
                    result.put(infoKey, boolToFilterValue(newValue));
                    int filterCount = 0;
                    for (Map.Entry<String, String> entry : preferenceInfo.entrySet()) {
                        String key2 = entry.getKey();
                        String value = entry.getValue();
                        if (!infoKey.equals(key2)) {
                            result.put(key2, value);
                            if (isFilterOn(value)) {
                                ++filterCount;
                            }
                        }
                    }
                    // filterCount only counts the other entries. Only switching off the last filter
                    // that is on is refused (refusing a switch-on too made the switch revert and
                    // fire again without end).
                    if (filterCount == 0 && !newValue) {
                        return false;
                    }
                    communicateInfo.setFilterInfo(result);
                } else if (position.equals("systemStatus")) {
                    // Rebuilds the status string one character at a time. A character equal to
                    // infoKey is kept only when turning on, every other character is kept, and a
                    // code not present is appended. Example: "1234" with key "3" off gives "124",
                    // then key "3" on gives "1243". Each character is compared as a one-letter
                    // string, so infoKey is expected to be a single character.
                    StringBuilder builder = new StringBuilder();
                    boolean findItem = false;
                    char[] split1 = systemStatus.toCharArray();
                    int length = split1.length;
                    for (int i = 0; i < length; i++) {
                        String ss = String.valueOf(split1[i]);
                        if (infoKey.equals(ss)) {
                            if (newValue) {
                                builder.append(ss);
                            }
                            findItem = true;
                        } else {
                            builder.append(ss);
                        }
                    }
                    if (!findItem) {
                        builder.append(infoKey);
                    }
                    Log.e("bb", "showSwitchListener systemStatus:systemStatusResult:" + builder.toString());
                    Log.e("bb", "showSwitchListener **************************************");
                    // An empty result is refused, so at least one status stays selected.
                    if (builder.length() == 0) {
                        return false;
                    }
                    systemStatus = builder.toString();
                }
                return true;
            }
            // Moves the sort mark to infoKey with the code in value. The old entry's code becomes
            // "2" and the new one's becomes value; if infoKey equals sortKey, both ifs match and
            // value wins because it is applied second. Example: ["1create_datetime","2email"],
            // sortKey "create_datetime", key "sort*email", value "3" resets the create_datetime
            // view, gives ["2create_datetime","3email"] and sets sortKey to "email".
            public void putString(String key, String value) {
                String infoKey = key.split("\\*")[1];
                List<String> sortInfo = communicateInfo.getSortInfo();
                List<String> newSortInfo = new ArrayList<>();


                 if (!infoKey.equals(sortKey)) {
                    infoViews.get(sortKey).setSelectBox("2");
                }
                for (String s : sortInfo) {
                    // Same entry layout as in selectSortKey: the first character is the code and
                    // the rest is the key, so each entry needs at least one character.
                    String split = s.substring(1);
                    String sort = s.substring(0, 1);
                    if (split.equals(sortKey)) {
                        sort = "2";
                    }
                    if (split.equals(infoKey)) {
                        sort = value;
                    }
                    newSortInfo.add(sort + split);
                }
                sortKey = infoKey;
                communicateInfo.setSortInfo(newSortInfo);
            }
        });
    }

    /**
     * Show switches use "2"/"1" while filter switches use "1"/"0", so each section must go through
     * its own pair of helpers.
     */
    private String boolToShowValue(boolean value) {
        return value ? "2" : "1";
    }

    private String boolToFilterValue(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Comparing from the constant side makes a null or missing map value read as off here and in
     * isFilterOn.
     */
    private boolean isShowOn(String b) {
        return "2".equals(b);
    }

    private boolean isFilterOn(String b) {
        return "1".equals(b);
    }
    /**
     * Shows the filter panel and resets the other two tabs; it is called from initView only after
     * the panel fields are assigned.
     */
    private void selectFirstTab() {
        firstTabLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.round_corners_tab_control));
        firstTabIcon.setImageResource(R.mipmap.list_ic_filter_on);
        firstTabText.setTextColor(ContextCompat.getColor(context,R.color.apsWhite));
        firstPanel.setVisibility(View.VISIBLE);

        secondTabLayout.setBackground(null);
        secondTabIcon.setImageResource(R.mipmap.list_ic_sort_off);
        secondTabText.setTextColor(ContextCompat.getColor(context,R.color.color_BFBFBF));
        secondPanel.setVisibility(View.GONE);

        thirdTabLayout.setBackground(null);
        thirdTabIcon.setImageResource(R.mipmap.list_ic_key_off);
        thirdTabText.setTextColor(ContextCompat.getColor(context,R.color.color_BFBFBF));
        thirdPanel.setVisibility(View.GONE);
    }

    /**
     * Requires the "communicateInfo" extra, since getNowSelectGrade is called on it directly, and
     * a grade of 0 or 1, since only those branches assign the panels that selectFirstTab uses
     * afterwards. It also reads context, so onCreate sets that first.
     */
    private void initView() {
        long timeMillis = System.currentTimeMillis();

        ActionBar actionBar = findViewById(R.id.actionBar);
        actionBar.setActionBarListener(new EmptyListener() {
            @Override
            public void onShow() {
                // Sets the flash flag. In grade 1 it copies the compare fields only when the last
                // validation passed; otherwise the stored compare values stay. It then puts
                // systemStatus back under "system_status", which was removed on load, and returns
                // the object with RESULT_OK.
                communicateInfo.setFlashFlag(true);
                if (selectGrade == 1 && compareValid) {
                    Map<String, String> compareInfo = new HashMap<>();
                    compareInfo.put("2end_count", compareEdit2.getText().toString());
                    compareInfo.put("4end_count", compareEdit4.getText().toString());
                    communicateInfo.setCompareInfo(compareInfo);
                }
                Map<String, String> filterInfo = communicateInfo.getFilterInfo();
                filterInfo.put("system_status", systemStatus);
                communicateInfo.setFilterInfo(filterInfo);
                Intent intent = new Intent();
                intent.putExtra("communicateInfo", communicateInfo);
                setResult(RESULT_OK, intent);
                actionBar.finishActivity();
            }

            @Override
            public void onDismiss() {
                // confirmDialog is built later in initView; this listener only runs on a user
                // action, after initView has returned.
                confirmDialog.show();
            }
        });

        firstTabLayout = findViewById(R.id.tab_1);
        firstTabIcon = findViewById(R.id.icon_tab_1);
        firstTabText = findViewById(R.id.text_tab_1);

        firstTabLayout.setOnClickListener(tabClickListener);
        firstTabIcon.setOnClickListener(tabClickListener);
        firstTabText.setOnClickListener(tabClickListener);

        secondTabLayout = findViewById(R.id.tab_2);
        secondTabIcon = findViewById(R.id.icon_tab_2);
        secondTabText = findViewById(R.id.text_tab_2);

        secondTabLayout.setOnClickListener(tabClickListener);
        secondTabIcon.setOnClickListener(tabClickListener);
        secondTabText.setOnClickListener(tabClickListener);

        thirdTabLayout = findViewById(R.id.tab_3);
        thirdTabIcon = findViewById(R.id.icon_tab_3);
        thirdTabText = findViewById(R.id.text_tab_3);

        thirdTabLayout.setOnClickListener(tabClickListener);
        thirdTabIcon.setOnClickListener(tabClickListener);
        thirdTabText.setOnClickListener(tabClickListener);

        Intent callInfo = getIntent();
        // This replaces the default instance from the field initializer, so every later read and
        // the returned result use the caller's object.
        communicateInfo = callInfo.getParcelableExtra("communicateInfo");
        selectGrade = communicateInfo.getNowSelectGrade();
        Message msg = null;
        Bundle bundle = null;
        ArrayList<String> sort = null;
        if (selectGrade == 0) {
            firstPanel = findViewById(R.id.filter_group_1);
            secondPanel = findViewById(R.id.sort_group_1);
            thirdPanel = findViewById(R.id.show_group_1);

            // Each switch is set before its listener is bound, so these initial states do not pass
            // through getBoolean.
            Map<String, String> showInfo = communicateInfo.getShowInfo();
            TwoInfoInEditUnitView ecuDevIdView = findViewById(R.id.ecu_dev_id_show);
            ecuDevIdView.setSwitch(isShowOn(showInfo.get("position")));
            bindSwitchListener(ecuDevIdView);
            TwoInfoInEditUnitView createDatetimeShowView = findViewById(R.id.create_datetime_show);
            createDatetimeShowView.setSwitch(isShowOn(showInfo.get("create_datetime")));
            bindSwitchListener(createDatetimeShowView);
            TwoInfoInEditUnitView capacityView = findViewById(R.id.capacity_show);
            capacityView.setSwitch(isShowOn(showInfo.get("capacity")));
            bindSwitchListener(capacityView);
            TwoInfoInEditUnitView inverterView = findViewById(R.id.inverter_show);
            inverterView.setSwitch(isShowOn(showInfo.get("inverter_type")));
            bindSwitchListener(inverterView);

            Map<String, String> filterInfo = communicateInfo.getFilterInfo();
            // The status string is taken out of filterInfo and edited in systemStatus, so the
            // filter count in getBoolean never sees it. With no stored value, all four codes
            // "1234" start selected.
            if (filterInfo.containsKey("system_status")) {
                systemStatus = filterInfo.get("system_status");
                filterInfo.remove("system_status");
                communicateInfo.setFilterInfo(filterInfo);
            }else{
                systemStatus = "1234";
            }
            TwoInfoInEditUnitView inAlarmView = findViewById(R.id.in_alarm_show);
            TwoInfoInEditUnitView offlineView = findViewById(R.id.offline_show);
            TwoInfoInEditUnitView normalView = findViewById(R.id.normal_show);
            TwoInfoInEditUnitView inactiveView = findViewById(R.id.inactive_show);
            char[] split1 = systemStatus.toCharArray();
            // Each character turns on one switch: '1' alarm, '2' offline, '3' inactive, '4'
            // normal, and any other code inactive. Switches for absent codes are not touched here.
            for (char status : split1) {
                String ss = String.valueOf(status);
                switch (ss) {
                    case "1":
                        inAlarmView.setSwitch(true);
                        break;
                    case "2":
                        offlineView.setSwitch(true);
                        break;
                    case "3":
                        inactiveView.setSwitch(true);
                        break;
                    case "4":
                        normalView.setSwitch(true);
                        break;
                    default:
                        inactiveView.setSwitch(true);
                        break;
                }
            }

            bindSwitchListener(inAlarmView);
            bindSwitchListener(normalView);
            bindSwitchListener(offlineView);
            bindSwitchListener(inactiveView);
            TwoInfoInEditUnitView shareFlagView = findViewById(R.id.share_flag_show);
            // A missing "share_flag" or "meter_flag" key reads as off, so the switch is set off.
            shareFlagView.setSwitch(isFilterOn(filterInfo.get("share_flag")));
            bindSwitchListener(shareFlagView);
            TwoInfoInEditUnitView meterFlagView = findViewById(R.id.meter_flag_show);
            meterFlagView.setSwitch(isFilterOn(filterInfo.get("meter_flag")));
            bindSwitchListener(meterFlagView);

            // The sort list is not applied here. sendMessage queues it, and the handler fills
            // infoViews and marks the sort entries when the message is processed.
            sort = (ArrayList<String>) communicateInfo.getSortInfo();

            usernameView = findViewById(R.id.username_edit);
            bindSwitchListener(usernameView);
            positionView = findViewById(R.id.position_edit);
            bindSwitchListener(positionView);
            createDatetimeView = findViewById(R.id.create_datetime_edit);
            bindSwitchListener(createDatetimeView);
            emailView = findViewById(R.id.email_edit);
            bindSwitchListener(emailView);



            // Code 2 selects the grade-0 key mapping in the handler.
            msg = Message.obtain();
            msg.what = 2;
            bundle = new Bundle();
            bundle.putStringArrayList("sort", sort);
            msg.setData(bundle);
            handler.sendMessage(msg);

        } else if (selectGrade == 1) {
            firstPanel = findViewById(R.id.filter_group_2);
            secondPanel = findViewById(R.id.sort_group_2);
            thirdPanel = findViewById(R.id.show_group_2);

            Map<String, String> showInfo = communicateInfo.getShowInfo();
            TwoInfoInEditUnitView ecuDevIdView = findViewById(R.id.position_show);
            ecuDevIdView.setSwitch(isShowOn(showInfo.get("position")));
            bindSwitchListener(ecuDevIdView);
            TwoInfoInEditUnitView createDatetimeShowView = findViewById(R.id.create_datetime_show_2);
            createDatetimeShowView.setSwitch(isShowOn(showInfo.get("create_datetime")));
            bindSwitchListener(createDatetimeShowView);
            TwoInfoInEditUnitView companyNameShowView = findViewById(R.id.company_name_show);
            companyNameShowView.setSwitch(isShowOn(showInfo.get("company_name")));
            bindSwitchListener(companyNameShowView);
            TwoInfoInEditUnitView endCountShowView = findViewById(R.id.end_count_show);
            endCountShowView.setSwitch(isShowOn(showInfo.get("end_count")));
            bindSwitchListener(endCountShowView);

            // The values under "2end_count" and "4end_count" fill the two compare fields. setText
            // runs before the watchers are added, so the loaded values are not validated.
            Map<String, String> compareInfo = communicateInfo.getCompareInfo();
            compareLayout2 = findViewById(R.id.min_value_layout_2);
            compareEdit2 = findViewById(R.id.min_value_edit_2);
            compareLayout4 = findViewById(R.id.max_value_layout_4);
            compareEdit4 = findViewById(R.id.max_value_edit_2);
            compareEdit2.setText(compareInfo.get("2end_count"));
            compareEdit4.setText(compareInfo.get("4end_count"));
            // On each change it passes [this field's text, the other field's text] with code 9 to
            // InputValidator, reads a Boolean from element 0 and restyles only this field.
            // previousText is recorded but only logged.
            compareEdit2.addTextChangedListener(new TextWatcher() {
                private String previousText;

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                    Log.d(TAG, "minCompare beforeText =>>>" + previousText);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    List<String> infoList = new ArrayList<>();
                    infoList.add(s.toString());
                    infoList.add(compareEdit4.getText().toString());
                    List<Object> result = InputValidator.validate(infoList, context, 9);
                    compareValid = (boolean) result.get(0);
                    if (compareValid) {
                        compareLayout2.setBackground(getDrawable(R.drawable.shape_edittext_focus_1));
                        compareEdit2.setTextColor(getColor(R.color.apsBlack));
                    } else {
                        compareLayout2.setBackground(getDrawable(R.drawable.shape_edittext_error_1));
                        compareEdit2.setTextColor(getColor(R.color.apsGrayHF));
                    }
                }
            });
            // Mirror of the first watcher with the fields swapped and code 10. Both write the
            // shared compareValid, so the other field's style can lag behind it.
            compareEdit4.addTextChangedListener(new TextWatcher() {
                private String previousText;

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                    Log.d(TAG, "minCompare beforeText =>>>" + previousText);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    List<String> infoList = new ArrayList<>();
                    infoList.add(s.toString());
                    infoList.add(compareEdit2.getText().toString());
                    List<Object> result = InputValidator.validate(infoList, context, 10);
                    compareValid = (boolean) result.get(0);
                    if (compareValid) {
                        compareLayout4.setBackground(getDrawable(R.drawable.shape_edittext_focus_1));
                        compareEdit4.setTextColor(getColor(R.color.apsBlack));
                    } else {
                        compareLayout4.setBackground(getDrawable(R.drawable.shape_edittext_error_1));
                        compareEdit4.setTextColor(getColor(R.color.apsGrayHF));
                    }
                }
            });

            sort = (ArrayList<String>) communicateInfo.getSortInfo();
            usernameView = findViewById(R.id.username_edit_2);
            bindSwitchListener(usernameView);
            positionView = findViewById(R.id.position_edit_2);
            bindSwitchListener(positionView);
            createDatetimeView = findViewById(R.id.create_datetime_edit_2);
            bindSwitchListener(createDatetimeView);
            emailView = findViewById(R.id.email_edit_2);
            bindSwitchListener(emailView);
            userTelView = findViewById(R.id.user_tel_edit_2);
            bindSwitchListener(userTelView);
            companyNameView = findViewById(R.id.company_name_edit_2);
            bindSwitchListener(companyNameView);
            endCountView = findViewById(R.id.end_count_edit_2);
            bindSwitchListener(endCountView);



            // Code 3 selects the grade-1 key mapping, which covers all seven sort views.
            msg = Message.obtain();
            msg.what = 3;
            bundle = new Bundle();
            bundle.putStringArrayList("sort", sort);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        // The filter tab is the one shown when the screen opens.
        selectFirstTab();

        confirmDialog = new ConfirmDialog2(this, R.style.Theme_AlertDialogs1);
        confirmDialog.setTitleText(context.getResources().getString(R.string.reminder));
        confirmDialog.setMessageText(context.getResources().getString(R.string.no_save_reminder));
        confirmDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The return flag is set only on this path, which sets it apart from onShow's
                // result. In grade 1 the compare fields are copied as typed, without reading
                // compareValid.
                communicateInfo.setFlashFlag(true);
                communicateInfo.setReturnFlag(true);
                if (selectGrade == 1) {
                    Map<String, String> compareInfo = new HashMap<>();
                    compareInfo.put("2end_count", compareEdit2.getText().toString());
                    compareInfo.put("4end_count", compareEdit4.getText().toString());
                    communicateInfo.setCompareInfo(compareInfo);
                }
                Intent intent = new Intent();
                intent.putExtra("communicateInfo", communicateInfo);
                setResult(RESULT_OK, intent);
                actionBar.finishActivity();
                confirmDialog.dismiss();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        // Logs how long initView took, using the start time taken at its top.
        Log.d(TAG, "initView: main:" + (System.currentTimeMillis() - timeMillis));
    }

    /**
     * Gives true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window; a null or non-EditText focus gives false. The bounds are strict.
     * Example: a field at left 100 with width 200 treats x=150 as inside, and x=100 or x=300 as
     * outside.
     */
    private boolean isTouchOutsideEdit(View currentFocusView, MotionEvent ev) {
        boolean isEditText = currentFocusView instanceof EditText;
        boolean outside = false;
        if (isEditText) {
            int[] coordinate = {0, 0};
            //获取输入框当前的location位置
            currentFocusView.getLocationInWindow(coordinate);
            int left = coordinate[0];
            int top = coordinate[1];
            int bottom = top + currentFocusView.getHeight();
            int right = left + currentFocusView.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
            } else {
                outside = true;
            }
        }
        return outside;
    }

    /**
     * Splits an entry such as "1email" into code "1" and key "email". Any code other than "2"
     * counts as on: it resets the current sortKey view to "2", sets the new view to the code and
     * moves sortKey. "2username" changes nothing. The key is returned, but the handler ignores it.
     */
    private String selectSortKey(String sortKey2) {
        String sort;
        boolean isOn;
        sort = sortKey2.substring(0, 1);
        isOn = !"2".equals(sort);
        String infoKey = sortKey2.substring(1);
        if (isOn) {
            infoViews.get(sortKey).setSelectBox("2");
            infoViews.get(infoKey).setSelectBox(sort);
            sortKey = infoKey;
        }
        return infoKey;
    }

    /**
     * On each press, it hides the soft keyboard when focus is in an EditText and the press lands
     * outside it; the press is still dispatched as usual. Other actions go to the window first and
     * fall back to onTouchEvent.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //a view which has "focus" attribute
                View currentFocusView = this.getCurrentFocus();
                // let me hide keyboard
                boolean touchOutside = isTouchOutsideEdit(currentFocusView, ev);
                if (touchOutside) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // currentFocusView cannot be null here, because touchOutside is only true
                        // for a focused EditText.
                        imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(ev);

            // 必不可少，否则所有的组件都不会有TouchEvent了
            default:
                if (getWindow().superDispatchTouchEvent(ev)) {
                    return true;
                }
                return onTouchEvent(ev);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the layout to extend behind the system bars before the content view is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_list_function_main);
        // context must be set before initView, because initView and the listeners it creates read
        // it.
        context = this;
        initView();
    }
}

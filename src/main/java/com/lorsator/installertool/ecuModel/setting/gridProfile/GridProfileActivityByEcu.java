/*
 * Lets the user pick a grid profile through a three-level continent, country and profile picker,
 * shows that profile's parameter rows read from a bundled asset, and writes edited values to the
 * ECU. Each resume reloads parameters.json into maps, builds the picker lists and GridProfileBean
 * records from gridProfileAreaConfig.json, and then queries the ECU on a worker thread. Worker
 * threads store the reply in responseData and post a message. Its what code (0 initial read, 1
 * save, 2 reread after save) picks the branch in the shared Handler on the main thread. Reply
 * values are merged into the parameter maps, and refreshAdapter shows only the rows whose tyCode
 * equals currentCode.
 */
package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.bean.GridProfileBean;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.setting.network.WlanNetworkActivityByEcu;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import skin.support.content.res.SkinCompatResources;

public class GridProfileActivityByEcu extends BaseActivityByEcu {


    //图纸参数列表
    private List<Map<String, Object>> parameterList = new ArrayList<>();
    //所有参数列表
    private List<Map<String, Object>> allParameters = new ArrayList<>();
    //当前可见区域参数列表
    private List<Map<String, Object>> filteredParameters = new ArrayList<>();
    //解析返回的json报文
    private List<Map<String, Object>> responseData;
    //待保存的参数列表
    private List<Map<String, Object>> selectedParams;
    //当前编码
    private String currentCode = "0";
    //标志当前页面参数是否有变化
    private Boolean hasChanges = false;


    //图纸code转换为name
    private Map<String, String> codeToName = new HashMap<>();

    // GridProfile area related
    private List<String> continentNames = new ArrayList<>();//大区
    private List<List<String>> gridProfileNamesByArea = new ArrayList<>();//同一大区下的所有国家的所有Gridprofile名字（不分国家）
    private List<List<String>> countryNames = new ArrayList<>();//所有国家
    private List<List<List<String>>> gridProfileNames = new ArrayList<>();//同一国家下的所有Gridprofile名字（分国家）
    /**
     * Parallel to gridProfileNames: the same [continent][country][profile] indexes, e.g.
     * get(1).get(0).get(2), give the code of the name at that position.
     */
    private List<List<List<String>>> gridProfileCodes = new ArrayList<>();


    /**
     * loadGridProfileConfig appends a bean for each profile read, carrying its three picker
     * indexes so an ECU-reported code can be mapped back to picker positions and labels.
     */
    private List<GridProfileBean> gridProfileBeans = new ArrayList<>();
    private String profileName;//当前图纸的名字
    /**
     * Last picker selection, set from the picker or from the matching bean, and restored with
     * setSelectOptions when the picker is reopened.
     */
    private int gridProfileIndex=0;
    private int countryIndex=0;
    private int continentIndex=0;

    /**
     * Built again on each showGridProfilePicker; the custom layout's button listeners read this
     * field, so they act on the most recently built picker.
     */
    private com.bigkoo.pickerview.view.OptionsPickerView pickerView;
    private ActionBarByEcu actionBar;
    private TextView continentsText;//标备壹大区
    private TextView countryText;//标备贰国家
    private TextView gridProfileText;//标备三图纸

    private LinearLayout gridProfileLayout;//修改图纸布局可点击
    private ListView listView;//列表
    private Button resetButton;//重置按钮
    private Button saveButton;//保存按钮
    private GridProfileAdapter adapter;
    /**
     * A boxed Boolean with no initial value, so it stays null until a reply with a nonzero ty sets
     * it to false.
     */
    private Boolean rebootFlag;


    /**
     * One listener is shared by the reset button, the save button and the profile layout, and it
     * branches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.resetButton) {
                DialogBuilder resetDialog = new DialogBuilder(GridProfileActivityByEcu.this);
                resetDialog.setTitle(R.string.resetObject_gridProfileSetting);
                resetDialog.setStyle(R.color.my_gray_2, false);
                resetDialog.setCancelable(false);
                resetDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                resetDialog.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloading parameters.json puts fresh maps into parameterList, discarding
                        // merged ECU values and edits; the list is then refiltered for the current
                        // profile and the page is marked changed.
                        loadParameters();
                        refreshAdapter();
                        setHasChanges(true);
                    }
                });
                resetDialog.create().show();
            } else if (v.getId() == R.id.saveButton) {
                // The button is re-enabled once the dialog has been shown, not after the write
                // finishes.
                saveButton.setEnabled(false);
                DialogBuilder notificationDialog;

                // A save is offered only when the adapter reports every value in range; otherwise
                // the out-of-range notice is shown.
                if (adapter.isAllValuesInRange()) {
                    selectedParams = adapter.getValidItems();
                    // An empty valid-item list means there is nothing to write, so the user is
                    // asked to choose a grid profile instead.
                    if (selectedParams.size() != 0) {
                        notificationDialog = new DialogBuilder(GridProfileActivityByEcu.this);
                        notificationDialog.setTitle(R.string.modifyParameter_gridProfileSetting);
                        notificationDialog.setStyle(R.color.my_gray_2, false);
                        notificationDialog.setCancelable(false);
                        notificationDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                        notificationDialog.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This loading dialog is dismissed in the handler's save branch,
                                // or after the reread when the save succeeds.
                                showLoadingDialog(GridProfileActivityByEcu.this);
                                new Thread(new Runnable() {
                                    Message message = new Message();
                                    @Override
                                    public void run() {
                                        EcuDataLoader dataLoader = new EcuDataLoader();
                                        // Write request "02" with the selected rows and
                                        // currentCode; the reply replaces responseData and what =
                                        // 1 routes it to the save branch.
                                        responseData = dataLoader.loadData("02", 1, selectedParams, "00", currentCode);
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }).start();
                            }
                        });
                    } else {
                        notificationDialog = new DialogBuilder(GridProfileActivityByEcu.this);
                        notificationDialog.setTitle(R.string.chooseGridProfile);
                        notificationDialog.setStyle(R.color.my_gray_2, false);
                        notificationDialog.setCancelable(false);
                        notificationDialog.setPositiveButton(getResources().getString(R.string.confirm), null);
                    }
                } else {
                    notificationDialog = new DialogBuilder(GridProfileActivityByEcu.this);
                    notificationDialog.setTitle(R.string.gridProfileSaveOutOfRangeNotification_gridProfileSetting);
                    notificationDialog.setStyle(R.color.my_gray_2, false);
                    notificationDialog.setCancelable(false);
                    notificationDialog.setPositiveButton(getResources().getString(R.string.confirm), null);
                }
                // Each of the three branches above assigns notificationDialog, so a dialog is
                // shown on every path.
                notificationDialog.create().show();
                saveButton.setEnabled(true);
            } else if (v.getId() == R.id.gridProfileLayout) {
                showGridProfilePicker();
            }
        }
    };


    // 统一的 Handler 处理所有消息类型
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    // 获取图纸名字并初始化页面
                    if (responseData == null) {
                        showToast(getResources().getString(R.string.error_connection_timeout));
                    } else if (!responseData.isEmpty()) {
                        // The "error_ecuid" marker is checked before ty is parsed; any other ty
                        // value is parsed as an integer.
                        if (String.valueOf(responseData.get(0).get("ty")).equals("error_ecuid")) {
                            showToast(getResources().getString(R.string.error_wrong_ecuID));
                        } else {
                            if (Integer.parseInt(String.valueOf(responseData.get(0).get("ty"))) != 0) {
                                rebootFlag = false;
                            }
                            // Values are merged before the bean lookup, so the refreshAdapter call
                            // inside the loop shows the ECU's values.
                            mergeResponseValues();
                            // A positive ty is matched numerically against the bean codes. For
                            // example, ty "12" matches a bean code "012", and currentCode then
                            // becomes "012". With no match, the labels keep the choose-profile
                            // text and the table is not refilled.
                            if (Integer.parseInt(String.valueOf(responseData.get(0).get("ty")))>0){
                                int ty=Integer.parseInt(String.valueOf(responseData.get(0).get("ty")));
                                for (GridProfileBean gridProfileBean:gridProfileBeans){
                                    if (Integer.parseInt(gridProfileBean.getGridProfileCode())==ty){
                                        gridProfileIndex=gridProfileBean.getGridProfileOptions();
                                        countryIndex=gridProfileBean.getCountryOptions();
                                        continentIndex=gridProfileBean.getContinentsOptions();
                                        continentsText.setText(gridProfileBean.getContinentsName());
                                        countryText.setText(gridProfileBean.getCountryName());
                                        gridProfileText.setText(gridProfileBean.getGridProfileName());
                                        profileName=gridProfileBean.getGridProfileName();
                                        currentCode=gridProfileBean.getGridProfileCode();
                                        refreshAdapter();
                                        // Only the first matching bean is applied.
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    break;

                case 1:
                    // 保存逻辑
                    if (responseData == null) {
                        dismissLoadingDialog();
                        showToast(getResources().getString(R.string.error_invalid_data));
                    } else if (!responseData.isEmpty()) {
                        if (String.valueOf(responseData.get(0).get("ty")).equals("error_ecuid")) {
                            dismissLoadingDialog();
                            showToast(getResources().getString(R.string.error_wrong_ecuID));
                        } else if (String.valueOf(responseData.get(0).get("ty")).equals("set_success")) {
                            // Cleared before the reread so that backing out after a successful
                            // save needs no confirmation.
                            setHasChanges(false);
                            showToast(getResources().getString(R.string.gridProfileSaveSuccess_gridProfileSetting));
                            try {
                                // A 200 ms pause on the main thread before the reread request is
                                // started.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                            // 保存成功后刷新数据
                            reloadData();
                        } else {
                            dismissLoadingDialog();
                        }
                    } else {
                        dismissLoadingDialog();
                    }
                    // This returns without calling dismissLoadingDialog. After set_success the
                    // loading dialog stays up until case 2 finishes the reload and dismisses it.
                    // Every other outcome dismisses the dialog in its own branch above.
                    return false;

                // The reread after a save merges the new values and refilters with the unchanged
                // currentCode; the picker labels and indexes are left as they were.
                case 2:
                    // 保存后重新读取数据
                    if (responseData == null) {
                        showToast(getResources().getString(R.string.error_connection_timeout));
                    } else if (!responseData.isEmpty()) {
                        if (responseData.get(0).get("ty").toString().equals("error_ecuid")) {
                            showToast(getResources().getString(R.string.error_wrong_ecuID));
                        } else {
                            if (Integer.parseInt(String.valueOf(responseData.get(0).get("ty"))) != 0) {
                                rebootFlag = false;
                            }
                            mergeResponseValues();
                            refreshAdapter();
                        }
                    }
                    break;

                // Unknown what codes return without dismissing the loading dialog.
                default:
                    return false;
            }
            // Reached only by cases 0 and 2.
            dismissLoadingDialog();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Adjust-pan makes the soft keyboard pan the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_grid_profile);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Parameters and views are rebuilt on every resume, so returning to this screen discards
        // unsaved edits and queries the ECU again.
        loadParameters();
        initViews();

    }

    /**
     * load parameters.json.
     */
    private void loadParameters() {
        // Each row is a JSON array of positional fields: 0 ty, 1 name, 2 value, 4 unit, 5 min, 6
        // max, 7 flag, 8 code, 9 tyCode; index 3 and any index above 9 are ignored.
        allParameters.clear();
        parameterList.clear();
        String data;
        try {
            data = DataUtils.readAssetText("parameters.json");
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray jsonObject = jsonArray.getJSONArray(i);
                    Map<String, Object> map = new HashMap<>();
                    for (int j = 0; j < jsonObject.length(); j++) {
                        String value = jsonObject.getString(j);
                        // A literal "null" in any letter case becomes an empty string.
                        if (value.equalsIgnoreCase("null")) {
                            value = "";
                        }
                        switch (j) {
                            case 0:
                                map.put("ty", value);
                                break;
                            case 2:
                                // Stored as a Double here, while mergeResponseValues later stores
                                // the ECU value as a String. An empty string here makes
                                // Double.valueOf throw, and the inner catch then stops the loop
                                // with the rows read so far.
                                map.put("value", Double.valueOf(value));
                                break;
                            case 1:
                                map.put("name", value);
                                break;
                            case 4:
                                map.put("unit", value);
                                break;
                            case 5:
                                map.put("min", value);
                                break;
                            case 6:
                                map.put("max", value);
                                break;
                            case 7:
                                map.put("flag", value);
                                break;
                            case 8:
                                map.put("code", value);
                                break;
                            case 9:
                                map.put("tyCode", value);
                                break;

                        }
                    }
                    allParameters.add(map);
                    parameterList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化各种视图组件.
     */
    private void initViews() {
        listView = findViewById(R.id.gridProfileParaList);
        resetButton = findViewById(R.id.resetButton);
        saveButton = findViewById(R.id.saveButton);
        gridProfileLayout = findViewSafe(R.id.gridProfileLayout);
        continentsText = findViewSafe(R.id.continentsText);
        countryText = findViewSafe(R.id.countryText);
        gridProfileText = findViewSafe(R.id.gridProfileText);
        actionBar = findViewSafe(R.id.actionBar);
        // Only an extra "From" equal to "setupGuide" turns on the Next button, which leads to the
        // WLAN setup with the same extra. Any other non-empty extras hide it, and without extras
        // the action bar is left as it is.
        Bundle locationBundle = getIntent().getExtras();
        if (locationBundle != null && !locationBundle.isEmpty()) {
            if ("setupGuide".equals(locationBundle.getString("From"))) {
                actionBar.setNextNeed(true);
                actionBar.setNextName(R.string.next_actionBar);
                // Because initViews runs from onResume, this registration happens on each resume
                // in setup-guide mode.
                ActivityCollector.getInstance().addActivity(this);
                actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("From", "setupGuide");
                        launchActivityWithBundle(WlanNetworkActivityByEcu.class, bundle);
                    }
                });
            } else {
                // 应用正常启动逻辑
                actionBar.setNextNeed(false);
            }
        }
        resetButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        gridProfileLayout.setOnClickListener(clickListener);
        // Fresh lists, so the read request below goes out with no selected parameters.
        responseData = new ArrayList<>();
        selectedParams = new ArrayList<>();
        continentsText.setText(R.string.chooseGridProfile);
        countryText.setText(R.string.chooseGridProfile);
        gridProfileText.setText(R.string.chooseGridProfile);
        // Picker lists and beans must exist before the read reply arrives, since the case 0 branch
        // searches gridProfileBeans.
        loadGridProfileConfig();
        filteredParameters.clear();
        responseData.clear();
        // The adapter starts with an empty list; rows appear only after a reply or a picker choice
        // calls refreshAdapter.
        adapter = new GridProfileAdapter(GridProfileActivityByEcu.this, filteredParameters, R.layout.activity_grid_profile_list_item, null, null);
        listView.setAdapter(adapter);
        showLoadingDialog(this);
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuDataLoader dataLoader = new EcuDataLoader();
                // Read request "03" with no parameters; what = 0 routes the reply to the
                // initial-load branch.
                responseData = dataLoader.loadData("03", 1, selectedParams, "00", "00");
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }




    /**
     * Copies the reply into the parameter rows. For each row whose tyCode equals the reply's ty
     * numerically ("012" and "12" both become 12), each reply key equal to the row's code
     * overwrites the row's "value" with the reply value's string form. Rows of other profiles are
     * untouched.
     */
    private void mergeResponseValues() {
        Map<String, Object> stringObjectMap = new HashMap<>();
        Set<Map.Entry<String, Object>> entrySet = responseData.get(0).entrySet();
        for (int i = 0; i < parameterList.size(); i++) {
            if (Integer.valueOf(String.valueOf(parameterList.get(i).get("tyCode"))).equals(Integer.valueOf(String.valueOf(responseData.get(0).get("ty"))))) {
                for (Map.Entry<String, Object> stringObjectEntry : entrySet) {
                    Map.Entry<String, Object> entry = stringObjectEntry;
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (String.valueOf(parameterList.get(i).get("code")).equals(key)) {
                        parameterList.get(i).put("value", value.toString());
                    }
                }
            }
        }
    }

    /**
     * Sends the same read as initViews but with what = 2. The loading dialog from the save is
     * still showing and is dismissed once case 2 finishes.
     */
    private void reloadData() {
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuDataLoader dataLoader = new EcuDataLoader();
                responseData = dataLoader.loadData("03", 1, selectedParams, "00", "00");
                message.what = 2;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 显示网格配置选择器对话框.
     */
    private void showGridProfilePicker() {
        // The three option indexes address the nested name and code lists directly. The selection
        // updates currentCode, the labels and the table, but does not set hasChanges.
        com.bigkoo.pickerview.builder.OptionsPickerBuilder pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                profileName = gridProfileNames.get(options1).get(options2).get(options3);
                currentCode = gridProfileCodes.get(options1).get(options2).get(options3);
                continentIndex=options1;
                countryIndex=options2;
                gridProfileIndex=options3;
                continentsText.setText(continentNames.get(options1));
                countryText.setText(countryNames.get(options1).get(options2));
                gridProfileText.setText(gridProfileNames.get(options1).get(options2).get(options3));
                refreshAdapter();
            }
        });

        // The submit button calls returnData, which delivers the current wheel positions to the
        // select listener above, and then closes the picker; cancel only closes it.
        pvOptions.setLayoutRes(R.layout.sig_gridprofile_view, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
                        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.returnData();
                                pickerView.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                            }
                        });
                    }
                });
        pvOptions.setCancelColor(SkinCompatResources.getColor(this, R.color.my_gray1));
        pvOptions.setBgColor(SkinCompatResources.getColor(this, R.color.black));
        pvOptions.setTitleBgColor(SkinCompatResources.getColor(this, R.color.black));
        pvOptions.setTextColorCenter(SkinCompatResources.getColor(this, R.color.my_gray_2));
        pvOptions.setTextColorOut(SkinCompatResources.getColor(this, R.color.my_gray1));

        pickerView = pvOptions.build();
        // Linked data: the country list is indexed by continent, and the profile list by continent
        // and then country.
        pickerView.setPicker(continentNames, countryNames, gridProfileNames);
        pickerView.show();
        // Restores the last selection so that the picker reopens at the profile currently shown.
        pickerView.setSelectOptions(continentIndex, countryIndex, gridProfileIndex);
    }


    public void setHasChanges(Boolean hasChanges) {
        this.hasChanges = hasChanges;
    }
    /**
     * 展示返回按钮对话框.
     */
    private void handleBack() {
        // With unsaved changes, the user must confirm before the activity finishes; cancel keeps
        // the page open.
        if (hasChanges) {
            DialogBuilder stayCheckBox = new DialogBuilder(this);
            stayCheckBox.setTitle(R.string.stayCheckBox_statusQuery);
            stayCheckBox.setStyle(R.color.my_gray_2, false);
            stayCheckBox.setCancelable(false);
            stayCheckBox.setNegativeButton(getResources().getString(R.string.cancel), null);
            stayCheckBox.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            stayCheckBox.create().show();
        } else {
            finish();
        }
    }

    /**
     * 刷新adapter.
     */
    private void refreshAdapter() {
        filteredParameters.clear();
        for (int i = 0; i < parameterList.size(); i++) {
            // The match is an exact string comparison, unlike the numeric comparison in
            // mergeResponseValues, so currentCode must be spelled the same way as the rows' tyCode
            // to show them.
            if (parameterList.get(i).get("tyCode").equals(currentCode)) {
                filteredParameters.add(parameterList.get(i));
            }
        }
        adapter.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on key-down and handled by handleBack; every other key goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            handleBack();
            return true; // 消费掉事件
        }
        return super.onKeyDown(keyCode, event); // 调用父类方法
    }

    /**
     * gridProfileAreaConfig.json ---> 大区/国家/图纸.
     */
    private void loadGridProfileConfig() {
        // Rebuilds the nested picker data and codeToName from the asset; the lists are cleared
        // first so that repeated resumes do not add duplicate entries to them.
        continentNames.clear();
        countryNames.clear();
        gridProfileNames.clear();
        gridProfileNamesByArea.clear();
        codeToName.clear();
        gridProfileCodes.clear();
        List<String> gridProfileDescription = new ArrayList<>();
        List<String> gridProfileCode = new ArrayList<>();
        List<String> countriesNames = new ArrayList<>();
        List<String> countriesCodes = new ArrayList<>();
        String data;
        try {
            data = DataUtils.readAssetText("gridProfileAreaConfig.json");
            List<Map<String, String>> list = DataUtils.parseMapList(data);//分大洲
            // The first element's "continents" value is itself parsed again into a list of maps,
            // and each continent's "areas" and each area's "gridProfiles" are parsed the same way.
            String continents = list.get(0).get("continents");
            List<Map<String, String>> continentsList = DataUtils.parseMapList(continents);

            for (int continentsOptions=0;continentsOptions<continentsList.size();continentsOptions++){
                Map<String, String> continentsMap=continentsList.get(continentsOptions);
                continentNames.add(continentsMap.get("name"));
                List<Map<String, String>> areasList =DataUtils.parseMapList(continentsMap.get("areas"));
                List<String> countriesList = new ArrayList<>();
                List<List<String>> gridProfileDescriptionAllCountry = new ArrayList<>();
                List<List<String>> gridProfileCodeAllCountry = new ArrayList<>();
                List<String> countriesAllConinent=new ArrayList<>();
                for (int countryOptions=0;countryOptions<areasList.size();countryOptions++){
                    Map<String, String> areaMap = areasList.get(countryOptions);
                    countriesList.add(areaMap.get("name"));
                    List<Map<String, String>> gridProfileList = DataUtils.parseMapList(areaMap.get("gridProfiles"));
                    List<String> gridProfileName = new ArrayList<>();
                    // This local list shadows the gridProfileCodes field inside the country loop;
                    // the add after that loop, outside its scope, goes to the field.
                    List<String> gridProfileCodes = new ArrayList<>();
                    for (int gridProfileOptions=0;gridProfileOptions<gridProfileList.size();gridProfileOptions++) {
                        Map<String, String> gridProfileMap = gridProfileList.get(gridProfileOptions);
                        gridProfileName.add(gridProfileMap.get("gridProfileName"));
                        // Collects every profile name of the continent, regardless of country, for
                        // gridProfileNamesByArea.
                        countriesAllConinent.add(gridProfileMap.get("gridProfileName"));
                        gridProfileCodes.add(gridProfileMap.get("gridProfileCode"));
                        codeToName.put(gridProfileMap.get("gridProfileCode"), gridProfileMap.get("gridProfileName"));
                        // Each bean records the loop indexes as picker positions; for example, the
                        // third profile of the second country of the first continent gets 2, 1 and
                        // 0.
                        GridProfileBean gridProfileBean=new GridProfileBean(
                                gridProfileMap.get("gridProfileCode"), gridProfileMap.get("gridProfileName"), gridProfileOptions,
                                areaMap.get("code"), areaMap.get("name"), countryOptions, continentsMap.get("code"), continentsMap.get("name"), continentsOptions);
                        gridProfileBeans.add(gridProfileBean);
                    }
                    gridProfileDescriptionAllCountry.add(gridProfileName);//同一大区下的所有国家下的all图纸
                    gridProfileCodeAllCountry.add(gridProfileCodes);
                }
                countryNames.add(countriesList);//同一大区下的所有国家
                gridProfileNames.add(gridProfileDescriptionAllCountry);//同一大区下，每个国家的图纸
                gridProfileNamesByArea.add(countriesAllConinent);//同一大区下的所有国家的所有Gridprofile
                gridProfileCodes.add(gridProfileCodeAllCountry);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

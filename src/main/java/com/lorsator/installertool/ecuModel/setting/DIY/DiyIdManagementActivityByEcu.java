/*
 * Manages the list of 12-character device UIDs for one ECU. It loads the UIDs the ECU reports,
 * lets the user add more by camera scan or typed input, and lets the user remove, copy or upload a
 * selection. Reads and uploads run on short-lived background threads. Each thread stores its
 * result in a field and posts a numbered message to messageHandler, whose callback runs the next
 * step on the main thread: upload leads to a check, a passed check leads to a fresh fetch, and a
 * fetch ends in onUidsFetched. The uids list backs the adapter, and the local repository, keyed by
 * ecuId, holds the records the ECU returned. Views, listeners and the first fetch are set up from
 * onResume rather than onCreate.
 */
package com.lorsator.installertool.ecuModel.setting.DIY;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.GuidePage;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiyIdManagementActivityByEcu extends BaseActivityByEcu {
    /**
     * Empty until initViews reads the "ecuId" extra. Every repository query, every loader call and
     * the submit screen's bundle use this value.
     */
    private String ecuId = "";
    /**
     * Holds the checked UIDs concatenated, set when the add button is pressed. startSingleUidCheck
     * later sends this same string, so the check uses whatever was selected at that press.
     */
    private String uidInput;
    /**
     * Empty at start. It becomes "nouid" after the ECU reports no UIDs and version info loads, and
     * "noconnect" once the Wi-Fi prompt is shown. The next button picks its dialog from this
     * value.
     */
    private String connectState = "";
    /**
     * Written by the fetch thread and read only after message 0 reaches the handler. Null or
     * "fail" means the read did not succeed.
     */
    private String ecuResponse;
    /**
     * Starts at 120 but is replaced by EcuVersionUtils.getProtocolCode() in initViews and by
     * getProtocolCodeForList before each size check.
     */
    private int maxUidCount = 120;
    /**
     * Set by every onActivityResult, including the return from Wi-Fi settings, and never cleared.
     * While it is set, the guide overlay is not shown after version info loads.
     */
    private boolean returnedFromScan = false;
    /**
     * Tells the next onResume to refresh only the count and the checks. Without it, onResume would
     * rebuild the screen and refetch, and the fetch could drop the scanned entries.
     */
    private boolean scanResultPending = false;
    private com.lorsator.installertool.ecuModel.storage.InfoDao uidRepository;
    private String logTag = "IdManagement";
    //列表顯示用的UID資料
    private List<Map<String, Object>> uids = new ArrayList<>();
    /**
     * Replaced by the version-info thread. Message 6 treats an empty map as a failed read;
     * otherwise it stores the "software_version" value as the device serial.
     */
    private Map<String, Object> versionInfo = new HashMap<>();
    //用於儲存從 ECU 回傳的 UID，並透過 replaceRecordStrings 覆蓋原始紀錄。
    private List<Map<String,Object>> parsedUids = new ArrayList<>();
    private UidSelectAdapter uidAdapter;

    private Button scanButton, addButton, restoreButton, copyButton;

    private CheckBox selectAllCheckBox;

    private RecyclerView uidList;

    private TextView uidCountText;

    private LinearLayout hintLayout;

    private RefreshLayout refreshLayout;
    private ActionBarByEcu actionBar;

    /**
     * Only the layout is set here. Views are looked up and the first fetch is started in onResume
     * through initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_diyiddmanagement);
    }

    /**
     * Every result sets returnedFromScan. Only result code 2 for request code 2, the scan screen,
     * is read: each string in the "scanUIDs" list becomes a new entry with visible 2, and
     * scanResultPending makes the following onResume show them without refetching. Other codes,
     * such as the return from Wi-Fi settings with request code 0, leave the list alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnedFromScan = true;
        switch (resultCode) {
            case 2:
                switch (requestCode) {
                    case 2:
                        // Both data and its "scanUIDs" extra are dereferenced directly, so this
                        // result must carry them.
                        ArrayList<String> scanUIDs = data.getStringArrayListExtra("scanUIDs");
                        for (int i = 0; i < scanUIDs.size(); i++) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("uid", scanUIDs.get(i));
                            item.put("visible",2);
                            uids.add(item);
                        }
                        scanResultPending = true;
                        break;
                }
                break;
        }
    }

    //視覺上初始化＆綁定連結
    private void initViews() {
        //按鈕控制
        scanButton = (Button) findViewSafe(R.id.btn_scan_id);
        addButton = (Button) findViewSafe(R.id.btn_add_id);
        restoreButton = (Button) findViewSafe(R.id.btn_root_reset_id);

        //文字內容
        uidCountText = (TextView) findViewSafe(R.id.id_number);

        //複製＆全選
        copyButton = (Button) findViewSafe(R.id.floatbtn_copy_disable);
        selectAllCheckBox = (CheckBox) findViewSafe(R.id.selectall_box);
        uidList = (RecyclerView) findViewSafe(R.id.uid_select_list);
        refreshLayout = (RefreshLayout) findViewSafe(R.id.swipe_content);

        actionBar = (ActionBarByEcu) findViewSafe(R.id.actionbar);
        hintLayout = (LinearLayout) findViewSafe(R.id.rl_diy_id);

        // The next button opens the submit screen when the repository holds "from_ecu" records for
        // this ECU. Otherwise connectState picks an explanation dialog, and while that state is
        // still empty a click does nothing.
        actionBar.setNextNeed(true);
        actionBar.setNextName(2131886445);
        actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
            @Override
            public void onClick(View view) {
                // The query runs on each click, so records saved by a later fetch are counted.
                if(uidRepository.queryRecords(ecuId,"from_ecu").size()>0){
                    Bundle bundle = new Bundle();
                    bundle.putString("ecuId",ecuId);
                    launchActivityWithBundle(DiyUserSubmitActivityByEcu.class, bundle);
                }else if("nouid".equals(connectState)){
                    showAlertDialog(DiyIdManagementActivityByEcu.this, R.string.DIY_alert_noid);
                }else if("noconnect".equals(connectState)){
                    DialogBuilder dialogBuilder = new DialogBuilder(DiyIdManagementActivityByEcu.this);
                    dialogBuilder.setMessageRes(R.string.GUIDE_RE_connect);
                    dialogBuilder.setMessageColor(R.color.gray, false);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.COMM_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showConnectEcuDialog();
                        }
                    });
                    dialogBuilder.create().show();
                }
            }
        });

        // When extras are absent or empty, ecuId keeps its previous value, which is "" on the
        // first run.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null&&!bundle.isEmpty()){
            ecuId = bundle.getString("ecuId");
        }

        // All five controls share buttonClickListener, which switches on the view id.
        scanButton.setOnClickListener(buttonClickListener);
        addButton.setOnClickListener(buttonClickListener);
        restoreButton.setOnClickListener(buttonClickListener);
        selectAllCheckBox.setOnClickListener(buttonClickListener);
        copyButton.setOnClickListener(buttonClickListener);
        selectAllCheckBox.setChecked(false);


        // Created before the fetch starts and before the next button can be clicked, because both
        // read it.
        uidRepository = new com.lorsator.installertool.ecuModel.storage.InfoDao(this);

        // Initial limit only; the add paths recompute it from the actual list before comparing.
        maxUidCount = com.lorsator.installertool.ecuModel.util.EcuVersionUtils.getProtocolCode();
        initRefresh();
        // Must run before fetchUids, because onUidsFetched notifies uidAdapter.
        initAdapter();
        // This loading dialog is dismissed at the end of onUidsFetched.
        showLoadingDialog(this);
        fetchUids();
    }

    /**
     * After a scan result, only the count, the select-all box and the row checks are refreshed,
     * with every row checked, and the flag is cleared so the next resume rebuilds normally. Every
     * other resume calls initViews again, which looks up the views, re-registers the listeners,
     * builds a new adapter and refetches from the ECU.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scanResultPending) {
            scanResultPending = false;
            uidCountText.setText(R.string.DIY_UIDs_text);
            uidCountText.append(": "+uids.size());
            selectAllCheckBox.setChecked(uids.size() > 0);
            uidAdapter.setAllCheckedAndNotify(true);
            return;
        }
        initViews();
    }

    /**
     * Shows a non-cancelable prompt saying the ECU is not connected. Its secondary button opens
     * system Wi-Fi settings with request code 0; coming back runs onActivityResult, which only
     * sets returnedFromScan, and then onResume, which refetches. Its cancel action clears the task
     * and opens the login screen.
     */
    private void showConnectEcuDialog() {
        DialogBuilder diyUidResetDialog = new DialogBuilder(DiyIdManagementActivityByEcu.this, "CONNECTECU");
        diyUidResetDialog.setCancelable(false);
        diyUidResetDialog.setMessage(getResources().getString(R.string.GUIDE_ECU_not_connected));
        diyUidResetDialog.setSecondaryButton(this.getResources().getString(R.string.connecte), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(wifiSettingIntent, 0);
            }
        });
        diyUidResetDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivityClearTask(LoginActivity.class);
            }
        });
        diyUidResetDialog.create().show();
    }
    /**
     * Highlights the scan button, the add button and the actionbar's add control with rounded
     * rectangles over the normal guide layout. A tap anywhere dismisses the guide, and
     * alwaysShow(true) asks the library to show it on every call.
     */
    private void showGuide() {
        // Offsets follow getExpandedBounds. The actionbar target grows by 20 px left and right and
        // by 30 px up and down. Each button target shrinks by 20 px on each side and grows 30 px
        // upward.
        int[] actionBarLocations = this.getExpandedBounds(actionBar.findViewById(R.id.root_add_id), -20, -30, 20, 30);
        int[] scanButtonLocations = this.getExpandedBounds(findViewById(R.id.btn_scan_id), 20, -30, -20, 0);
        int[] addButtonLocations = this.getExpandedBounds(findViewById(R.id.btn_add_id), 20, -30, -20, 0);
        RectF actionBarTarget = new RectF(actionBarLocations[0], actionBarLocations[1], actionBarLocations[2], actionBarLocations[3]);
        RectF scanButtonTarget = new RectF(scanButtonLocations[0], scanButtonLocations[1], scanButtonLocations[2], scanButtonLocations[3]);
        RectF addButtonTarget = new RectF(addButtonLocations[0], addButtonLocations[1], addButtonLocations[2], addButtonLocations[3]);
        Builder guideBuilder = NewbieGuide.with(this);
        guideBuilder.alwaysShow(true);
        guideBuilder.setLabel("1");

        GuidePage options = GuidePage.newInstance();
        options.setEverywhereCancelable(true);
        //Add Highlight
        options.addHighLight(scanButtonTarget, HighLight.Shape.ROUND_RECTANGLE, 15);
        options.addHighLight(addButtonTarget, HighLight.Shape.ROUND_RECTANGLE, 15);
        options.addHighLight(actionBarTarget, HighLight.Shape.ROUND_RECTANGLE, 15);

        options.setLayoutRes(R.layout.layout_guide_normal);

        guideBuilder.addGuidePage(options);
        guideBuilder.show();
    }

    //按鈕偵聽器
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // UIDs pass between the adapter and this listener as concatenated strings with 12
        // characters per UID. Counts are therefore length / 12; for example, a 36-character string
        // holds 3 UIDs.
        @Override
        public void onClick(View v) {
            Dialog dialog = null;
            switch (v.getId()) {
                case R.id.btn_scan_id:
                    // Bottom-sheet choices: position 0 scans with the camera, position 1 opens
                    // manual input.
                    final String[] idItems = {getResources().getString(R.string.DIY_camera_scan_id), getResources().getString(R.string.DIY_manual_scan_id)};
                    DialogBuilder idPopDialog = new DialogBuilder(DiyIdManagementActivityByEcu.this, "BOTTOM");
                    //設定對話框屬性
                    idPopDialog.setCancelable(false);
                    idPopDialog.setNeutralButton(getResources().getString(R.string.COMM_cancel), null);

                    idPopDialog.setItems(idItems, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                // The UIDs already listed are captured before the permission
                                // prompt and passed to the scan screen under "uidNumber".
                                final ArrayList<String> existingUids = uidAdapter.getUidList();
                                // The runtime camera permission is requested from API 23 up; below
                                // that the scan screen opens directly. A denied permission only
                                // logs.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Log.d(logTag, "进入摄像头问询");
                                    requestPermission(Manifest.permission.CAMERA, new BaseActivityByEcu.PermissionCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            if(result) {
                                                Log.d(logTag, "进入摄像头权限");
                                                Bundle bundle = new Bundle();
                                                bundle.putStringArrayList("uidNumber", existingUids);
                                                // Request code 2 matches the branch that
                                                // onActivityResult reads.
                                                launchActivityForResult(DiyUidScanActivityByEcu.class, bundle, 2);
                                            } else {
                                                Log.e(logTag, "扫码拍照或无法正常使用");
                                            }
                                        }
                                    });
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("uidNumber", existingUids);
                                    launchActivityForResult(DiyUidScanActivityByEcu.class, bundle, 2);
                                }
                            } else if (position == 1) {
                                showManualInputDialog();

                            }
                        }
                    });
                    //建立對話框
                    dialog = idPopDialog.create();
                    dialog.show();
                    break;

                case R.id.btn_add_id:
                    // uidInput keeps this selection for startSingleUidCheck after the upload
                    // succeeds.
                    uidInput = uidAdapter.getCheckedUids();
                    // When nothing is checked and the list has UIDs, the user is told to select
                    // some. When the list itself is empty, the user may still confirm an upload.
                    if (uidInput.isEmpty()) {
                        if (!uidAdapter.getAllUids().isEmpty()) {
                            showAlertDialog(DiyIdManagementActivityByEcu.this, R.string.DIY_alert_noUIDSelected);
                            return;
                        } else {
                            DialogBuilder idUploadDialog = new DialogBuilder(DiyIdManagementActivityByEcu.this);
                            idUploadDialog.setMessageRes(R.string.DIY_upload_one_more);
                            idUploadDialog.setMessageColor(R.color.gray, false);
                            idUploadDialog.setCancelable(true);
                            idUploadDialog.setPositiveButton((getResources().getString(R.string.COMM_ok)), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startUidUpload();
                            }
                            });
                            idUploadDialog.setNegativeButton((getResources().getString(R.string.COMM_cancel)), null);
                            dialog = idUploadDialog.create();
                        }
                    } else if(!uidInput.isEmpty()&&!com.lorsator.installertool.ecuModel.util.EcuVersionUtils.isValidIdList(uidInput)){
                        showAlertDialog(DiyIdManagementActivityByEcu.this,getResources().getString(R.string.DIY_incorrect_format));
                        return;
                    } else{
                        // Splits the selection into 12-character ids. A valid 24-character
                        // selection gives two ids, and the confirm dialog reports "2".
                        List<String> ids = new ArrayList<>();
                        for(int i=0;i<uidInput.length()/12;i++){
                            ids.add(uidInput.substring(i*12,i*12+12));
                        }
                        // The limit is derived from the selected ids. Above it, the message comes
                        // from getEcuTitle for that limit and no upload starts.
                        maxUidCount = com.lorsator.installertool.ecuModel.util.EcuVersionUtils.getProtocolCodeForList(ids);
                        if(ids.size()>maxUidCount){
                            DialogBuilder builder = new DialogBuilder(DiyIdManagementActivityByEcu.this);
                            builder.setMessage(com.lorsator.installertool.ecuModel.util.EcuVersionUtils.getEcuTitle(DiyIdManagementActivityByEcu.this, maxUidCount));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(R.string.COMM_ok),null);
                            dialog = builder.create();
                        } else {
                            String inputIdNumber = Integer.toString(uidInput.length() / 12);
                            DialogBuilder idUploadDialog = new DialogBuilder(DiyIdManagementActivityByEcu.this);
                            idUploadDialog.setMessage(getResources().getString(R.string.DIY_confirm_id) + inputIdNumber + getResources().getString(R.string.DIY_ids));
                            idUploadDialog.setMessageColor(R.color.gray, false);
                            idUploadDialog.setCancelable(true);
                            idUploadDialog.setPositiveButton((getResources().getString(R.string.COMM_ok)), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startUidUpload();
                            }
                            });
                            idUploadDialog.setNegativeButton((getResources().getString(R.string.COMM_cancel)), null);
                            dialog = idUploadDialog.create();
                        }
                    }
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;

                case R.id.btn_root_reset_id:
                    // Restore reports how many UIDs are checked, then keeps only the unchecked
                    // ones: the list is rebuilt from them with visible 0 and select-all is
                    // cleared. Example: with A, B and C listed and B checked, the dialog says 1
                    // and the list becomes A, C.
                    String selectNumber = Integer.toString(uidAdapter.getCheckedUids().length()/12);
                    // Taken at click time, so the list rebuilt on confirm reflects the checks as
                    // they were when restore was pressed.
                    String recoverIdList = uidAdapter.getUncheckedUids();
                    DialogBuilder systemResetDialog = new DialogBuilder(DiyIdManagementActivityByEcu.this);
                    systemResetDialog.setMessage(getResources().getString(R.string.DIY_resume_selected_id_line1)+selectNumber+getResources().getString(R.string.DIY_resume_selected_id_line2));
                    systemResetDialog.setMessageColor(R.color.gray, false);
                    systemResetDialog.setCancelable(true);
                    systemResetDialog.setPositiveButton(getResources().getString(R.string.COMM_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the uids list and the adapter view change here; no repository
                            // call is made.
                            uids.clear();
                            for(int i=0;i<recoverIdList.length()/12;i++){
                                Map<String, Object> map = new HashMap<>();
                                map.put("uid",recoverIdList.substring(i*12,i*12+12));
                                map.put("visible",0);
                                uids.add(map);
                            }
                            uidAdapter.notifyDataSetChanged();
                            uidCountText.setText(R.string.DIY_UIDs_text);
                            uidCountText.append(": "+uids.size());
                            selectAllCheckBox.setChecked(false);
                        }
                    });
                    systemResetDialog.setNegativeButton((getResources().getString(R.string.COMM_cancel)), null);
                    dialog=systemResetDialog.create();
                    dialog.show();
                    break;
                case R.id.floatbtn_copy_disable:
                    // Puts each checked UID on its own line, each followed by a newline, as plain
                    // text labelled "copyUids". With nothing checked, an alert is shown instead.
                    String copyUIDs = uidAdapter.getCheckedUids();
                    if(copyUIDs.length() == 0){
                        showAlertDialog(DiyIdManagementActivityByEcu.this, R.string.DIY_alert_no_uid);
                        return;
                    }
                    String copyResult = "";
                    for(int i=0;i<copyUIDs.length()/12;i++){
                        copyResult += copyUIDs.substring(i*12,i*12+12)+"\n";
                    }
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipDataUids = ClipData.newPlainText("copyUids",copyResult);
                    cm.setPrimaryClip(clipDataUids);
                    showToast(getResources().getString(R.string.DIY_copy_complete));
                    break;
                case R.id.selectall_box:
                    // Applies the box's new state to every row. Programmatic setChecked calls
                    // never reach this branch, because only clicks fire this listener.
                    if(selectAllCheckBox.isChecked()){
                        uidAdapter.setAllCheckedAndNotify(true);
                    }else{
                        uidAdapter.setAllCheckedAndNotify(false);
                    }
                    break;
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * its callback can touch views. Codes: 0 means a fetch finished, 1 the check passed, 2 the
     * upload or check failed, 3 the upload returned status 1, 4 the upload or check returned
     * status 2, and 6 version info loaded.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    onUidsFetched();
                    break;
                case 1:
                    // A passed check waits 300 ms, then refetches so the list is rebuilt from the
                    // ECU's current answer.
                    showToastRes(R.string.DIY_check_id_passed);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                    fetchUids();
                    break;
                // On failure, closes the loading dialog, sets connectState to "noconnect", shows
                // the Wi-Fi prompt and then a failure toast.
                case 2:
                    dismissLoadingDialog();
                    updateState("toWifiSetting");
                    showToastRes(R.string.DIY_check_id_failed);
                    break;
                // After upload status 1, waits 300 ms, then verifies with startSingleUidCheck. The
                // loading dialog stays open.
                case 3:
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                    startSingleUidCheck();
                    break;
                // Status 2 from upload or check leads to the same Wi-Fi prompt as a failure, but
                // without the toast.
                case 4:
                    dismissLoadingDialog();
                    updateState("toWifiSetting");
                    break;
                case 5:
                    dismissLoadingDialog();
                    showToastRes(R.string.DIY_no_sn);
                    break;
                // Reached when the ECU response had 12 or fewer characters. A non-empty map shows
                // the add hint, sets "nouid", and shows the guide unless an activity result has
                // come back before. An empty map leads to the Wi-Fi prompt.
                case 6:
                    dismissLoadingDialog();
                    if(!versionInfo.isEmpty()){
                        BaseApplication.setDeviceSn(String.valueOf(versionInfo.get("software_version")));
                        updateState("addUIDs");
                        if (!returnedFromScan) {
                            showGuide();
                        }
                    } else {
                        updateState("toWifiSetting");
                    }
                    break;
            }
            return false;
        }
    });

    //IDs(from_ecu)從[資料庫]撈出，顯示在id_select_list
    private void updateState(String action) {
        // "unconnected" falls back to the repository through "showUIDs" when records exist;
        // otherwise it shows a non-cancelable dialog whose OK leads to "toWifiSetting". "showUIDs"
        // replaces uids with those records but does not notify the adapter, so the caller must.
        // "addUIDs" shows the hint and sets "nouid". "toWifiSetting" sets "noconnect" and shows
        // the connect dialog. Unknown actions do nothing.
        switch (action) {
            case "unconnected":
                hintLayout.setVisibility(View.GONE);
                if(uidRepository.queryRecords(ecuId,"from_ecu").size()>0){
                    updateState("showUIDs");
                }else {
                    DialogBuilder idUploadDialog = new DialogBuilder(DiyIdManagementActivityByEcu.this);
                    idUploadDialog.setMessageRes(R.string.DIY_wrong_eth);
                    idUploadDialog.setMessageColor(R.color.gray,false);
                    idUploadDialog.setCancelable(false);
                    idUploadDialog.setPositiveButton((this.getResources().getString(R.string.COMM_ok)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateState("toWifiSetting");
                        }
                    });
                    idUploadDialog.create().show();
                }
                break;
            case "showUIDs":
                hintLayout.setVisibility(View.GONE);
                uids.clear();
                uids.addAll(uidRepository.queryRecords(ecuId,"from_ecu"));
                break;
            case "addUIDs":
                hintLayout.setVisibility(View.VISIBLE);
                connectState = "nouid";
                break;
            case "toWifiSetting":
                connectState = "noconnect";
                showConnectEcuDialog();
                break;
        }
    }

    //啟動讀取線程從ecu取得ids，完成後通知handler
    //從ecu當中取得ids「不會」更新顯示ids列表
    private void fetchUids() {
        // The Message is a field of the Runnable, so each started thread sends exactly one message
        // of its own. ecuResponse is written before sending, and the handler reads it only when
        // code 0 arrives.
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuDataLoader loader = new EcuDataLoader();
                ecuResponse = loader.loadUids(ecuId);
                message.what = 0;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    //IDs(from_ecu)從[ecu]撈出，進行覆蓋、刪除
    //針對接到的ecuResponse進行動作
    private void onUidsFetched() {
        // Skips the first 12 characters and reads the rest as 12-character UIDs. A 36-character
        // response yields (36-12)/12 = 2 UIDs, from characters 12–23 and 24–35, and a trailing
        // fragment under 12 characters is dropped. A response of 12 or fewer characters loads
        // version info instead, ending in message 6. Null or "fail" goes to "unconnected".
        parsedUids.clear();
        if (ecuResponse != null && !ecuResponse.equals("fail")) {
            // Runs before the new records are written, for every successful response, including
            // one with no UIDs.
            uidRepository.updateVisibility(ecuId,1,0);
            if (ecuResponse.length() > 12) {
                uids.clear();
                hintLayout.setVisibility(View.GONE);
                for (int i = 0; i < (ecuResponse.length() - 12) / 12; i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("uid",ecuResponse.substring((i+1)*12,(i+2)*12));
                    map.put("visible",1);
                    map.put("ecu_id",ecuId);
                    parsedUids.add(map);
                }
                uidRepository.replaceRecordStrings(parsedUids);
                // The list shows what the repository returns for "from_ecu" after the replace, not
                // parsedUids directly.
                uids.addAll(uidRepository.queryRecords(ecuId,"from_ecu"));

            }else{
                // The version read runs on its own thread; its map is stored in versionInfo and
                // handled by message 6.
                new Thread(new Runnable() {
                    Message message = new Message();

                    @Override
                    public void run() {
                        EcuDataLoader loader = new EcuDataLoader();
                        versionInfo = loader.loadVersionInfo();
                        message.what = 6;
                        messageHandler.sendMessage(message);
                    }
                }).start();
            }
        }else{
            updateState("unconnected");
        }
        // Runs for every outcome. In the version-info branch, the loading dialog therefore closes
        // here before message 6 arrives.
        uidCountText.setText(R.string.DIY_UIDs_text);
        uidCountText.append(": "+uids.size());
        uidAdapter.notifyDataSetChanged();
        if (uids.size() > 0){
            selectAllCheckBox.setChecked(true);
        }
        // Every row index up to the list size starts checked after a fetch, matching the
        // select-all box set just above.
        for (int i = 0; i < uids.size(); i++) {
            uidAdapter.getCheckedStates().put(i, Boolean.TRUE);
        }
        uidAdapter.notifyDataSetChanged();
        // Ends the pull-to-refresh animation when the fetch came from a pull.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        dismissLoadingDialog();
    }
    /**
     * A one-column grid stacks the rows vertically. uidAdapter receives uids, and this class
     * mutates uids and then calls notifyDataSetChanged.
     */
    private void initAdapter() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        uidList.setLayoutManager(layoutManager);
        uidAdapter = new UidSelectAdapter(this, uids);
        uidList.setAdapter(uidAdapter);
    }

    /**
     * Pulling down refetches from the ECU without showing the loading dialog; load-more is
     * disabled.
     */
    private void initRefresh(){
        refreshLayout.setRefreshHeader(new MaterialHeader(DiyIdManagementActivityByEcu.this));
        refreshLayout.setEnableLoadMore(false);
        //下拉重新整理事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                fetchUids();
            }
        });
    }

    //上傳ID按鈕
    public void startUidUpload() {
        // Calls loader.uploadUids on a background thread with ecuId and a 14-digit local timestamp
        // running from year to second. The timestamp is formatted with Locale.US so its digits
        // stay ASCII. Status 1 posts 3 (the check comes next), status 2 posts 4, and any other
        // status posts 2. The loading dialog is closed by the handler for codes 2 and 4, or after
        // the check and refetch.
        showLoadingDialog(DiyIdManagementActivityByEcu.this);
        //拿取時戳
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
        final String timestamp = timeFormat.format(new Date(System.currentTimeMillis()));

        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuDataLoader loader = new EcuDataLoader();
                int status = loader.uploadUids(timestamp,ecuId);
                switch (status) {
                    case 1:
                        message.what = 3;// 上傳成功，開始確認
                        break;
                    case 2:
                        message.what = 4;
                        break;
                    default:
                        message.what = 2;// 上傳失敗
                        break;
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    //上傳ID確認
    public void startSingleUidCheck() {
        // Sends uidInput, the selection saved when add was pressed, together with ecuId to
        // checkUid. Result 1 posts 1, which leads to a refetch; result 2 posts 4; any other result
        // posts 2.
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuDataLoader loader = new EcuDataLoader();
                int idCheckResult = loader.checkUid(uidInput,ecuId);
                if (1 == idCheckResult) {
                    message.what = 1;
                } else if(2 == idCheckResult){
                    message.what = 4;
                } else {
                    message.what = 2;
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Shows a full-width, non-cancelable dialog. UidInputWatcher splits the typed text into
     * 12-digit lines, and only the close icon or a successful confirm dismisses the dialog.
     */
    private void showManualInputDialog() {
        LayoutInflater inflater = LayoutInflater.from( this);
        final View dialogView = inflater.inflate(R.layout.dialog_manual_uid_input,null);
        final Dialog manualDialog = new Dialog(this, R.style.SignDialog);
        // Transparent window background, so only the inflated layout is visible.
        manualDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        manualDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        manualDialog.show();
        manualDialog.setCancelable(false);
        WindowManager.LayoutParams params = manualDialog.getWindow().getAttributes();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width is set to the display width in pixels after the dialog is shown; the content view
        // is set afterwards.
        params.width = displaymetrics.widthPixels;
        manualDialog.getWindow().setAttributes(params);
        manualDialog.getWindow().setContentView(dialogView);
        final EditText manualUidInput = (EditText) dialogView.findViewById(R.id.et_uid_input);
        Button buttonConfirm = (Button) dialogView.findViewById(R.id.bt_confirm_input);
        ImageView buttonClose = (ImageView) dialogView.findViewById(R.id.iv_exit);
        //輸入時自動分段
        manualUidInput.addTextChangedListener(new UidInputWatcher(manualUidInput));

        //確定
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm keeps only digits, so the watcher's newlines and any other characters
                // are ignored; "1234 5678 9012" becomes one 12-digit UID.
                StringBuffer formatResult = new StringBuffer();
                for(int i = 0; i < manualUidInput.getText().toString().length(); i++) {
                    char c = manualUidInput.getText().toString().charAt(i);
                    if(Character.isDigit(c)) {
                        formatResult.append(c);
                    }
                }
                String tempUid = formatResult.toString();
                if(!com.lorsator.installertool.ecuModel.util.EcuVersionUtils.isValidIdList(tempUid)){
                    showAlertDialog(DiyIdManagementActivityByEcu.this,getResources().getString(R.string.DIY_incorrect_format));
                    return;
                } else {
                    // The limit is checked against the existing UIDs plus the new ones; for
                    // example, 100 listed plus 30 typed gives 130 ids. If that exceeds the limit,
                    // a message appears and the input dialog stays open with its text.
                    List<String> ids = new ArrayList<>();
                    ids.addAll(uidAdapter.getUidList());
                    for(int i=0;i<tempUid.length()/12;i++){
                        ids.add(tempUid.substring(i*12,i*12+12));
                    }
                    maxUidCount = com.lorsator.installertool.ecuModel.util.EcuVersionUtils.getProtocolCodeForList(ids);
                    if(ids.size()>maxUidCount){
                        DialogBuilder builder = new DialogBuilder(DiyIdManagementActivityByEcu.this);
                        builder.setMessage(com.lorsator.installertool.ecuModel.util.EcuVersionUtils.getEcuTitle(DiyIdManagementActivityByEcu.this, maxUidCount));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.COMM_ok),null);
                        builder.create().show();
                    } else {
                        manualDialog.dismiss();
                        // Accepted UIDs are appended with visible 2 and every row is checked.
                        // Nothing is written to the repository or sent to the ECU until an upload.
                        for(int i=0;i<tempUid.length()/12;i++){
                            Map<String, Object> item = new HashMap<>();
                            item.put("uid", tempUid.substring(i*12,i*12+12));
                            item.put("visible",2);
                            uids.add(item);
                        }
                        uidCountText.setText(R.string.DIY_UIDs_text);
                        uidCountText.append(": "+uids.size());
                        uidAdapter.setAllCheckedAndNotify(true);
                    }
                }
            }
        });
        //退出
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualDialog.dismiss();
            }
        });
    }

    //全選按鈕設定：
    public void setSelectAll(Boolean selectAll){
        // Only updates the box. The box's action runs from its click listener, so this call does
        // not change any row checks.
        selectAllCheckBox.setChecked(selectAll);
    }

    //在輸入UID時自動分段
    static class UidInputWatcher implements TextWatcher {
        /**
         * Reformats the text while it grows so that each line holds 12 digits. lastLength holds
         * the length seen after the last handled change, and the growth test compares against it.
         * setText inside onTextChanged re-enters the watcher, but lastLength is set to the new
         * length first, so the nested call sees no growth and stops.
         */
        int lastLength = 0;
        boolean isAdd = false;
        EditText manualUidInput;

        public UidInputWatcher(EditText e) {this.manualUidInput = e;}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            int delta = after - count;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the text grew past 12 characters, formatResult becomes the digits with a
            // newline inserted before every 12th digit.
            boolean isCorrectFormat = true;
            StringBuffer formatResult = new StringBuffer();
            int length = s.length();
            isAdd = (length > lastLength);
            StringBuilder digits = new StringBuilder();
            for(int i = 0; i < s.toString().length(); i++) {
                char c = s.toString().charAt(i);
                if(Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            String tempUid = digits.toString();
            String[] lines = new String[tempUid.length()/12 + 1];
            String[] manualLines = s.toString().split("\n");
            if(isAdd && s.length() > 12) {
                for(int i = 0; i < tempUid.length(); i++) {
                    char c = tempUid.charAt(i);
                    if(i != 0 && i % 12 == 0) {
                        formatResult.append("\n");
                    }
                    formatResult.append(c);
                }
                //略過空行與12倍數長度的行，依第一個其他行是否超過12位決定是否重新分段
                for(int i=0;i<manualLines.length;i++){
                    // Example: "123456789012\n12345" has a 12-character line, which is skipped,
                    // then a 5-character line, so isCorrectFormat becomes false and the text stays
                    // as typed. Pasting 24 digits on one line gives one 24-character line, which
                    // is skipped, so the flag stays true and the text is split into two lines.
                    if(manualLines[i].length()==0||manualLines[i].length()%12==0){
                        continue;
                    }
                    // "1234567890123" is a single 13-character line, so it is reformatted to
                    // "123456789012\n3" and lastLength becomes 14.
                    isCorrectFormat = manualLines[i].length()>12;
                    break;
                }
                if(isCorrectFormat){
                    // Set before setText, so the nested onTextChanged call compares 14 with 14 and
                    // does not treat it as growth.
                    lastLength = formatResult.length();
                    manualUidInput.setText(formatResult.toString());
                    manualUidInput.setSelection(formatResult.length());
                    return;
                }

            }else if(isAdd){
                // Growth that leaves 12 or fewer characters returns without updating lastLength,
                // so lastLength can lag behind while a first line is typed.
                return;
            }
            // Records the current length after shrinking or equal-length edits, and after growth
            // left unformatted.
            lastLength = s.length();
        }
        @Override
        public void afterTextChanged(Editable s) {}
    }

    //計算視圖在螢幕上的範圍並依偏移量擴展
    public int[] getExpandedBounds(View target, int startLeft, int startTop, int endRight, int endBottom) {
        // Returns {left, top, right, bottom} in screen pixels from the view's on-screen position
        // and size, with each offset added to its edge; negative start offsets and positive end
        // offsets enlarge the box. Example: a view at (100, 200), 80 wide and 40 high, with
        // offsets 20, -30, -20, 0 gives {120, 170, 160, 240}. The view must already be laid out,
        // since an unmeasured view reports zero width and height.
        int[] startLocation = new int[2];
        int[] endLocation = new int[4];
        int left, top, right, bottom;
        target.getLocationOnScreen(startLocation);
        left = startLocation[0] + startLeft;
        top = startLocation[1] + startTop;
        right = startLocation[0] + target.getWidth() + endRight;
        bottom = startLocation[1] + target.getHeight() + endBottom;
        endLocation[0] = left;
        endLocation[1] = top;
        endLocation[2] = right;
        endLocation[3] = bottom;
        return endLocation;
    }

}

package com.lorsator.installertool.ecuModel.setting.DIY;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.storage.InfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the ECU for its list of UIDs, saves them under the ECU id and enables Next once a state has
 * been handled.
 */
public class DiyCheckInfoActivityByEcu extends BaseActivityByEcu {

    private Button nextButton;
    /**
     * Stays "" when there are no extras; a non-empty bundle without "ecuId" sets it to null.
     */
    private String ecuId = "";
    private List<Map<String, Object>> displayedUids = new ArrayList<>();
    private List<Map<String, Object>> uidMaps = new ArrayList<>();
    private String ecuResponse;
    private InfoDao ecuUidStore;
    private boolean wifiSettingsOpened = false;

    private void setButtonEnabled(boolean enabled) {
        // Enable or disable the button based on the enabled flag
        nextButton.setEnabled(enabled);
    }

    /**
     * Handles different UI states and actions based on the current state.
     */
    private void handleState(String state) {
        // Use a switch case to handle different state scenarios.
        switch (state) {
            // The response is the 12-character ECU id followed by 12-character UIDs; a shorter
            // response never reaches here.
            case "showUIDs":
                // Extract the UID prefix from the response string
                String responseEcuId = ecuResponse.substring(0, 12);
                // Clear the displayedUids list in preparation for adding new UIDs
                displayedUids.clear();

                // If the extracted prefix matches the stored ecuId
                if (responseEcuId.equals(ecuId)) {
                    // For each segment of the remaining response string
                    // (segmenting every 12 characters), create a new map, add the UID,
                    // visibility flag, and the ECU ID, and add it to the uidMaps list
                    for (int i = 0; i < (ecuResponse.length() - 12) / 12; i++) {
                        Map<String, Object> tempMap = new HashMap<>();
                        tempMap.put("uid", ecuResponse.substring((i + 1) * 12, (i + 2) * 12));
                        tempMap.put("visible", 1);
                        tempMap.put("ecu_id", responseEcuId);
                        uidMaps.add(tempMap);
                    }

                    // After creating these maps, update the stored visibility for this ECU
                    ecuUidStore.updateVisibility(ecuId, 1, 0);
                    // Store the new UID records
                    ecuUidStore.replaceRecordStrings(uidMaps);
                    // Query the database for the newly updated records and add them to the displayedUids list
                    displayedUids.addAll(ecuUidStore.queryRecords(ecuId, "from_ecu"));
                }
                // Next is enabled even if the ECU id in the response does not match, and then no
                // UIDs are shown.
                setButtonEnabled(true);
                break;

            case "unconnected":
                // If no records are found for the current ECU ID in the ECU UID store,
                // switch to the "toWifiSetting" state. Otherwise, fall through to the
                // "toIdManagement" state
                if (ecuUidStore.queryRecords(ecuId, "from_ecu").size() <= 0) {
                    handleState("toWifiSetting");
                    return;
                }

            // "unconnected" with saved records falls through to here on purpose, because there is
            // no break.
            case "toIdManagement":
                // Enable the "next" button if the state is "unconnected" (with records found)
                // or "toIdManagement"
                setButtonEnabled(true);
                break;

            case "toWifiSetting":
                // Open the Wi-Fi settings only once, so a return from them does not reopen them
                if (wifiSettingsOpened) break;
                wifiSettingsOpened = true;
                // Launch an intent to open the Wi-Fi settings
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Start the activity for result
                startActivityForResult(wifiIntent, 0);
                break;
        }
    }

    /**
     * The handler is made on the main thread, so updateUi runs on the UI thread even though the
     * fetch is done in the background.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                updateUi();
            }
            return false;
        }
    });

    /**
     * Initiates a data fetch operation to retrieve UIDs. The method first shows a loading dialog
     * and then starts a new thread that creates an EcuDataLoader instance to get data for the current
     * ecuId. Once the data has been fetched, a Message is sent to the mHandler to update the UI.
     */
    private void fetchUidData() {
        // Show a loading dialog to provide visual feedback to the user that data is being fetched
        showLoadingDialog(this);

        // Start a new thread to fetch the data in the background
        new Thread(new Runnable() {
            // Create a new message object to store information about the data fetch result
            Message message = new Message();

            @Override
            public void run() {
                // Create an instance of EcuDataLoader
                EcuDataLoader loader = new EcuDataLoader();
                // Fetch data using the current ecuId and store the result in ecuResponse
                ecuResponse = loader.requestUidData(ecuId);
                // Set the message's 'what' field to 0, which the handler checks for
                message.what = 0;
                // Send the message to the mHandler for processing
                mHandler.sendMessage(message);
            }
        }).start();
    }

    private void updateUi() {
        displayedUids.clear();
        uidMaps.clear();
        // A null or "fail" response means the ECU could not be reached; an empty string, or one
        // shorter than an ECU id, means it has no UIDs.
        if (ecuResponse == null || ecuResponse.equals("fail")) {
            handleState("unconnected");
        } else if (ecuResponse.length() < 12) {
            handleState("toIdManagement");
        } else {
            handleState("showUIDs");
        }
        dismissLoadingDialog();
    }

    private void initViews() {
        nextButton = (Button) findViewSafe(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ecuId", ecuId);
                launchActivityWithBundle(DiyIdManagementActivityByEcu.class, bundle);
            }
        });
        ecuUidStore = new InfoDao(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) ecuId = bundle.getString("ecuId");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diy_check_info_by_ecu);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initViews();
    }

    @Override
    protected void onResume() {
        // The fetch runs on every resume, including the return from Wi-Fi settings.
        fetchUidData();
        super.onResume();
    }
}

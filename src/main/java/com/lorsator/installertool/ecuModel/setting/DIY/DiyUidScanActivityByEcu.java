package com.lorsator.installertool.ecuModel.setting.DIY;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Collects inverter UIDs and returns them to the caller under "scanUIDs" with result code 2.
 */
public class DiyUidScanActivityByEcu extends BaseActivityByEcu implements OnCaptureCallback {

    // Maximum number of UIDs allowed
    private int maxUids = 120;

    // Counter for scans
    private int scanCount = 1;

    // Initialize an empty list to hold initial UIDs
    private ArrayList<String> initialUids = new ArrayList<>();

    // Store the ECU ID
    private String ecuId = "";

    // UI elements
    private ListView uidListView;  // UI element for the list of UIDs
    private Button confirmButton;  // UI element for the confirm button

    // UidScanAdapter instance for managing the UID list
    private UidScanAdapter uidScanAdapter;

    // Handler for scheduling tasks on the main thread
    private Handler handler = new Handler();
    private ActionBarByEcu mActionBarByEcu;
    private void initViews() {
        uidListView = findViewById(R.id.uid_List);
        confirmButton = findViewById(R.id.btn_next);
        previewView = findViewById(R.id.base_surface_view);
        viewfinderView = findViewById(R.id.base_viewfinder_view);
        statusView = findViewById(R.id.status_view);
        mActionBarByEcu = findViewById(R.id.action_bar);

        statusView.setVisibility(View.INVISIBLE);

        // Retrieve the maximum UID count for the ECU version
        maxUids = EcuVersionUtils.getProtocolCode();

        // The ECU id is taken from the application, not from the intent.
        ecuId = BaseApplication.getCurrentDeviceId();

        uidScanAdapter = new UidScanAdapter(this, uidItems);
        uidListView.setAdapter(uidScanAdapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
            }
        });

        // Going back from the action bar also returns the scanned list, the same as the confirm
        // button.
        mActionBarByEcu.setBackOnclick(true);
        mActionBarByEcu.setBackOnClickListener(new ActionBarByEcu.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        // Initialize the scanner with the current context, preview view, viewfinder view, and status view.
        captureManager = new CaptureHelper(this, previewView, viewfinderView, statusView);

        // Set the result callback; this activity receives the scan results.
        captureManager.setOnCaptureCallback(this);

        captureManager.onCreate();

        // Configure the scanning options
        captureManager.vibrate(true);
        captureManager.fullScreenScan(false);
        captureManager.supportZoom(false);
        captureManager.supportAutoZoom(true);
        captureManager.continuousScan(true);
        captureManager.autoRestartPreviewAndDecode(false);
        captureManager.tooDarkLux(45.0F);
        captureManager.brightEnoughLux(100.0F);
    }

    /**
     * Checks whether a new UID is unique by comparing it to a list of existing UIDs.
     * @param uid The UID to check.
     * @param uidItems The list of existing UID items to check against.
     * @return true if the UID is new and unique, otherwise false.
     */
    private boolean isNewUid(String uid, List<Map<String, Object>> uidItems) {
        // Loop through each existing UID item in the list
        for (Map<String, Object> item : uidItems) {
            // Every item must have a "uid" entry; a null value would throw here.
            Object uidDataItem = item.get("uid");  // Retrieve the UID data from the item

            // If the provided UID matches any existing UID, return false (UID not new)
            if (uidDataItem.equals(uid)) return false;
        }

        // If no match found, return true (UID is new and unique)
        return true;
    }
    private void returnResult() {
        // Initialize a new ArrayList to hold the UID strings
        ArrayList<String> uids = new ArrayList<>();

        // Loop through each item in the uidItems list
        for (Map<String, Object> uidItem : uidItems) {
            // Extract the UID data and convert to a string, then add to the uids ArrayList
            uids.add(String.valueOf(uidItem.get("uid")));
        }

        // Create a new Intent to hold the UID data
        Intent intent = new Intent();

        // Put the ArrayList of UIDs into the Intent under the key "scanUIDs"
        intent.putStringArrayListExtra("scanUIDs", uids);

        // Set the result with a result code of 2 and the Intent
        setResult(2, intent);

        // Finish the current activity, returning the user to the previous activity
        finish();
    }
    private void vibrate() {
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate the device for 200 milliseconds
        vib.vibrate(200);
    }
    /**
     * Remove an item from the UID items list and update the UI.
     *
     * @param itemIndex The index of the item to be removed from the list.
     */
    public void removeItem(int itemIndex) {
        // Removes by position; itemIndex must be within the list, or remove throws.
        uidItems.remove(itemIndex);
        uidScanAdapter.notifyDataSetChanged();
    }

    public boolean isNumeric(String str) {
        String pattern = "^[-\\+]?[\\d]*$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    @Override
    public boolean onResultCallback(String result) {
        vibrate();
        Dialog myDialog;
        DialogBuilder builder;
        // If the format is bad, nothing is added and a dialog is shown; scanning only starts again
        // when Retry is tapped.
        if (!EcuVersionUtils.isValidIdList(result) || !isNumeric(result)) {
            builder = new DialogBuilder(this);
            builder.setTitleRes(R.string.warning);
            builder.setTitleColor(R.color.Background2, false);
            builder.setMessageRes(R.string.uidScanWrongMsg);
            builder.setMessageColor(R.color.Background2, false);
            builder.setCancelable(false);

            // Set up button click listeners for dialog
            String retryButtonText = getResources().getString(R.string.retry);
            View.OnClickListener retryButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(restartScanTask, 1000);
                }
            };
            builder.setButton(retryButtonText, retryButtonClickListener);

            //Construct and display the dialog
            myDialog = builder.build();
            myDialog.show();

        } else {
            // The limit is checked against all the UIDs together: passed-in, scanned and the new
            // one. For example, 119 existing UIDs plus 1 new one gives 120, which fits a limit of
            // 120.
            List<String> listCheck = new ArrayList<>();
            listCheck.addAll(initialUids);
            for (Map<String, Object> item : uidItems) {
                listCheck.add(String.valueOf(item.get("uid")));
            }
            listCheck.add(result);

            // The limit can change with the mix of UIDs in the list, so it is worked out again on
            // every scan.
            maxUids = EcuVersionUtils.getProtocolCodeForList(listCheck);
            if (listCheck.size() <= maxUids) {
                // If UID is valid and total UIDs are within the limit
                if (isNewUid(result, uidItems) && !initialUids.contains(result)) {
                    // Add the new UID to the list
                    Map<String, Object> newItem = new HashMap<>();
                    newItem.put("uid", result);
                    // Visibility 2 marks the UIDs scanned here, as opposed to 1 for the ones that
                    // come from the ECU.
                    newItem.put("visible", 2);
                    newItem.put("ecu_id", ecuId);
                    // Added at the top so the newest scan is shown first.
                    uidItems.add(0, newItem);
                    uidScanAdapter.notifyDataSetChanged();
                    scanCount++;
                    handler.postDelayed(restartScanTask, 1500);
                } else {
                    // If UID is not new, show a dialog
                    builder = new DialogBuilder(this);
                    builder.setTitleRes(R.string.warning);
                    builder.setTitleColor(R.color.Background2, false);
                    builder.setMessageText(result + getResources().getString(R.string.ecuUidExistMsg));
                    builder.setMessageColor(R.color.Background2, false);
                    builder.setCancelable(false);

                    // Set up button click listeners for dialog
                    String retryButtonText = getResources().getString(R.string.retry);
                    View.OnClickListener retryButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.postDelayed(restartScanTask, 1000);
                        }
                    };
                    builder.setButton(retryButtonText, retryButtonClickListener);

                    // Construct and display the dialog
                    myDialog = builder.build();
                    myDialog.show();
                }
            } else {
                // If the total number of UIDs exceeds the limit
                builder = new DialogBuilder(this);
                builder.setTitleRes(R.string.warning);
                builder.setTitleColor(R.color.Background2, false);
                // The message text is built from the limit that was just worked out.
                builder.setMessageText(EcuVersionUtils.getEcuTitle(this, maxUids));
                builder.setMessageColor(R.color.Background2, false);
                builder.setCancelable(false);

                // Set up button click listeners for dialog
                String retryButtonText = getResources().getString(R.string.retry);
                View.OnClickListener retryButtonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.postDelayed(restartScanTask, 1000);
                    }
                };
                builder.setButton(retryButtonText, retryButtonClickListener);

                // Construct and display the dialog
                myDialog = builder.build();
                myDialog.show();
            }
        }
        return false;
    }


    // Helper that drives the barcode scanning
    private CaptureHelper captureManager;

    // SurfaceView for the camera preview
    private SurfaceView previewView;

    // Custom view for the viewfinder
    private ViewfinderView viewfinderView;

    // Extra view handed to the scanner, hidden at start
    private View statusView;

    // List to hold the scanned UIDs
    private List<Map<String, Object>> uidItems = new ArrayList<>();


    // Task to restart the scanning process
    Runnable restartScanTask = new Runnable() {
        @Override
        public void run() {
            try {
                captureManager.restartPreviewAndDecode();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_diy_uid_scan_by_ecu);

        // Retrieve the Intent that started this activity
        Intent intent = getIntent();
        // Retrieve any extra data associated with the Intent
        Bundle bundle = intent.getExtras();
        // Check if the Bundle is not null and not empty
        if (bundle != null && !bundle.isEmpty()) {
            // If there is a UID number in the Bundle, save it in the 'initialUids' variable
            initialUids = bundle.getStringArrayList("uidNumber");
        }
        // Call the initViews() method to initialize views and set up UI components
        initViews();
    }
    /**
     * Called when the activity is destroyed. Overrides the default onDestroy method to add custom behavior.
     * Specifically, it releases the scanner.
     */
    @Override
    protected void onDestroy() {
        // Call the superclass's onDestroy method
        super.onDestroy();

        // Release the scanner
        captureManager.onDestroy();
    }

    /**
     * Called when a key is pressed. Overrides the default onKeyDown method to add custom behavior.
     * Specifically, if the back button is pressed, it will call returnResult() and finish().
     *
     * @param keyCode The keycode of the key that was pressed
     * @param event The key event representing the key press
     * @return Whether the key event was handled by this method
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the back button is pressed and the action is ACTION_DOWN
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Call returnResult() to handle any actions needed when exiting this activity
            returnResult();
            // Call finish() to close this activity
            finish();
            // Return true to indicate that this method has handled the key event
            return true;
        } else {
            // If back button is not pressed, call the superclass's onKeyDown method
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called when the activity is paused. Forwards the event to the scanner.
     */
    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    /**
     * Called when the activity is resumed. Forwards the event to the scanner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    /**
     * Called when a touch event occurs. Forwards the event to the scanner for further processing.
     * @param event The motion event
     * @return Whether the event was handled by this method
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        captureManager.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}

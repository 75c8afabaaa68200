/*
 * Runs a continuous camera scan that stores each valid UID for the current device and lists the
 * UIDs added in this session, newest first. CaptureHelper is set up in initView and follows the
 * activity's lifecycle through the overridden callbacks. Automatic restart is off, so each decode
 * ends with resumeScanRunnable posted, either after a delay or from a dialog button.
 * onResultCallback checks the format, then checks the total of existing, scanned and new UIDs
 * against the limit EcuVersionUtils computes for that list. It then asks InfoDao whether the
 * record can be inserted before writing it. The existing UIDs arrive in the launching intent.
 */
package com.lorsator.installertool.ecuModel.setting.idManagement;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.storage.InfoDao;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;
import com.king.zxing.ViewfinderView;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class IdScanActivityByEcu extends BaseActivityByEcu implements OnCaptureCallback {

    private CaptureHelper captureHelper;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View hintView;
    private Button closeButton;
    private int maxCount = 120;
    private int scanCount = 1;
    private String currentEcuId = "";
    private Handler handler = new Handler();
    private InfoDao dataHelper;
    /**
     * A one-record batch reused for each scan and cleared before use.
     */
    private List<Map<String, Object>> newRecords = new ArrayList<>();
    private ListView listView;
    /**
     * Records stored in this session, with the newest at index 0. ScanResultAdapter holds this
     * same list.
     */
    private List<Map<String, Object>> scannedRecords = new ArrayList<>();
    private ScanResultAdapter scanAdapter;
    /**
     * UIDs already on the device, taken from the intent's uidNumber extra. They count toward
     * maxCount.
     */
    private ArrayList<String> existingUids = new ArrayList<>();

    /**
     * Restarts capture after a result. Every exit path of onResultCallback() posts this, either directly or from
     * a dialog button, or scanning would stay stopped.
     */
    Runnable resumeScanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                captureHelper.restartPreviewAndDecode();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    private void initView() {
        listView = (ListView) findViewById(R.id.list_detail);
        closeButton = findViewById(R.id.cancel_btn);
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        hintView = findViewById(R.id.tv_hint);
        hintView.setVisibility(View.INVISIBLE);
        dataHelper = new InfoDao(this);
        // An initial limit only. onResultCallback() recomputes it from the full UID list on each scan.
        maxCount = EcuVersionUtils.getProtocolCode();
        currentEcuId = BaseApplication.getCurrentDeviceId();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // CaptureHelper takes views from the inflated layout, so it is built only after the
        // lookups above. Its onCreate runs here, before the onResume forward.
        captureHelper = new CaptureHelper(this, surfaceView, viewfinderView, hintView);
        captureHelper.setOnCaptureCallback(this);
        captureHelper.onCreate();
        captureHelper.vibrate(true);
        captureHelper.fullScreenScan(false);
        captureHelper.supportZoom(false);
        captureHelper.supportAutoZoom(true);
        captureHelper.continuousScan(true);
        captureHelper.autoRestartPreviewAndDecode(false);
        captureHelper.tooDarkLux(45f);
        captureHelper.brightEnoughLux(100f);
    }

    /**
     * Vibrates for 200 milliseconds on every decoded result, whether valid or not.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Called from a row's delete button after storage has been updated. This is the same list the
     * adapter holds, so resetting the adapter redraws the list without the removed row.
     */
    public void removeItem(int position) {
        scannedRecords.remove(position);
        listView.setAdapter(scanAdapter);
    }

    /**
     * Accepts an optional leading sign followed only by digits. For example, -123 and 4567 pass,
     * while 12a and 1.5 fail.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    @Override
    public boolean onResultCallback(String result) {
        Dialog input_dialog = null;
        Boolean showDialogSuccess = false;
        vibrate();
        // Both checks must pass. Anything else goes to the format dialog in the final else branch.
        if (EcuVersionUtils.isValidIdList(result) && isNumeric(result)) {
            // Counts the candidate as if it were already added. With 3 existing UIDs, 2 scanned
            // and this result, the list has 6 entries, and the limit is recomputed for that whole
            // list.
            List<String> allUids = new ArrayList<>();
            allUids.addAll(existingUids);
            for (Map<String, Object> item : scannedRecords) {
                allUids.add(String.valueOf(item.get("uid")));
            }
            allUids.add(result);
            maxCount = EcuVersionUtils.getProtocolCodeForList(allUids);
            // Over the limit, the result is not stored. Only the dialog is shown, and its button
            // restarts scanning.
            if (allUids.size() <= maxCount) {
                showDialogSuccess = true;
            } else {
                DialogBuilder input_dialog_bt = new DialogBuilder(this);
                input_dialog_bt.setTitle(R.string.tip_title);
                input_dialog_bt.setTitleColor(R.color.white, false);
                input_dialog_bt.setMessage(EcuVersionUtils.getEcuTitle(this, maxCount));
                input_dialog_bt.setMessageColor(R.color.white, false);
                input_dialog_bt.setCancelable(false);
                input_dialog_bt.setPositiveButton(getResources().getString(R.string.tip_good), new View.OnClickListener() {
                    public void onClick(View v) {
                        handler.postDelayed(resumeScanRunnable, 1000);
                    }
                });

                input_dialog = input_dialog_bt.create();
                input_dialog.show();
            }

            if (showDialogSuccess) {
                newRecords.clear();
                Map<String, Object> uidMap = new HashMap<>();
                uidMap.put("uid", result);
                uidMap.put("visible", 2);
                uidMap.put("ecu_id", currentEcuId);
                newRecords.add(uidMap);
                // InfoDao decides whether the record may be inserted. When it refuses, the
                // already-exists dialog names the result.
                Boolean canSave = dataHelper.canInsert(newRecords);
                if (canSave) {
                    dataHelper.replaceRecordStrings(newRecords);
                    // Inserted at index 0 so the newest scan appears at the top. A fresh adapter
                    // is set on the list to redraw it.
                    scannedRecords.addAll(0, newRecords);
                    scanAdapter = new ScanResultAdapter(this, scannedRecords);
                    listView.setAdapter(scanAdapter);
                    scanCount = scanCount + 1;
                    // A successful scan restarts scanning after 1.5 seconds. Each dialog path
                    // waits for its button, then 1 second.
                    handler.postDelayed(resumeScanRunnable, 1500);
                } else {
                    DialogBuilder input_dialog_bt = new DialogBuilder(this);
                    input_dialog_bt.setTitle(R.string.tip_title);
                    input_dialog_bt.setTitleColor(R.color.white, false);
                    input_dialog_bt.setMessage(result + getResources().getString(R.string.tip_already_exist));
                    input_dialog_bt.setMessageColor(R.color.white, false);
                    input_dialog_bt.setCancelable(false);
                    input_dialog_bt.setPositiveButton(getResources().getString(R.string.tip_good), new View.OnClickListener() {
                        public void onClick(View v) {
                            handler.postDelayed(resumeScanRunnable, 1000);
                        }
                    });
                    input_dialog = input_dialog_bt.create();
                    input_dialog.show();
                }
            }
        } else {
            DialogBuilder input_dialog_bt = new DialogBuilder(this);
            input_dialog_bt.setTitle(R.string.tip_title);
            input_dialog_bt.setTitleColor(R.color.white, false);
            input_dialog_bt.setMessageRes(R.string.format_not_correct_tip);
            input_dialog_bt.setMessageColor(R.color.white, false);
            input_dialog_bt.setCancelable(false);
            input_dialog_bt.setPositiveButton(getResources().getString(R.string.tip_good), new View.OnClickListener() {
                public void onClick(View v) {
                    handler.postDelayed(resumeScanRunnable, 1000);
                }
            });
            input_dialog = input_dialog_bt.create();
            input_dialog.show();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_id_scan);
        // Without extras, existingUids keeps its empty default.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            existingUids = bundle.getStringArrayList("uidNumber");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback is forwarded to CaptureHelper after the superclass call.
        captureHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events go to CaptureHelper first. The superclass still handles them and supplies
        // the return value.
        captureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

package com.lorsator.installertool.ecuModel.setting.DIY;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.storage.InfoDao;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;

import java.util.regex.Pattern;

import skin.support.content.res.SkinCompatResources;

/**
 * Scans an ECU id barcode and passes the id on to DiyIdManagementActivityByEcu.
 */
public class DiyScanActivityByEcu extends BaseActivityByEcu implements OnCaptureCallback {

    // UI elements
    private TextView ecuIdText;  // Displays the ECU ID
    private Button idManagementButton;  // Button to navigate to the ECU management activity

    // SurfaceView for the camera preview
    private SurfaceView previewView;

    // Custom view for the viewfinder
    private ViewfinderView viewfinderView;

    // Extra view handed to the scanner, hidden at start
    private View statusView;

    // Helper that drives the barcode scanning
    private CaptureHelper captureManager;

    // Store the ECU ID
    private String ecuId = "";

    // Handler for scheduling tasks on the main thread
    private Handler handler = new Handler();

    /**
     * Enables or disables the idManagementButton based on the provided boolean value.
     * @param enabled Determines whether the button should be enabled or disabled
     */
    private void setButtonEnabled(boolean enabled) {
        if (enabled) {
            idManagementButton.setEnabled(true);  // Enable the button
            // Set the skin's background color
            idManagementButton.setBackgroundColor(SkinCompatResources.getColor(this, 2131099734));
        } else {
            idManagementButton.setEnabled(false);  // Disable the button
            // Set the background color to gray
            idManagementButton.setBackgroundColor(Color.GRAY);
        }
    }

    private void initViews() {
        ecuIdText = findViewById(R.id.ecu_id_text);
        idManagementButton = findViewById(R.id.btn_diy_id_management);
        previewView = findViewById(R.id.base_surface_view);
        viewfinderView = findViewById(R.id.base_viewfinder_view);
        statusView = findViewById(R.id.status_view);
        // Hidden before it is handed to CaptureHelper.
        statusView.setVisibility(View.INVISIBLE);

        // Made and then dropped right away; the object is never used.
        new InfoDao(this);

        setButtonEnabled(false);  // Initially disable the button
        idManagementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ecuId", ecuId);
                // Launch the new activity
                launchActivityWithBundle(DiyIdManagementActivityByEcu.class, bundle);
            }
        });

        // Vibrate the device for 200 milliseconds
        vibrate();
        // Initialize the scanner with the current context, preview view, viewfinder view, and status view.
        captureManager = new CaptureHelper(this, previewView, viewfinderView, statusView);

        // Set the result callback; this activity receives the scan results.
        captureManager.setOnCaptureCallback(this);

        // The result callback is set before onCreate() and the options below, so no result arrives
        // without a receiver.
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

    // ECU ID Validation
    public boolean isNumeric(String str) {
        // Regex pattern to match optional + or - followed by zero or more digits
        String pattern = "^[-\\+]?[\\d]*$";
        return Pattern
                .compile(pattern)
                .matcher(str)
                .matches();
    }
    private void vibrate() {
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate the device for 200 milliseconds
        vib.vibrate(200);
    }
    /**
     * Called with each scanned code. A 12-digit code is taken as the ECU ID,
     * anything else shows an error dialog.
     *
     * @param result The scanned string.
     * @return Always false.
     */
    @Override
    public boolean onResultCallback(String result) {
        // A valid id has exactly 12 characters; because of isNumeric, a leading sign would still
        // count as one of the 12.
        if (result.length() == 12 && isNumeric(result)) {
            ecuId = result;
            ecuIdText.setText(result);
            setButtonEnabled(true);
            // Scanning starts again after 1.5 s, so the id just scanned is shown before it can be
            // replaced.
            handler.postDelayed(restartScanTask, 1500);
        } else {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setMessageRes(R.string.diyShowScanWrongMsg);
            builder.setMessageColor(R.color.Background2, false);
            builder.setCancelable(false);

            //Set up button click listeners for dialog
            String retryButtonText = getResources().getString(R.string.retry);
            View.OnClickListener retryButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After a bad scan Next is disabled, even though the last valid ecuId is still
                    // stored.
                    setButtonEnabled(false);
                    handler.postDelayed(restartScanTask, 1000);
                }
            };
            builder.setButton(retryButtonText, retryButtonClickListener);

            //Construct and display the dialog
            Dialog myDialog = builder.build();
            myDialog.show();
        }
        // Returns false every time; the next scan is only started by restartScanTask.
        return false;
    }
    /**
     * Any failure while restarting is logged and ignored, so a restart that runs after release
     * does not crash.
     */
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_diy_scan_by_ecu);
        initViews();
    }

    /**
     * Releases the scanner when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy; captureManager must not be used after this.
        captureManager.onDestroy();
    }

    /**
     * Forwards the onPause lifecycle event to the scanner.
     */
    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    /**
     * Forwards the onResume lifecycle event to the scanner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    /**
     * Handles touch events on the activity. Any touch event is forwarded to the scanner.
     *
     * @param event The touch event to handle.
     * @return Returns the result of the superclass's onTouchEvent method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forward the touch event to the scanner for handling
        captureManager.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}

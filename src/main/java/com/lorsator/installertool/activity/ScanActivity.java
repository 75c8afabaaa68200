/*
 * Runs a continuous barcode scanner that collects codes accepted by a prefix rule and returns them
 * to the caller as a JSON result. onCreate reads the ecuId, dcType and channel extras, parses
 * dcType as a JSON string map of rules, and starts scanning; any exception there is logged and the
 * screen closes. Each decode beeps and passes through addScannedCode, which fills scannedCodes.
 * The back key and the hint image both open a confirm dialog, and its confirm action builds the
 * result. Camera lifecycle and permission callbacks are forwarded to CaptureManager.
 */
package com.lorsator.installertool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.view.ConfirmDialog2;
import com.lorsator.installertool.view.MyViewfinderView;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描界面
 */
public class ScanActivity extends BaseActivity {

    private final String tag = ScanActivity.class.getSimpleName();
    @SuppressLint("HandlerLeak")
    private MessageHandler handler = new MessageHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            return false;
        }
    });


    private ImageView hintImage;
    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;

    private String scannedText;

    /**
     * Accepted codes in scan order, with no duplicates; the confirm dialog reads them when it
     * builds the result.
     */
    private List<String> scannedCodes = new ArrayList<>();

    private ConfirmDialog2 confirmDialog;

    private String ecuId;

    private String dcType;

    private String channel;

    /**
     * Rules parsed from the dcType extra: prefix_rule holds the comma-separated accepted prefixes,
     * and dc_type is copied into every result entry.
     */
    private HashMap<String, String> rules;


    //条码是否识别正确添加到扫描列表中
    private void addScannedCode(String code) {
        // The message defaults to the not-belong notice and is replaced only when the code is a
        // duplicate or matches a prefix. The duplicate check runs first, so a repeated code
        // reports already-exists even if it matches. Example with prefix_rule "AB,CD": "AB12" is
        // added, a second "AB12" is reported as existing, and "XY9" is reported as not belonging
        // and is not added.
        int resId = R.string.notify_code_not_belong;
        String[] prefixes = rules.get("prefix_rule").split(",");
        boolean exists = false;
        for (String scannedCode : scannedCodes) {
            if (code.equals(scannedCode)) { //列表中已经存在输入项
                resId = R.string.notify_code_already_exists;
                exists = true;
                break;
            }
        }

        if (!exists) {
            for (String prefix : prefixes) {
                if (code.startsWith(prefix)) {
                    scannedCodes.add(code);
                    resId = R.string.notify_addition_succeed;
                    break;
                }
            }
        }

        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    //识别到条码后提示并加入扫描列表
    private void handleBarcodeResult(BarcodeResult result) {
        // Runs for every decode the continuous scanner delivers, so the beep sounds even when the
        // code is then rejected.
        beepManager.playBeepSoundAndVibrate();
        scannedText = result.getText();
        addScannedCode(scannedText);
    }


    @Override
    public void onBackPressed() {
        confirmDialog.show();

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_scan);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcodeView);
        MyViewfinderView viewFinderView = (MyViewfinderView) findViewById(R.id.viewfinderView);
        hintImage = (ImageView) findViewById(R.id.hint) ;

        barcodeView.setStatusText("");

        captureManager = new CaptureManager(this, barcodeView);


        confirmDialog = new ConfirmDialog2(this, R.style.myDialogTheme);
        confirmDialog.setTitleText(getResources().getString(R.string.cancel));
        confirmDialog.setMessageText(getResources().getString(R.string.sure_back));
        confirmDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();

                Intent intent = new Intent();
                Map<String, String> resultBundle = new HashMap<>();
                resultBundle.put("ecuId", ecuId);
                resultBundle.put("channel", channel);
                resultBundle.put("dcType", dcType);

                List<String> dcList = new ArrayList<>();

                // Each code gets one entry per comma-separated channel, or a single entry with an
                // empty channel part when no channel was passed. Example with codes [A1, B2],
                // dc_type T and channel "1,2": A1/T/1, A1/T/2, B2/T/1, B2/T/2. An empty channel
                // gives A1/T/ and B2/T/.
                if (channel != null && !"".equals(channel)) {
                    String[] channels = channel.split(",");
                    for (String code : scannedCodes) {
                        for (String ch : channels) {
                            dcList.add(code + "/" + rules.get("dc_type") + "/" + ch);
                        }
                    }
                } else {
                    for (String code : scannedCodes) {
                        dcList.add(code + "/" + rules.get("dc_type") + "/");
                    }
                }


                // dcList is stored as a JSON string inside the map, and the whole map is then
                // serialized again into the "result" extra, so the caller has to decode twice.
                resultBundle.put("dcList", GsonHelper.toJson(dcList));
                intent.putExtra("result", GsonHelper.toJson(resultBundle));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        hintImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
               confirmDialog.show();
            }
        });

        // dcType is expected to be a JSON object of strings; if reading or parsing fails, the
        // error is logged and the screen closes before scanning starts.
        try {
            ecuId = getIntent().getStringExtra("ecuId");
            dcType = getIntent().getStringExtra("dcType");
            channel = getIntent().getStringExtra("channel");
            Type stringMapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            rules = GsonHelper.fromJsonType(dcType, stringMapType);
            Log.e(tag, ecuId + " == " + dcType + " == " + channel);
            startScanning();
        } catch (Exception e) {
            Logger.e(e, tag);
            finish();
        }
    }

    /**
     * 扫描框
     */
    private void startScanning() {


        if (captureManager == null) {
            captureManager = new CaptureManager(this, barcodeView);
        }

        if (beepManager == null) {
            beepManager = new BeepManager(this);
        }

        // Hides the laser line and makes the viewfinder mask fully transparent.
        barcodeView.getViewFinder().setLaserVisibility(false);
        barcodeView.getViewFinder().setMaskColor(Color.parseColor("#00000000"));
        captureManager.onResume();
        // Continuous mode keeps decoding after each result instead of stopping, so a code held in
        // view is handled again; the duplicate check in addScannedCode keeps it out of the list.
        barcodeView.decodeContinuous(result -> handleBarcodeResult(result));


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards resume so the camera restarts when the activity returns to the foreground.
        if (captureManager != null) {
            captureManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (captureManager != null) {
            captureManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (captureManager != null) {
            captureManager.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (captureManager != null) {
            captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

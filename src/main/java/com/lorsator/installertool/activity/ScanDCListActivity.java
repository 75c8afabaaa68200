/*
 * Scans DC serial codes, checks the channels of each accepted code against the server, lists the
 * channels still to register, and submits the list in one batch request. A decode passes the
 * isProcessing gate in onBarcodeResult. handleCodeInput then checks length and prefix, and
 * checkDcExists asks the server which channels already exist. The remaining code-channel pairs
 * replace any earlier entries for that code in pendingCodes, which the RecyclerView shows.
 * Submitting merges the channels of the same code into one entry per code before sending.
 */
package com.lorsator.installertool.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.adapter.BaseListAdapter;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.CheckChanelResult;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.ConfirmDialog2;
import com.lorsator.installertool.view.MyViewfinderView;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描DC列表界面
 */
public class ScanDCListActivity extends BaseActivity {

    private final String tag = ScanDCListActivity.class.getSimpleName();
    @SuppressLint("HandlerLeak")
    private MessageHandler handler = new MessageHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            return false;
        }
    });

    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;

    private String lastCode;

    /**
     * Rows shown in the list, each either "code - channel" or just the code; checkDcExists fills
     * it and submitDcList reads it.
     */
    private List<String> pendingCodes = new ArrayList<>();
    private RecyclerView recyclerView;

    private ConfirmDialog2 backDialog;

    private ConfirmDialog2 submitDialog;

    private String ecuId;

    private String dcType;

    private String channel;

    private HashMap<String, String> rules;

    private Button submitButton;

    private ActionBar actionBar;

    private BaseListAdapter<String> adapter;

    /**
     * True from a decode until its validation ends; any decodes that arrive in the meantime are
     * dropped.
     */
    private boolean isProcessing;


    private void handleCodeInput(String code) {
        // Codes must be exactly 12 characters long. Every rejection clears isProcessing so the
        // next scan is accepted.
        if (code == null || code.length() != 12) {
            Toast.makeText(this, getResources().getString(R.string.notify_code_not_belong), Toast.LENGTH_SHORT).show();
            isProcessing = false;
            return;
        }
        // Accepts the code if it starts with any comma-separated prefix from prefix_rule; for
        // example, "AB,CD" accepts "AB0000000001".
        String prefixes = rules.get("prefix_rule");
        boolean isCodeMatch = false;

        for (String prefix : prefixes.split(",")) {
            if (code.startsWith(prefix)) {
                isCodeMatch = true;
                break;
            }
        }
        if (isCodeMatch) {
            checkDcExists(code);
        } else {
            Toast.makeText(this, getResources().getString(R.string.notify_code_not_belong), Toast.LENGTH_SHORT).show();
            isProcessing = false;
        }
    }

    //识别到条码后提示并校验，上一个条码处理完之前忽略新的结果
    private void onBarcodeResult(BarcodeResult result) {
        // The gate is checked before the beep, so a second decode that arrives during the server
        // check is ignored silently, with no sound.
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        beepManager.playBeepSoundAndVibrate();
        lastCode = result.getText();
        handleCodeInput(lastCode);
    }

    /**
     * 判断序列号对应的通道是否存在
     *
     * @param dcCode 序列号
     */
    private void checkDcExists(String dcCode) {
        Map<String, String> params = new HashMap<>();
        // dcInfoList is a JSON array string with one entry: the code, a slash, and the channels
        // with commas removed. For example, code X with channel "1,2" gives ["X/12"].
        params.put("dcInfoList", "[\"" + dcCode + "/" + channel.replace(",", "") + "\"]");
        params.put("ecuId", ecuId);
        RequesterHolder.getInstance().request(this, "https://api.installer.example:9223/aps-api-web/api/view/registration/dc/checkDcDevIdExist", params, new DefaultResponseCallback<BaseData<CheckChanelResult>>() {
            @Override
            public void onFinish(String message) {
                super.onFinish(message);
                // Clears the gate when the callback reports the request finished, so scanning can
                // resume.
                isProcessing = false;
            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<CheckChanelResult>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<CheckChanelResult> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    // Starts from every requested channel and removes those the server reports as
                    // existing. It matches on the last character of each existing entry and
                    // removes at most one channel per entry. Example: channel "1,2,3" with an
                    // existList entry ending in 2 leaves [1,3].
                    List<String> scanChannels = new ArrayList<>(Arrays.asList(channel.split(",")));
                    if (data.getData().isExist()) {
                        for (String existChannel : data.getData().getExistList()) {
                            for (int i = scanChannels.size() - 1; i >= 0; i--) {
                                if (scanChannels.get(i).equals(existChannel.charAt(existChannel.length() - 1) + "")) {
                                    scanChannels.remove(scanChannels.get(i));
                                    break;
                                }
                            }
                        }
                        // When every channel already exists, a toast is shown, and the list update
                        // below removes the code's old rows and adds none.
                        if (scanChannels.size() == 0) {
                            handler.post(() -> Toast.makeText(ScanDCListActivity.this, ScanDCListActivity.this.getResources().getString(R.string.notify_channels_already_exist), Toast.LENGTH_SHORT).show());
                        }
                    }
                    // Toasts and list changes are posted through handler rather than run directly
                    // inside the network callback.
                    handler.post(() -> {
                        // Old rows for this code are removed first, so rescanning a code replaces
                        // its rows instead of duplicating them. The match is by prefix, so any row
                        // that starts with the code is removed.
                        for (int i = pendingCodes.size() - 1; i >= 0; i--) {
                            if (pendingCodes.get(i).startsWith(dcCode)) {
                                pendingCodes.remove(i);
                            }
                        }
                        for (String cl : scanChannels) {
                            // Each channel is inserted at the front, so a code's channels appear
                            // in reverse order above older codes. An empty channel (an empty
                            // channel extra splits to [""]) yields just the code. Example: [1,3]
                            // for X gives "X - 3" then "X - 1".
                            pendingCodes.add(0, dcCode + ("".equals(cl) ? "" : " - " + cl));
                        }
                        adapter.notifyDataSetChanged();
                    });
                }
            }
        });
    }

    private void submitDcList() {
        // With nothing pending, the screen closes without sending a request or setting a result
        // code.
        if (pendingCodes.size() == 0) {
            finish();
            return;
        }
        List<String> params = new ArrayList<>();
        //同一DC的多个通道合并为一条
        for (int i = 0; i < pendingCodes.size(); i++) {
            // Each row "code - ch" is split on "-" into a code and a channel, both trimmed. If the
            // code is already in params, its channel is appended to that entry unless the entry's
            // channel part already contains it; otherwise a new "code/dc_type/channel" entry is
            // added. Example: rows "X - 3" and "X - 1" with dc_type T give one entry, "X/T/31".
            String[] ss = pendingCodes.get(i).split("-");
            boolean find = false;
            for (int j = 0; j < params.size(); j++) {
                if (params.get(j).startsWith(ss[0].trim())) {
                    find = true;
                    String[] p = params.get(j).split("/");
                    if (ss.length >= 2 && !p[2].contains(ss[1].trim())) {
                        String channel = params.get(j) + ss[1].trim();
                        params.remove(j);
                        params.add(j, channel);
                    }
                    break;
                }
            }
            if (!find) {
                params.add(ss[0].trim() + "/" + rules.get("dc_type") + "/" + (ss.length > 1 ? ss[1].trim() : ""));
            }
        }
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("ecuId", ecuId);
        requestParams.put("dcInfoList", GsonHelper.toJson(params));
        // operateId comes from the last logged-in user held by BaseApplication.
        requestParams.put("operateId", BaseApplication.getLastUser().getUser().getId());

        RequesterHolder.getInstance().request(this, "https://api.installer.example:9223/aps-api-web/api/register/dc/addDcInfoInBatch", requestParams, new DefaultResponseCallback<BaseData<Map<String, Object>>>() {
            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<Map<String, Object>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<Map<String, Object>> data) {
                // Success returns RESULT_OK to the caller and closes the screen. A failure code
                // only shows a toast and keeps the list for another attempt.
                if (ResponseCodes.isSuccess(data.getCode())) {
                    ScanDCListActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    handler.post(() -> Toast.makeText(ScanDCListActivity.this, ScanDCListActivity.this.getResources().getString(R.string.notify_registration_failed), Toast.LENGTH_SHORT).show());
                }

            }
        });

    }


    @Override
    public void onBackPressed() {
        backDialog.show();

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_scan_dc_list);
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcodeView);
        MyViewfinderView viewFinderView = (MyViewfinderView) findViewById(R.id.viewfinderView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        submitButton = (Button) findViewById(R.id.nextButton);
        // The action bar's back action and the back key both open backDialog. Its confirm returns
        // RESULT_CANCELED and closes, so pendingCodes are not submitted.
        actionBar.setActionBarListener(new EmptyListener() {
            @Override
            public void onShow() {
                backDialog.show();
            }
        });

        barcodeView.setStatusText("");

        captureManager = new CaptureManager(this, barcodeView);

        backDialog = new ConfirmDialog2(this, R.style.myDialogTheme);
        backDialog.setTitleText(getResources().getString(R.string.cancel));
        backDialog.setMessageText(getResources().getString(R.string.sure_back));
        backDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onCancel() {
                backDialog.dismiss();
            }
        });

        // Submitting also needs confirmation, and confirm dismisses the dialog before the request
        // starts.
        submitDialog = new ConfirmDialog2(this, R.style.myDialogTheme);
        submitDialog.setTitleText(getResources().getString(R.string.cancel));
        submitDialog.setMessageText(getResources().getString(R.string.sure_submit));
        submitDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                submitDialog.dismiss();
                submitDcList();
            }

            @Override
            public void onCancel() {
                submitDialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                submitDialog.show();
            }
        });
        // dcType is parsed as a JSON string map of rules; on failure the error is logged and the
        // screen is closed.
        try {
            ecuId = getIntent().getStringExtra("ecuId");
            dcType = getIntent().getStringExtra("dcType");
            channel = getIntent().getStringExtra("channel");
            Type stringMapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            rules = GsonHelper.fromJsonType(dcType, stringMapType);

            startScanning();
        } catch (Exception e) {
            Logger.e(e, tag);
            finish();
        }

        adapter = new BaseListAdapter<String>(this) {

            @Override
            public int getLayoutId(int position) {
                return R.layout.listitem_scan_dc;
            }

            @Override
            public int getItemCount() {
                return super.getItemCount();
            }

            @Override
            protected void bindItem(View view, String item, int position) {
                // Rows alternate between a light grey and a white background by position.
                view.setBackgroundColor(position % 2 == 0 ? Color.parseColor("#f8f8f8") : Color.WHITE);
                TextView textView = (TextView) view.findViewById(R.id.devId);
                textView.setText(item);
                view.findViewById(R.id.deleteImage).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        // Delete removes the first list item equal to this row's text, then
                        // refreshes the whole list.
                        pendingCodes.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given pendingCodes, and each later change to that list is followed by a
        // notifyDataSetChanged call.
        adapter.setItems(pendingCodes);
    }


    private void startScanning() {

        if (captureManager == null) {
            captureManager = new CaptureManager(this, barcodeView);
        }
        if (beepManager == null) {
            beepManager = new BeepManager(this);
        }
        barcodeView.getViewFinder().setLaserVisibility(false);
        barcodeView.getViewFinder().setMaskColor(Color.parseColor("#00000000"));
        captureManager.onResume();
        // Every decode goes through onBarcodeResult, whose isProcessing gate limits validation to
        // one code at a time.
        barcodeView.decodeContinuous(result -> onBarcodeResult(result));


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lifecycle and permission callbacks are forwarded so that CaptureManager starts and stops
        // the camera along with the activity.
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

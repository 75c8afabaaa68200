/*
 * Lets the user open the system Wi‑Fi settings and, on returning to this screen, loads connection
 * data on a background thread before moving to a main screen. The "toActivity" extra, read once in
 * initViews into targetActivity, picks the path. "2" hides the next button and queries the storage
 * API; any other value loads ECU info. Each worker thread stores its result in a field (ecuInfo or
 * storageRecords) and posts a message to resultHandler, which reads that field on the thread that
 * built the activity to navigate or show a failure toast. wifiSettingsOpened ties the button click
 * to the next onResume so the load happens once per visit to the settings screen.
 */
package com.lorsator.installertool.ecuModel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalConnectionActivityByEcu extends BaseActivityByEcu {

    /**
     * Falls back to "0" when the extras bundle is missing or empty, and when it has no
     * "toActivity" key.
     */
    private String targetActivity = "0"; // toActivity: 0到LoginActivity, 1结束activity, 2到MainActivityByStorage

    /**
     * Replaced by the worker thread in fetchEcuInfo; the handler treats an empty map as a failed
     * connection.
     */
    private Map<String, Object> ecuInfo = new HashMap<>();
    private List<Map<String, String>> storageRecords = new ArrayList<>(); // storage接口返回的record

    /**
     * Set by the Wi‑Fi button and cleared in onResume, so an ordinary resume (rotation, returning
     * from another app) does not start a load.
     */
    private boolean wifiSettingsOpened = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.action_bar_iv_back:
                    launchActivityClearTask(LoginActivity.class);
                    break;

                case R.id.action_bar_iv_next:
                    // "0" goes back to login and "1" closes this screen; "2" and any other value
                    // do nothing here, and the button is hidden for "2" anyway.
                    if ("0".equals(targetActivity)) {
                        launchActivityClearTask(LoginActivity.class);
                    } else if ("1".equals(targetActivity)) {
                        finish();
                    }
                    break;

                case R.id.localcon_btn_wifi:
                    wifiSettingsOpened = true; // 标记已打开wifi设置面板
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // No onActivityResult is handled here; the follow-up load is started from
                    // onResume when the settings screen closes.
                    LocalConnectionActivityByEcu.this.startActivityForResult(intent, 0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Built during field initialisation without an explicit Looper, so it binds to the looper of
     * the thread creating the activity and its messages run there, not on the worker threads.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Sent by fetchEcuInfo once the loader returns.
                case 1:
                    dismissLoadingDialog();
                    if (!ecuInfo.isEmpty()) {
                        // 连接成功，进入主页
                        launchActivity(MainActivityByEcu.class);
                        BaseApplication.setUser(null);
                        break;
                    }
                    // Reached when ecuInfo is empty; the success branch breaks before it.
                    showToast("Connection failed! Try Again!");
                    break;

                // Sent by loadStorageRecords once fetchRecords returns.
                case 2:

                    // Only the first record is checked: it must have code "1" and answer "0". For
                    // example {code:"1", answer:"0", eid:"A1"} stores "A1" as the app-wide eid and
                    // opens the storage main screen, while answer "2" shows the failure toast.
                    if (storageRecords == null || storageRecords.size() == 0 || !storageRecords.get(0).get("code").equals("1") || !storageRecords.get(0).get("answer").equals("0")) {
                        dismissLoadingDialog();
                        showToast("Connection failed! Try Again!");

                    }else{
                        BaseApplication.setEid(storageRecords.get(0).get("eid"));
                        launchActivity(MainActivityByStorage.class);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ecu_activity_localcon);

        // 初始化控件
        initViews();
    }

    // 初始化控件
    private void initViews(){
        ImageView icon = (ImageView) findViewSafe(2131362294);
        ImageView back = (ImageView) findViewSafe(R.id.action_bar_iv_back);
        ImageView next = (ImageView) findViewSafe(R.id.action_bar_iv_next);
        Button btnWifi = (Button) findViewSafe(R.id.localcon_btn_wifi);

        // 添加监听器
        back.setOnClickListener(clickListener);
        next.setOnClickListener(clickListener);
        btnWifi.setOnClickListener(clickListener);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            targetActivity = bundle.getString("toActivity", "0");
        }
        // Marks the app as locally connected for both paths, before any load is attempted.
        BaseApplication.setLocalConnection(true);
        if ("2".equals(targetActivity)) {
            next.setVisibility(View.GONE);
        }
    }

    // 访问仓库接口
    private void loadStorageRecords(){
        showLoadingDialog(this);
        // The offline flag and permission "1" are saved before the request starts, whatever the
        // request returns.
        BaseApplication.saveSetting("OnlineFlag", "offline"); // 设置为离线状态
        BaseApplication.saveSetting("UserPermissions", "1"); // 设置用户权限
        new Thread(){
            Message msg = resultHandler.obtainMessage();
            @Override
            public void run(){
                StorageApi api = new StorageApi();
                storageRecords = api.fetchRecords();
                msg.what = 2;
                resultHandler.sendMessage(msg);
            }
        }.start();
    }

    // 访问EcuDataLoader接口
    private void fetchEcuInfo(){
        showLoadingDialog(this);

        // Emptying the map first means a result left from an earlier attempt is not shown while
        // the new load is still running.
        if(ecuInfo == null){
            ecuInfo = new HashMap<>();
        }else{
            ecuInfo.clear();
        }

        new Thread(){
            Message msg = new Message();
            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                ecuInfo = ecuDataLoader.loadEcuInfo();

                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, so the loading dialog and thread are started as the
        // screen comes back from the Wi‑Fi settings.
        if (wifiSettingsOpened) { // 已打开wifi设置面板
            wifiSettingsOpened = false;
            if ("2".equals(targetActivity)) {
                loadStorageRecords(); // 直接进入storage接口
            } else {
                fetchEcuInfo();
            }
        }
        super.onResume();
    }

}

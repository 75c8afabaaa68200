/*
 * Lists storage devices and connects to the one the user taps. initViews runs from onCreate and
 * again from every onResume, so on first launch it runs twice. Each run rebuilds the adapter and
 * pull-to-refresh, reads the OnlineFlag mode set at login, and starts a refresh. In offline mode
 * the refresh sends a UDP broadcast and asks the API for discovered devices. In online mode it
 * asks for every device of the user's SystemId. Background threads post to resultHandler: case 1
 * swaps in the new device list, and case 0 handles a device login result.
 */
package com.lorsator.installertool.apStorage.Login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.PreferenceStore;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchDevicesActivityByStorage extends BaseActivityByEcu implements AdapterView.OnItemClickListener {

    private ListView deviceListView;
    //搜尋 ui
    private RefreshLayout refreshLayout;

    private List<Map<String, String>> deviceList = new ArrayList<>();
    /**
     * Written by the loginToDevice thread and read by case 0 of resultHandler after that thread's
     * message arrives.
     */
    private List<Map<String, String>> bindResponse = new ArrayList<>();

    private DeviceListAdapter deviceAdapter;
    private PreferenceStore prefStore;
    /**
     * Replaced in initViews by the OnlineFlag value the login screen stored, and compared with
     * "offline" without regard to case.
     */
    private String connectionMode = "online";
    /**
     * These three fields hold the device currently being logged into. Case 0 uses them to save the
     * password or to reopen the password dialog for the same device.
     */
    private String storageId = "";
    private String ecuPassword = "";
    private String ipAddress = "";
    /**
     * Set on every tap and stored as Model only after a successful device login.
     */
    private String model = "";
    private long lastBackPressTime = 0;
    private boolean scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558465);

        final TextView title = (TextView) findViewById(androidx.core.R.id.title);
        setTransparentStatusBar(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    private void initViews() {
        // UI 拉取
        deviceListView = (ListView) findViewSafe(R.id.devices_list);
        refreshLayout = (RefreshLayout) findViewSafe(R.id.swipeRefreshLayout);

        // 本地存取
        prefStore = new PreferenceStore();

        // data
        deviceAdapter = new DeviceListAdapter(this, deviceList);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        //有 intent value 跳轉
        Bundle bundle = getIntent().getExtras();
        // The toolbar gets an up arrow that finishes this screen only when the extra "exActivity"
        // equals "mainActivity".
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                String checkedActivity = bundle.getString("exActivity");
                if ("mainActivity".equals(checkedActivity)) {
                    //toolbar 設定 & home 鍵事件
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    toolbar.setTitle("");
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }
        connectionMode = BaseApplication.getUserInfoValue("OnlineFlag");
        initRefresh();
        // autoRefresh fires the refresh listener set in initRefresh, so the list reloads every
        // time the screen resumes.
        refreshLayout.autoRefresh();
    }

    // region Request Data
    // ----------- Request Data
    // 設置透過 online 獲取所有裝置
    private void loadDevicesBySystem(String systemId) {
        // No loading dialog is shown here. The refresh header shows progress, and case 1 closes
        // it.
        new Thread(new Runnable() {
            Message msg = resultHandler.obtainMessage();
            public void run() {
                //api
                StorageApi api = new StorageApi();
                // The list travels in msg.obj rather than a shared field, and case 1 reads it from
                // there.
                msg.obj = api.getAllStorageDevices(systemId);
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    // 裝置連線驗證
    private void loginToDevice(String deviceId, String password, String ipAddress) {
        // The fields are set before the thread starts, so case 0 can save the password for, or
        // retry, this same device.
        showLoadingDialog(this);
        storageId = deviceId;
        ecuPassword = password;
        this.ipAddress = ipAddress;
        new Thread(new Runnable() {
            Message msg = resultHandler.obtainMessage();
            public void run() {
                //api
                StorageApi api = new StorageApi();
                bindResponse = api.login(storageId, ecuPassword, SearchDevicesActivityByStorage.this.ipAddress);
                msg.what = 0;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    private void loadAllDevices() {
        new Thread(new Runnable() {
            Message msg = resultHandler.obtainMessage();
            public void run() {
                //api
                StorageApi api = new StorageApi();
                msg.obj = api.discoverDevices();
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void broadcastScan() {

        new Thread(new Runnable() {
            Message msg = resultHandler.obtainMessage();

            public void run() {
                StorageApi api = new StorageApi();
                // The JSON text is sent unchanged to the limited broadcast address, which reaches
                // hosts on the local network segment.
                String broadcastMessage = "{\"T\":\"APS\",\"V\":\"1\",\"C\":\"A0\"}";
                scanResult = api.sendUdpPacket(broadcastMessage, "255.255.255.255");
            }
        }).start();
    }

    // Process Server Result;
    private Handler resultHandler = new Handler() {
        @SuppressWarnings({"ConstantConditions", "unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoadingDialog();
                    // A null or empty reply only closes the loading dialog.
                    if (bindResponse == null || bindResponse.isEmpty()) {
                        return;
                    }
                    // On answer "0" the password is saved under the device id, so a later tap logs
                    // in without asking. The reply's token is passed to setServerUrl.
                    if (!(bindResponse.size() == 0) && bindResponse.get(0).get("answer").equals("0")) {
                        prefStore.putPreference(storageId, ecuPassword, "eculogininfo");
                        BaseApplication.setDeviceId(storageId);
                        BaseApplication.putUserInfo("StorageId", storageId);
                        BaseApplication.putUserInfo("Model", model);
                        BaseApplication.setServerUrl(bindResponse.get(0).get("token"));
                        openActivity(MainActivityByStorage.class);
                    } else {
                        // The resource key is "errCode_public_" plus errCode, for example
                        // R.string.errCode_public_3 for errCode "3". If no such field exists, the
                        // exception is printed and no toast appears.
                        String errorCode = "errCode_public_" + bindResponse.get(0).get("errCode");
                        try {
                            Class<R.string> resClass = R.string.class;
                            Field f = resClass.getDeclaredField(errorCode);
                            showToast(getResources().getString(f.getInt(R.string.class)));
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                        // The saved password is cleared so connectDevice asks again next time, and
                        // the dialog opens now for a retry.
                        prefStore.putPreference(storageId, "", "eculogininfo");
                        showPasswordDialog(storageId, ipAddress);
                    }

                    break;
                case 1:
                    // This closes the refresh header that autoRefresh or a pull opened.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    // A null result keeps the old list. A new adapter is built because deviceList
                    // now points to a different list object.
                    if (msg.obj != null) {
                        deviceList = (List<Map<String, String>>) msg.obj;
                        deviceAdapter = new DeviceListAdapter(SearchDevicesActivityByStorage.this, deviceList);
                        deviceListView.setAdapter(deviceAdapter);
                    }
            }
        }
    };
    // endregion

    // region render UI
    // 格式化 refreshLayout
    private void initRefresh() {
        refreshLayout.setRefreshHeader(new com.scwang.smart.refresh.header.MaterialHeader(this));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if ("offline".equalsIgnoreCase(connectionMode)) {
                    // Each call starts its own thread at once, with no wait between sending the
                    // broadcast and querying the devices.
                    broadcastScan();
                    loadAllDevices();
                } else {
                    loadDevicesBySystem(BaseApplication.getUserInfoValue("SystemId"));
                }
            }
        });
    }
    // 顯示連線密碼
    private void showPasswordDialog(String deviceId, String ip) {
        final EditText input = new EditText(this);
        input.setBackgroundResource(2131230859);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.requestFocus();
        DialogBuilder builder = new DialogBuilder(SearchDevicesActivityByStorage.this);
        builder.setTitle(deviceId);
        builder.setCancelable(false);
        builder.setView(input);
        builder.setNegativeButton(getResources().getString(2131886319), null);
        builder.setPositiveButton(getResources().getString(2131887297), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = input.getText().toString();
                // The deviceId and ip captured from this dialog's call are reused, so a retry
                // targets the same device.
                loginToDevice(deviceId, password, ip);
            }
        });
        builder.create().show();
    }

    // 決定任何一個裝置的連接方式
    private void connectDevice(String deviceId, String ip) {
        String password = prefStore.getPreference(deviceId, "eculogininfo");
        // A non-empty saved password is tried directly. An empty one, such as the one left after a
        // failed login, opens the dialog instead.
        if (!(password.isEmpty())) {
            loginToDevice(deviceId, password, ip);
        } else {
            showPasswordDialog(deviceId, ip);
        }
        return;
    }
    // endregion

    // region  裝置列表清單選擇連線
    @SuppressWarnings("unchecked") //裝置連線安裝 將資料傳遞 activity 下一頁
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the tapped row's position. deviceList and the adapter are always replaced
        // together, so the position indexes the list that is shown.
        String deviceId = deviceList.get(arg2).get("deviceId");
        String ip = deviceList.get(arg2).get("ip");
        model = deviceList.get(arg2).get("model");
        //by ip 連接
        if ("offline".equalsIgnoreCase(connectionMode)) {
            if ("215520199999".equals(deviceId)) {
                loginToDevice(deviceId, "123456", ip);
            } else {
                connectDevice(deviceId, ip);
            }
            //by key value server 連接
        } else {
            // Online mode skips the device login and only records the device before opening the
            // main screen.
            BaseApplication.setDeviceId(deviceId);
            BaseApplication.putUserInfo("StorageId", deviceId);
            openActivity(MainActivityByStorage.class);
        }
    }
    // endregion

    // 	取消返回首頁
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Same double-press rule as the login screen: a second back press within 2000ms
            // finishes the screen, and otherwise a toast is shown.
            if ((java.lang.System.currentTimeMillis() - lastBackPressTime) > 2000) {
                showToast(getResources().getString(2131886412));
                lastBackPressTime = java.lang.System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

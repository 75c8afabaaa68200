package com.lorsator.installertool.ecuModel.setting.network;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.setting.ApSettingActivityByEcu;
import com.nornetix.iotsdk.CommandClient;
import com.nornetix.iotsdk.Logs;
import com.nornetix.iotsdk.ModuleConfigurator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

public class WlanNetworkActivityByEcu extends BaseActivityByEcu {

    private ActionBarByEcu actionBar;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private WifiListAdapter adapter;
    /**
     * The very list object handed to WifiListAdapter; it is cleared and refilled in place, because
     * reassigning it would leave the adapter showing the old list.
     */
    private List<Map<String, Object>> networkList =new ArrayList<>();
    /**
     * Raw scan results from the "00" or "02" path, which updateList splits into the header and
     * networkList.
     */
    private List<Map<String, Object>> networks =new ArrayList<>();
    private Switch wifiSwitch;
    private TextView statusText,ssidText;
    private String connect_ssid=null;
    private ImageView my_lock,signalBySSID;
    private LinearLayout needConnect;
    /**
     * connectionType holds "00", "01", "02" or "fail", and is null until the first read;
     * lastResult keeps the reply from the "02" disconnect request.
     */
    private String lastResult,connectionType;
    /**
     * Encryption mode of the connected network, taken from the scan in updateList and sent with
     * the "02" disconnect request.
     */
    private String encryMode="04";
    private ModuleConfigurator client;
    private CommandClient wifiClient;
    /**
     * Set when the user turns the switch on, so a scan that finds no connected network still
     * leaves the switch on and the status shown.
     */
    private boolean switchByManual=false;

    private void initWLANClient() {
        wifiClient = new CommandClient("10.10.100.254", "admin", "RAK475");
        // Scan replies for the "01" path arrive here and fill networkList directly, instead of
        // going through networks and updateList.
        wifiClient.setListener(new CommandClient.CommandCallback() {
            @Override
            public void onResponse(CommandClient.CommandResult result) {
                if (CommandClient.EXPECTED_CODE == result.code) {
                    if (HttpURLConnection.HTTP_OK == result.statusCode) {

                        ArrayList<String> ssids = wifiClient.parseScanResults(result.body);

                        if (ssids.size() > 0) {
                            // The RSSI list is read with the same index, so it needs one entry per
                            // SSID in the same order. Adding 125 moves a dBm value onto the
                            // adapter's 25-wide scale: -60 becomes 65, which shows the signal3
                            // icon.
                            ArrayList<String> levels = wifiClient.getRssiList();
                            /* --- Fill to networkList --- */
                            networkList.clear();
                            for (int i = 0; i < ssids.size(); i++) {
                                Map<String, Object> item = new HashMap<>();
                                item.put("ssid", ssids.get(i));
                                item.put("level", Integer.valueOf(levels.get(i)) + 125);

                                // The connected SSID goes to the top with conn_flag 1, and
                                // connect_ssid has to be set already. These rows carry no
                                // "encrymode", so tapping any of them opens the password dialog.
                                if (connect_ssid.equals(ssids.get(i))) {
                                    item.put("conn_flag", 1);
                                    networkList.add(0, item);
                                } else {
                                    item.put("conn_flag", 0);
                                    networkList.add(item);
                                }
                            }
                            // The adapter set up in initRecyclerView shows networkList, so it keeps
                            // its item click listener.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                else if (CommandClient.ERROR_CODE == result.code) {
                }
                else if (CommandClient.TIMEOUT_CODE == result.code) {
                }
            }
        });

        // Reads the device's parameters for the "01" path; refreshConnectedSSID calls
        // client.start().
        client= new ModuleConfigurator("10.10.100.254", "RAK475");
        client.setCallback(new ModuleConfigurator.ConfigCallback() {
            @Override
            public void onResult(int status, String data, int requestStep) {
                // Handling moves to the main thread, where connect_ssid is read by the later steps
                // and the handler is posted to.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HttpURLConnection.HTTP_OK == status) {
                            if (ModuleConfigurator.GET_PARAMS_STEP == requestStep) {
                                Logs.log(data);
                                // Takes the text between the "=" and the next "&" after the first
                                // "sta_ssid": for "a=1&sta_ssid=Home&b=2" this gives "Home". The
                                // value has to be followed by an "&".
                                connect_ssid=data.substring(data.indexOf("=",data.indexOf("sta_ssid"))+1,data.indexOf("&",data.indexOf("sta_ssid"))); //用取得的參數更新已連接的ssid
                            }
                        }
                        // Code 0 for type "01" is sent once the parameters have come back (or
                        // failed), so that the scan sees the connected SSID.
                        if (ModuleConfigurator.GET_PARAMS_STEP == requestStep) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_setting_wlan_network);
        initViews();
        // The loading dialog stays up until finishRefresh runs, for code 0 with no SSID or for
        // codes 1, 2, 3 or 5.
        showLoadingDialog(this);
        // Starting the chain before initWLANClient works because the code-4 message can only be
        // handled after onCreate returns and frees the main thread, and by then both clients
        // exist.
        refreshConnectionType();
        initWLANClient();

    }
    private void initViews() {
        recyclerView = findViewSafe(R.id.recyclerView);
        refreshLayout = findViewSafe(R.id.smartRefreshLayout);
        wifiSwitch = findViewSafe(R.id.wifi_switch);
        ssidText=findViewSafe(R.id.wifi_ssid);
        my_lock=findViewSafe(R.id.my_lock);
        signalBySSID=findViewSafe(R.id.signalBySSID);
        ImageView moreInfo=findViewSafe(R.id.moreInfo);
        needConnect=findViewSafe(R.id.needConnect);
        actionBar = findViewSafe(R.id.action_bar);
        statusText=findViewSafe(R.id.status);
        // Only a "From" extra of "setupGuide" shows the next button, which opens the AP setting
        // screen with the same extra; with no extras, the action bar is left as the layout sets
        // it.
        Bundle bundle = getIntent().getExtras();
        if(bundle == null || bundle.isEmpty()) {
        } else {
            String from_setting = bundle.getString("From");
            if("setupGuide".equals(from_setting)){
                actionBar.setNextNeed(true);
                actionBar.setNextName(R.string.need_to_check);
                ActivityCollector.getInstance().addActivity(this);
                actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("From", "setupGuide");
                        launchActivityWithBundle(ApSettingActivityByEcu.class, bundle);
                    }
                });
            }else{
                actionBar.setNextNeed(false);
            }
        }

        wifiSwitch.setTextColor(SkinCompatResources.getColor(this, R.color.lightWhite_darkGray));
        wifiSwitch.setChecked(false);
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed is false when the handler calls setChecked, so only a user touch
                // triggers any work here.
                if(!compoundButton.isPressed()){
                    return;
                }else if(b){
                    // Turning the switch on reruns the whole chain of type, SSID and scan.
                    switchByManual=true;
                    showLoadingDialog(WlanNetworkActivityByEcu.this);
                    refreshConnectionType();

                }else{
                    statusText.setVisibility(View.GONE);
                    switchByManual=false;
                    // With no connected SSID there is nothing to disconnect, so the list is only
                    // cleared.
                    if (connect_ssid == null||connect_ssid.isEmpty()) {
                        networkList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        final Date curTime = new Date(System.currentTimeMillis());
                        // A 14-digit local timestamp goes into the password slot of the chosen
                        // path's connect call; the thread then posts code 5.
                        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                        final String currentTime = format.format(curTime);
                        // Copied to a local so that the thread uses the SSID as it was when the
                        // switch was pressed.
                        final String ssid = connect_ssid;
                        new Thread(new Runnable() {
                            Message msg = new Message();

                            @Override
                            public void run() {
                                if ("00".equals(connectionType)) {
                                    connectSystemWifi(ssid, currentTime);
                                } else if ("01".equals(connectionType)) {
                                        wifiClient.configureWifi(ssid, currentTime);
                                } else if ("02".equals(connectionType)) {
                                    EcuDataLoader ecuDataLoader = new EcuDataLoader();
                                    lastResult = ecuDataLoader.requestConnect(encryMode, ssid, currentTime);
                                }
                                msg.what = 5;
                                handler.sendMessage(msg);
                            }
                        }).start();
                    }
                }
            }
        });
        initRefresh();
        initRecyclerView();
    }

    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        // A one-column grid gives each network a row of its own.
        recyclerView.setLayoutManager(gridLayoutManager);  //使用GridView格式，這裡用1，即1Row 1 ssid
        adapter = new WifiListAdapter(this, networkList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new WifiListAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, WifiListAdapter.ClickTarget target, int position) {
                switch (target) {
                    case ITEM:
                        // A "00" network connects at once with an empty password. Other modes, and
                        // rows with no encrymode such as those built by the "01" scan callback,
                        // open the password dialog. The toast wording depends on whether the phone
                        // itself ("00") does the connecting.
                        if (networkList.get(position).get("encrymode") != null) {
                            if ("00".equals(networkList.get(position).get("encrymode"))) {
                                connectNetwork(String.valueOf(networkList.get(position).get("ssid")), "", "00");
                                if (connectionType.equals("00")) {
                                    showToast(getResources().getString(R.string.start_to_connect));
                                } else {
                                    showToast(getResources().getString(R.string.send_to_connect));
                                }
                            } else {
                                showPasswordDialog(networkList.get(position).get("ssid").toString()
                                        , networkList.get(position).get("encrymode").toString());
                            }
                        } else {
                            showPasswordDialog(networkList.get(position).get("ssid").toString(), "");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initRefresh() {
        refreshLayout.setRefreshHeader(new com.scwang.smart.refresh.header.MaterialHeader(this));
        // With pull-to-refresh switched off, a pull gesture does not reach the listener below.
        refreshLayout.setEnableRefresh(false); //是否启用下拉刷新功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
               refreshConnectionType();
            }
        });
    }

    /**
     * Reads the connection type in the background; the handler then refreshes the connected SSID.
     */
    private void refreshConnectionType() {
         new Thread(new Runnable() {
            Message msg = new Message();
            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                // A blocking read, so it runs off the main thread; code 4 then leads on to
                // refreshConnectedSSID.
                connectionType = ecuDataLoader.getConnectionType();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).start();
    }
    public void refreshConnectedSSID() {
        new Thread(new Runnable() {
            Message msg = new Message();
            public void run() {
                // Code 3 (null type) shows a failure toast and code 2 ("fail") just ends the
                // loading; both stop the chain.
                if (connectionType == null) {
                    msg.what = 3;
                } else if (connectionType.equals("fail")) {
                    msg.what = 2;
                } else {
                    if (connectionType.equals("00")) {
                        connect_ssid = readSystemSsid();
                    }else if (connectionType.equals("01")){
                            // For type "01", connect_ssid is set by the configurator callback,
                            // which then sends code 0 itself.
                            client.start();
                            return;
                    }else if (connectionType.equals("02")) {
                        EcuDataLoader ecuDataLoader = new EcuDataLoader();
                        connect_ssid = ecuDataLoader.getConnectedSsid();
                    }
                    // Code 0 is sent even if the read gave null; in that case the handler stops
                    // without scanning.
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
    public void refreshNetworks() {
        // Emptied before scanning; the adapter sees the change at its next notify.
        networkList.clear();
        new Thread(new Runnable() {
            Message msg = new Message();
            public void run() {
                // Needs a non-null connectionType, which holds because this is only reached from
                // code 0 after the type and SSID reads.
                if (connectionType.equals("00")) {
                    scanSystemWifi();
                }else if (connectionType.equals("01")) {
                         wifiClient.requestScan();
                }else if (connectionType.equals("02")) {
                    EcuDataLoader ecuDataLoader = new EcuDataLoader();
                    networks = ecuDataLoader.getNetworks();
                }
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }
    public void connectNetwork(final String ssid, final String password, final String encryMode) {
        new Thread(new Runnable() {
            Message msg = new Message();
            public void run() {
                // Runs the same type checks as refreshConnectedSSID. On the "02" path, the
                // loader's reply replaces connect_ssid.
                if (connectionType == null) {
                    msg.what = 3;
                } else if (connectionType.equals("fail")) {
                    msg.what = 2;
                }else{
                    if (connectionType.equals("00")) {
                        connectSystemWifi(ssid, password);
                    }else if (connectionType.equals("01")) {
                        wifiClient.configureWifi(ssid, password);
                    }else if (connectionType.equals("02")) {
                        EcuDataLoader ecuDataLoader = new EcuDataLoader();
                        connect_ssid=ecuDataLoader.requestConnect(encryMode,ssid, password);
                    }
                }

            }
        }).start();
    }

    /**
     * Each of these helpers gets the WifiManager from the application context and hands the work
     * to a new EcuDataLoader.
     */
    private void scanSystemWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        EcuDataLoader scanToGetText = new EcuDataLoader();
        networks = scanToGetText.scanWifi(wifiManager);
    }
    private String readSystemSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        EcuDataLoader readSsid = new EcuDataLoader();
        return readSsid.getWifiSsid(wifiManager);
    }
    private boolean connectSystemWifi(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        EcuDataLoader connect = new EcuDataLoader();
        return connect.connectWifi(wifiManager, ssid, password);
    }

    private void finishRefresh() {
        // Ends the pull-refresh animation only if one is running, then closes the loading dialog
        // in every case.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        dismissLoadingDialog();
    }

    /**
     * Splits a scan between two places. The entry whose SSID equals connect_ssid fills the header
     * views and sets encryMode, and every other entry becomes a new map in networkList with
     * conn_flag "0". connect_ssid is non-null here, because code 1 only follows a code 0 that had
     * a set SSID. If several entries share the connected SSID, the last one sets the header.
     */
    private void updateList(List<Map<String, Object>> listBeProcessed){
        networkList.clear();
        for (int i = 0; i < listBeProcessed.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            if (listBeProcessed.get(i).get("ssid") != null && connect_ssid.equals(listBeProcessed.get(i).get("ssid"))) {
                encryMode=String.valueOf(listBeProcessed.get(i).get("encrymode"));
                ssidText.setText(connect_ssid);

                if (encryMode.equals("00")) {
                    my_lock.setVisibility(View.INVISIBLE);
                    my_lock.setImageResource(0);
                } else {
                    my_lock.setVisibility(View.VISIBLE);
                    my_lock.setImageResource(R.drawable.ic_wifi_setting_ssid_lock_24px);
                }
                // Uses the same 25-wide buckets as the adapter: 55 gives case 3 and the signal3
                // icon.
                int level = Integer.parseInt(String.valueOf(listBeProcessed.get(i).get("level"))) / 25;
                switch (level + 1) {  //依level顯示對該顯示的圖片。
                    case 0:
                    case 1:
                        signalBySSID.setImageResource(R.drawable.ic_wifi_setting_ssid_signal1_24px);
                        break;
                    case 2:
                        signalBySSID.setImageResource(R.drawable.ic_wifi_setting_ssid_signal2_24px);
                        break;
                    case 3:
                        signalBySSID.setImageResource(R.drawable.ic_wifi_setting_ssid_signal3_24px);
                        break;
                    default:
                        signalBySSID.setImageResource(R.drawable.ic_wifi_setting_ssid_signal4_24px);
                        break;
                }
            } else {
                item.put("ssid", listBeProcessed.get(i).get("ssid"));
                item.put("level", listBeProcessed.get(i).get("level"));
                item.put("encrymode", listBeProcessed.get(i).get("encrymode"));
                item.put("conn_flag", "0");  //0無連接
                networkList.add(item);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so every case below runs
     * there. The codes mean: 0 SSID read, 1 scan done, 2 type "fail", 3 type null, 4 type read, 5
     * disconnect sent.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            Bundle bundle = message.getData();
            switch (message.what) {
                case 0:
                    // With no connected SSID the scan is skipped and networkList keeps its current
                    // rows.
                    if (connect_ssid != null) {
                        refreshNetworks();
                        break;
                    }
                    finishRefresh();
                    break;
                case 1:
                    finishRefresh();
                    // An empty scan clears the list but leaves the switch and the header as they
                    // were.
                    if (networks == null || networks.isEmpty()) {
                        networkList.clear();
                        statusText.setVisibility(View.GONE);
                    } else {
                        updateList(networks);
                        // No connection: after a user switch-on, the switch stays on with the
                        // status shown; otherwise the list is emptied and the switch turned off.
                        // These setChecked calls do no work in the listener because the switch is
                        // not pressed.
                        if (connect_ssid.isEmpty() || connect_ssid.equals("Disconnected")) {
                            if (switchByManual){
                            needConnect.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                            wifiSwitch.setChecked(true);
                            }else{
                            statusText.setVisibility(View.GONE);
                            networkList.clear();
                            needConnect.setVisibility(View.GONE);
                            wifiSwitch.setChecked(false);
                            }
                        }else {
                            // Connected: the switch is on, and the header row with the connected
                            // network and the status are shown.
                            wifiSwitch.setChecked(true);
                            needConnect.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    finishRefresh();
                    break;
                case 3:
                    finishRefresh();
                    showToast(R.string.connectfail);
                    break;
                case 4:
                    refreshConnectedSSID();
                    break;
                case 5:
                    // After a disconnect request, hides the header and empties the list; the toast
                    // wording matches whether the phone itself did the work.
                    needConnect.setVisibility(View.GONE);
                    networkList.clear();
                    adapter.notifyDataSetChanged();
                    if ("00".equals(connectionType)) {
                        showToast(getResources().getString(R.string.start_to_disconnect));
                    } else {
                        showToast(getResources().getString(R.string.send_to_disconnect));
                    }
                    finishRefresh();
                    break;
            }
            return true;
        }
    });

    private void showPasswordDialog(final String ssid, final String encryMode) {
        final EditText input = new EditText(this);
        input.setBackgroundResource(R.drawable.set_edit_text_drawable);
        input.setGravity(Gravity.CENTER);
        // Masks the typed text as a password.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.requestFocus();
        AlertDialog.Builder inputDialog = (new AlertDialog.Builder(this));
        inputDialog.setTitle(R.string.password).setView(input);
        inputDialog.setPositiveButton(R.string.ok
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the typed text as the password, with the tapped row's encryption
                        // mode; Cancel only closes the dialog.
                        connectNetwork(ssid, input.getText().toString(), encryMode);
                        if (connectionType.equals("00")) {
                            showToast(getResources().getString(R.string.start_to_connect));
                        } else {
                            showToast(getResources().getString(R.string.send_to_connect));
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}

/*
 * Shows which Wi-Fi network a device reached through StorageApi has joined, lists the other
 * networks with pull-to-refresh, and connects or disconnects on request. Loading takes two steps
 * on worker threads: loadConnectStatus fetches the status, and the handler's what 0 branch keeps
 * row 1 as connectedInfo and then calls loadWifiList, whose what 1 branch fills wifiList through
 * updateWifiList. Tapping a row connects through connectWifi (what 2), and switching off sends a
 * disconnect (what 5). Worker threads only store the reply in a field and post a message, and they
 * touch no views.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.header.MaterialHeader;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WLANSTAActivityByStorage extends BaseActivityByEcu {

    private RecyclerView recyclerView;//wifi连接列表
    private RefreshLayout refreshLayout;//下拉刷新
    private TextView connectHint;
    private Switch wifiSwitch;
    /**
     * These three are the connected-network row of the activity layout, found with the same ids as
     * ssid_item, and updateWifiList fills them from the matching scan row.
     */
    private TextView ssidText;//通用的ssid控件
    private ImageView lockIcon;//是否需要输入密码图标
    private ImageView signalIcon;//信号强度图标
    private LinearLayout connectedLayout;//已连接的标识
    /**
     * This list is shared with the adapter by reference, so every change needs
     * adapter.notifyDataSetChanged before it shows.
     */
    private List<Map<String,Object>> wifiList = new ArrayList<>();
    /**
     * Each loadConnectStatus clears it, and it is then replaced by row 1 of the status reply when
     * that row's connectStatus is "1"; empty means no network is joined.
     */
    private Map<String, Object> connectedInfo = new HashMap<>();//已连接wifi
    private SsidListAdapter adapter;
    /**
     * Set by a user switch-on and cleared by a user switch-off; while true, the what 1 branch
     * shows the list even with no joined network.
     */
    private boolean switchEnabling = false;
    /**
     * These reply lists are written by worker threads and read in the handler after the matching
     * message arrives; row 0 holds code and errCode, and later rows hold data.
     */
    private List<Map<String, Object>> scanResults = new ArrayList<>();
    private List<Map<String, Object>> wifiStatusList = new ArrayList<>();
    private List<Map<String , Object>> connectResult = new ArrayList<>();//连接WiFi的结果

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_storage_setting_wlan_sta);
        initViews();
    }
    private void updateWifiList(List<Map<String, Object>> results) {
        wifiList.clear();

        // Row 0 is the status row, the networks start at row 1.
        for (int i = 1; i < results.size(); i++) {
            Map<String,Object> result = new HashMap<>();
            // The joined network is matched by mac against connectedInfo; it fills the header
            // views and is kept out of wifiList, so it is not listed twice.
            if (results.get(i).get("mac")!=null && String.valueOf(connectedInfo.get("mac")).equals(results.get(i).get("mac"))) {
                // Storing ifkey here is what lets a later switch-off send this network's key in
                // the disconnect request.
                connectedInfo.put("ifkey" , results.get(i).get("ifkey"));
                //根据其网络模式（加密方式）以及网络信号强度更新连接上设备的绑定状态
                ssidText.setText(String.valueOf(connectedInfo.get("ssid")));

                //加密方式
                if(String.valueOf(results.get(i).get("encrymode")).equals("null") || String.valueOf(results.get(i).get("encrymode")).isEmpty()){
                    lockIcon.setVisibility(View.INVISIBLE);
                    lockIcon.setImageResource(0);

                }else{
                    lockIcon.setVisibility(View.VISIBLE);
                    lockIcon.setImageResource(R.drawable.wifi_lock);
                }
                //统一强度显示
                switch (Integer.parseInt(String.valueOf(results.get(i).get("level")))/10 +1){
                    case 0: signalIcon.setImageResource(R.drawable.wifi_signal_1); break;
                    case 1:
                    case 2: signalIcon.setImageResource(R.drawable.wifi_signal_2);break;
                    case 3: signalIcon.setImageResource(R.drawable.wifi_signal_3);break;
                    default: signalIcon.setImageResource(R.drawable.wifi_signal_4);break;
                }
            } else {//未连接的
                //更新连接列表
                
                result.put("connectStatus",results.get(i).get("connectStatus"));//连接状态
                result.put("ssid",results.get(i).get("ssid"));//ssid
                result.put("level",results.get(i).get("level"));//强度
                result.put("ifkey",results.get(i).get("ifkey"));
                result.put("mac",results.get(i).get("mac"));
                result.put("encrymode", results.get(i).get("encrymode"));//加密方式
                result.put("conn_flag", "0");

                wifiList.add(result);
                //按照信号强度大小进行排序
                DataUtils.sortByLongDesc(wifiList,"level");
            }
        }

    }
    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        // A grid with one column lays the rows out as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                 this, 1); // 每行显示的列数
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter shares wifiList, so later clears and adds need only notifyDataSetChanged.
        adapter = new SsidListAdapter(this, wifiList);
        recyclerView.setAdapter(adapter);
        
        adapter.setItemClickListener(new SsidListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, SsidListAdapter.ItemAction action, int position) {
                switch(action) {
                    case ITEM://点击连接
                        // ifkey picks the path: null opens the password dialog with key "0", "0"
                        // connects at once with no password, and any other value opens the dialog
                        // with key "1" and the row's encrymode.
                        if (wifiList.get(position).get("ifkey")!=null){
                            if("0".equals(wifiList.get(position).get("ifkey"))){
                                // The loading dialog shown here is dismissed by stopRefreshing in
                                // the what 2 branch.
                                showLoadingDialog(WLANSTAActivityByStorage.this);
                                //连接回显的wifi
                                connectWifi("0","0", "",  String.valueOf(wifiList.get(position).get("ssid")),"");
                            }else{
                                // toString() throws if ssid is missing from the entry. A missing
                                // encrymode is passed as "".
                                showPasswordDialog("1",wifiList.get(position).get("ssid").toString(),wifiList.get(position).get("encrymode") == null ? "" : wifiList.get(position).get("encrymode").toString());
                            }
                        }else{
                            showPasswordDialog("0",wifiList.get(position).get("ssid").toString(),"");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 设置下拉刷新
     */
    private void setupRefresh() {
        // 先设置Header
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setEnableLoadMore(false);
        // A pull reruns the full two-step load, and the handler ends the header animation when the
        // load stops.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadConnectStatus();
            }
        });
    }

    /**
     * 加载数据
     */
    private void initViews(){
        // 初始化视图
        recyclerView = (RecyclerView) findViewSafe(R.id.ssid_item_recycler_view);
        refreshLayout = (RefreshLayout) findViewSafe(R.id.swipeRefreshLayout);
        wifiSwitch = (Switch) findViewSafe(R.id.WIFI_STA_Switch);
        ssidText = (TextView) findViewSafe(R.id.ssid_item_SSID);//模版控件（ssid）
        lockIcon = (ImageView) findViewSafe(R.id.ssid_item_lock);//模版控件（lock）
        signalIcon = (ImageView) findViewSafe(R.id.ssid_item_signal);//模版控件（signal）
        ImageView ssidItemNext = (ImageView) findViewSafe(R.id.ssid_item_next);
        connectedLayout = (LinearLayout) findViewSafe(R.id.ssid_connected);//绑定成功布局
        ActionBarByEcu actionBar = (ActionBarByEcu) findViewSafe(R.id.actionbar_Of_WLAN_STA);
        connectHint = (TextView) findViewSafe(R.id.AvailableSSID);
        wifiSwitch.setTextColor(getResources().getColor(R.color.WhiteColor));
        // The switch starts unchecked, and the what 1 branch checks it once the status shows a
        // joined network or a switch-on.
        wifiSwitch.setChecked(false);
        //初始关闭switch
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The handler's setChecked calls also reach this listener; isPressed filters them
                // out, so only a user tap starts a load or a disconnect and a change made in code
                // never sends a request.
                if (!buttonView.isPressed()) {//处理开关
                    return;
                }else{
                    if(isChecked) {//switch打开
                        // This is set before the load so that the what 1 branch shows the list
                        // even when nothing is joined.
                        switchEnabling = true;
                        showLoadingDialog(WLANSTAActivityByStorage.this);
                        loadConnectStatus();//获取状态
                    }else {//switch关闭
                        //显示当前已连接,关闭连接
                        connectHint.setVisibility(View.GONE);
                        switchEnabling = false;
                        // When a network is joined, a disconnect request goes out and the list is
                        // cleared only in the what 5 branch after the reply; with none joined, the
                        // list is cleared here at once.
                        if (connectedInfo != null && !connectedInfo.isEmpty()) {
                            Date date = new Date(System.currentTimeMillis());
                            // Locale.US keeps the 14-digit timestamp in ASCII digits whatever the
                            // device locale; it goes in the slot connectWifi uses for the
                            // password.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            final String ssid = String.valueOf(connectedInfo.get("ssid"));//需要断开的ssid
                            final String time = dateFormat.format(date);
                            // A connected entry without an ifkey is sent as "0", as a list entry
                            // without one is when connecting.
                            final String ifKey = connectedInfo.get("ifkey") == null ? "0" : String.valueOf( connectedInfo.get("ifkey"));
                            new Thread(new Runnable() {
                                // The message is obtained when the runnable is built, before the
                                // thread starts, and the worker sends it once connectResult is
                                // set.
                                Message msg = handler.obtainMessage();
                                @Override
                                public void run() {
                                    StorageApi api = new StorageApi();
                                    // The first argument 1 selects the disconnect request, and the
                                    // reply is expected as RV "2".
                                    connectResult = api.setHotSpot(1,Integer.parseInt(ifKey),"WPA_PSK",ssid,time);
                                    msg.what = 5;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                        } else {//没有连接,直接关闭
                            wifiList.clear();
                            adapter.notifyDataSetChanged();

                        }
                    }
                }
            }
        });

        // The refresh listener and the adapter are set up before the first load, so its reply
        // finds them ready.
        setupRefresh();
        setupRecyclerView();
        showLoadingDialog(this);
        loadConnectStatus();
    }

    /**
     * 弹出输入密码对话框
     * @param ssid
     */
    private void showPasswordDialog(String code , final String ssid, final String encryMode){
        // code becomes connectWifi's ifkey argument, so the dialog connects with key "0" or "1" as
        // the row click chose; encryMode goes to connectWifi, which sends the literal WPA_PSK in
        // its place.
        final View view1 = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog_style2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metrics= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is four fifths of the screen: 1080 px gives 864.
        params.width = metrics.widthPixels * 4 /5  ;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view1);   //设置弹出框加载的布局
        final EditText editText = view1.findViewById(R.id.edit_text);
        TextView addNoButton = view1.findViewById(R.id.btn_ok);  //确定
        TextView cancelButton = view1.findViewById(R.id.cancel_button);
        TextView titleName = view1.findViewById(androidx.core.R.id.title);
        TextView messageName = view1.findViewById(R.id.message);
        titleName.setText(R.string.ESPWiFiPW);
        messageName.setText("");
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        addNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(WLANSTAActivityByStorage.this);
                // The dialog closes right after the request thread starts, and the result arrives
                // as a toast from the what 2 branch.
                connectWifi("0",code,encryMode,ssid,editText.getText().toString());
                dialog.dismiss();
            }
        });

    }

    /**
     * Refresh stop
     */
    private void stopRefreshing() {
        // Ends the pull animation only when one is running, and always dismisses the loading
        // dialog, whichever way the load began.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        dismissLoadingDialog();
    }


    public void loadConnectStatus() {
       // Clearing first means a failed or empty status reply leaves the activity treating nothing
       // as joined.
       connectedInfo.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                StorageApi storageApi = new StorageApi();
                scanResults = storageApi.getHotSpotStatus();
                // The handler branches on what: 0 for status, 1 for the list, 2 for a connect and
                // 5 for a disconnect.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();

    }
    public void loadWifiList() {
        // The list is emptied before the request, so it stays empty when the reply fails.
        wifiList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                StorageApi storageApi = new StorageApi();
                wifiStatusList = storageApi.getApList();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * code and ifkey must be integer text, because the worker thread parses both; first argument 0
     * asks for a connect, against 1 for the switch-off disconnect, and success comes back as RV
     * "1".
     */
    public void connectWifi(final String code,final String ifkey,final String encryMode,final String ssid,final String ssidPW) {
        new Thread(new Runnable() {
            Message msg = handler.obtainMessage();
            @Override
            public void run() {
                StorageApi api = new StorageApi();
                connectResult  = api.setHotSpot(Integer.parseInt(code),Integer.parseInt(ifkey),"WPA_PSK",ssid,ssidPW);
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created with the activity, so its callback runs on the UI thread, where each branch reads
     * the field its worker set before posting.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            msg.getData();
            switch (msg.what) {
                case 0://获取状态
                    if (scanResults == null || scanResults.size() == 0){
                        stopRefreshing();
                        return true;
                    }
                    // Only code "1" goes on; with errCode null or "0", row 1 is then read, and
                    // that row must exist.
                    if (scanResults.get(0).get("code")!=null && "1".equals(String.valueOf(scanResults.get(0).get("code")))){
                        // An error code here stops the refresh and returns.
                        if (scanResults.get(0).get("errCode")!=null && !"0".equals(String.valueOf(scanResults.get(0).get("errCode")))){
                            stopRefreshing();
                            return true;
                        }else{
                            // Row 1 itself becomes connectedInfo rather than a copy, so
                            // updateWifiList's ifkey write also lands in this reply row.
                            if("1".equals(String.valueOf(scanResults.get(1).get("connectStatus")))){
                                connectedInfo = scanResults.get(1);
                            }
                            // In this activity the list request starts only here, so it always
                            // follows a good status reply and finds connectedInfo already set.
                            loadWifiList();
                        }
                    } else {
                        stopRefreshing();
                        // These compare the raw object, so they match only a String errCode; 1,
                        // 500, 501 and 502 show nothing, and any other code looks up the R.string
                        // field errCode_public_ plus the code, so errCode 7 gives
                        // errCode_public_7.
                        if ("1".equals(scanResults.get(0).get("errCode")) || "500".equals(scanResults.get(0).get("errCode")) || "501".equals(scanResults.get(0).get("errCode")) || "502".equals(scanResults.get(0).get("errCode"))) {
                        } else {
                            String errCode_public = "errCode_public_" + scanResults.get(0).get("errCode");
                            try {
                                Field errKey = R.string.class.getDeclaredField(errCode_public);
                                showToast(getResources().getString(errKey.getInt(R.string.class)));
                            }catch (Exception e){
                                // A code with no matching string field throws inside the try and
                                // is only printed.
                                System.out.println(e.toString());
                            }
                        }
                    }
                    break;
                case 1://获取WiFi列表
                    stopRefreshing();
                    if (wifiStatusList == null || wifiStatusList.size() == 0) {
                        wifiList.clear();
                        connectHint.setVisibility(View.GONE);
                    } else {
                        if (wifiStatusList.get(0).get("code") !=null && "1".equals(String.valueOf(wifiStatusList.get(0).get("code")))){
                            if (wifiStatusList.get(0).get("errCode") !=null && !"0".equals(String.valueOf(wifiStatusList.get(0).get("errCode")))) {
                                wifiList.clear();
                                connectHint.setVisibility(View.GONE);
                            }else{
                                updateWifiList(wifiStatusList);

                                //初始正在获取链接状态符合显示的条件或者开关打开
                                if(!connectedInfo.isEmpty() && !connectedInfo.get("connectStatus").equals("0") ||switchEnabling){
                                    //wifi已连接或链接操作执行中,设置wifi开关打开
                                    if(!connectedInfo.isEmpty()&&!connectedInfo.get("connectStatus").equals("0")){
                                        connectHint.setVisibility(View.VISIBLE);
                                        connectedLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        connectHint.setVisibility(View.VISIBLE);
                                        connectedLayout.setVisibility(View.GONE);
                                    }
                                    // This does not start a request, because the listener ignores
                                    // changes made without a press.
                                    wifiSwitch.setChecked(true);
                                }else{// 不显示标签
                                    connectHint.setVisibility(View.GONE);
                                    wifiList.clear();
                                    connectedLayout.setVisibility(View.GONE);
                                    wifiSwitch.setChecked(false);
                                }
                            }
                        }

                    }
                    // Notified on every what 1 outcome, since each branch may have cleared or
                    // refilled wifiList.
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    stopRefreshing();
                    
                    if (connectResult == null || connectResult.size()== 0) {
                        // An empty reply only ends the loading state.
                        break;
                    }
                    // Success needs code "1", errCode null or "0", and RV "1" in row 1, and any
                    // other RV shows errCode_15; a code other than "1" is looked up as
                    // code_public_ plus the code, so code 3 gives code_public_3.
                    if (connectResult.get(0).get("code")!=null && "1".equals(String.valueOf(connectResult.get(0).get("code")))) {
                        if (connectResult.get(0).get("errCode") == null || "0".equals(String.valueOf(connectResult.get(0).get("errCode")))){
                            if ("1".equals(String.valueOf(connectResult.get(1).get("RV")))){//更新wifi的连接状态
                                showToast(getResources().getString(R.string.RVOne));
                            }else {
                                showToast( getResources().getString(R.string.errCode_15));
                            }
                        }
                    }else {
                        try {
                            String code = String.valueOf(connectResult.get(0).get("code"));
                            Field c = R.string.class.getDeclaredField("code_public_" + code);
                            showToast(getResources().getString(c.getInt(R.string.class)));
                        }catch (Exception e){
                            System.out.println(e.toString());
                        }
                    }
                    break;

                case 5://设置连接的状态

                    stopRefreshing();
                    if (connectResult == null || connectResult.size() == 0){
                        break;
                    }

                    if (connectResult.get(0).get("code")!=null && "1".equals(String.valueOf(connectResult.get(0).get("code")))) {
                        if (connectResult.get(0).get("errCode") == null || "0".equals(String.valueOf(connectResult.get(0).get("errCode")))){
                            // A disconnect succeeds with RV "2", and only then is the joined row
                            // hidden and the list emptied.
                            if ("2".equals(String.valueOf(connectResult.get(1).get("RV")))){//更新wifi的连接状态
                                //成功的回复
                                connectedLayout.setVisibility(View.GONE);
                                wifiList.clear();
                                adapter.notifyDataSetChanged();
                                showToast(getResources().getString(R.string.RVTwo));

                            }else{
                                showToast(getResources().getString(R.string.errCode_15));
                            }
                        }
                    }else {
                        // This is the same code_public_ lookup as in the connect branch.
                        try {
                            String code = String.valueOf(connectResult.get(0).get("code"));
                            Field c = R.string.class.getDeclaredField("code_public_" + code);
                            showToast(getResources().getString(c.getInt(R.string.class)));

                        }catch (Exception e){
                            System.out.println(e.toString());
                        }
                    }

                    break;
            }
            return true;
        }
    });

}

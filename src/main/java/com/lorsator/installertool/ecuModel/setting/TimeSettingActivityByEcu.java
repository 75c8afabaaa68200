/*
 * Shows, edits and syncs the clock and timezone held by an ECU on a settings screen. Every ECU
 * read or write runs on a short-lived background thread that saves its result in a shared field
 * and posts a Message to the one handler, which updates the views. At startup the chain is: load
 * the timezone list, read the ECU date and time, then query the ECU timezone. Editing the date,
 * time or timezone or confirming a sync writes to the ECU. A successful write re-reads the time. A
 * successful timezone write then pushes the phone's current time.
 */
package com.lorsator.installertool.ecuModel.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.CountryTimezoneLoader;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DateUtils;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdManagementActivityByEcu;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;
import skin.support.content.res.SkinCompatResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimeSettingActivityByEcu extends BaseActivityByEcu {
        private ActionBarByEcu actionBar;//上方设置栏组件
        private ClickInSettingUnitViewByEcu dateView,timeView,timezoneView,syncView;// 日期 时间 时区 同步
        private RefreshLayout refreshLayout;
        /**
         * Raw and formatted ECU time values. Background threads write them and handler code reads
         * them, so each must be set before the matching message is sent.
         */
        String ecuTimeText,ecuDateText,ecuRawTime,pendingTimeValue;

        //Timezone related
        private List<Map<String, String>> allTimezones = new ArrayList<>();
        /**
         * Distinct area entries built from allTimezones. Each carries at least an "area" key.
         */
        private List<Map<String, String>> areaList = new ArrayList<>();
        /**
         * Parallel to timezoneNamesByArea: index i of both lists describes the same area, and the
         * two-level picker relies on that alignment.
         */
        private List<String> areaNames = new ArrayList<>();
        private List<List<String>> timezoneNamesByArea = new ArrayList<>();
        /**
         * Full timezone id picked by the user, sent by writeTimezone.
         */
        private String selectedTimezone = "";
        /**
         * Latest reply to a timezone read ("01") or write ("02") command. Whichever thread
         * finishes last overwrites it before handler case 5 reads it.
         */
        private List<Map<String,String>> responseList = new ArrayList<>();
        /**
         * Phone time in the 14-character yyyyMMddHHmmss layout, captured on the calling thread so
         * the worker writes exactly that value.
         */
        private String nowStamp;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 内容布局延伸到状态栏下方
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 软键盘弹出时平移窗口
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.activitybyecu_setting_time);
            // Must follow setContentView, because initViews looks up views in that layout.
            initViews();
        }

        /**
         * Binds the rows, configures the action bar for setup-guide mode, and starts the initial
         * load chain behind a loading dialog. Then it wires each row to its picker or dialog.
         */
        private void initViews(){
            dateView = findViewById(R.id.date_view);
            timeView = findViewById(R.id.time_view);
            syncView  = findViewById(R.id.sync_view);
            timezoneView = findViewById(R.id.timezone_view);
            //下拉刷新
            refreshLayout = (RefreshLayout) findViewSafe(R.id.refreshLayout);
            // 初始化 actionBar
            actionBar = (ActionBarByEcu) findViewSafe(R.id.time_setting_action_bar);
            Intent intent = getIntent();
            Bundle intentBundle = intent.getExtras();
            // With no extras at all, setNextNeed is never called, so the action bar keeps its own
            // default for the next button.
            if (intentBundle != null && !intentBundle.isEmpty()){
                if("setupGuide".equals(intentBundle.getString("From"))){
                    // 说明是从 新装置设定界面 跳转过来的
                    actionBar.setNextNeed(true);
                    actionBar.setNextName(R.string.app_alert_button_complete);
                    // 把当前设置页面加入Activity管理
                    ActivityCollector.getInstance().addActivity(this);
                    actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("From","setupGuide");
                            // Passes the same "From" marker on, so the ID management screen also
                            // runs in setup-guide mode.
                            launchActivityWithBundle(IdManagementActivityByEcu.class, bundle);// 跳转ID管理界面
                        }
                    });
                }else {
                    // 非新装置设定模式
                    actionBar.setNextNeed(false);
                }
            }
            // 设置刷新头部
            MaterialHeader materialRefreshHeader = new MaterialHeader(this);
            refreshLayout.setRefreshHeader(materialRefreshHeader);
            // Only pull-down refresh is used; it re-reads the ECU time through the same chain as
            // startup.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    refreshEcuTime();
                }
            });
            // Each later step dismisses this dialog when the chain ends: error cases 0, 3 and 5,
            // or the end of the timezone query.
            showLoadingDialog(this);
            // 加载时区列表后读取ECU当前日期和时间
            new Thread(new Runnable() {
                // Each worker owns a fresh Message and sends it exactly once, so no Message object
                // is reused between posts.
                Message message = new Message();
                @Override
                public void run() {
                    // Runs off the UI thread. Message 4 then starts refreshEcuTime only after the
                    // picker lists are filled.
                    loadTimezones();
                    message.what = 4;
                    handler.sendMessage(message);
                }
            }).start();
            // 1.点击日期触发
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
            // 2.点击时间触发
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker();
                }
            });
            // 3.点击同步触发
            syncView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogBuilder dialogBuilder = new DialogBuilder(TimeSettingActivityByEcu.this);
                    dialogBuilder.setTitle(R.string.time_setting_sync);
                    dialogBuilder.setContentColor(R.color.black_30,false);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setNegativeButton(getResources().getString(R.string.app_action_cancel),null);
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.app_action_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A confirmed sync writes the phone's current time. The cancel button
                            // has no listener and does nothing beyond closing the dialog.
                            syncEcuTimeToNow();
                        }
                    });
                    dialogBuilder.create().show();
                }
            });
            // 4.点击时区触发
            timezoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTimezonePicker();
                }
            });
        }

        /**
         * Two-column picker: the first column is areaNames and the second is the list in
         * timezoneNamesByArea at the same index. Confirming builds the id, shows it right away,
         * and writes it to the ECU.
         */
        private void showTimezonePicker(){
            OptionsPickerBuilder pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    String area = areaNames.get(options1);
                    String tz = timezoneNamesByArea.get(options1).get(option2);
                    // When an area's only zone carries the area's own name, the id is that name
                    // alone, e.g. "UTC" and "UTC" give "UTC". Otherwise they are joined, e.g.
                    // "Europe" and "Paris" give "Europe/Paris".
                    if (area.equals(tz)) {
                        selectedTimezone = area;
                    } else {
                        selectedTimezone = area + "/" + tz;
                    }
                    // The row shows the new value before the ECU confirms it. A later query or
                    // refresh shows what the ECU actually holds.
                    timezoneView.setUnitValue(selectedTimezone);
                    writeTimezone();
                }
            });
            pvOptions.setSubmitText(getResources().getString(R.string.app_action_confirm));
            pvOptions.setCancelText(getResources().getString(R.string.app_action_cancel));
            pvOptions.setCancelColor(SkinCompatResources.getColor(TimeSettingActivityByEcu.this, R.color.black_50));
            pvOptions.setBgColor(SkinCompatResources.getColor(TimeSettingActivityByEcu.this, R.color.white));
            pvOptions.setTitleBgColor(SkinCompatResources.getColor(this, R.color.white));
            pvOptions.setTextColorCenter(SkinCompatResources.getColor(this, R.color.black_30));
            pvOptions.setTextColorOut(SkinCompatResources.getColor(this, R.color.black_50));
            OptionsPickerView pvOptionsView = pvOptions.build();
            pvOptionsView.setPicker(this.areaNames, this.timezoneNamesByArea);
            pvOptionsView.show();
        }

        /**
         * Sends command "02" with selectedTimezone. The reply goes to handler case 5, which on
         * result "0" goes on to sync the phone time.
         */
        private void writeTimezone(){
            showLoadingDialog(this);
            new Thread(new Runnable() {
                Message message = new Message();

                @Override
                public void run() {
                    EcuDataLoader ecuLoader = new EcuDataLoader();
                    responseList = ecuLoader.sendCommand("02",selectedTimezone);// 写入选中的时区
                    message.what = 5;
                    handler.sendMessage(message);
                }
            }).start();
        }

        /*
         * 查询ECU当前时区
         */
        private void queryTimezone(){
            // Sends command "01" with an empty argument. Case 5 sees command "01" in the reply and
            // puts its "timezone" value into the row. No dialog is shown here, because it runs
            // only as the last step of a read chain.
            new Thread(new Runnable() {
                Message message = new Message();

                @Override
                public void run() {
                    EcuDataLoader ecuLoader = new EcuDataLoader();
                    responseList = ecuLoader.sendCommand("01","");
                    message.what = 5;
                    handler.sendMessage(message);
                }
            }).start();
        }

        /**
         * Groups the loaded timezones by "area". For each area it collects and sorts the matching
         * "timezone" values and appends area name and list in step, which keeps the picker's
         * parallel lists aligned.
         */
        private void loadTimezones(){
            this.areaList.clear();
            this.allTimezones.clear();
            // The list is replaced by the loader's result, so the clear above only empties the
            // list being discarded.
            this.allTimezones = CountryTimezoneLoader.loadTimezones();
            this.areaList = DataUtils.groupByKey(this.allTimezones, "area");
            for (Map<String,String> area:this.areaList) {
                List<String> list = new ArrayList<>();
                for (Map<String, String> item: this.allTimezones) {
                    // Area names are compared ignoring case, so entries differing only in case
                    // land under the same area.
                    if (item.get("area").equalsIgnoreCase(area.get("area"))) {
                        list.add(item.get("timezone"));
                    }
                }
                DataUtils.sortStrings(list);
                // areaNames and timezoneNamesByArea are appended to and not cleared here, so each
                // call adds a further set of entries.
                this.areaNames.add(area.get("area"));
                this.timezoneNamesByArea.add(list);
            }
        }

        /*
         * 刷新EcuTime变量的信息
         */
        public void refreshEcuTime(){
            // Reads the raw ECU time on a worker thread and reports through the handler. A null
            // reply means the read itself failed (case 3). "fail" and a parsed value both post
            // case 0, which decides by whether the texts are null.
            new Thread(new Runnable() {
                Message message = new Message();
                @Override
                public void run() {
                    EcuDataLoader ecuLoader = new EcuDataLoader();
                    ecuRawTime = ecuLoader.readEcuTime();// 读取ECU时间
                    // On null the previous texts are left as they were; case 3 only shows the read
                    // error.
                    if (ecuRawTime == null){
                        message.what = 3;// 读取失败
                    }else if (ecuRawTime.equals("fail")){
                        ecuDateText = null;
                        ecuTimeText = null;
                        message.what = 0;// 返回fail，无法解析
                    }else {
                        // Expects at least 12 characters laid out as yyyyMMddHHmm. Characters 0–7
                        // become "yyyy/MM/dd" and 8–11 become "HH:mm"; anything after minute 11 is
                        // ignored.
                        ecuDateText = ecuRawTime.substring(0,4)+"/"+ecuRawTime.substring(4,6)+"/"+ecuRawTime.substring(6,8);
                        ecuTimeText = ecuRawTime.substring(8,10)+":"+ecuRawTime.substring(10,12);
                        message.what = 0;// 一切正常
                    }
                    handler.sendMessage(message);
                }
            }).start();
        }

        /*
        此为一个添加在handler中的回调函数
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Codes: 0 read done, 1 write OK, 2 write failed, 3 read failed, 4 timezone list
                // ready, 5 timezone command reply. The handler is created while the activity is
                // built, so callbacks run on that thread's looper and may touch views.
                switch (msg.what){
                    case 0:{// 刷新ECU数据操作
                        // On success the chain goes on to the timezone query, which dismisses the
                        // dialog and ends any refresh animation.
                        if (ecuTimeText != null && ecuDateText != null){
                            dateView.setUnitValue(ecuDateText);
                            timeView.setUnitValue(ecuTimeText);
                            queryTimezone();
                        }else {
                            if(refreshLayout.isRefreshing()){
                                refreshLayout.finishRefresh();
                            }
                            dismissLoadingDialog();// 关闭加载图标
                            showToast(getResources().getString(R.string.app_ecu_error_feedback));
                        }
                        break;
                    }case 1:{// 写入ECU数据操作
                        dismissLoadingDialog();
                        showToast(getResources().getString(R.string.app_successfully_set));
                        // Pauses the handling thread for 300 ms before the re-read. An interrupt
                        // restores the thread's interrupt flag and continues to the refresh.
                        try {
                            Thread.sleep(300);// 延时，看到提示
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                        refreshEcuTime();
                        break;
                    }case 2:{
                        dismissLoadingDialog();
                        showToast(getResources().getString(R.string.app_ecu_send_failed));
                        break;
                    }case 3:{
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.finishRefresh();
                        }
                        dismissLoadingDialog();
                        showToast(getResources().getString(R.string.app_ecu_fail_reading_data));
                        break;
                    }case 4:{
                        refreshEcuTime();
                        break;
                    } case 5:{
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.finishRefresh();
                        }
                        dismissLoadingDialog();
                        // A missing or empty reply ends quietly: the dialog is closed and no toast
                        // is shown.
                        if(responseList == null || responseList.isEmpty()){
                            return false;
                        }
                        if("-1".equals(responseList.get(0).get("result"))){
                            showToast(getResources().getString(R.string.app_ecu_fail_reading_data));
                        }else if("01".equals(responseList.get(0).get("command"))){
                            Map<String,String> thisMap = responseList.get(0);
                            String timezone = thisMap.get("timezone");
                            timezoneView.setUnitValue(timezone);
                        }else if("0".equals(responseList.get(0).get("result"))){// write response OK
                            syncEcuTimeToNow();
                        }else{// write response fail
                            showToast(getResources().getString(R.string.app_ecu_send_failed));
                        }
                        break;
                    }
                }
                return false;
            }
        });

        /**
         * Writes a 14-character time value to the ECU and maps the loader's int to handler codes:
         * 1 gives 1, 2 gives 3, any other value gives 2. No loading dialog is shown here, though
         * each handler branch reached still dismisses it.
         */
        public void setEcuTime(String stringToSend){
            // Stored in a field so the worker thread reads the value passed in. A second call
            // before the first worker runs would replace it.
            pendingTimeValue = stringToSend;// Save the value first
            new Thread(new Runnable() {
                Message message = new Message();
                @Override
                public void run() {
                    EcuDataLoader ecuLoader = new EcuDataLoader();
                    int result = ecuLoader.writeEcuTime(pendingTimeValue);//EcuDataLoader为ECU数据获取工具类
                    if (result == 1){
                        message.what = 1;
                    }else if(result == 2){
                        message.what = 3;
                    }else{
                        message.what = 2;
                    }
                    handler.sendMessage(message);
                }
            }).start();
        }

        /**
         * 弹出日期选择器
         */
        public void showDatePicker() {
            // Date-only picker starting at today. Confirming shows the date and writes it with the
            // time part filled with 9s.
            Calendar nowDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            // Calendar months count from 0, so month 1 puts both range bounds on 1 February of
            // their year.
            startDate.set(1970,1,1);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2099,1,1);
            TimePickerBuilder tpb = new TimePickerBuilder(TimeSettingActivityByEcu.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    dateView.setUnitValue(DateUtils.formatDate(date,"yyyy/MM/dd"));
                    // Builds the 14-character value as the date followed by six 9s, e.g. year 2024
                    // month 03 day 15 gives "20240315" + "999999" = "20240315999999".
                    setEcuTime(DateUtils.formatDate(date,"yyyyMMdd")+"999999");
                }
            });
            tpb.setRangDate(startDate, endDate);
            // Column flags for year, month, day, hour, minute and second: only the three date
            // columns are shown.
            tpb.setType(new boolean[]{true, true, true, false, false, false});
            tpb.setDate(nowDate);
            tpb.setSubmitText(getResources().getString(R.string.app_action_confirm));
            tpb.setCancelText(getResources().getString(R.string.app_action_cancel));
            tpb.setCancelColor(SkinCompatResources.getColor(this, R.color.black_50));
            tpb.setBgColor(SkinCompatResources.getColor(this, R.color.white));
            tpb.setTitleBgColor(SkinCompatResources.getColor(this, R.color.white));
            tpb.setTextColorCenter(SkinCompatResources.getColor(this, R.color.black_30));
            tpb.setTextColorOut(SkinCompatResources.getColor(this, R.color.black_50));
            TimePickerView pvTime = tpb.build();
            pvTime.show();
        }

        /**
         * 弹出时间选择器
         */
        public void showTimePicker(){
            // Hour-and-minute picker starting at the current time. Confirming shows "HH:mm" and
            // writes only the time part.
            Calendar nowDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            startDate.set(1970,1,1);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2099,1,1);
            TimePickerBuilder tpb = new TimePickerBuilder(TimeSettingActivityByEcu.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    timeView.setUnitValue(DateUtils.formatDate(date,"HH:mm"));
                    // Eight 9s replace the date, then hour, minute and a fixed "30" for seconds,
                    // e.g. 08:05 gives "99999999" + "0805" + "30" = "99999999080530".
                    setEcuTime("99999999"+DateUtils.formatDate(date,"HHmm")+"30");
                }
            });
            tpb.setRangDate(startDate, endDate);
            // Only the hour and minute columns are shown; the date range above has no visible
            // effect.
            tpb.setType(new boolean[]{false, false, false, true, true, false});
            tpb.setDate(nowDate);
            tpb.setSubmitText(getResources().getString(R.string.app_action_confirm));
            tpb.setCancelText(getResources().getString(R.string.app_action_cancel));
            tpb.setCancelColor(SkinCompatResources.getColor(this, R.color.black_50));
            tpb.setBgColor(SkinCompatResources.getColor(this, R.color.white));
            tpb.setTitleBgColor(SkinCompatResources.getColor(this, R.color.white));
            tpb.setTextColorCenter(SkinCompatResources.getColor(this, R.color.black_30));
            tpb.setTextColorOut(SkinCompatResources.getColor(this, R.color.black_50));
            TimePickerView pvTime = tpb.build();
            pvTime.show();
        }

        /**
         * Get phone system time and write to ECU
         */
        public void syncEcuTimeToNow(){
            // Locale.US keeps the digits ASCII whatever the phone's language, so the stamp matches
            // the ECU's 14-digit layout.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            Date currentTime = new Date(System.currentTimeMillis());
            // Captured before the thread starts, so the value written is the time of the request,
            // not of when the worker runs.
            nowStamp = sdf.format(currentTime);
            showLoadingDialog(this);//显示加载图标
            new Thread(new Runnable() {
                Message message = new Message();
                @Override
                public void run() {
                    EcuDataLoader ecuLoader = new EcuDataLoader();
                    int result = ecuLoader.writeEcuTime(nowStamp);//EcuDataLoader为ECU数据获取工具类
                    // Same result mapping as setEcuTime: 1 success, 2 read-failure message,
                    // anything else send failure.
                    if (result == 1){
                        message.what = 1;
                    }else if(result == 2){
                        message.what = 3;
                    }else{
                        message.what = 2;
                    }
                    handler.sendMessage(message);
                }
            }).start();
        }


}

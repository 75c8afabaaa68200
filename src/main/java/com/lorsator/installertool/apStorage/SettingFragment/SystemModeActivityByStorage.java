/*
 * Shows and edits a storage system's operating mode, one of four, through four check boxes and a
 * set of value rows. fetchSettings loads the data from StorageApi on a worker thread and posts
 * message 0. The handler then copies the second map into settings and calls restoreMode, which
 * checks the matching box through applyMode. Check box taps, row clicks and the SOC, time-range
 * and ESS-status dialogs put keys into settings and call saveSettings. Its reply arrives as
 * message 1 and, on success, starts a fresh fetch. applyMode and the dialogs read
 * fetchedData.get(1), so they need a successful fetch to have filled it first.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.apStorage.dialog.SocDialog;
import com.lorsator.installertool.apStorage.dialog.TimeRangeDialog;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemModeActivityByStorage extends BaseActivityByEcu
{

    private RefreshLayout refreshLayout;

    private CheckBox mode4CheckBox;
    private CheckBox mode1CheckBox;
    private CheckBox mode3CheckBox;
    private CheckBox mode2CheckBox;

    private ClickInSettingUnitViewByEcu mode4View;
    private ClickInSettingUnitViewByEcu socView;
    private ClickInSettingUnitViewByEcu peakView;
    private ClickInSettingUnitViewByEcu essStatusView;
    private ClickInSettingUnitViewByEcu mode1View;



    /**
     * The map sent to setSystemMode. Each successful fetch replaces its whole content with the
     * fetched settings, and the mode and dialog choices are then written on top of it.
     */
    private Map<String, Object> settings = new HashMap<>();

    /**
     * Reply of getSystemMode. Element 0 holds the status keys "code" and "errCode"; element 1
     * holds the settings such as mode, backupSOC, peak, essStatus and peakTime. A worker thread
     * writes it and the handler reads it after message 0.
     */
    private List<Map<String, Object>> fetchedData = new ArrayList<>();

    /**
     * Reply of setSystemMode, with the same status layout in element 0, read by handler case 1.
     */
    private List<Map<String, String>> resultList = new ArrayList<>();

    /**
     * Each value row first selects its mode, which updates the check boxes and settings "mode",
     * and then opens that row's editor, so the edited value is saved together with the mode. Mode
     * 3 has two rows: SOC and peak time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.mode4_view)
            {
                applyMode(4);
                showBackupSocDialog();
            }
            else if (view.getId() == R.id.mode3_Soc)
            {
                applyMode(3);
                showBackupSocDialog();
            }
            else if (view.getId() == R.id.mode1_view)
            {
                applyMode(1);
                showBackupSocDialog();
            }
            else if (view.getId() == R.id.mode3_peakTime)
            {
                applyMode(3);
                showPeakTimeDialog();
            }
            else if (view.getId() == R.id.mode2_essStatus)
            {
                applyMode(2);
                // The order of these items sets the stored essStatus: index 0 charge first, 1
                // discharge first, 2 stop. applyMode uses the same mapping to show the text.
                String[] strings = new String[]{getResources().getString(R.string.set_settingFragment_systemMode_chargeFirst),
                        getResources().getString(R.string.set_settingFragment_systemMode_dischargeFirst),
                        getResources().getString(R.string.stop_charging_or_discharging)};

                DialogBuilder builder = new DialogBuilder(SystemModeActivityByStorage.this, "BOTTOM");
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.setItems(strings, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                    {
                        // Only the three listed items map to an essStatus value; Cancel has no
                        // listener and saves nothing.
                        if (i < 3)
                        {
                            settings.put("essStatus", i);
                            saveSettings();
                        }
                    }
                });
                builder.create().show();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected)
        {
            // Skips changes made by setChecked on boxes that are not being pressed, as in
            // resetCheckBoxes and applyMode, so those calls do not start saves or fetches.
            if (!compoundButton.isPressed())
                return;
            if (isSelected)
            {
                if (compoundButton.getId() == R.id.cb_mode_4)
                    applyMode(4);
                else if (compoundButton.getId() == R.id.cb_mode_1)
                    applyMode(1);
                else if (compoundButton.getId() == R.id.cb_mode_3)
                    applyMode(3);
                else if (compoundButton.getId() == R.id.cb_mode_2)
                    applyMode(2);
                saveSettings();
            }
            else
            {
                // Unchecking a box saves nothing; it reloads the stored settings, and a successful
                // fetch re-checks the stored mode's box.
                showLoadingDialog(SystemModeActivityByStorage.this);
                fetchSettings();
            }
        }
    };

    /**
     * Worker threads post here so that views are only touched on the activity's thread. Case 0
     * handles the reply to a fetch, case 1 the reply to a save.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Stops the pull-to-refresh spinner, because the fetch may have been started
                    // by the listener in setupRefresh.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.finishRefresh();
                    dismissLoadingDialog();
                    if (fetchedData == null || fetchedData.isEmpty())
                        return false;
                    // String.valueOf lets the code arrive as a number or a string; for example an
                    // Integer 1 becomes "1" and passes. Any other code, say 3, looks up
                    // R.string.code_public_3. If that field is missing, the exception is only
                    // printed.
                    if (fetchedData.get(0).get("code") == null || !"1".equals(String.valueOf(fetchedData.get(0).get("code"))))
                    {
                        // the message text is looked up by its code in the string resources
                        try
                        {
                            String code = String.valueOf(fetchedData.get(0).get("code"));
                            Field field = R.string.class.getDeclaredField("code_public_" + code);
                            int codeForService = field.getInt(R.string.class);
                            showToast(getResources().getString(codeForService));
                        }
                        catch (Exception e)
                        {
                            System.out.println(e.toString());
                        }
                        return false;
                    }
                    // On success, settings is replaced by element 1, so every later save sends all
                    // fetched keys plus the user's edits.
                    if (fetchedData.get(0).get("errCode") == null || "0".equals(String.valueOf(fetchedData.get(0).get("errCode"))))
                    {
                        settings.clear();
                        settings.putAll(fetchedData.get(1));

                        restoreMode();
                        return false;
                    }
                    // errCode 1, 500, 501 and 502 end here without a toast.
                    if ("1".equals(String.valueOf(fetchedData.get(0).get("errCode"))) || "500".equals(String.valueOf(fetchedData.get(0).get("errCode"))) || "501".equals(String.valueOf(fetchedData.get(0).get("errCode"))) || "502".equals(String.valueOf(fetchedData.get(0).get("errCode"))))
                        return false;
                    try
                    {
                        // Any other errCode, for example 7, shows the text of
                        // R.string.errCode_public_7, if that resource exists.
                        String errCode = String.valueOf(fetchedData.get(0).get("errCode"));
                        Field field1 = R.string.class.getDeclaredField("errCode_public_" + errCode);
                        int errCodeForService = field1.getInt(R.string.class);
                        showToast(getResources().getString(errCodeForService));
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.toString());
                    }

                    break;
                case 1:
                    if (resultList == null || resultList.isEmpty())
                    {
                        dismissLoadingDialog();
                        return false;
                    }
                    // Like case 0, this branch closes the loading dialog when the result
                    // list is empty.
                    if (resultList.get(0).get("code") == null || !"1".equals(resultList.get(0).get("code")))
                    {
                        dismissLoadingDialog();
                        try
                        {
                            String code = resultList.get(0).get("code");
                            Field field = R.string.class.getDeclaredField("code_public_" + code);
                            int codeForService = field.getInt(R.string.class);
                            showToast(getResources().getString(codeForService));
                        }
                        catch (Exception e)
                        {
                            System.out.println(e.toString());
                        }
                        return false;
                    }
                    if (resultList.get(0).get("errCode") == null || "0".equals(resultList.get(0).get("errCode")))
                    {
                        // After a successful save the loading dialog stays open. This fetch
                        // reloads what the device stored, and message 0 closes the dialog.
                        fetchSettings();
                        return false;
                    }
                    dismissLoadingDialog();

                    if ("1".equals(resultList.get(0).get("errCode")) || "500".equals(resultList.get(0).get("errCode")) || "501".equals(resultList.get(0).get("errCode")) || "502".equals(resultList.get(0).get("errCode")))
                        return false;

                    try
                    {
                        Field field = R.string.class.getDeclaredField("errCode_public_" + resultList.get(0).get("errCode"));
                        int errCode = field.getInt(R.string.class);
                        showToast(getResources().getString(errCode));
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.toString());
                    }

                    break;
            }
            return false;
        }
    });

    /**
     * Clears all four boxes so that only the box applyMode checks afterwards shows as selected; an
     * unknown mode leaves all four cleared.
     */
    private void resetCheckBoxes()
    {
        mode4CheckBox.setChecked(false);
        mode1CheckBox.setChecked(false);
        mode3CheckBox.setChecked(false);
        mode2CheckBox.setChecked(false);
    }

    /**
     * Calls getSystemMode with the SystemId and StorageId taken from BaseApplication's user info,
     * off the main thread. It stores the result in fetchedData before posting message 0, so the
     * handler sees the new list.
     */
    private void fetchSettings()
    {
        Thread thread = new Thread(new Runnable()
        {
            Message message = handler.obtainMessage();

            @Override
            public void run()
            {
                StorageApi api = new StorageApi();
                fetchedData = api.getSystemMode(BaseApplication.getUserInfoValue("SystemId"), BaseApplication.getUserInfoValue("StorageId"));

                message.what = 0;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Requires fetchedData to have element 1. The row texts come from the fetched data, not from
     * settings, so values edited but not yet reloaded are not shown. For example, an essStatus of
     * 1 puts the discharge-first text on the mode 2 row.
     */
    private void applyMode(int mode)
    {
        resetCheckBoxes();
        // backupSOC is shown as-is with a percent sign; a fetched 20 appears as "20%".
        String consumeRate = String.valueOf(fetchedData.get(1).get("backupSOC"));
        String contractedCapacity = String.valueOf(fetchedData.get(1).get("peak"));
        String generationPower = String.valueOf(fetchedData.get(1).get("valley"));/*
            - 0: charge first
            - 1: discharge first
            - otherwise: stop charging and discharging
            */
        int essStatusRes = "0".equals(String.valueOf(fetchedData.get(1).get("essStatus"))) ? R.string.set_settingFragment_systemMode_chargeFirst:
                ( "1".equals(String.valueOf(fetchedData.get(1).get("essStatus"))) ? R.string.set_settingFragment_systemMode_dischargeFirst:
                        R.string.stop_charging_or_discharging
                );

        String essStatus = getString(essStatusRes);

        // The next saveSettings sends this mode; if the dialog that follows is cancelled, nothing
        // is saved.
        settings.put("mode", mode);

        // Only the selected mode's box and row are updated; the other rows keep their earlier
        // text.
        switch (mode)
        {
            case 4:
                mode4CheckBox.setChecked(true);
                mode4View.setUnitValue(consumeRate + "%");
                break;
            case 1:
                mode1CheckBox.setChecked(true);
                mode1View.setUnitValue(consumeRate + "%");
                break;
            case 3:
                mode3CheckBox.setChecked(true);
                socView.setUnitValue(consumeRate + "%");
                peakView.setUnitValue(contractedCapacity);
                break;
            case 2:
                mode2CheckBox.setChecked(true);
                essStatusView.setName(essStatus);
                break;
        }
    }

    /**
     * Pull-to-refresh reloads the settings with the refresh header as the only progress sign;
     * load-more is turned off.
     */
    private void setupRefresh()
    {
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout)
            {
                fetchSettings();
            }
        });
    }

    private void initViews()
    {
        // Views are bound and listeners attached before the first fetch, because the handler and
        // applyMode use these fields.
        refreshLayout = (RefreshLayout) findViewSafe(R.id.ecu_system_mode_refreshLayout);

        mode4CheckBox = (CheckBox) findViewSafe(R.id.cb_mode_4);
        mode1CheckBox = (CheckBox) findViewSafe(R.id.cb_mode_1);
        mode3CheckBox = (CheckBox) findViewSafe(R.id.cb_mode_3);
        mode2CheckBox = (CheckBox) findViewSafe(R.id.cb_mode_2);

        mode4View = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.mode4_view);
        socView = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.mode3_Soc);
        peakView = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.mode3_peakTime);
        essStatusView = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.mode2_essStatus);
        mode1View = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.mode1_view);

        mode4CheckBox.setEnabled(true);
        mode1CheckBox.setEnabled(true);
        mode3CheckBox.setEnabled(true);
        mode2CheckBox.setEnabled(true);

        mode4View.setNameColor(R.color.BLACK);
        socView.setNameColor(R.color.BLACK);
        peakView.setNameColor(R.color.BLACK);
        mode1View.setNameColor(R.color.BLACK);


        mode4CheckBox.setOnCheckedChangeListener(checkedChangeListener);
        mode1CheckBox.setOnCheckedChangeListener(checkedChangeListener);
        mode3CheckBox.setOnCheckedChangeListener(checkedChangeListener);
        mode2CheckBox.setOnCheckedChangeListener(checkedChangeListener);

        mode4View.setOnClickListener(clickListener);
        socView.setOnClickListener(clickListener);
        peakView.setOnClickListener(clickListener);
        mode1View.setOnClickListener(clickListener);
        essStatusView.setOnClickListener(clickListener);

        setupRefresh();

        // The loading dialog shown here is closed by handler case 0.
        showLoadingDialog(this);
        fetchSettings();
    }

    /**
     * Sends the whole settings map, not just the changed key, through setSystemMode on a worker
     * thread and posts the reply as message 1. Handler case 1 closes the loading dialog, or the
     * fetch that follows a successful save closes it.
     */
    private void saveSettings()
    {
        showLoadingDialog(this);
        Thread thread = new Thread(new Runnable()
        {
            Message message = handler.obtainMessage();

            @Override
            public void run()
            {
                StorageApi api = new StorageApi();
                resultList = api.setSystemMode(settings);

                message.what = 1;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    private void restoreMode()
    {
        // Comparing via String.valueOf accepts the mode as a number or a string; for example 3
        // leads to applyMode(3). A value outside 1 to 4 changes nothing.
        if ("1".equals(String.valueOf(fetchedData.get(1).get("mode"))))
            applyMode(1);
        else if ("2".equals(String.valueOf(fetchedData.get(1).get("mode"))))
            applyMode(2);
        else if ("3".equals(String.valueOf(fetchedData.get(1).get("mode"))))
            applyMode(3);
        else if ("4".equals(String.valueOf(fetchedData.get(1).get("mode"))))
            applyMode(4);
    }

  private void showBackupSocDialog()
     {
         // The stored SOC is formatted by DataUtils.formatNumber, parsed and multiplied by 10 for
         // the dialog. The value picked is divided by 10 on the way back. For example, a stored 20
         // opens the dialog at 200; picking 355 stores 35, because the integer division drops the
         // remainder.
         double time = Double.parseDouble(DataUtils.formatNumber(fetchedData.get(1).get("backupSOC"))) * 10;
         int currentSoc = (int) time; // 从fetchedData中获取当前的SOC值并转换为整数

             SocDialog d = new SocDialog(this, currentSoc, new SocDialog.OnSocSelectedListener()
             {
                 @Override
                 public void onSocSelected(int ssr)
                 {
                     settings.put("backupSOC", ssr /10);
                     saveSettings();
                 }
             });

         d.show();
     }

    private void showPeakTimeDialog() {
        String startTime;
        String stopTime;

        // peakTime is parsed as a JSON array of strings, and its first entry must hold at least 12
        // digits, start then stop. "080000170000" gives start 080000 and stop 170000. A missing or
        // empty entry opens the dialog at 000000 to 235959.
        if (fetchedData.get(1).get("peakTime") != null && !JSON.parseArray(String.valueOf(fetchedData.get(1).get("peakTime")), String.class).isEmpty() && !JSON.parseArray(String.valueOf(fetchedData.get(1).get("peakTime")), String.class).get(0).isEmpty()) {
            String peakTimeStr = JSON.parseArray(String.valueOf(fetchedData.get(1).get("peakTime")), String.class).get(0);
            startTime = peakTimeStr.substring(0, 6);
            stopTime = peakTimeStr.substring(6, 12);
        } else {
            startTime = "000000";
            stopTime = "235959";
        }
        TimeRangeDialog d = new TimeRangeDialog(this, startTime, stopTime, new TimeRangeDialog.OnTimeRangeSelectedListener() {
            @Override
            public void onTimeRangeSelected(String timeRange) {
                // Extract start and stop times from the selected range
                String startTime = timeRange.substring(0, 6);
                String stopTime = timeRange.substring(6, 12);

                String peakTime;
                String valleyTime;

                // The HHmmss strings are compared as integers, for example 80000 against 170000,
                // to tell a same-day range from one that crosses midnight.
                int startInt = Integer.parseInt(startTime);
                int stopInt = Integer.parseInt(stopTime);

                // valleyTime covers the part of the day outside peakTime
                if (startInt < stopInt) {
                    peakTime = timeRange;
                    if ("000000".equals(timeRange.substring(0, 6))) {
                        valleyTime = timeRange.substring(6, 10) + "03235959";
                    } else {
                        // Same-day example "080000170000": peak stays as given; valley becomes
                        // "170003235959,000000080000". When the start is 000000, only the first
                        // valley part is kept, for example "170003235959".
                        valleyTime = timeRange.substring(6, 10) + "03235959" + ",000000" + timeRange.substring(0, 4) + "00";
                    }
                } else if (startInt > stopInt) {
                    // Range crossing midnight, such as "220000060000": peak becomes
                    // "220000235959,000000060000" and valley becomes "060003220000". When the stop
                    // is 000000, for example "220000000000", peak is "220000235959" and valley is
                    // "000000220000".
                    if ("000000".equals(timeRange.substring(6, 12))) {
                        peakTime = timeRange.substring(0, 6) + "235959";
                        valleyTime = "000000" + timeRange.substring(0, 4) + "00";
                    } else {
                        peakTime = timeRange.substring(0, 6) + "235959" + ",000000" + timeRange.substring(6, 12);
                        valleyTime = timeRange.substring(6, 10) + "03" + timeRange.substring(0, 4) + "00";
                    }
                } else {
                    // Equal start and stop are stored as a peak covering the whole day and an
                    // all-zero valley string.
                    peakTime = "000000235959";
                    valleyTime = "000000000000";
                }

                // Each string goes into a single-element list, and the next save sends those lists
                // as peakTime and valleyTime.
                List<String> peakTime1 = new ArrayList<>();
                peakTime1.add(peakTime);

                List<String> valleyTime1 = new ArrayList<>();
                valleyTime1.add(valleyTime);

                settings.put("peakTime", peakTime1);
                settings.put("valleyTime", valleyTime1);

                saveSettings();
            }
        });

        d.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initViews must run after setContentView, because findViewSafe looks up views in the
        // layout just set.
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(2131558478);
        initViews();
    }
}

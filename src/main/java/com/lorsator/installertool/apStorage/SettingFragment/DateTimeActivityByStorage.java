/*
 * Shows a storage device's date, time and timezone and lets the user change them through
 * StorageApi. On start the timezone list is loaded on a worker thread, which posts message 4 to
 * the main-thread handler; the handler then calls requestData, whose reply comes back as message 0
 * and fills the screen. Picking a date or a timezone, or confirming the sync dialog, sends
 * sendTime and timezone with setTime on a worker thread, and the reply comes back as message 1. A
 * successful set starts requestData again, so the shown values are read back from the device.
 * Worker threads hand their replies to the handler through the queryResult and submitResult
 * fields.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.CountryTimezoneLoader;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DateUtils;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdManagementActivityByEcu;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

public class DateTimeActivityByStorage extends BaseActivityByEcu {

    private ClickInSettingUnitViewByEcu dateTimeUnit;
    private ClickInSettingUnitViewByEcu syncUnit;
    private ClickInSettingUnitViewByEcu timezoneUnit;
    private RefreshLayout refreshLayout;
    private ActionBarByEcu actionBar;
    /**
     * Raw timezone entries; loadTimezones reads the "area" and "timezone" keys of each map.
     */
    private List<Map<String, String>> timezones = new ArrayList<>();
    /**
     * One map per distinct area, as returned by DataUtils.groupByKey.
     */
    private List<Map<String, String>> groupedTimezones = new ArrayList<>();
    /**
     * Parallel to subareaStringsList: the timezone picker expects entry i here to be the area
     * whose sorted timezone names are at index i there.
     */
    private List<String> areaStrings = new ArrayList<>();
    private List<List<String>> subareaStringsList = new ArrayList<>();
    /**
     * Reply from getStorageConfiguration, written by a worker thread and read by the handler on
     * message 0; index 0 holds "code"/"errCode" and index 1 holds "send_time" and "timezone".
     */
    private List<Map<String, String>> queryResult = new ArrayList<>();
    /**
     * Reply from setTime, read by the handler on message 1 with the same status layout as
     * queryResult.
     */
    private List<Map<String, String>> submitResult = new ArrayList<>();
    /**
     * Time to send as a 14-digit yyyyMMddHHmmss string, set by the date picker, the sync dialog or
     * a successful query.
     */
    private String sendTime = "";
    /**
     * Sent with every setTime call; it stays empty until a query or the timezone picker fills it.
     */
    private String timezone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout draws under the status bar, and the keyboard pans the window instead of
        // resizing it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_date_time);

        initViews();
    }

    public void initViews() {
        dateTimeUnit = (ClickInSettingUnitViewByEcu) findViewById(R.id.unit_dateTime);
        syncUnit = (ClickInSettingUnitViewByEcu) findViewById(R.id.unit_sync);
        timezoneUnit = (ClickInSettingUnitViewByEcu) findViewById(R.id.unit_timeZone);
        refreshLayout = (RefreshLayout) findViewSafe(R.id.refreshly);
        actionBar = (ActionBarByEcu) findViewSafe(R.id.action_bar);

        Bundle extras = getIntent().getExtras();
        // Launched from the setup guide ("From" = "setupGuide"), the action bar shows a Next
        // button that opens id management with the same flag, and this activity registers with
        // ActivityCollector; any other extras hide Next.
        if (extras != null && !extras.isEmpty()) {
            if ("setupGuide".equals(extras.getString("From"))) {
                actionBar.setNextNeed(true);
                actionBar.setNextName(R.string.next);
                ActivityCollector.getInstance().addActivity(this);
                actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("From", "setupGuide");
                        launchActivityWithBundle(IdManagementActivityByEcu.class, bundle);
                    }
                });
            } else {
                actionBar.setNextNeed(false);
            }
        }

        initRefresh();

        // This dialog stays up through timezone loading and the first query, and is dismissed only
        // when message 0 arrives.
        showLoadingDialog(this);
        new Thread(new Runnable() {
            // what = 4 tells the handler the timezone lists are ready, so the configuration query
            // can start.
            Message message = new Message();

            @Override
            public void run() {
                loadTimezones();
                message.what = 4;
                handler.sendMessage(message);
            }
        }).start();

        dateTimeUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        syncUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // build DialogBuilder
                DialogBuilder dialogBuilder = new DialogBuilder(DateTimeActivityByStorage.this);
                dialogBuilder.setTitle(R.string.sync_time);
                dialogBuilder.setMessage(R.color.colorWhite, false);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
                // Confirming sends the phone's current time with the current timezone field;
                // cancel just closes the dialog.
                dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        syncTimeToNow();
                    }
                });
                dialogBuilder.build().show();
            }
        });

        timezoneUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimezonePicker();
            }
        });
    }

    /**
     * Runs on a worker thread: it replaces timezones and groupedTimezones, then for each area
     * collects every matching timezone name, sorts it and appends the area and its list to the
     * parallel picker lists.
     */
    private void loadTimezones() {
        groupedTimezones.clear();
        timezones.clear();
        timezones = CountryTimezoneLoader.loadTimezones();
        // Group timezone by area
        groupedTimezones = DataUtils.groupByKey(timezones, "area");

        for (Map<String, String> item : groupedTimezones) {
            List<String> subareaStrings = new ArrayList<>();
            for (Map<String, String> subItem : timezones) {
                // Areas compare ignoring case, so an entry with area "europe" joins the group
                // "Europe".
                if (subItem.get("area").equalsIgnoreCase(item.get("area"))) {
                    subareaStrings.add(subItem.get("timezone"));
                }
            }
            DataUtils.sortStrings(subareaStrings);
            areaStrings.add(item.get("area"));
            subareaStringsList.add(subareaStrings);
        }
    }

    private void initRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh only reruns the configuration query; timezones are not reloaded.
                requestData();
            }
        });
    }

    private void showDatePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so month index 1 is February in both range ends.
        startDate.set(1970, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 1, 1);
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //Custom selection events
                dateTimeUnit.setUnitValue(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"));
                // The screen shows minutes, while the device gets the 14-digit form, sent together
                // with the current timezone field.
                sendTime = DateUtils.formatDate(date, "yyyyMMddHHmmss");
                submitTime();
            }
        });
        timePickerBuilder.setRangDate(startDate, endDate);
        // The flags enable year, month, day, hour and minute and hide the seconds column.
        timePickerBuilder.setType(new boolean[]{true, true, true, true, true, false});
        timePickerBuilder.setDate(selectedDate);
        // button texts and colors
        timePickerBuilder.setSubmitText(getResources().getString(R.string.confirm));
        timePickerBuilder.setCancelText(getResources().getString(R.string.cancel));
        timePickerBuilder.setCancelColor(SkinCompatResources.getColor(this, R.color.colorLightBlue));
        timePickerBuilder.setBgColor(SkinCompatResources.getColor(this, R.color.colorGrayLeader));
        timePickerBuilder.setTitleBgColor(SkinCompatResources.getColor(this, R.color.colorGrayLeader));
        timePickerBuilder.setTextColorCenter(SkinCompatResources.getColor(this, R.color.colorWhite));
        timePickerBuilder.setTextColorOut(SkinCompatResources.getColor(this, R.color.colorLightBlue));
        timePickerBuilder.build().show();
    }

    private void showTimezonePicker() {
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                //Returns the index of the chosen Item
                String area = areaStrings.get(option1);
                // option1 picks the area and option2 its timezone within subareaStringsList;
                // option3 is unused with two levels.
                String subarea = subareaStringsList.get(option1).get(option2);

                // A name equal to its area stands alone, otherwise the two are joined: area
                // "Europe" with "Paris" gives "Europe/Paris", while "UTC" with "UTC" gives "UTC".
                if (area.equals(subarea)) {
                    timezone = area;
                } else {
                    timezone = area + "/" + subarea;
                }
                timezoneUnit.setUnitValue(timezone);
                // Changing the timezone also resends the last loaded or picked sendTime.
                submitTime();
            }
        });

        // button texts and colors
        optionsPickerBuilder.setSubmitText(getResources().getString(R.string.confirm));
        optionsPickerBuilder.setCancelText(getResources().getString(R.string.cancel));
        optionsPickerBuilder.setCancelColor(SkinCompatResources.getColor(this, R.color.colorLightBlue));
        optionsPickerBuilder.setBgColor(SkinCompatResources.getColor(this, R.color.colorGrayLeader));
        optionsPickerBuilder.setTitleBgColor(SkinCompatResources.getColor(this, R.color.colorGrayLeader));
        optionsPickerBuilder.setTextColorCenter(SkinCompatResources.getColor(this, R.color.colorWhite));
        optionsPickerBuilder.setTextColorOut(SkinCompatResources.getColor(this, R.color.colorLightBlue));

        OptionsPickerView optionsPickerView = optionsPickerBuilder.build();
        // Both lists go to the picker as they are; their shared indexing is what makes option1 and
        // option2 line up.
        optionsPickerView.setPicker(areaStrings, subareaStringsList);
        optionsPickerView.show();

    }

    /**
     * Queries the configuration for the "StorageId" user-info value on a worker thread, then posts
     * message 0 so the handler reads queryResult on the main thread.
     */
    public void requestData() {
        new Thread(new Runnable() {
            Message message = handler.obtainMessage();

            @Override
            public void run() {
                StorageApi storageApi = new StorageApi();
                queryResult = storageApi.getStorageConfiguration(BaseApplication.getUserInfoValue("StorageId"));
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Shows the loading dialog. A failed reply dismisses it on message 1; a successful one leaves
     * it up until the follow-up query's message 0.
     */
    public void submitTime() {
        showLoadingDialog(this);

        new Thread(new Runnable() {
            Message message = handler.obtainMessage();

            @Override
            public void run() {
                StorageApi storageApi = new StorageApi();
                submitResult = storageApi.setTime(sendTime, timezone);
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    public void syncTimeToNow() {
        // Locale.US keeps the digits ASCII, so sendTime is always a plain 14-digit string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date datetimeNow = new Date(System.currentTimeMillis());
        sendTime = formatter.format(datetimeNow);

        showLoadingDialog(this);

        new Thread(new Runnable() {
            Message message = handler.obtainMessage();

            @Override
            public void run() {
                StorageApi storageApi = new StorageApi();
                submitResult = storageApi.setTime(sendTime, timezone);
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Built without a Looper during field initialisation, so it runs on the thread that creates
     * the activity; codes are 0 for a query reply, 1 for a set reply and 4 once timezones are
     * loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0: {
                    dismissLoadingDialog();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    // A null or empty reply only clears the dialog and refresh spinner and leaves
                    // the shown values as they were.
                    if (queryResult == null || queryResult.size() == 0) {
                        return;
                    }

                    // Success means code "1" with errCode missing or "0". The stored time is
                    // converted to the seconds format and shown at minute precision.
                    if (queryResult.get(0).get("code") != null && "1".equals(queryResult.get(0).get("code"))) {
                        if (queryResult.get(0).get("errCode") == null || "0".equals(queryResult.get(0).get("errCode"))) {
                            sendTime = DateUtils.toSecondFormat(queryResult.get(1).get("send_time"));
                            timezone = queryResult.get(1).get("timezone");
                            timezoneUnit.setUnitValue(timezone);
                            dateTimeUnit.setUnitValue(DateUtils.toMinuteFormat(sendTime));
                        } else {
                            // errCodes 1, 500, 501 and 502 show no toast; any other value is
                            // looked up as a string resource named errCode_public_<errCode>, for
                            // example "7" gives R.string.errCode_public_7.
                            if (!"1".equals(queryResult.get(0).get("errCode")) &&
                                    !"500".equals(queryResult.get(0).get("errCode")) &&
                                    !"501".equals(queryResult.get(0).get("errCode")) &&
                                    !"502".equals(queryResult.get(0).get("errCode"))) {
                                try {
                                    String errCodeString = "errCode_public_" + queryResult.get(0).get("errCode");
                                    // R.string fields are static, so getInt ignores its object
                                    // argument; if no field has that name the exception is only
                                    // printed.
                                    Field field = R.string.class.getDeclaredField(errCodeString);
                                    showToast(getResources().getString(field.getInt(R.string.class)));
                                } catch (Exception e) {
                                    System.out.println(e.toString());
                                }
                            }
                        }
                    } else {
                        // Any code other than "1" maps to code_public_<code>; a missing code
                        // becomes "code_public_null", which is caught like any other lookup
                        // failure.
                        try {
                            String codeString = "code_public_" + queryResult.get(0).get("code");
                            Field field = R.string.class.getDeclaredField(codeString);
                            showToast(getResources().getString(field.getInt(R.string.class)));
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                    }

                    break;
                }
                case 1: {
                    if (submitResult == null || submitResult.size() == 0) {
                        dismissLoadingDialog();
                        return;
                    }

                    // After a successful set, requestData refreshes the screen and its message 0
                    // closes the loading dialog.
                    if (submitResult.get(0).get("code") != null && "1".equals(submitResult.get(0).get("code"))) {
                        if (submitResult.get(0).get("errCode") == null || "0".equals(submitResult.get(0).get("errCode"))) {
                            showToastRes(R.string.set_successfully);
                            requestData();
                        } else {
                            dismissLoadingDialog();
                            // The same silent errCodes and reflective lookup apply as for query
                            // replies.
                            if (!"1".equals(submitResult.get(0).get("errCode")) &&
                                    !"500".equals(submitResult.get(0).get("errCode")) &&
                                    !"501".equals(submitResult.get(0).get("errCode")) &&
                                    !"502".equals(submitResult.get(0).get("errCode"))) {
                                try {
                                    String errCodeString = "errCode_public_" + submitResult.get(0).get("errCode");
                                    Field field = R.string.class.getDeclaredField(errCodeString);
                                    showToast(getResources().getString(field.getInt(R.string.class)));
                                } catch (Exception e) {
                                    System.out.println(e.toString());
                                }
                            }
                        }
                    } else {
                        dismissLoadingDialog();

                        try {
                            String codeString = "code_public_" + submitResult.get(0).get("code");
                            Field field = R.string.class.getDeclaredField(codeString);
                            showToast(getResources().getString(field.getInt(R.string.class)));
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    break;
                }
                case 4: {
                    // Timezone lists are filled at this point, so the first configuration query
                    // can start.
                    requestData();
                }
            }
        }
    };
}

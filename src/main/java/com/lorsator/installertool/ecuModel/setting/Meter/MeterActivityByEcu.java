/*
 * Runs a meter CT test. startTest sends the meter data request for today's date and the current
 * device on a worker thread, stores the rows in dataList and posts message 0. showResult then
 * prints the latest sample's time and six power lines, two CTs by three phases. The test button
 * stays disabled from the request until the result is shown, so only one request runs at a time.
 */
package com.lorsator.installertool.ecuModel.setting.Meter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DateUtils;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meter CT test: asks the ECU for today's meter power samples (the request of the meter chart, command 53 "1") and
 * shows the latest one per CT and phase, so the installer can see that every CT reads its phase.
 */
public class MeterActivityByEcu extends BaseActivityByEcu {
    /**
     * Sets the order of the phase lines and the suffix of the power keys: CT 1, phase A reads
     * power1A.
     */
    private static final String[] PHASES = {"A", "B", "C"};

    private TextView timeText, resultText;
    private Button testButton;
    /**
     * Set by the worker thread before message 0 and read by showResult; null or empty is shown as
     * a read failure.
     */
    private List<Map<String, String>> dataList;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 0) {
                showResult();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_meter_by_ecu);
        timeText = findViewSafe(R.id.tv_meter_ct_time);
        resultText = findViewSafe(R.id.tv_meter_ct_result);
        testButton = findViewSafe(R.id.btn_meter_ct_test);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        });
        startTest();
    }

    private void startTest() {
        testButton.setEnabled(false);
        showLoadingDialog(this);
        final Map<String, Object> arguments = new HashMap<>();
        arguments.put("APS", "ASK");
        arguments.put("VERSION", "1.1");
        arguments.put("Command_Id", "53");
        arguments.put("Command", "1");
        // The date comes from the phone's clock at the moment the test starts.
        arguments.put("date_time", DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
        arguments.put("ECUID", BaseApplication.getCurrentDeviceId());
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                dataList = new EcuDataLoader().requestMeterData(arguments);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Rows carry "time" (yyyyMMddHHmm...) and power1A..power1C, power2A..power2C in W; rows whose "emptyData" is set
     * to something other than "1" hold no samples.
     */
    private void showResult() {
        dismissLoadingDialog();
        testButton.setEnabled(true);
        // Fails when there are no rows, or when the first row's emptyData is set to anything other
        // than "1"; a missing emptyData lets the rows through.
        if (dataList == null || dataList.isEmpty()
                || (dataList.get(0).get("emptyData") != null && !"1".equals(dataList.get(0).get("emptyData")))) {
            timeText.setText("");
            resultText.setText(R.string.app_ecu_fail_reading_data);
            return;
        }
        // After sorting by the numeric time, the last row is used as the latest sample.
        DataUtils.sortStringMapsNumeric(dataList, "time");
        Map<String, String> latest = dataList.get(dataList.size() - 1);
        String time = String.valueOf(latest.get("time"));
        // Characters 8 to 11 of the time give hours and minutes, so a time whose characters 8 to
        // 11 are "0930" shows "09:30"; a shorter time is shown as it is.
        timeText.setText(time.length() >= 12 ? time.substring(8, 10) + ":" + time.substring(10, 12) : time);
        StringBuilder text = new StringBuilder();
        for (int ct = 1; ct <= 2; ct++) {
            String name = getResources().getString(ct == 1 ? R.string.pv1 : R.string.pv2);
            for (String phase : PHASES) {
                text.append(name).append(" ").append(phase).append(": ")
                        .append(latest.get("power" + ct + phase)).append(" W\n");
            }
        }
        // trim drops the newline after the last line.
        resultText.setText(text.toString().trim());
    }
}

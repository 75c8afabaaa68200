/*
 * Reads the ECU's firmware upgrade progress on a worker thread and lists it as one row per
 * inverter, with a bar and a percentage. onCreate and each pull-to-refresh call loadProgress,
 * which stores the loader's answer in response and posts message 0. The handler then runs
 * showProgress on the main thread, which copies response into progressList, the list
 * ProgressAdapter reads.
 */
package com.lorsator.installertool.ecuModel.setting.InverterProgress;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inverter firmware upgrade progress: lists the inverters the ECU is upgrading with their progress in percent, as
 * the ECU reports it. Pull down to read it again.
 */
public class InverterProgressActivityByEcu extends BaseActivityByEcu {
    private RefreshLayout refreshLayout;
    private TextView emptyText;
    private ProgressAdapter adapter;
    /**
     * Changed only in showProgress, which runs from the handler on the main thread, so the adapter
     * never sees it while the worker is writing.
     */
    private List<Map<String, Object>> progressList = new ArrayList<>();
    /**
     * Written by the worker thread before it posts message 0 and read by showProgress; null is
     * shown as a read failure.
     */
    private List<Map<String, Object>> response;

    /**
     * Built while the activity is being created on the main thread, so the callback runs there and
     * may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 0) {
                showProgress();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_inverter_progress_by_ecu);
        ListView listView = findViewSafe(R.id.list_inverter_progress);
        emptyText = findViewSafe(R.id.tv_inverter_progress_empty);
        refreshLayout = findViewSafe(R.id.refreshLayout);
        adapter = new ProgressAdapter();
        listView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadProgress();
            }
        });
        // showProgress both dismisses this dialog and finishes the refresh header, so the first
        // load and a pull-to-refresh end in the same place.
        showLoadingDialog(this);
        loadProgress();
    }

    private void loadProgress() {
        new Thread(new Runnable() {
            // Each call makes a new Runnable and so a new Message, since a Message cannot be sent
            // again while it is still queued.
            Message message = new Message();

            @Override
            public void run() {
                response = new EcuDataLoader().loadUpgradeProgress();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void showProgress() {
        dismissLoadingDialog();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        // The list is cleared before the null check, so a failed read empties the screen and shows
        // the empty text instead of keeping old rows.
        progressList.clear();
        if (response == null) {
            showToastRes(R.string.app_ecu_fail_reading_data);
        } else {
            progressList.addAll(response);
        }
        emptyText.setVisibility(progressList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows {uid, progress 0-100}.
     */
    private class ProgressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return progressList.size();
        }

        @Override
        public Object getItem(int position) {
            return progressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(InverterProgressActivityByEcu.this)
                        .inflate(R.layout.item_inverter_progress_by_ecu, parent, false);
            }
            Map<String, Object> row = progressList.get(position);
            int progress;
            try {
                // The int cast truncates, so "45.7" shows 45%. A missing value becomes the text
                // "null" and, like any non-number, falls to 0.
                progress = (int) Double.parseDouble(String.valueOf(row.get("progress")));
            } catch (NumberFormatException e) {
                progress = 0;
            }
            ((TextView) convertView.findViewById(R.id.tv_uid_progress)).setText(String.valueOf(row.get("uid")));
            ((ProgressBar) convertView.findViewById(R.id.progressBar)).setProgress(progress);
            ((TextView) convertView.findViewById(R.id.textView_progress)).setText(progress + "%");
            return convertView;
        }
    }
}

/*
 * Runs the ECU system check. startCheck clears both warning lists and reads the check data on a
 * worker thread. The handler passes the data to SystemCheckViewModel.buildResult, and the view
 * model's LiveData brings back a SystemCheckBean that showResult displays. ecuWarnings and
 * inverterWarnings are handed to the two SystemCheckAdapters at construction and afterwards only
 * cleared and refilled, each change followed by notifyDataSetChanged. A tap on a row opens a
 * dialog with that warning's title and suggestion.
 */
package com.lorsator.installertool.ecuModel.setting.SystemCheck;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.bean.SystemCheckBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * System check of the ECU side: reads the warning bits of the ECU and its inverters from the ECU, turns them into
 * texts with SystemCheckViewModel and lists them, ECU warnings above inverter warnings. A row opens its suggestion.
 */
public class SystemCheckActivityByEcu extends BaseActivityByEcu {
    private SystemCheckViewModel viewModel;
    private ImageView ecuIcon, inverterIcon;
    private TextView statusText;
    private Button retryButton;
    /**
     * Written by the worker thread before it posts message 0 and read only in the handler.
     */
    private List<Map<String, String>> checkData;
    private List<Map<String, String>> ecuWarnings = new ArrayList<>();
    private List<Map<String, String>> inverterWarnings = new ArrayList<>();
    private SystemCheckAdapter ecuWarningAdapter, inverterWarningAdapter;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 0) {
                // No answer at all counts as no ECU; an answer without rows is "no data".
                viewModel.buildResult(SystemCheckActivityByEcu.this, checkData == null ? 0 : 1, checkData);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_system_check_by_ecu);

        ecuIcon = findViewSafe(R.id.iv_ecu_status);
        inverterIcon = findViewSafe(R.id.iv_inverter_status);
        statusText = findViewSafe(R.id.tv_system_check_status);
        retryButton = findViewSafe(R.id.btn_retry_detection);
        RecyclerView ecuRecycler = findViewSafe(R.id.recyclerView_ecu_warning);
        RecyclerView inverterRecycler = findViewSafe(R.id.rv_inverter_warning);

        ecuRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ecuWarningAdapter = new SystemCheckAdapter(this, ecuWarnings, R.layout.item_system_check);
        ecuRecycler.setAdapter(ecuWarningAdapter);
        ecuWarningAdapter.setListener(new SystemCheckAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showWarningDialog(ecuWarnings.get(position));
            }
        });
        inverterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inverterWarningAdapter = new SystemCheckAdapter(this, inverterWarnings, R.layout.item_system_check);
        inverterRecycler.setAdapter(inverterWarningAdapter);
        inverterWarningAdapter.setListener(new SystemCheckAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showWarningDialog(inverterWarnings.get(position));
            }
        });

        // ViewModelProvider keeps one SystemCheckViewModel for this activity across configuration
        // changes, and the observer is tied to the activity's lifecycle.
        viewModel = new ViewModelProvider(this).get(SystemCheckViewModel.class);
        viewModel.getBeanLiveData().observe(this, new Observer<List<SystemCheckBean>>() {
            @Override
            public void onChanged(@Nullable List<SystemCheckBean> beans) {
                // Only the first bean is shown; a null or empty list leaves the screen as it is.
                if (beans != null && !beans.isEmpty()) {
                    showResult(beans.get(0));
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCheck();
            }
        });
        startCheck();
    }

    private void startCheck() {
        // The retry button stays disabled until showResult runs, so a second check cannot start
        // while one is running.
        retryButton.setEnabled(false);
        statusText.setText(R.string.system_check_running);
        // Old warnings are removed before the read, so rows from the last check never show next to
        // the running status.
        ecuWarnings.clear();
        inverterWarnings.clear();
        ecuWarningAdapter.notifyDataSetChanged();
        inverterWarningAdapter.notifyDataSetChanged();
        showLoadingDialog(this);
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                checkData = new EcuDataLoader().loadSystemCheck();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * flag "0" = no ECU; error "0" = checked, "1" = the ECU refused the check, "2" = no data.
     */
    private void showResult(SystemCheckBean bean) {
        // Dismisses the dialog startCheck opened and enables retry even when the result is an
        // error, so the user can try again.
        dismissLoadingDialog();
        retryButton.setEnabled(true);
        ecuWarnings.clear();
        inverterWarnings.clear();
        ecuWarnings.addAll(bean.getEcuWarningInfo());
        inverterWarnings.addAll(bean.getInverterWarningInfo());
        ecuWarningAdapter.notifyDataSetChanged();
        inverterWarningAdapter.notifyDataSetChanged();
        Map<String, String> flags = bean.getWarningFlagInfo();
        // The branches run in order: no ECU wins over an error code, errors win over the warning
        // lists, and the no-warning text appears only when neither case applies and both lists are
        // empty.
        if ("0".equals(flags.get("flag"))) {
            statusText.setText(R.string.no_ecu_area);
        } else if ("1".equals(flags.get("error"))) {
            statusText.setText(R.string.app_ecu_fail_reading_data);
        } else if ("2".equals(flags.get("error"))) {
            statusText.setText(R.string.response_date_error);
        } else if (ecuWarnings.isEmpty() && inverterWarnings.isEmpty()) {
            statusText.setText(R.string.system_check_no_warning);
        } else {
            statusText.setText(R.string.system_check);
        }
        // An icon shows yes only when the ECU was found, the check ran with error "0" and its own
        // list is empty. For example, flag "1", error "0", no ECU warnings and two inverter
        // warnings give a yes ECU icon and a no inverter icon.
        boolean checked = "1".equals(flags.get("flag")) && "0".equals(flags.get("error"));
        ecuIcon.setImageResource(checked && ecuWarnings.isEmpty() ? R.mipmap.ic_yes : R.mipmap.ic_no);
        inverterIcon.setImageResource(checked && inverterWarnings.isEmpty() ? R.mipmap.ic_yes : R.mipmap.ic_no);
    }

    private void showWarningDialog(Map<String, String> warning) {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(warning.get("warnTitle"));
        dialog.setTitleColor(R.color.Background2, false);
        dialog.setContent(warning.get("warnSuggest"));
        dialog.setContentColor(R.color.Background2, false);
        // Back presses and taps outside do not close the dialog.
        dialog.setCancelable(false);
        dialog.setButton(getResources().getString(R.string.OK), null);
        dialog.create().show();
    }
}

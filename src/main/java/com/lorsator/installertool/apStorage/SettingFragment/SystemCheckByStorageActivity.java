/*
 * Runs a device self-check and shows the result as three status icons with warning lists for the
 * system, PCS and switch groups. startCheck spins the icons and clears the lists. A background
 * thread then calls sleep(5000), fetches the raw result through StorageApi and sends a message to
 * the handler. The handler turns the raw list into an error code for the view model, and the
 * LiveData observer copies the result into the adapter-backed lists before onCheckFinished sets
 * the icons. The idle flag, cleared on retry and set when a result arrives, gates both the retry
 * button and the back key.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.apStorage.bean.SystemCheckByStorageBean;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.setting.SystemCheck.SystemCheckAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCheckByStorageActivity extends BaseActivityByEcu {
    private SystemCheckByStorageViewModel viewModel;
    private ImageView systemIcon, pcsIcon, switchIcon;
    private LinearLayout progressLayout, resultLayout;
    private RecyclerView systemRecycler, pcsRecycler, switchRecycler;
    private Button retryButton;
    private ActionBarByEcu actionBar;
    /**
     * Cleared by the retry button, restored by onCheckFinished, and read by the retry listener and
     * onKeyDown.
     */
    private boolean idle = true;

    /**
     * The worker thread replaces this list and the handler reads it afterwards; sending the
     * message only after the assignment sets that order.
     */
    private List<Map<String, String>> rawResult = new ArrayList<>();
    /**
     * These three lists are the exact objects handed to the adapters, so they are only cleared and
     * refilled, never reassigned.
     */
    private List<Map<String, String>> systemWarnings = new ArrayList<>();
    private List<Map<String, String>> pcsWarnings = new ArrayList<>();
    private List<Map<String, String>> switchWarnings = new ArrayList<>();

    private SystemCheckAdapter systemWarningAdapter, pcsWarningAdapter, switchWarningAdapter;

    /**
     * Built on the main thread without a Looper argument, so it binds that thread's looper and
     * handleMessage runs on the UI thread, where the view model and views can be used.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull android.os.Message message) {
            if (message.what == 0) {
                // The raw list size picks the code: null or empty gives -1, more than one entry
                // gives 1, and exactly one entry gives 0; buildWarnings reads the second entry
                // only under code 1.
                if (rawResult == null || rawResult.isEmpty()) {
                    viewModel.buildWarnings(SystemCheckByStorageActivity.this, -1, rawResult); // 网络错误
                } else if (rawResult.size() > 1) {
                    viewModel.buildWarnings(SystemCheckByStorageActivity.this, 1, rawResult); // 成功
                } else {
                    viewModel.buildWarnings(SystemCheckByStorageActivity.this, 0, rawResult); // 无数据
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void startRotation(View v) {
        // Turns the view a full 360 degrees around its centre every 1000 ms, repeating until
        // stopRotation clears the animation.
        RotateAnimation rotateAnim = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        v.startAnimation(rotateAnim);
    }

    private void stopRotation(View v) {
        v.clearAnimation();
    }

    private void fetchCheckData() {
        Map<String, String> params = new HashMap<>();
        params.put("APpcsId", "all");
        params.put("APSwitchId", "all");
        new Thread(new Runnable() {
            // The message is created along with the runnable and sent once, after the fetch; what
            // = 0 is the only code the handler acts on.
            android.os.Message message = new android.os.Message();

            @Override
            public void run() {
                sleep(5000);
                StorageApi storageApi = new StorageApi();
                // Runs off the main thread; the field it assigns is read later on the UI thread by
                // the handler.
                rawResult = storageApi.getSelfCheckInfo(params);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void setupRecyclerViews() {
        systemRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each adapter wraps the activity's own warning list, so notifyDataSetChanged after a
        // refill is enough to redraw; the third argument is 1 for all three.
        systemWarningAdapter = new SystemCheckAdapter(this, systemWarnings, 1);
        systemRecycler.setAdapter(systemWarningAdapter);
        systemWarningAdapter.setListener(new SystemCheckAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A tap opens the dialog for the warning at that position in the list this adapter
                // shows.
                showWarningDialog(systemWarnings, position);
            }
        });

        pcsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        pcsWarningAdapter = new SystemCheckAdapter(this, pcsWarnings, 1);
        pcsRecycler.setAdapter(pcsWarningAdapter);
        pcsWarningAdapter.setListener(new SystemCheckAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                showWarningDialog(pcsWarnings, position);
            }
        });

        switchRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        switchWarningAdapter = new SystemCheckAdapter(this, switchWarnings, 1);
        switchRecycler.setAdapter(switchWarningAdapter);
        switchWarningAdapter.setListener(new SystemCheckAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                showWarningDialog(switchWarnings, position);
            }
        });
    }

    private void initViews() {
        systemIcon = (ImageView) findViewSafe(R.id.iv_system_status);
        pcsIcon = (ImageView) findViewSafe(R.id.iv_pcs_status);
        switchIcon = (ImageView) findViewSafe(R.id.iv_switch_status);
        progressLayout = (LinearLayout) findViewSafe(R.id.ll_check_progress);  //进图条
        resultLayout = (LinearLayout) findViewSafe(R.id.ll_check_result);     //检测结果
        LinearLayout layout = (LinearLayout) findViewSafe(2131362343);
        systemRecycler = (RecyclerView) findViewSafe(R.id.rv_system_warning);      //主机
        pcsRecycler = (RecyclerView) findViewSafe(R.id.rv_pcs_warning);      //pcs
        switchRecycler = (RecyclerView) findViewSafe(R.id.rv_switch_warning);      //switch
        retryButton = (Button) findViewSafe(R.id.btn_retry_detection);    //重新检测
        actionBar = (ActionBarByEcu) findViewSafe(R.id.actionbar_system_check);   //标题

        // The view model must exist before the handler can call it, and the adapters must exist
        // before startCheck notifies them, so both are set up before the first check.
        observeViewModel();
        setupRecyclerViews();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while a retry is running are ignored, and the back key stays blocked until
                // onCheckFinished restores idle.
                if (!idle) {
                    return;
                }
                idle = false;
                actionBar.setCanBack(false);
                startCheck();
            }
        });
        // The first check starts as soon as the views and adapters are ready; unlike a retry, it
        // neither clears idle nor disables back.
        startCheck();
    }

    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(SystemCheckByStorageViewModel.class);
        // The observer is bound to this activity's lifecycle, so results are delivered only while
        // the activity is at least started.
        viewModel.getResult().observe(this, new Observer<List<SystemCheckByStorageBean>>() {
            @Override
            public void onChanged(@Nullable List<SystemCheckByStorageBean> data) {
                // buildWarnings always posts a one-element list, so only element 0 is read and an
                // empty list is ignored.
                if (!data.isEmpty()) {
                    Map<String, String> flagInfo = data.get(0).getWarningFlagInfo();
                    // The flag is "-1", "0" or "1" as set by buildWarnings, and parseInt turns it
                    // into the value onCheckFinished branches on.
                    int flag = Integer.parseInt(flagInfo.get("flag"));

                    systemWarnings.clear();
                    pcsWarnings.clear();
                    switchWarnings.clear();
                    // Copying into the adapter-backed lists, rather than swapping them, keeps the
                    // adapters pointing at the current data.
                    systemWarnings.addAll(data.get(0).getSystemWarningInfo());
                    pcsWarnings.addAll(data.get(0).getPcsWarningInfo());
                    switchWarnings.addAll(data.get(0).getSwitchWarningInfo());
                    onCheckFinished(flag);
                }
            }
        });
    }

    private void showWarningDialog(List<Map<String, String>> warnings, int position) {
        DialogBuilder multiDialog = new DialogBuilder(this);
        // Title and body come from the warnTitle and warnSuggest keys filled by buildWarnings; for
        // a PCS or switch warning that is the unit ID, then the time plus the numbered alarm text.
        multiDialog.setTitle(warnings.get(position).get("warnTitle"));     //标题
        multiDialog.setContentTextSize(18);                //内容字体
        multiDialog.setTitleColor(R.color.red_text, false);                      //标题颜色
        multiDialog.setContent(warnings.get(position).get("warnSuggest"));      //内容
        multiDialog.setContentColor(R.color.red_text, false); //内容颜色
        // The dialog cannot be cancelled, so it closes only through the OK button, which has no
        // listener.
        multiDialog.setCancelable(false);
        multiDialog.setButton(getResources().getString(R.string.btn_dialog_ok), null);
        multiDialog.create().show();
    }

    private void startCheck() {
        retryButton.setEnabled(false);
        systemIcon.setBackgroundResource(R.drawable.cycle_checking_shape);
        pcsIcon.setBackgroundResource(R.drawable.cycle_checking_shape);
        switchIcon.setBackgroundResource(R.drawable.cycle_checking_shape);
        startRotation(systemIcon);
        startRotation(pcsIcon);
        startRotation(switchIcon);
        // Clearing the old raw result and warnings before the fetch keeps stale data off screen
        // while the new check runs.
        rawResult.clear();
        systemWarnings.clear();
        pcsWarnings.clear();
        switchWarnings.clear();
        systemWarningAdapter.notifyDataSetChanged();
        pcsWarningAdapter.notifyDataSetChanged();
        switchWarningAdapter.notifyDataSetChanged();
        // Both the progress and result areas are shown; onCheckFinished hides the result area only
        // on a network error.
        progressLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        fetchCheckData();
    }

    /**
     * Flag 0 marks all three groups successful, and flag 1 marks a group successful only if its
     * list is empty, clearing its icon background otherwise.
     */
    private void onCheckFinished(int flag) {
        idle = true;
        actionBar.setCanBack(true);
        systemWarningAdapter.notifyDataSetChanged();
        pcsWarningAdapter.notifyDataSetChanged();
        switchWarningAdapter.notifyDataSetChanged();
        retryButton.setEnabled(true);
        stopRotation(systemIcon);
        stopRotation(pcsIcon);
        stopRotation(switchIcon);
        if (flag == 0) {
            systemIcon.setBackgroundResource(R.drawable.cycle_success_shape);
            pcsIcon.setBackgroundResource(R.drawable.cycle_success_shape);
            switchIcon.setBackgroundResource(R.drawable.cycle_success_shape);
        } else if (-1 == flag) { //网络错误
            // On a network error only the system icon background is cleared and the result area is
            // hidden; the early return leaves the PCS and switch icons on their checking
            // background with rotation stopped.
            systemIcon.setBackgroundResource(0);
            resultLayout.setVisibility(View.GONE);
            return;
        } else {
            if (systemWarnings.isEmpty()) {
                systemIcon.setBackgroundResource(R.drawable.cycle_success_shape);
            } else {
                systemIcon.setBackgroundResource(0);
            }
            if (pcsWarnings.isEmpty()) {
                pcsIcon.setBackgroundResource(R.drawable.cycle_success_shape);
            } else {
                pcsIcon.setBackgroundResource(0);
            }
            if (switchWarnings.isEmpty()) {
                switchIcon.setBackgroundResource(R.drawable.cycle_success_shape);
            } else {
                switchIcon.setBackgroundResource(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The content view must be set before initViews looks up the views.
        setContentView(R.layout.system_check_layout);
        initViews();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is always consumed, and it finishes the activity only when idle, so a
        // running retry cannot be left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (idle) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

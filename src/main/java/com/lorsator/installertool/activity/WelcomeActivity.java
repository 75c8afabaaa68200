/*
 * Splash screen that asks for permissions, checks for an app update at most once per 24 hours and
 * then opens the next screen. The check runs in CheckUpdateService, whose answer arrives as a
 * broadcast to CheckUpdateReceiver. With no update the screen waits until 3 seconds after
 * splashStartTime. An available update shows a dialog that can download the APK through
 * DownloadManager over Wi-Fi and poll its progress every second; the download-complete broadcast
 * installs it. navigateNext then starts the intro, login or main screen and finishes this one.
 */
package com.lorsator.installertool.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.po.ApkInfo;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.service.CheckUpdateService;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PermissionUtils;
import com.lorsator.installertool.util.PreferenceUtils;
import com.lorsator.installertool.view.ConfirmDialog2;

import java.io.File;

public class WelcomeActivity extends BaseActivity {
    private final Handler handler = new Handler();
    /**
     * Set when the check starts; every delayed navigation is measured from it.
     */
    public long splashStartTime = 0;
    /**
     * Id returned when the APK download is enqueued, used by the progress poll.
     */
    private long downloadId;
    private boolean introShown;
    private CheckUpdateReceiver checkUpdateReceiver;
    private ApkInfo apkInfo;
    private ProgressBar progressBar;
    private ConfirmDialog2 updateDialog;

    public class CheckUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.apsemaappforandroid.check.update":
                    if (intent.getBooleanExtra("checkUpdateResult", false)) {
                        apkInfo = (ApkInfo) intent.getSerializableExtra("checkUpdateAppInfo");
                        showUpdateDialog();
                    } else {
                        // Without an update the delay is whatever remains of 3 seconds. For
                        // example, a reply after 1200 ms waits 1800 ms more, and a reply after
                        // more than 3 seconds gives a negative delay, so navigation runs at once.
                        handler.postDelayed(navigateRunnable, splashStartTime + 3000 - System.currentTimeMillis());
                    }
                    break;
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    // Installs from the app's external downloads directory, under the same file
                    // name the download was enqueued with.
                    File file = new File(getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "EMAManager.apk");
                    InstallerUtils.installApk(context, file);
                    break;
            }
        }
    }

    private void startUpdateCheck() {
        splashStartTime = System.currentTimeMillis();
        String checkUpdateTime = PreferenceUtils.getPreference("checkUpdateTime");
        // The stored time skips the check only when it lies between 0 and 24 hours ago; a missing
        // value, an older one or one in the future forces a check. For example, 25 hours ago gives
        // 90,000,000 ms, which is above 86,400,000, so the check runs.
        if (checkUpdateTime == null || "".equals(checkUpdateTime) || !(System.currentTimeMillis() - Long.parseLong(checkUpdateTime) >= 0 && System.currentTimeMillis() - Long.parseLong(checkUpdateTime) <= 3600 * 1000 * 24)) {
            // The timestamp is saved before any answer arrives, so a check that fails still counts
            // for the next 24 hours.
            PreferenceUtils.putPreference("checkUpdateTime", System.currentTimeMillis() + "");
            // The receiver is registered only on this path, which is why onDestroy checks it for
            // null.
            checkUpdateReceiver = new CheckUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.apsemaappforandroid.check.update");
            intentFilter.addAction("com.apsemaappforandroid.download");
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(checkUpdateReceiver, intentFilter);
            startService(new Intent(this, CheckUpdateService.class));
        } else {
            handler.postDelayed(navigateRunnable, splashStartTime + 3000 - System.currentTimeMillis());
        }
    }

    private void navigateNext() {
        FullUser currentFullUser = null;
        // An empty "user" preference means no saved login. Otherwise the saved JSON becomes the
        // current user and the main screen opens.
        if (!"".equals(PreferenceUtils.getPreference("user"))) {
            currentFullUser = GsonHelper.fromJson(PreferenceUtils.getPreference("user"), FullUser.class);
        }
        Intent intent;
        if (currentFullUser == null && introShown) {
            intent = new Intent(getApplicationContext(), IntroductionActivity.class);
        } else if (currentFullUser == null) {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        } else {
            BaseApplication.setCurrentUsers(currentFullUser);
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //跳转到下一界面，并关闭启动界面
        startActivity(intent);
        finish();
    }

    private void showUpdateDialog() {
        updateDialog = new ConfirmDialog2(WelcomeActivity.this, R.style.SemaDialog);
        updateDialog.setTitleText(apkInfo.getVersion());
        updateDialog.setMessageText(apkInfo.getDescription());
        updateDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                updateDialog.dismiss();
                // The APK is requested over Wi-Fi only, and polling starts one second later.
                downloadId = InstallerUtils.enqueueDownload(WelcomeActivity.this, apkInfo.getApkurl(), "EMAManager.apk", DownloadManager.Request.NETWORK_WIFI);
                progressBar.setVisibility(View.VISIBLE);
                handler.postDelayed(progressRunnable, 1000);
            }

            @Override
            public void onCancel() {
                // Declining the update continues to the next screen on the same 3 second schedule.
                handler.postDelayed(navigateRunnable, splashStartTime + 3000 - System.currentTimeMillis());
            }
        });
        updateDialog.show();
    }

    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            navigateNext();
        }
    };
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress is the downloaded share in percent; for example, 3,000,000 of 12,000,000
            // bytes gives 25.
            progressBar.setProgress((int) (InstallerUtils.getDownloadedBytes(WelcomeActivity.this, downloadId) * 100f / InstallerUtils.getDownloadTotalSize(WelcomeActivity.this, downloadId)));
            int downloadStatus = InstallerUtils.getDownloadStatus(WelcomeActivity.this, downloadId);
            // Polls again every second while the download has neither failed nor succeeded.
            // Failure moves on to the next screen; success stops polling and leaves installation
            // to the download-complete broadcast.
            if (downloadStatus != DownloadManager.STATUS_FAILED && downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
                handler.postDelayed(this, 1000);
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                handler.post(navigateRunnable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏状态栏和导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_welcome);
        // If the launch only brought an existing task to the front, the splash closes at once so
        // that the screens already open stay as they are.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        progressBar = findViewById(R.id.welcome_pr);
        // When requestPermissions returns true the check starts now; otherwise it starts from
        // onRequestPermissionsResult.
        if (PermissionUtils.requestPermissions(this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA)) {
            startUpdateCheck();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkUpdateReceiver != null) {
            unregisterReceiver(checkUpdateReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected, so the check starts whether the permissions were
        // granted or denied.
        for (int result : grantResults) {
        }
        startUpdateCheck();
    }
}

/*
 * Gives subclass screens shared helpers built on the activity itself: toasts, one lazily made
 * loading dialog reused across calls, intent launch helpers, an OK-only alert and a
 * single-permission request. The permission helper keeps one pending callback in a field.
 * onRequestPermissionsResult clears that field and answers the callback, so only one request is
 * tracked at a time. The base context is wrapped with a locale before it is attached, and
 * onDestroy closes the loading dialog.
 */
package com.lorsator.installertool.ecuModel.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsator.installertool.activity.LoadingDialog;
import com.lorsator.installertool.util.InstallerUtils;

/**
 * Base of the local (ECU and storage device) screens: toasts, a loading dialog, activity launch helpers, a simple
 * alert dialog and runtime permission requests with a callback.
 */
public class BaseActivityByEcu extends AppCompatActivity {

    /** Answer of {@link #requestPermission(String, PermissionCallback)}. */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * onRequestPermissionsResult matches this fixed code. Results with any other code go only to
     * super and never reach the stored callback.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x4543;

    /**
     * Created on the first showLoadingDialog call and bound to the activity passed then. Later
     * calls reuse it, whatever activity they pass.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds the caller of the latest requestPermission that is still waiting. A second request
     * before the answer replaces it, so the earlier callback is never called.
     */
    private PermissionCallback permissionCallback;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity reads its resources from the context attached here, so the locale wrapping
        // has to happen in attachBaseContext, before onCreate.
        super.attachBaseContext(InstallerUtils.wrapWithLocale(newBase));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewSafe(int id) {
        // The cast is unchecked and T is inferred from the assignment target. A wrong type
        // therefore fails with ClassCastException at the caller, and an unknown id gives null.
        return (T) findViewById(id);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(Activity activity) {
        // A null or finishing activity leaves the dialog unshown, and the loading dialog is not
        // created either.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        // The isShowing check makes repeated calls harmless: one dismissLoadingDialog closes it no
        // matter how many times show was called.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void launchActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Class<?> cls) {
        launchActivity(cls);
    }

    public void launchActivityClearTask(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // NEW_TASK together with CLEAR_TASK empties the task before cls starts, so Back from the
        // new screen does not return to this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void launchActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void launchActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showAlertDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showAlertDialog(Activity activity, int messageRes) {
        showAlertDialogRes(activity, messageRes);
    }

    public void showAlertDialogRes(Activity activity, int messageRes) {
        showAlertDialog(activity, activity.getString(messageRes));
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        // If the permission is already granted, the callback runs at once on this thread and the
        // pending field is not touched.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
            return;
        }
        permissionCallback = callback;
        // The callback is stored before the request is made, so the system's answer in
        // onRequestPermissionsResult can find it.
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallback != null) {
            PermissionCallback callback = permissionCallback;
            // The field is cleared before the callback runs. A callback that calls
            // requestPermission again therefore sets a fresh pending callback that is not wiped
            // afterwards.
            permissionCallback = null;
            // Only the first result is read, since one permission is asked for. An empty
            // grantResults, as for an interrupted request, counts as denied.
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /** Locks the screen to portrait (true) or landscape (false). */
    public void setPortrait(boolean portrait) {
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Lets the content draw under a transparent status bar. */
    public void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE keeps
        // the insets fixed while bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the interrupt flag is set again so code
            // further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while its activity still exists.
        dismissLoadingDialog();
        super.onDestroy();
    }
}

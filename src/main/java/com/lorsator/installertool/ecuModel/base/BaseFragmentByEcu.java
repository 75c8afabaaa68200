/*
 * Gives tab fragments a helper set like the activity base, working through the host activity from
 * getActivity. Toasts are dropped when the fragment has no host. The loading dialog is made once
 * and reused, and it is closed in onDestroyView.
 */
package com.lorsator.installertool.ecuModel.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorsator.installertool.activity.LoadingDialog;

/** Base of the local (ECU and storage device) tab fragments: toasts, a loading dialog and launch helpers. */
public class BaseFragmentByEcu extends Fragment {

    private LoadingDialog loadingDialog;

    public void showToast(String text) {
        // getActivity is null before the fragment is attached and after it is detached; in that
        // case the toast is dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastRes(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoadingDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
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
        // There is no host check here, unlike the toasts, so the fragment must be attached when a
        // launch helper is called.
        startActivity(new Intent(getActivity(), cls));
    }

    /** Starts the activity with the bundle as the intent's extras. */
    public void launchActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** Starts the activity in a new task; the bundle is put in as the intent's extras. */
    public void launchActivityNewTask(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        // Only NEW_TASK is set, without the clear-task flag of the activity base, so the existing
        // task is not emptied.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 is 26.25 + 0.5 = 26.75, which truncates to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDestroyView() {
        // Closing in onDestroyView ties the dialog to the view's lifetime, so a fragment kept in
        // the back stack does not leave it showing.
        dismissLoadingDialog();
        super.onDestroyView();
    }
}

/*
 * Shows the end-user workbench web page inside a MainActivity fragment, covered by a loading
 * dialog until the page finishes. While the fragment is visible it puts a delete button in the
 * activity's action bar. That button opens a confirmation dialog, and confirming sends an account
 * deletion request. The result either finishes the activity and broadcasts a refresh, shows a
 * toast when the reason is zero, or sends what-code 300 to the handler. The dialogs and web view
 * are built in onActivityCreated, which the button listener and deleteAccount rely on.
 */
package com.lorsator.installertool.activity.endUser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.ConfirmDialog2;
import com.lorsator.installertool.view.ConfirmDialog2.ConfirmDialogListener;
import com.lorsator.installertool.view.LoadingDialog;
import com.lorsator.installertool.view.WebView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * endUser Setting
 *
 * @desc com.lorsator.installertool.activity.endUser
 */

public class SettingFragment extends Fragment {
    private LoadingDialog loadingDialog;
    private WebView webView;

    private ConfirmDialog2 confirmDialog;
    /**
     * The request callback goes through this handler to post the toast and to send code 300,
     * rather than touching views itself.
     */
    private final Handler handler = new MessageHandler(null);

    /**
     * Hides the shared action bar's right button when this fragment is hidden. The cast assumes
     * the host is MainActivity.
     */
    private void resetActionBar() {
        if (getActivity() != null) {
            ActionBar actionBar = ((MainActivity) getActivity()).getMainActionBar();
            actionBar.setRightButton(false, getString(R.string.delete));
            actionBar.setRightButtonStyle(null, 0);
        }
    }

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        // The arguments bundle is empty; the fragment reads nothing from it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses confirmDialog, so it must run after onActivityCreated has built it; that method calls
     * this as its last step.
     */
    private void setupActionBar() {
        if (getActivity() != null) {
            ActionBar actionBar = ((MainActivity) getActivity()).getMainActionBar();
            actionBar.setRightButton(true, getString(R.string.delete));
            actionBar.setRightButtonStyle(null, 0);
            actionBar.setShowRightListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    confirmDialog.show();
                }
            });
        }
    }

    /**
     * Sends the last user's id as the account to delete and the current user's id as the operator.
     */
    public void deleteAccount() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userId", BaseApplication.getLastUser().getUser().getId());
        parameters.put("operateId", BaseApplication.getCurrentUser().getUser().getId());
        RequesterHolder.getInstance().request("https://app.api.example:9223/api-web/api/register/user/deleteUserInfo", parameters,
                new DefaultResponseCallback<BaseData<Map<String, Object>>>() {
                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<Map<String, Object>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, Object>> response) {
                        // Only a success code with a non-null "delete" entry and an attached
                        // activity is examined further. Delete true finishes; delete false with
                        // reason 0 shows a toast; everything else falls through to code 300.
                        if (ResponseCodes.isSuccess(response.getCode())) {
                            Map<String, Object> map = response.getData();
                            if (map.get("delete") != null && getActivity() != null) {
                                // Gson decodes JSON booleans in an Object map as Boolean and
                                // numbers as Double, hence these casts and the 0.0d compare.
                                if ((Boolean) map.get("delete")) {
                                    // 成功
                                    getActivity().finish();
                                    // finish() only schedules the activity's destruction, so
                                    // getActivity() still returns the context used to notify local
                                    // receivers of the refresh action.
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.lorsator.installertool.refresh"));
                                    return;
                                } else if ((double) map.get("reason") == 0.0d) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Uses the application context, so the toast does not
                                            // depend on the fragment's activity.
                                            Toast.makeText(
                                                    BaseApplication.getInstance(),
                                                    getString(R.string.user_delete_reason_customer),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                        // Reached for a non-success code, a missing "delete" entry, a detached
                        // fragment, or delete false with a nonzero reason.
                        handler.sendEmptyMessage(300);
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView = getView().findViewById(R.id.web_view);
        // Shown at once and dismissed only by the page-finished listener below.
        loadingDialog = new LoadingDialog(getContext(), R.style.loading_dialog);
        loadingDialog.show();
        confirmDialog = new ConfirmDialog2(getActivity(), R.style.loading_dialog);
        confirmDialog.setConfirmText(getResources().getString(R.string.confirm));
        confirmDialog.setMessageText(getResources().getString(R.string.user_delete_title));
        confirmDialog.setOnDialogActionListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The dialog is dismissed before the request so it cannot be confirmed twice while
                // the call runs.
                confirmDialog.dismiss();
                deleteAccount();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        // The workbench path is appended to WebActivity.baseUrl and passed through
        // HostSetting.rewrite before loading.
        webView.loadUrl(HostSetting.rewrite(WebActivity.baseUrl + "/enduser/workbench"));
        webView.setOnPageFinishedListener(new WebView.PageFinishedListener() {
            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                Log.e("onPageFinished SettingFragment", "onPageFinished");
                loadingDialog.dismiss();
            }
        });
        // Called last, after confirmDialog exists, because the button's click shows it.
        setupActionBar();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onActivityCreated may not have run before destruction.
        if (webView != null) {
            webView.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            resetActionBar();
        } else {
            setupActionBar();
        }
    }
}

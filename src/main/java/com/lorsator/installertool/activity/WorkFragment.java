/*
 * Tab of the main activity that shows the workbench route of the bundled web app in a WebView.
 * onActivityCreated shows a loading dialog, loads the page and sets the main action bar's right
 * button to "ECU APP"; every page finish dismisses the dialog. While the tab is hidden the button
 * is removed, and each time the tab is shown again the page is reloaded and the button restored.
 * Results of screens the page opened are passed back to the page's onActivityResult function.
 */
package com.lorsator.installertool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorsator.installertool.R;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.LoadingDialog;
import com.lorsator.installertool.view.WebView;

public class WorkFragment extends Fragment {
    private WebView webView;
    private LoadingDialog loadingDialog;

    /**
     * Checks for a host first, since a detached fragment has none; the host has to be
     * MainActivity.
     */
    private void hideMainHeader() {
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.getMainActionBar().setRightButton(false, null);
        }
    }

    public static WorkFragment newInstance() {
        WorkFragment f = new WorkFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    private void showMainHeader() {
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.getMainActionBar().setRightButton(true, "ECU APP");
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                InstallerUtils.dpToPx(getActivity(), 16f),
                InstallerUtils.dpToPx(getActivity(), 14f));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() returns the inflated layout that holds work_wv.
        // webView stays null until this runs, and the methods below that use it depend on that.
        super.onActivityCreated(savedInstanceState);
        loadingDialog = new LoadingDialog(getContext(), R.style.SemaDialog);
        loadingDialog.show();
        webView = getView().findViewById(R.id.work_wv);
        // Same base as WebActivity, with the route /workbench after the hash.
        webView.loadUrl(HostSetting.rewrite(WebActivity.baseUrl + "/workbench"));
        webView.setOnPageFinishedListener(new WebView.PageFinishedListener() {
            @Override
            public void onPageFinished(android.webkit.WebView web, String url) {
                Log.e("onPageFinished WorkFragment", "onPageFinished");
                loadingDialog.dismiss();
            }
        });
        showMainHeader();
    }

    // A screen opened by the page (JsBridge.startActivityForResult) returned: hand its result to the page, as WebActivity does
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike WebActivity, no request code is reserved for file picking, so every result goes
        // to the page. A missing intent and a missing extra both become JavaScript null.
        String result = data != null ? data.getStringExtra("result") : null;
        if (result == null || result.isEmpty()) {
            result = "null";
        }
        webView.evaluateJavascript("javascript:onActivityResult('" + requestCode + "','" + resultCode + "'," + result + ")", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
            R.layout.fragment_work, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released only if onActivityCreated created it.
        if (webView != null) {
            webView.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideMainHeader();
        } else {
            // This reload shows no loading dialog; only the first load in onActivityCreated does.
            webView.loadUrl(HostSetting.rewrite(WebActivity.baseUrl + "/workbench"));
            showMainHeader();
        }
    }
}

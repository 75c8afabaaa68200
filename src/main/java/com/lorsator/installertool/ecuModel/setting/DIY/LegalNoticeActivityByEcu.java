/*
 * Displays a legal notice PDF inside a WebView. setupWebView enables script, zoom and storage, and
 * installs a client that cancels pages with certificate errors and keeps link navigation in the
 * same view. It also attaches a progress listener that hides the progress bar once a load reaches
 * 100, then starts the load. onCreate only sets the layout before calling it.
 */
package com.lorsator.installertool.ecuModel.setting.DIY;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;

public class LegalNoticeActivityByEcu extends BaseActivityByEcu {
    private ProgressBar progressBar;

    /**
     * Suppresses the lint warning caused by enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebView webView = (WebView) findViewSafe(R.id.panda);
        progressBar = (ProgressBar) findViewSafe(R.id.progress1);

        WebSettings webSetting = webView.getSettings();
        //Enable JavaScript support
        webSetting.setJavaScriptEnabled(true);
        //set zoom
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);

        // Enable DOM storage
        webSetting.setDomStorageEnabled(true);

        // Allow file access
        webSetting.setAllowFileAccess(true);

        // Set wide viewport and load with overview mode enabled for better rendering on smaller screens
        webSetting.setUseWideViewPort(true);

        webView.requestFocus();

        webSetting.setLoadWithOverviewMode(true);

        // Cancel loads with certificate errors and open links inside the WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages with certificate errors
                if (handler != null) {
                    // Cancelling stops the load, so a page whose certificate check fails shows
                    // nothing instead of its content.
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100, while the window progress scale runs to
                // 10000, so 42 becomes 4200.
                setProgress(progress * 100);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    // Once the bar is gone, it is not shown again for later loads in this view.
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // The PDF address is wrapped in an embedded document viewer URL and passed through
        // HostSetting.rewrite before it is loaded.
        webView.loadUrl(com.lorsator.installertool.net.HostSetting.rewrite("https://docs.google.com/gview?embedded=true&url=https://www.vendor-portal.example/ema/download/police_flag_downloadfile.pdf"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_legal_notice_by_ecu);

        setupWebView();
    }
}

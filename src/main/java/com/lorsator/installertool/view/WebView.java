/*
 * An android WebView preset for the app's own pages: JavaScript, DOM storage and databases are on,
 * the cache is bypassed, and the JsBridge is exposed to scripts as "installertool". Image loading
 * is held back until a page finishes. Text zoom follows the device density. Every navigation goes
 * through openLink, which keeps the app's pages in the view and hands other links to an external
 * activity. Page-finished and file-chooser events reach whichever listener the setters last
 * stored.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.webbridge.JsBridge;

public class WebView extends android.webkit.WebView {
    /**
     * Read on every callback, so it can be set or replaced after construction; while null, the
     * event is dropped after the view's own handling.
     */
    PageFinishedListener pageFinishedListener;
    FileChooseListener fileChooseListener;

    public WebView(Context context, AttributeSet attrs) {
        // Resolves the framework's webViewStyle attribute id at runtime, as the default style,
        // instead of referencing it at compile time.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only the application context is kept by the view, so getContext() later returns it, and
        // starting an activity from it needs FLAG_ACTIVITY_NEW_TASK (see openLink).
        super(context.getApplicationContext(), attrs, defStyleAttr, defStyleRes);
        WebSettings webSettings = this.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        // Switched on in onPageFinished, so text shows before images are fetched.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Integer percentage, e.g. densityDpi 480 with screenDensity 320 gives 150; screenDensity
        // must not be zero.
        webSettings.setTextZoom(context.getResources().getConfiguration().densityDpi * 100 / BaseApplication.screenDensity);
        JsBridge jsBridge = new JsBridge(context);
        addJavascriptInterface(jsBridge, "installertool");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                webSettings.setLoadsImagesAutomatically(true);
                if (pageFinishedListener != null) {
                    pageFinishedListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorResponse.getStatusCode();
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                // openLink always returns true, so the view never follows a link itself; own pages
                // are loaded explicitly instead.
                return openLink(view, request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Before API 24 the view asks here.
                return openLink(view, Uri.parse(url));
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooseListener != null) {
                    fileChooseListener.onFileChoose(filePathCallback);
                }
                // Claims the chooser even without a listener; the listener is then responsible for
                // answering filePathCallback.
                return true;
            }
        });
    }

    /**
     * Only the app's own pages open in this view, whose pages can call the installertool bridge; a link or redirect
     * to any other site opens in the browser.
     */
    private boolean openLink(android.webkit.WebView view, Uri url) {
        if (isOwnPage(url, view.getUrl()) || isOwnPage(url, HostSetting.rewrite(WebActivity.baseUrl))) {
            view.loadUrl(url.toString());
        } else {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    /** Whether the url is one of the app's asset pages, or has the scheme, host and port of the given page. */
    private static boolean isOwnPage(Uri url, String page) {
        // A null page parses to a Uri with no host, so only the asset-prefix test can then
        // succeed.
        Uri own = Uri.parse(page == null ? "" : page);
        // String.valueOf turns a missing scheme into "null", so a scheme-less url with a host
        // never matches a page's real scheme.
        return url.toString().startsWith("file:///android_asset/") || (url.getHost() != null
                && url.getHost().equalsIgnoreCase(own.getHost()) && String.valueOf(url.getScheme()).equalsIgnoreCase(own.getScheme())
                && url.getPort() == own.getPort());
    }

    public void release() {
        // Child views are removed before destroy(); the view must not be used afterwards.
        removeAllViews();
        destroy();
    }

    public void setOnPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void setWebFileChoseListener(FileChooseListener fileChooseListener) {
        this.fileChooseListener = fileChooseListener;
    }

    public interface PageFinishedListener {
        void onPageFinished(android.webkit.WebView view, String url);
    }

    public interface FileChooseListener {
        void onFileChoose(ValueCallback<Uri[]> uriValueCallback);
    }
}

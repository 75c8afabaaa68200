/*
 * Hosts a page of the bundled web app in a WebView and connects it to native screens. The route
 * comes from the "path" extra, which is appended after the hash of baseUrl and passed through
 * HostSetting.rewrite. After each page load, the status bar height in dp is sent to the page. When
 * the page chooses a file, the system image picker opens with request code 12 and the picked URI
 * goes to the stored callback. Results for any other request code are passed to the page's
 * onActivityResult function.
 */
package com.lorsator.installertool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;

import com.lorsator.installertool.R;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.WebView;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Public and static so that WorkFragment builds its own route on the same base.
     */
    public static String baseUrl = "file:///android_asset/dist/phone.html#";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void performBack() {
        onBackPressed();
    }

    /**
     * Posts to the main looper so that a caller on any thread can trigger back navigation, which
     * has to run on the main thread.
     */
    public void scheduleBack() {
        mainHandler.post(this::performBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                if (filePathCallback == null) {
                    return;
                } else {
                    try {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            Uri[] results = new Uri[]{Uri.parse(dataString)};
                            filePathCallback.onReceiveValue(results);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (filePathCallback != null) {
                // A cancelled or failed pick still answers the callback with null, since WebView
                // will not open the chooser again until the previous callback is answered. The
                // field is then cleared on every path.
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else {
            String result = data != null ? data.getStringExtra("result") : "";
            if (result == null || result.isEmpty()) {
                // no result from the screen: pass null so the JS call stays valid
                result = "null";
            }
            // The result extra is inserted unquoted as a JavaScript value. For example, request 5,
            // result -1 and extra {"ok":1} become onActivityResult('5','-1',{"ok":1}).
            webView.evaluateJavascript("javascript:onActivityResult('" + requestCode + "','" + resultCode + "'," + result + ")", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first and leaves the activity only when there
        // is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_wv);
        // Measured in pixels and converted to dp for the page's layout; the captured value is
        // reused on every page finish.
        float statusBarHeight = InstallerUtils.pxToDp(this, InstallerUtils.getStatusBarHeight(this));
        webView.loadUrl(HostSetting.rewrite(baseUrl + getIntent().getStringExtra("path")));
        webView.setOnPageFinishedListener(new WebView.PageFinishedListener() {
            @Override
            public void onPageFinished(android.webkit.WebView web, String url) {
                Log.e("onPageFinished WebActivity", "onPageFinished");
                if (webView != null) {
                    webView.evaluateJavascript("javascript:setStatusBarHeight('" + statusBarHeight + "')", null);
                }
            }
        });

        webView.setWebFileChoseListener(new WebView.FileChooseListener() {
            @Override
            public void onFileChoose(ValueCallback<Uri[]> callback) {
                WebActivity.this.filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                WebActivity.this.startActivityForResult(intent, 12);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.release();
        }
    }
}

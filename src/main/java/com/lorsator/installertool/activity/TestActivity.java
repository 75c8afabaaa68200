/*
 * Loads a bundled chart page into a WebView and, once it has finished loading, hands it a fixed
 * sample chart built from Echarts: two x-axis labels, one empty y-axis and one series of three
 * values. The object's toString output is inlined as the argument of the page's setOption
 * function, so it has to form a valid JavaScript expression. Hiding the action bar shows a short
 * toast.
 */
package com.lorsator.installertool.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorsator.installertool.R;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.po.Echarts;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.WebView;

public class TestActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        WebView webView = findViewById(R.id.test_wv);
        ActionBar actionBar = findViewById(R.id.actionbar);
        webView.loadUrl("file:///android_asset/chart/chart2.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                Echarts echarts = new Echarts();
                Echarts.XAxis xAxis1 = new Echarts.XAxis();
                xAxis1.getData().add("1-1");
                xAxis1.getData().add("1-2");
                echarts.getxAxis().add(xAxis1);
                Echarts.YAxis yAxis = new Echarts.YAxis();
                echarts.getyAxis().add(yAxis);
                Echarts.Series series = new Echarts.Series();
                series.getData().add("1030000");
                series.getData().add("10");
                series.getData().add("102");
                echarts.getSeries().add(series);
                Log.e("sssssss", echarts.toString());
                webView.evaluateJavascript("javascript:setOption(" + echarts.toString() + ")", null);
            }
        });
        // Only onHide reacts; show and dismiss events are ignored.
        actionBar.setActionBarListener(new EmptyListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                Toast.makeText(getApplicationContext(), "sss", 1000).show();
            }

            @Override
            public void onDismiss() {
            }
        });
    }
}

package com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the AAChartCore chart view (the library is not served by the registry): a WebView showing
 * assets/AAChartView.html, a plain page that draws the chart on a canvas. The model goes to the page as JSON
 * through its drawChart(options) function, once the page has loaded.
 */
public class AAChartView extends WebView {
    private static final String PAGE = "file:///android_asset/AAChartView.html";

    private boolean pageLoaded;
    private String pendingOptions;

    public AAChartView(Context context) {
        super(context);
        init();
    }

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AAChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This is set before the pending options are drawn, so a show() that follows goes
                // straight to the page.
                pageLoaded = true;
                // Only the latest model is kept while the page loads: a second show() before this
                // point replaces the first.
                if (pendingOptions != null) {
                    String options = pendingOptions;
                    pendingOptions = null;
                    draw(options);
                }
            }
        });
        // The page is loaded once per view. Later charts only call drawChart again.
        loadUrl(PAGE);
    }

    /** true: the view is transparent, so the chart sits on the layout's background. */
    public void setIsClearBackgroundColor(Boolean clear) {
        // Only true changes anything; false or null leaves the current background.
        if (Boolean.TRUE.equals(clear)) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        show(chartModel);
    }

    public void aa_refreshChartWithChartModel(AAChartModel chartModel) {
        show(chartModel);
    }

    private void show(AAChartModel chartModel) {
        // The model is serialized right away, so changes made to it afterwards do not reach a
        // pending draw.
        String options = JSON.toJSONString(chartModel.toMap());
        if (pageLoaded) {
            draw(options);
        } else {
            pendingOptions = options;
        }
    }

    private void draw(String options) {
        // The JSON is inserted as a JavaScript object literal. No result is needed, so there is no
        // callback.
        evaluateJavascript("drawChart(" + options + ");", null);
    }
}

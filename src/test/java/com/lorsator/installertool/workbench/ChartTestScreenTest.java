/*
 * Checks, under Robolectric, that the chart screen can be started from outside the app and loads
 * its bundled chart page. Once the page reports it has finished loading, the screen must pass a
 * sample chart option to it. The action bar is wired so its back button does not close the screen.
 * The explicit intent is resolved through the package manager before the activity is built, so an
 * unexported activity fails the first assertion instead of being launched.
 */
package com.lorsator.installertool.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class ChartTestScreenTest extends AppTestBase {

    @Test
    public void theHostOpensTheChartPageAndItGetsTheSampleOption() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.lorsator.installertool.activity.TestActivity");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue(target.activityInfo.exported);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();

        WebView web = screen.findViewById(R.id.test_wv);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/chart/chart2.html", page.getLastLoadedUrl());
        // the page has loaded: the screen hands it the sample option
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        String call = page.getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:setOption({"));
        // The option is checked by fragments rather than as one string, so the order of keys
        // elsewhere in the object does not affect the test.
        assertTrue(call, call.contains("xAxis:[{") && call.contains("data:[\"1-1\",\"1-2\"]"));
        assertTrue(call, call.contains("series:[{") && call.contains("data:[\"1030000\",\"10\",\"102\"]"));

        // the bar's back button is taken by the screen's listener (which does nothing); no right button
        ViewGroup bar = screen.findViewById(R.id.actionbar);
        // Child 0 of the bar is taken as the back button and child 3 as the right button; a change
        // to the order of the bar's children would shift these indices.
        bar.getChildAt(0).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, bar.getChildAt(3).getVisibility());
    }
}

package com.lorsator.installertool.enduser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;

import org.junit.Test;

public class EndUserHomeTest extends EndUserTestBase {

    @Test
    public void anInstallerOpensACustomerAndItsHomeShowsTheStandInsFigures() {
        addCustomer();
        long now = System.currentTimeMillis();
        cloud.addReading(ECU, now - 3600000L, 800, 2.5);
        MainActivity main = openCustomer();
        System.out.println("EXTRA " + main.getIntent().getStringExtra("userId") + " " + customer.id);
        System.out.println("NAME " + text(main, R.id.userNameText) + " LOC " + text(main, R.id.locationText) + " TIME " + text(main, R.id.timeText));
        waitFor(() -> text(main, R.id.powerText).length() > 0);
        System.out.println("CAP " + text(main, R.id.capacityValueText) + " P " + text(main, R.id.powerText) + text(main, R.id.powerSubText)
                + " CO2 " + text(main, R.id.co2Text) + text(main, R.id.co2SubText) + " T " + text(main, R.id.treeText) + text(main, R.id.treeSubText)
                + " TOT " + text(main, R.id.totalText) + text(main, R.id.totalSubText));
        WebView chart = main.findViewById(R.id.chartWebView);
        System.out.println("URL " + shadowOf(chart).getLastLoadedUrl());
        shadowOf(chart).performSuccessfulPageLoadClientCallbacks();
        waitFor(() -> text(main, R.id.totalValueText).length() > 0);
        idleFor(1000);
        System.out.println("JS " + shadowOf(chart).getLastEvaluatedJavascript());
        System.out.println("MAX " + text(main, R.id.maxValueText) + text(main, R.id.maxUnitText) + " TOTAL " + text(main, R.id.totalValueText) + text(main, R.id.totalUnitText));
        System.out.println(cloud.requests);
    }
}

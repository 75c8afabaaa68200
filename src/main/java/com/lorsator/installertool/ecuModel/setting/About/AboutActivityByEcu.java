/*
 * Shows the about screen: the installed app's version after a "V " prefix, buttons that open the
 * privacy policy and service agreement screens, and a website label that opens a fixed web address
 * in another app. onCreate sets the layout first, then looks up the views, fills in the version
 * text and attaches one click listener to each control.
 */
package com.lorsator.installertool.ecuModel.setting.About;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;

/**
 * about
 */
public class AboutActivityByEcu extends BaseActivityByEcu {
    private TextView versionText;
    private TextView websiteText;
    private Button privacyButton, serviceAgreementButton;

    /**
     * Returns the app's version name, or an empty string if it cannot be read.
     */
    private String getVersionName() {
        // Looks up the fixed package name below in the package manager. If it is not found, the
        // error is logged and the empty default is returned, so the title reads just "V ".
        PackageManager pm;
        String versionName = "";
        PackageInfo pi;
        try {
            pm = getPackageManager();
            pi = pm.getPackageInfo("com.lorsator.installertool", 0);
            versionName = pi.versionName; // android app version
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentValues", e.getMessage());
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_by_ecu);
        // lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // These lookups must come after setContentView, because the views do not exist in the
        // window before it.
        versionText = (TextView) findViewById(R.id.about_version);
        privacyButton = (Button) findViewById(R.id.btn_privacy);
        serviceAgreementButton = (Button) findViewById(R.id.btn_service_agreement);
        websiteText = (TextView) findViewById(R.id.about_website);

        String versionTitle = "V " + getVersionName();

        versionText.setText(versionTitle);

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(PrivacyPolicyActivityByEcu.class);
            }
        });

        serviceAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(ServiceAgreementActivityByEcu.class);
            }
        });

        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent with an http address lets the system pick an app, usually
                // a browser, to show the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(intent);
            }
        });
    }
}

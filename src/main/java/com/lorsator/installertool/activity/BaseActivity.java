package com.lorsator.installertool.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsator.installertool.util.InstallerUtils;

/** Base of the cloud-side screens: applies the stored language to every screen. */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before super gets it, so every resource lookup in subclasses,
        // from the first inflate on, uses the stored language.
        super.attachBaseContext(InstallerUtils.wrapWithLocale(newBase));
    }
}

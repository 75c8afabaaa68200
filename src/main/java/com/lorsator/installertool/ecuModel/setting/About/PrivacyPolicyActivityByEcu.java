/*
 * Shows the privacy policy as a static screen: onCreate sets the layout and lets the content
 * extend behind the status bar, with no further logic.
 */
package com.lorsator.installertool.ecuModel.setting.About;

import android.os.Bundle;
import android.view.View;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;

public class PrivacyPolicyActivityByEcu extends BaseActivityByEcu {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_by_ecu);
        // lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }
}

/*
 * Builds the storage network table screen. It lays the content out under the status bar, titles
 * the action bar and makes its one Wi-Fi station row open WLANSTAActivityByStorage.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.os.Bundle;
import android.view.View;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;

/**
 * The storage device's network table (settings button 13): one row per network link of the device,
 * here its Wi-Fi client link, which opens WLANSTAActivityByStorage.
 */
public class NetworkTableActivityByStorage extends BaseActivityByEcu {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag lets the content be laid out behind the status bar without hiding the bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_network_table_storage);

        // findViewSafe comes from BaseActivityByEcu. The casts assume the layout declares these
        // ids with these view types, otherwise a ClassCastException is thrown.
        ActionBarByEcu actionBar = (ActionBarByEcu) findViewSafe(R.id.network_table_actionBar);
        actionBar.setTitle(getString(R.string.btn_NETtableMode));
        ClickInSettingUnitViewByEcu wlan = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.network_table_wlan);
        wlan.setName(getString(R.string.stor_wlan_sta));
        wlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(WLANSTAActivityByStorage.class);
            }
        });
    }
}

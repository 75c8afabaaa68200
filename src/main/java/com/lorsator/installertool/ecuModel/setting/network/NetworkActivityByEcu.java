/*
 * Shows the network settings menu and opens the LAN or WLAN screen when the matching entry is
 * tapped. When EcuVersionUtils.getEcuType() returns 7, the LAN entry shows a not-supported alert
 * instead.
 */
package com.lorsator.installertool.ecuModel.setting.network;

import android.os.Bundle;
import android.view.View;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;

public class NetworkActivityByEcu extends BaseActivityByEcu {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.network);

        // findViewSafe returns a plain View, so these casts depend on the layout using
        // ClickInSettingUnitViewByEcu for both entries.
        ClickInSettingUnitViewByEcu lanNetwork = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.setting_network_lan_sp);
        ClickInSettingUnitViewByEcu wlanNetwork = (ClickInSettingUnitViewByEcu) findViewSafe(R.id.setting_network_wlan_sp);
        findViewSafe(R.id.setting_network_ethernet);
        lanNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read on every tap rather than once at creation, so the check follows
                // whatever type is reported at that moment.
                if (7 == EcuVersionUtils.getEcuType()) {
                    showAlertDialogRes(NetworkActivityByEcu.this, R.string.no_support_this_feature);
                } else
                    launchActivity(LanNetworkActivityByEcu.class);
            }
        });
        wlanNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(WlanNetworkActivityByEcu.class);
            }
        });
    }
}

/*
 * Settings menu with two entries: one opens GridProfileActivityByEcu and the other opens
 * GridProfileDataActivityByEcu, both through the base class's launchActivity.
 */
package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.os.Bundle;
import android.view.View;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;

public class GridProfileManagementActivityByEcu extends BaseActivityByEcu {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Lets the layout extend under the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_grid_profile_management_ecu);
        // Both views are looked up with the base class's findViewSafe, and each is given a click
        // listener that opens its screen.
        ClickInSettingUnitViewByEcu finalImage = findViewSafe(R.id.rl_grid_profile_activity_ecu);
        ClickInSettingUnitViewByEcu lastImage = findViewSafe(R.id.rl_grid_profile_data_activity_ecu);
        finalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(GridProfileActivityByEcu.class);
            }
        });
        lastImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(GridProfileDataActivityByEcu.class);
            }
        });
    }
}

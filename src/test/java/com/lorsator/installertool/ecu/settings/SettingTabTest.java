package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.ApSettingActivityByEcu;

import org.junit.Test;

public class SettingTabTest extends EcuShellTestBase {

    @Test
    public void theSettingsTabShowsTheEcuAndItsButtonsOpenTheScreens() throws Exception {
        MainActivityByEcu shell = openShell();
        Fragment settings = tab(shell, R.id.bottombar_setting, 3);
        assertEquals(ecu.ecuId, ((TextView) settings.getView().findViewById(R.id.ecuIdText)).getText().toString());
        String info = ((TextView) settings.getView().findViewById(R.id.infoText)).getText().toString();
        assertTrue(info, info.endsWith(ecu.softwareVersion));
        clickSettingButton(settings, R.string.behavior_aphome);
        open(shell, ApSettingActivityByEcu.class);
    }
}

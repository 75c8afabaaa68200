/*
 * Checks how the app reaches an ECU over local Wi-Fi in two ways. From the login shortcut, the
 * phone's Wi-Fi address decides between opening the ECU shell and offering the Wi-Fi settings.
 * From the installer's work tab, LocalConnectionActivityByEcu probes the ECU. probeFromWorkTab
 * does the shared walk and returns the controller; its activity either opens MainActivityByEcu or,
 * when ecu is closed, shows a failure toast and starts nothing.
 */
package com.lorsator.installertool.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EcuConnectionTest extends EcuTestBase {

    /** Installer's work tab, right button "ECU APP", then the Wi-Fi button and back: the probe runs on resume. */
    private ActivityController<LocalConnectionActivityByEcu> probeFromWorkTab() {
        cloud.addAccount("ian", "secret", 1);
        MainActivity main = loginAs("ian", "secret");
        main.findViewById(R.id.item_tab_data).performClick();
        // The ECU APP button has no id and appears only after the data tab has loaded, so the test
        // polls for it by its text.
        waitFor(() -> findText(main.getWindow().getDecorView(), "ECU APP") != null);
        findText(main.getWindow().getDecorView(), "ECU APP").performClick();
        Intent next = shadowOf(main).peekNextStartedActivity();
        // The extra toActivity "1" marks the work-tab route; the ECU shell sends "0" when it falls
        // back to this screen itself.
        assertEquals("1", next.getStringExtra("toActivity"));
        ActivityController<LocalConnectionActivityByEcu> local = follow(main, LocalConnectionActivityByEcu.class);
        local.get().findViewById(R.id.localcon_btn_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(local.get()).getNextStartedActivity().getAction());
        // Pausing and then resuming plays the return from the Wi-Fi settings.
        local.pause().resume();
        return local;
    }

    @Test
    public void onTheEcuWifiTheLoginShortcutOpensTheEcuShell() throws Exception {
        setPhoneIp("10.10.100.150");
        LoginActivity login = startToLogin();
        // account_error is the login form's local shortcut into the ECU shell.
        login.findViewById(R.id.account_error).performClick();
        follow(login, MainActivityByEcu.class);
    }

    @Test
    public void offTheEcuWifiTheLoginShortcutSendsTheUserToTheWifiSettings() throws Exception {
        setPhoneIp("192.168.1.23");
        LoginActivity login = startToLogin();
        login.findViewById(R.id.account_error).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's button has no id, so it is found by the connect_now text.
        findText(dialog.getWindow().getDecorView(), login.getString(R.string.connect_now)).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void theWorkTabProbesTheEcuAndOpensItsShell() {
        LocalConnectionActivityByEcu local = probeFromWorkTab().get();
        waitForStart(local);
        follow(local, MainActivityByEcu.class);
        // The first request the probe sends to the ECU is ecu_data.
        assertEquals("ecu_data", ecu.requests.get(0));
        // Entering through the ECU route leaves no last user recorded.
        assertNull(BaseApplication.getLastUser());
    }

    @Test
    public void anEcuThatDoesNotAnswerIsReportedAsAFailedConnection() throws Exception {
        // Closing ecu before the probe makes the connection fail.
        ecu.close();
        LocalConnectionActivityByEcu local = probeFromWorkTab().get();
        waitFor(() -> "Connection failed! Try Again!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed probe starts no activity.
        assertNull(shadowOf(local).getNextStartedActivity());
    }
}

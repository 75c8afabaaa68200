/*
 * Drives the network settings screens reached from the settings tab. openLan opens the menu's LAN
 * entry and waits until the screen shows the ecu's MAC. The LAN tests turn DHCP off, fill the
 * static fields with set and save, then compare the ecu's lanMode, lanIp and lanGateway. openWlan
 * opens the WLAN entry, and list lays out its RecyclerView so that rows can be read and clicked.
 * The module test starts a WifiModuleStub, points ModuleAddress.PROPERTY at it and sets
 * connectionType "01" before opening, and it stops the stub and clears the property in finally.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.setting.network.LanNetworkActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.network.NetworkActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.network.WlanNetworkActivityByEcu;
import com.lorsator.installertool.stub.WifiModuleStub;
import com.nornetix.iotsdk.ModuleAddress;

import org.junit.Test;

/** Network menu, LAN (DHCP / static) and WLAN (through the ECU, and through the Wi-Fi module). */
public class NetworkTest extends EcuShellTestBase {

    private LanNetworkActivityByEcu openLan() throws Exception {
        NetworkActivityByEcu menu = openFromSettings(R.string.behavior_network_setting, NetworkActivityByEcu.class).get();
        menu.findViewById(R.id.setting_network_lan_sp).performClick();
        LanNetworkActivityByEcu lan = follow(menu, LanNetworkActivityByEcu.class).get();
        // The ecu holds its MAC with dots while the screen shows colons, so the dots are replaced
        // before the compare.
        waitFor(() -> ecu.lanMac.replace('.', ':').equals(text(lan, R.id.mac)));
        return lan;
    }

    /**
     * Reads a TextView of a whole screen; the overload below does the same inside one list row.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void set(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void theLanIsSwitchedFromDhcpToStaticAddresses() throws Exception {
        LanNetworkActivityByEcu lan = openLan();
        Switch dhcp = lan.findViewById(R.id.dhcp_switch);
        assertTrue(dhcp.isChecked());
        assertEquals(ecu.lanIp, text(lan, R.id.current_ip));
        // The switch is pressed before it is clicked, as a touch would leave it, so the change is
        // handled as the user's own; the WLAN test does the same with its switch.
        dhcp.setPressed(true);
        dhcp.performClick();
        // Turning DHCP off shows the static address fields.
        assertEquals(View.VISIBLE, lan.findViewById(R.id.staticIP).getVisibility());
        set(lan, R.id.ip, "192.168.1.50");
        set(lan, R.id.gateway, "192.168.1.254");
        lan.findViewById(R.id.save_button).performClick();
        waitFor(() -> lan.getString(R.string.network_lan_settings_success).equals(toast()));
        // After a static save the ecu's mode reads "01", against the "00" it keeps while on DHCP.
        assertEquals("01", ecu.lanMode);
        assertEquals("192.168.1.50", ecu.lanIp);
        assertEquals("192.168.1.254", ecu.lanGateway);
    }

    @Test
    public void badAddressesAreCaughtOnThePhoneOrRefusedByTheEcu() throws Exception {
        LanNetworkActivityByEcu lan = openLan();
        Switch dhcp = lan.findViewById(R.id.dhcp_switch);
        dhcp.setPressed(true);
        dhcp.performClick();
        set(lan, R.id.ip, "300.1.1.1");
        // An octet of 300 is caught as soon as the field changes, with a toast and a disabled save
        // button.
        assertEquals(lan.getString(R.string.network_invalid_ip), toast());
        assertFalse(lan.findViewById(R.id.save_button).isEnabled());
        // the watcher judges only the field edited last, so the ECU sees the bad address and refuses it
        set(lan, R.id.dns2, "8.8.4.4");
        lan.findViewById(R.id.save_button).performClick();
        waitFor(() -> lan.getString(R.string.network_lan_settings_fail).equals(toast()));
        // The refused save leaves lanMode at "00", the DHCP mode the ecu started in.
        assertEquals("00", ecu.lanMode);
        set(lan, R.id.ip, "");
        lan.findViewById(R.id.save_button).performClick();
        // An empty IP is caught at save time, with a dialog that names the IP address field.
        assertTrue(dialogText(org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .contains(lan.getString(R.string.network_ip_address)));
    }

    private WlanNetworkActivityByEcu openWlan() throws Exception {
        NetworkActivityByEcu menu = openFromSettings(R.string.behavior_network_setting, NetworkActivityByEcu.class).get();
        menu.findViewById(R.id.setting_network_wlan_sp).performClick();
        return follow(menu, WlanNetworkActivityByEcu.class).get();
    }

    private static RecyclerView list(WlanNetworkActivityByEcu wlan) {
        RecyclerView list = wlan.findViewById(R.id.recyclerView);
        // A RecyclerView creates child views only during layout, so the list is measured and laid
        // out at a fixed 1080 by 2000 pixels each time before its children are counted or read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void theEcuJoinsAnOpenNetworkFromTheListAndLeavesIt() throws Exception {
        // The ecu reports HomeNet as joined before the screen opens, so HomeNet shows in the
        // header and the list holds the one other network, Guest.
        ecu.connectedSsid = "HomeNet";
        WlanNetworkActivityByEcu wlan = openWlan();
        waitFor(() -> "HomeNet".equals(text(wlan, R.id.wifi_ssid)) && list(wlan).getChildCount() == 1);
        View row = list(wlan).getChildAt(0);
        assertEquals("Guest", ((TextView) row.findViewById(R.id.wifi_ssid)).getText().toString());
        // Clicking the open network joins it without a password dialog, and the wait watches the
        // ecu's connectedSsid change.
        row.performClick();
        waitFor(() -> "Guest".equals(ecu.connectedSsid));
        Switch wifi = wlan.findViewById(R.id.wifi_switch);
        assertTrue(wifi.isChecked());
        wifi.setPressed(true);
        wifi.performClick();
        waitFor(() -> wlan.getString(R.string.send_to_disconnect).equals(toast()));
        // Switching Wi-Fi off sends the disconnect and leaves the list empty.
        assertEquals(0, list(wlan).getChildCount());
    }

    @Test
    public void throughTheWifiModuleTheListComesFromTheModuleAndAPickedNetworkIsSetOnIt() throws Exception {
        WifiModuleStub module = new WifiModuleStub();
        module.start(0, 0);
        // The property tells ModuleAddress where the stub listens, and it is cleared in finally so
        // it does not carry over into later tests.
        System.setProperty(ModuleAddress.PROPERTY, module.address());
        try {
            ecu.connectionType = "01";
            // sta_ssid marks Office as the network the module has joined, which is why Office
            // comes first in the list.
            module.params.put("sta_ssid", "Office");
            WlanNetworkActivityByEcu wlan = openWlan();
            // the connected network first, then the others in the module's order
            waitFor(() -> list(wlan).getChildCount() == 2);
            assertEquals("Office", text(list(wlan).getChildAt(0), R.id.wifi_ssid));
            View other = list(wlan).getChildAt(1);
            assertEquals("HomeNetwork", text(other, R.id.wifi_ssid));
            other.performClick();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((EditText) findEditText(dialog.getWindow().getDecorView())).setText("secret123");
            clickDialogButton(dialog, wlan.getString(R.string.ok));
            // Matching with both ampersands requires the exact value HomeNetwork, and only once it
            // is sent are sta_psk and sta_sec_mode checked.
            waitFor(() -> module.paramText().contains("&sta_ssid=HomeNetwork&"));
            assertEquals("secret123", module.params.get("sta_psk"));
            assertEquals("1", module.params.get("sta_sec_mode"));
        } finally {
            module.stop();
            System.clearProperty(ModuleAddress.PROPERTY);
        }
    }

    /**
     * A depth-first search that returns the first EditText it meets, or null if there is none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

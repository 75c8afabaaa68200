/*
 * Tests SearchDevicesActivityByStorage, the device list reached after storage login. Offline, rows
 * come from StorageDeviceStub's broadcast answer, and choosing one asks for the device password in
 * a dialog unless a password stored from an earlier success can be used. Online, rows come from
 * the CloudStub's storageDevices for the account's system id, and choosing one opens the storage
 * shell without a login command to the device. toSearch() always logs in online first. For offline
 * it relaunches the login with remember_password_switch unchecked and taps login without typing.
 */
package com.lorsator.installertool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.Login.LoginActivityByStorage;
import com.lorsator.installertool.apStorage.Login.SearchDevicesActivityByStorage;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchDevicesByStorageTest extends StorageTestBase {

    /** Logs in online once (the cloud keeps the account), then, when offline, again with the stored credentials. */
    private SearchDevicesActivityByStorage toSearch(boolean online) {
        CloudStub.Account ann = cloud.addAccount("ann", "secret", 0);
        // The cloud device carries the account's system id, which ties it to this account's online
        // list; its id and model are what the online test checks.
        CloudStub.StorageDevice d = new CloudStub.StorageDevice();
        d.deviceId = "215520000777";
        d.systemId = ann.systemId;
        d.ip = "10.0.0.7";
        d.model = "APS-ESS-10K";
        cloud.storageDevices.add(d);
        LoginActivityByStorage login = launchStorageLogin();
        type(login, R.id.login_account, "ann");
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_login).performClick();
        waitForStart(login);
        if (!online) {
            // The online login's started intent is taken off the queue before the second login, so
            // follow picks up the second one.
            shadowOf(login).getNextStartedActivity();
            login = launchStorageLogin();
            ((Switch) login.findViewById(R.id.remember_password_switch)).setChecked(false);
            login.findViewById(R.id.login_login).performClick();
        }
        return follow(login, SearchDevicesActivityByStorage.class).get();
    }

    private static ListView list(SearchDevicesActivityByStorage search) {
        return search.findViewById(R.id.devices_list);
    }

    private void waitForRows(SearchDevicesActivityByStorage search) {
        // Rows arrive asynchronously; each poll idles 200 ms and waits for an adapter with at
        // least one row.
        waitFor(() -> {
            idleFor(200);
            return list(search).getAdapter() != null && list(search).getAdapter().getCount() > 0;
        });
    }

    private void typePasswordInDialog(SearchDevicesActivityByStorage search, String password) {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The password field is the first EditText in the latest dialog, and the confirm button is
        // found by its s_7f1204c1 text.
        find(dialogRoot(), EditText.class, null).setText(password);
        find(dialogRoot(), Button.class, search.getString(R.string.s_7f1204c1)).performClick();
    }

    @Test
    public void offlineTheDeviceIsFoundByBroadcastAndLoggedInWithTheTypedPassword() {
        SearchDevicesActivityByStorage search = toSearch(false);
        waitForRows(search);
        // Row 0's view is built straight from the adapter; its deviceId text matching the stub
        // proves the broadcast answer was listed.
        TextView row = (TextView) list(search).getAdapter().getView(0, null, list(search)).findViewById(R.id.deviceId);
        assertEquals(device.deviceId, row.getText().toString());
        shadowOf(list(search)).performItemClick(0);
        typePasswordInDialog(search, "12345678");
        waitForStart(search);
        follow(search, MainActivityByStorage.class);
        // The chosen device's id and model are stored in user info for the shell.
        assertEquals(device.deviceId, BaseApplication.getUserInfoValue("StorageId"));
        assertEquals(device.model, BaseApplication.getUserInfoValue("Model"));
    }

    @Test
    public void aWrongPasswordAsksAgainAndAStoredOneNeedsNoDialog() {
        SearchDevicesActivityByStorage search = toSearch(false);
        waitForRows(search);
        shadowOf(list(search)).performItemClick(0);
        typePasswordInDialog(search, "wrong");
        waitFor(() -> latestToast() != null);
        // errCode_public_2 is shown for the wrong password, nothing starts, and the same dialog
        // must still be showing for the second try.
        assertEquals(search.getString(R.string.errCode_public_2), latestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        typePasswordInDialog(search, "12345678");
        waitForStart(search);
        shadowOf(search).getNextStartedActivity();

        // the next time the stored password is used without asking
        ShadowDialog.reset();
        SearchDevicesActivityByStorage again = Robolectric.buildActivity(SearchDevicesActivityByStorage.class).setup().get();
        waitForRows(again);
        shadowOf(list(again)).performItemClick(0);
        waitForStart(again);
        follow(again, MainActivityByStorage.class);
        // No shown dialog holds a password field, so no password was asked for.
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> find(d.getWindow().getDecorView(), EditText.class, null) != null));
        // reduce keeps the last login command the device received, whose password must be the one
        // stored from the successful attempt.
        assertEquals("12345678", device.requests.stream().filter(q -> "login".equals(q.getString("C")))
                .reduce((a, b) -> b).get().getString("password"));
    }

    @Test
    public void onlineTheAccountsDevicesAreListedAndOpenWithoutADeviceLogin() {
        SearchDevicesActivityByStorage search = toSearch(true);
        waitForRows(search);
        // Exactly one row, the device added to the cloud for this system id.
        assertEquals(1, list(search).getAdapter().getCount());
        TextView model = (TextView) list(search).getAdapter().getView(0, null, list(search)).findViewById(R.id.model);
        assertEquals("APS-ESS-10K", model.getText().toString());
        shadowOf(list(search)).performItemClick(0);
        follow(search, MainActivityByStorage.class);
        assertEquals("215520000777", BaseApplication.getUserInfoValue("StorageId"));
        // Online opening sends no login command to the device stub.
        assertFalse(device.requests.stream().anyMatch(q -> "login".equals(q.getString("C"))));
    }
}

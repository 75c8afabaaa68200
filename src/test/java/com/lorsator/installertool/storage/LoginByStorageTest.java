/*
 * Covers LoginActivityByStorage, the storage login started from its launcher entry. Online logins
 * against CloudStub send an account added with 0 to the device search and one added with 1 to the
 * user list. A wrong password shows a toast. Offline login checks the credentials kept from an
 * earlier online login. The offline button reads the device id from StorageDeviceStub, and empty
 * fields or an unreachable device each show a dialog. Results are read from BaseApplication's user
 * info, the stubs' request logs and the next started activity.
 */
package com.lorsator.installertool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.Login.LoginActivityByStorage;
import com.lorsator.installertool.apStorage.Login.SearchDevicesActivityByStorage;
import com.lorsator.installertool.apStorage.Login.UserListActivityByStorage;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;

public class LoginByStorageTest extends StorageTestBase {

    @Test
    public void anEndUserLogsInOnlineAndReachesTheDeviceSearch() {
        CloudStub.Account ann = cloud.addAccount("ann", "secret", 0);
        LoginActivityByStorage login = launchStorageLogin();
        type(login, R.id.login_account, "ann");
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_login).performClick();
        waitForStart(login);
        follow(login, SearchDevicesActivityByStorage.class);
        // The login stores the cloud account's system id and marks the session online.
        assertEquals(ann.systemId, BaseApplication.getUserInfoValue("SystemId"));
        assertEquals("online", BaseApplication.getUserInfoValue("OnlineFlag"));
        // The last request the CloudStub saw must be the storage userLogin call.
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).startsWith("/portal-api-web/api/storage/userLogin"));
    }

    @Test
    public void anInstallerGoesToTheUserList() {
        CloudStub.Account ian = cloud.addAccount("ian", "secret", 1);
        LoginActivityByStorage login = launchStorageLogin();
        type(login, R.id.login_account, "ian");
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_login).performClick();
        waitForStart(login);
        UserListActivityByStorage users = follow(login, UserListActivityByStorage.class).get();
        // the installer's user list is an empty screen in the code
        android.view.ViewGroup content = users.findViewById(android.R.id.content);
        // The first child of content is the inflated layout root, and it holds no views.
        assertEquals(0, ((android.view.ViewGroup) content.getChildAt(0)).getChildCount());
        // The installer's account id is stored as InstallerId.
        assertEquals(ian.id, BaseApplication.getUserInfoValue("InstallerId"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithAToast() {
        cloud.addAccount("ann", "secret", 0);
        LoginActivityByStorage login = launchStorageLogin();
        type(login, R.id.login_account, "ann");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> latestToast() != null);
        // code_public_0 is the toast text for the refused login.
        assertEquals(login.getString(R.string.code_public_0), latestToast());
        // Nothing started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineModeChecksTheStoredCredentials() {
        cloud.addAccount("ann", "secret", 0);
        LoginActivityByStorage first = launchStorageLogin();
        type(first, R.id.login_account, "ann");
        type(first, R.id.login_password, "secret");
        first.findViewById(R.id.login_login).performClick();
        waitForStart(first);
        // The search intent from the online login is taken off the queue, then the cloud is
        // stopped so the next login gets no server answer.
        shadowOf(first).getNextStartedActivity();
        cloud.stop();

        LoginActivityByStorage login = launchStorageLogin();
        // The account name from the earlier online login is filled in on the new screen.
        assertEquals("ann", ((android.widget.EditText) login.findViewById(R.id.login_account)).getText().toString());
        ((Switch) login.findViewById(R.id.remember_password_switch)).setChecked(false);
        // With remember_password_switch unchecked, a wrong typed password must start nothing.
        type(login, R.id.login_password, "other");
        login.findViewById(R.id.login_login).performClick();
        // 500 ms of idle gives a wrongly accepted login time to start an activity before the
        // check.
        idleFor(500);
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_login).performClick();
        // The right password reaches the search without the cloud, and the session is marked
        // offline.
        follow(login, SearchDevicesActivityByStorage.class);
        assertEquals("offline", BaseApplication.getUserInfoValue("OnlineFlag"));
    }

    @Test
    public void theOfflineButtonReadsTheDeviceId() {
        MainActivityByStorage main = enterOffline();
        assertEquals(device.deviceId, BaseApplication.getCurrentDeviceId());
        // The first request the device stub received carries the command C = eid.
        assertEquals("eid", device.requests.get(0).getString("C"));
        main.finish();
    }

    @Test
    public void anEmptyFieldShowsADialogAndAnUnreachableDeviceAnother() throws Exception {
        LoginActivityByStorage login = launchStorageLogin();
        type(login, R.id.login_account, "");
        login.findViewById(R.id.login_login).performClick();
        // An empty account field shows a dialog at once, before any network work.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Closing the device stub makes the offline button's device id read fail.
        device.close();
        login.findViewById(R.id.login_offline).performClick();
        // Waits until at least two dialogs were shown, the empty-field one and the
        // unreachable-device one, and still nothing may start.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getShownDialogs().size() >= 2);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

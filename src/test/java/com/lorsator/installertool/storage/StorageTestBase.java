/*
 * Base for storage-side tests. Before each test a StorageDeviceStub is started, its settings are
 * applied, and the storage keys of BaseApplication's user info are blanked. After each test the
 * stub is closed and the two installertool.storage system properties are cleared. Helpers start
 * the login from its launcher intent, pass through the offline button into the shell, type into
 * fields, and find views in dialogs by type and text.
 */
package com.lorsator.installertool.storage;

import android.content.Intent;
import android.widget.EditText;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.Login.LoginActivityByStorage;
import com.lorsator.installertool.stub.StorageDeviceStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts a storage-device stand-in on 127.0.0.1 beside the cloud stand-in and enters the storage side by its launcher entry. */
public abstract class StorageTestBase extends AppTestBase {
    protected StorageDeviceStub device;

    @Before
    public void startDevice() throws Exception {
        device = new StorageDeviceStub(0, 0).start().applySettings();
        // Each key the storage tests read is set to an empty string, so values left by an earlier
        // test cannot satisfy an assertion.
        for (String key : new String[]{"OnlineFlag", "SystemId", "StorageId", "UserId", "UserPermissions", "InstallerId"}) {
            BaseApplication.putUserInfo(key, "");
        }
    }

    @After
    public void stopDevice() throws Exception {
        device.close();
        // Clearing both properties keeps a later test from picking up this closed device's
        // settings.
        System.clearProperty("installertool.storage.address");
        System.clearProperty("installertool.storage.broadcast");
    }

    /** The storage login, started by its launcher entry. */
    protected LoginActivityByStorage launchStorageLogin() {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, as a home-screen tap sends, with the
        // component set explicitly.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivityByStorage.class.getName());
        return Robolectric.buildActivity(LoginActivityByStorage.class, launcher).setup().get();
    }

    /** From the launcher entry through the offline button (reads the device id) into the storage shell. */
    protected MainActivityByStorage enterOffline() {
        LoginActivityByStorage login = launchStorageLogin();
        login.findViewById(R.id.login_offline).performClick();
        waitForStart(login);
        return follow(login, MainActivityByStorage.class).get();
    }

    protected static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The first view under root that is a T and, when text is not null, shows that text. */
    @SuppressWarnings("unchecked")
    protected static <T extends android.view.View> T find(android.view.View root, Class<T> type, String text) {
        // A match needs the type and, when text is given, a TextView whose text equals it exactly;
        // a view that is not a TextView never matches a non-null text.
        if (type.isInstance(root) && (text == null
                || (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())))) {
            return (T) root;
        }
        // The search is depth-first over children in order, so the first match in layout order
        // wins; null when nothing matches.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static android.view.View dialogRoot() {
        // The decor view is the root of the whole dialog window, so its buttons and fields are
        // searched too.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}

/*
 * Tests two storage-side screens against the StorageDeviceStub from StorageTestBase. The first is
 * the device password screen, whose input checks run before any request and whose accepted change
 * reaches the stub's stored password. The second is the About tab of MainActivityByStorage, whose
 * entries start the language, About, FAQ and login screens. fromManifest() first goes through the
 * offline entry, which reads the device id, then finishes that shell and builds the screen from a
 * plain explicit intent. The language intent captured from the About tab is reused to build that
 * screen and check its relaunch of the storage shell.
 */
package com.lorsator.installertool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.AboutFragment.SettingLanguageByStorageActivity;
import com.lorsator.installertool.apStorage.SettingFragment.DevicePasswordActivityByStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's password screen (started through its manifest entry) and the About tab. */
public class DeviceScreensByStorageTest extends StorageTestBase {

    private <T extends android.app.Activity> T fromManifest(Class<T> screen) {
        // The offline entry is passed through so the device id is known before the screen is
        // built; the shell it opens is finished at once.
        enterOffline().finish();
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theDevicePasswordIsChangedAfterTheChecks() {
        DevicePasswordActivityByStorage pw = fromManifest(DevicePasswordActivityByStorage.class);
        type(pw, R.id.et_oldPassword, "12345678");
        // An empty new password is refused with please_check before the confirmation is compared.
        type(pw, R.id.et_newPassword, "");
        pw.findViewById(R.id.btn_submit).performClick();
        assertEquals(pw.getString(R.string.please_check), latestToast());
        type(pw, R.id.et_newPassword, "newpass99");
        // A confirmation that differs by one character gives new_password_inconsistent instead.
        type(pw, R.id.et_confirmPassword, "newpass98");
        pw.findViewById(R.id.btn_submit).performClick();
        assertEquals(pw.getString(R.string.new_password_inconsistent), latestToast());

        // A wrong old password passes the local checks, but the device refuses it, so the stub
        // still holds the initial password.
        type(pw, R.id.et_oldPassword, "wrongold");
        type(pw, R.id.et_confirmPassword, "newpass99");
        pw.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> pw.getString(R.string.set_password_fail).equals(latestToast()));
        assertEquals("12345678", device.password);

        // Only the old password changes; the new and confirm fields still hold newpass99 from the
        // steps above.
        type(pw, R.id.et_oldPassword, "12345678");
        pw.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> pw.getString(R.string.set_successfully).equals(latestToast()));
        assertEquals("newpass99", device.password);
    }

    @Test
    public void theAboutTabOpensLanguageAboutFaqAndLogsOut() {
        MainActivityByStorage main = enterOffline();
        // Tapping nav_suwww and idling brings up the tab whose language, about, faq and logout
        // views are tapped below.
        main.findViewById(R.id.nav_suwww).performClick();
        idleFor(100);
        main.findViewById(R.id.language).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each check sees
        // the intent from the tap just before it.
        Intent language = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingLanguageByStorageActivity.class.getName(), language.getComponent().getClassName());
        main.findViewById(R.id.about).performClick();
        assertEquals(com.lorsator.installertool.ecuModel.setting.About.AboutActivityByEcu.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.faq).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ opens WebActivity with a relative path extra rather than a full address.
        assertEquals("/Content/FaqSection", faq.getStringExtra("path"));
        main.findViewById(R.id.logout).performClick();
        follow(main, LoginActivity.class);

        // the language screen relaunches the shell on the About tab
        SettingLanguageByStorageActivity settings = Robolectric.buildActivity(SettingLanguageByStorageActivity.class, language).setup().get();
        // A full second of idle precedes the tap, as the other debounced taps in these tests do.
        idleFor(1000);
        settings.findViewById(R.id.fr_FR).performClick();
        idleFor(100);
        // The relaunch is read from the application's shadow, not the language activity's, so the
        // intent is expected there.
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityByStorage.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("changeLanguage", false));
    }
}

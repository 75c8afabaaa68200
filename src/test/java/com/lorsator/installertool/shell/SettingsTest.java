/*
 * Tests the Me tab of the installer shell. Its profile fields and company logo come from the
 * CloudStub, and logout returns to the login screen. The account and About entries open their
 * screens. A company with country "1" and no logo shows a short address and the default logo. A
 * language change relaunches MainActivity on the Me tab. Each test builds the installer record
 * with newIvy() or loginIvy() before login, switches to the tab, opens entries with tapEntry() and
 * follows the started activity. Expected texts are the values written into the stub account's
 * fields and company map.
 */
package com.lorsator.installertool.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.apStorage.AboutFragment.SettingLanguageByStorageActivity;
import com.lorsator.installertool.activity.setting.SettingEditCountActivity;
import com.lorsator.installertool.ecuModel.setting.About.AboutActivityByEcu;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.util.PreferenceUtils;

import org.junit.Test;

import java.util.Base64;
import java.util.Locale;

public class SettingsTest extends ShellTestBase {
    /** A 24x6 PNG. */
    static final byte[] LOGO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABgAAAAGCAIAAABWyclEAAAAFUlEQVR4nGP4z8BAFUQdU0YNIgoBAE0rj3HdughIAAAAAElFTkSuQmCC");

    @Test
    public void theMyTabShowsTheInstallerAndTheCompanyLogoFromTheImageHost() {
        // The stub serves the logo bytes under this file name, and the company's logoPath points
        // to it.
        cloud.files.put("ivy_logo.png", LOGO);
        newIvy().company.put("logoPath", "ivy_logo.png");
        main = loginAs("ivy", PASSWORD);
        tab(main, R.id.item_tab_my);
        assertEquals("ivy", text(main, R.id.setting_username));
        assertEquals("ivy@sun.example", text(main, R.id.setting_email));
        assertEquals("Sun Co", text(main, R.id.setting_companyname));
        // The state code and country code are shown as names, joined with commas from street to
        // country.
        assertEquals("1 Main St,San Jose,California,United States", text(main, R.id.setting_address));
        ImageView logo = main.findViewById(R.id.setting_logo);
        // The image arrives asynchronously, so each poll idles 200 ms and checks for a bitmap 24
        // pixels wide, the width of LOGO.
        waitFor(() -> {
            idleFor(200);
            Drawable d = logo.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 24;
        });
        // The app requests the logo through the compress_logo_240x60 path with the file name
        // appended, not by the bare name.
        assertTrue(cloud.requests.contains("/emapic/compress_logo_240x60/ivy_logo.png"));
    }

    @Test
    public void logoutClearsTheStoredUserAndReturnsToLogin() {
        loginIvy();
        tab(main, R.id.item_tab_my);
        tapEntry(R.id.setting_exit);
        follow(main, LoginActivity.class);
        // Logout must finish the shell, clear the current user and leave the stored user
        // preference empty.
        assertTrue(main.isFinishing());
        assertNull(BaseApplication.getCurrentUser());
        assertEquals("", PreferenceUtils.getPreference("user"));
    }

    @Test
    public void theAccountAndAboutEntriesOpenTheirScreens() throws Exception {
        loginIvy();
        tab(main, R.id.item_tab_my);
        tapEntry(R.id.user_info);
        SettingEditCountActivity account = follow(main, SettingEditCountActivity.class).get();
        assertEquals("ivy", ((TextView) account.findViewById(R.id.account_username)).getText().toString());
        assertEquals("ivy@sun.example", ((TextView) account.findViewById(R.id.account_email)).getText().toString());
        // The phone shown is the installer's own user_tel, not the company's.
        assertEquals("555-0100", ((TextView) account.findViewById(R.id.account_phone)).getText().toString());

        tapEntry(R.id.setting_about);
        AboutActivityByEcu about = follow(main, AboutActivityByEcu.class).get();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void aMainlandCompanyWithoutLogoShowsTheShortAddressAndTheDefaultLogo() {
        // Country "1" with a state code and no logoPath; the expected address then has only street
        // and city.
        newIvy().company.putAll(CloudStub.map("country", "1", "state_code", "71", "city", "Shenzhen",
                "user_addr", "Road 1"));
        main = loginAs("ivy", PASSWORD);
        tab(main, R.id.item_tab_my);
        assertEquals("Road 1,Shenzhen", text(main, R.id.setting_address));
        ImageView logo = main.findViewById(R.id.setting_logo);
        // The default logo is identified by the resource id its drawable was created from.
        assertEquals(R.mipmap.default_company_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewLanguageRelaunchesTheMainShellOnTheMyTab() {
        loginIvy();
        tab(main, R.id.item_tab_my);
        tapEntry(R.id.setting_language);
        SettingLanguageByStorageActivity language = follow(main, SettingLanguageByStorageActivity.class).get();
        language.findViewById(R.id.zh_CN).performClick();
        // Idling the main looper runs the work posted by the language tap before the locale and
        // preference are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh_CN", PreferenceUtils.getPreference("language"));
        // The language screen's own resources switch to the new locale at once.
        assertEquals(Locale.SIMPLIFIED_CHINESE, language.getResources().getConfiguration().getLocales().get(0));
        // peek leaves the intent queued, so follow can still start it below.
        Intent relaunch = shadowOf(language).peekNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("changeLanguage", false));
        // The flags clear the task, so the old shell is not kept under the relaunched one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
        MainActivity again = follow(language, MainActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The changeLanguage extra makes the new shell open with the Me tab selected.
        assertTrue(again.findViewById(R.id.item_tab_my).isSelected());
        assertEquals("ivy", text(again, R.id.setting_username));
        // Under the zh_CN locale the address order is reversed: localized country and state names
        // first, street last.
        assertEquals("美国,加利福尼亚,San Jose,1 Main St", text(again, R.id.setting_address));
    }
}

/*
 * Drives the ECU shell's about tab, fragment index 4, through its entries: language, about with
 * its privacy and agreement screens, FAQ, and logout. A second test runs the ECU language screen
 * on its own. Helpers from EcuShellTestBase open the shell, pick the tab and follow started
 * activities. Both language screens store the choice and relaunch MainActivityByEcu with
 * changeLanguage set; the storage screen's relaunch is read from the application, while the ECU
 * screen's is read from the activity itself.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.apStorage.AboutFragment.SettingLanguageByStorageActivity;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.About.AboutActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.About.PrivacyPolicyActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.About.ServiceAgreementActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.SettingLanguageActivityByEcu;
import com.lorsator.installertool.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class AboutTabTest extends EcuShellTestBase {

    @Test
    public void theAboutTabOpensLanguageAboutFaqAndLogsOut() throws Exception {
        MainActivityByEcu shell = openShell();
        Fragment about = tab(shell, R.id.bottombar_about, 4);

        about.getView().findViewById(R.id.tv_about_language).performClick();
        // The about tab's language entry opens the storage module's language screen, not
        // SettingLanguageActivityByEcu.
        SettingLanguageByStorageActivity language = open(shell, SettingLanguageByStorageActivity.class).get();
        language.findViewById(R.id.es_ES).performClick();
        // 1100 ms of fake time pass before the relaunch intent is read from the application.
        idleFor(1100);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityByEcu.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("changeLanguage", false));
        // Picking en_US again puts the stored language back to English for the rest of the test.
        language.findViewById(R.id.en_US).performClick();
        idleFor(1100);

        about.getView().findViewById(R.id.tv_about_about).performClick();
        AboutActivityByEcu aboutScreen = open(shell, AboutActivityByEcu.class).get();
        assertTrue(((TextView) aboutScreen.findViewById(R.id.about_version)).getText().toString().startsWith("V "));
        aboutScreen.findViewById(R.id.btn_privacy).performClick();
        open(aboutScreen, PrivacyPolicyActivityByEcu.class);
        aboutScreen.findViewById(R.id.btn_service_agreement).performClick();
        ServiceAgreementActivityByEcu agreement = open(aboutScreen, ServiceAgreementActivityByEcu.class).get();
        // The agreement screen shows its title in the plantuid_title_txt_upload view, and that
        // title must match privacy_agreement_title.
        assertEquals(agreement.getString(R.string.privacy_agreement_title),
                ((TextView) agreement.findViewById(R.id.plantuid_title_txt_upload)).getText().toString());

        // As before each of the later taps on the tab, 1100 ms of fake time pass first.
        idleFor(1100);
        about.getView().findViewById(R.id.tv_about_faq).performClick();
        Intent faq = next(shell);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ has no screen of its own in the app: it opens WebActivity with a path extra.
        assertEquals("/Content/FaqSection", faq.getStringExtra("path"));

        idleFor(1100);
        about.getView().findViewById(R.id.tv_about_logout).performClick();
        open(shell, LoginActivity.class);
        // Logging out opens login, finishes the shell and clears the current user.
        assertTrue(shell.isFinishing());
        assertEquals(null, BaseApplication.getCurrentUser());
    }

    @Test
    public void theEcuLanguageScreenAppliesTheChoiceAndRelaunchesTheEcuShell() {
        // nothing in the app starts this screen: the host starts it from its manifest entry
        SettingLanguageActivityByEcu language =
                Robolectric.buildActivity(SettingLanguageActivityByEcu.class).setup().get();
        // The screen gets 1100 ms of fake time before the tap.
        idleFor(1100);
        language.findViewById(R.id.view_french).performClick();
        idleFor(100);
        // The choice is stored as fr_FR and applied at once to the activity's own configuration.
        assertEquals("fr_FR", PreferenceUtils.getPreference("language"));
        assertEquals(Locale.FRENCH, language.getResources().getConfiguration().getLocales().get(0));
        // Here the relaunch intent is read from the activity itself, unlike the application-level
        // intent in the first test.
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivityByEcu.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("changeLanguage", false));
    }
}

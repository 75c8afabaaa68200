/*
 * Drives the installer registration wizard under Robolectric against the CloudStub that
 * AppTestBase starts, from the login form through the agreement screens into RegisterActivity's
 * four steps. Helpers tap views after the click debounce, fill fields, choose wheel entries in the
 * picker dialog and answer image picks through a Gallery content provider. Each test then checks
 * two things: what the wizard shows, and what reached the CloudStub, which means its mailed codes,
 * stored accounts, uploaded files and raw request log. Tests that need a taken address or user
 * name seed an installer before opening the wizard.
 */
package com.lorsator.installertool.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.Gallery;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.RegisterActivity;
import com.lorsator.installertool.activity.RegistrationAgreementActivity;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RegisterTest extends AppTestBase {
    /**
     * The same address is typed for the code in step 1 and as the account e-mail in step 3, so the
     * first test expects it in both the account fields and the company record.
     */
    private static final String EMAIL = "new.installer@mail.example";

    @Before
    public void installGallery() {
        // Gallery.paths is static, so clearing it stops URIs registered by an earlier test from
        // resolving in this one.
        Gallery.paths.clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** Taps a view after the app's 1-s click debounce has passed. */
    private static void click(View v) {
        // Robolectric's clock moves only when the looper is idled, so without this step a second
        // tap in the same test would land inside the same second as the first.
        idleFor(1100);
        v.performClick();
    }

    /**
     * setText runs the field's text watchers at once, which is why the tests can read getError and
     * the next button's state right after typing.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the login form: the agreement dialog, the registration agreement, the wizard. */
    private RegisterActivity openRegistration(LoginActivity login) {
        // The agreement button opens a confirm dialog first; only its confirm button starts the
        // agreement screen.
        click(login.findViewById(R.id.agreement_button));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The confirm dialog starts the agreement screen from the login activity, so the started
        // intent is read off login.
        RegistrationAgreementActivity agreement = follow(login, RegistrationAgreementActivity.class).get();
        Button agree = agreement.findViewById(R.id.agreeButton);
        // The agree button stays disabled until the checkbox is ticked, and both states are
        // asserted.
        assertFalse(agree.isEnabled());
        ((CheckBox) agreement.findViewById(R.id.agreeCheckBox)).setChecked(true);
        assertTrue(agree.isEnabled());
        click(agree);
        // The agreement screen finishes itself as it starts the wizard, so the wizard's finish
        // later leads back to the login form.
        assertTrue(agreement.isFinishing());
        return follow(agreement, RegisterActivity.class).get();
    }

    /** Step 1: sends the code to the address and returns the code the stand-in mailed. */
    private String sendCode(RegisterActivity reg, String email) {
        type(reg, R.id.verify_email, email);
        // countdown_text is the send button; the send goes over the network, so the code shows up
        // in verifyCodes only after the waitFor polling.
        click(reg.findViewById(R.id.countdown_text));
        waitFor(() -> cloud.verifyCodes.containsKey(email));
        return cloud.verifyCodes.get(email);
    }

    /** Picks a wheel entry by its text in the shown PickerDialog and confirms it. */
    private static void pick(RegisterActivity reg, int field, String entry) {
        click(reg.findViewById(field));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        WheelView wheel = picker.findViewById(R.id.picker_wheel);
        // The scan does not stop at a match, so with duplicate entries the last one wins; the
        // assert's message names the entry that was not found.
        int index = -1;
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (entry.equals(String.valueOf(wheel.getAdapter().getItem(i)))) {
                index = i;
            }
        }
        assertTrue(entry, index >= 0);
        wheel.setCurrentItem(index);
        picker.findViewById(R.id.picker_confirm).performClick();
        // Confirming must close the picker, or the next pick's getLatestDialog would still be this
        // one.
        assertFalse(picker.isShowing());
    }

    /** Taps the image, and hands the gallery's answer (a file the test writes) back to the wizard. */
    private byte[] upload(RegisterActivity reg, int image, String name) throws IOException {
        File file = new File(reg.getCacheDir(), name);
        // Each file holds "image " plus its name, so the two uploads differ and can be matched
        // byte for byte against cloud.files.
        byte[] bytes = ("image " + name).getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The name's hashCode gives license.png and logo.png different URIs; Gallery.paths maps
        // each URI to the written file so the provider can serve it.
        Uri uri = Uri.parse("content://media/external/images/media/" + name.hashCode());
        Gallery.paths.put(uri, file.getPath());
        click(reg.findViewById(image));
        // The image tap starts an ACTION_PICK for a result, and this takes that record.
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        shadowOf(reg).getNextStartedActivity(); // the plain list holds the same start: off it, or it passes for the next
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the gallery URI to the wizard's onActivityResult, as a gallery
        // app would.
        shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The image view gets a tag only once the wizard has handled the pick, which can include a
        // network round trip, so waitFor keeps the looper running.
        waitFor(() -> reg.findViewById(image).getTag() != null);
        return bytes;
    }

    @Test
    public void anInstallerRegistersInFourStepsAndThenLogsIn() throws IOException {
        LoginActivity login = startToLogin();
        RegisterActivity reg = openRegistration(login);
        Button next = reg.findViewById(R.id.next_button);

        // step 1: e-mail code
        String code = sendCode(reg, EMAIL);
        type(reg, R.id.verify_code, code);
        waitFor(next::isEnabled);
        // A correct code is used up by the check: the CloudStub no longer holds it once next is
        // enabled.
        assertFalse(cloud.verifyCodes.containsKey(EMAIL));
        click(next);

        // step 2: company
        assertEquals(View.VISIBLE, reg.findViewById(R.id.step_2_layout).getVisibility());
        type(reg, R.id.company_name, "Sun Works");
        type(reg, R.id.address, "1 Main St");
        type(reg, R.id.zip_code, "94016");
        type(reg, R.id.city, "San Francisco");
        type(reg, R.id.phone_number, "+1 415 555 0100");
        pick(reg, R.id.country, "United States");
        pick(reg, R.id.state, "California");
        // The shown state is the name, while the record below holds "CA" as state_code.
        assertEquals("California", ((TextView) reg.findViewById(R.id.state)).getText().toString());
        byte[] license = upload(reg, R.id.license_image, "license.png");
        byte[] logo = upload(reg, R.id.logo_image, "logo.png");
        assertTrue(next.isEnabled());
        click(next);

        // step 3: account
        type(reg, R.id.user_name, "sunworks");
        type(reg, R.id.password, "sun2024");
        type(reg, R.id.first_name, "Sam");
        type(reg, R.id.register_email, EMAIL);
        assertTrue(next.isEnabled());
        click(next);

        // step 4: source, submit
        assertEquals(reg.getString(R.string.common_submit), next.getText().toString());
        reg.findViewById(R.id.source_group_web_item).performClick();
        click(next);
        // The wizard closes itself after a successful submit, and the success toast is then the
        // latest one.
        waitFor(reg::isFinishing);
        assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());

        CloudStub.Account account = cloud.accounts.get("sunworks");
        assertEquals(1, account.userGrade);
        assertEquals(EMAIL, account.fields.get("email"));
        assertEquals("Sun Works", account.company.get("company_name"));
        // The picked country arrives as the code "2", not as its shown name.
        assertEquals("2", account.company.get("country"));
        assertEquals("CA", account.company.get("state_code"));
        assertEquals(EMAIL, account.company.get("email"));
        // license_urls and logoPath hold keys into cloud.files; the bytes stored under them must
        // equal the ones upload wrote.
        assertArrayEquals(license, cloud.files.get(String.valueOf(account.company.get("license_urls"))));
        assertArrayEquals(logo, cloud.files.get(String.valueOf(account.company.get("logoPath"))));
        // The request log holds raw bodies, so the web source is checked as application_source 4
        // in the JSON text.
        assertTrue(cloud.requests.stream().anyMatch(r -> r.contains("addIntegratorsApplicationInfo")
                && r.contains("application_source\":4")));

        // the login form is still there under the wizard
        type(login, R.id.username_field, "sunworks");
        type(login, R.id.password_field, "sun2024");
        click(login.findViewById(R.id.login_button));
        waitForStart(login);
        follow(login, MainActivity.class);
    }

    @Test
    public void aTakenAddressAWrongCodeAWeakPasswordAndATakenNameHoldTheWizard() {
        // Seeds installer "old" with this address, so both the address and the user name tried
        // below are taken.
        cloud.addInstaller("old", "old123", null).fields.put("email", "old@mail.example");
        LoginActivity login = startToLogin();
        RegisterActivity reg = openRegistration(login);
        Button next = reg.findViewById(R.id.next_button);

        type(reg, R.id.verify_email, "old@mail.example");
        click(reg.findViewById(R.id.countdown_text));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(reg.getString(R.string.register_step_1_verify_email_failure), ShadowToast.getTextOfLatestToast());
        // A taken address gets a failure toast and no code is issued.
        assertTrue(cloud.verifyCodes.isEmpty());

        // Clears the earlier toast so the next wait sees only a new one.
        ShadowToast.reset();
        String code = sendCode(reg, EMAIL);
        // Swaps only the first digit, so the wrong code always differs: "12345" becomes "92345",
        // and "98765" becomes "08765".
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        type(reg, R.id.verify_code, wrong);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(reg.getString(R.string.register_step1_verify_code_failure), ShadowToast.getTextOfLatestToast());
        // A wrong code keeps next disabled; retyping the right one enables it.
        assertFalse(next.isEnabled());
        type(reg, R.id.verify_code, code);
        waitFor(next::isEnabled);
        click(next);

        type(reg, R.id.company_name, "Sun Works");
        type(reg, R.id.address, "1 Main St");
        type(reg, R.id.zip_code, "94016");
        // No country, state or images are picked in this test, yet next enables once city is
        // filled, so only the typed fields gate step 2 here.
        type(reg, R.id.city, "");
        type(reg, R.id.phone_number, "555 0100");
        assertNotNull(((EditText) reg.findViewById(R.id.city)).getError());
        assertFalse(next.isEnabled());
        type(reg, R.id.city, "Shenzhen");
        assertTrue(next.isEnabled());
        click(next);

        // "old" is taken on the server, but step 3 does not refuse it: next is enabled below.
        type(reg, R.id.user_name, "old");
        type(reg, R.id.first_name, "Sam");
        type(reg, R.id.register_email, EMAIL);
        // "sunshine" gets a field error and disables next, while "sun2024" clears the error.
        type(reg, R.id.password, "sunshine");
        assertNotNull(((EditText) reg.findViewById(R.id.password)).getError());
        assertFalse(next.isEnabled());
        type(reg, R.id.password, "sun2024");
        assertNull(((EditText) reg.findViewById(R.id.password)).getError());
        assertTrue(next.isEnabled());
        // Nothing has been submitted before step 4, even though the name is already taken.
        assertTrue(cloud.requests.stream().noneMatch(r -> r.contains("addIntegratorsApplicationInfo")));

        // the user name is taken: the server refuses the application and the wizard says so
        click(next);
        reg.findViewById(R.id.source_group_web_item).performClick();
        // Resetting before submit means the toast waited for is the server's refusal.
        ShadowToast.reset();
        click(next);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(reg.getString(R.string.register_backend_error), ShadowToast.getTextOfLatestToast());
        // After a refusal the wizard stays open for another try.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void aCodeCanBeAskedForAgainAfterTheServerWasOutOfReach() throws IOException {
        RegisterActivity reg = openRegistration(startToLogin());
        type(reg, R.id.verify_email, EMAIL);
        // The CloudStub is stopped before the tap, so the first code request cannot be answered.
        cloud.stop();
        click(reg.findViewById(R.id.countdown_text));
        // start() returns the host value again, and the property is reset from it as in
        // startCloud, so later requests reach the restarted CloudStub.
        System.setProperty(HostSetting.PROPERTY, cloud.start());
        // the user taps again until the server answers
        waitFor(() -> {
            // Each pass advances fake time by 1100 ms before tapping and retaps until a code
            // arrives; waitFor fails after ten seconds of real time.
            click(reg.findViewById(R.id.countdown_text));
            return cloud.verifyCodes.containsKey(EMAIL);
        });
    }
}
